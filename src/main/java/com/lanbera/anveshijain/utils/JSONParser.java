package com.lanbera.anveshijain.utils;

/**
 * Blocking HTTP request whose reply is parsed as one JSON object (used for the payment checksum).
 * The request and parsing are those of JSONParserAgora: POST sends the parameters as a form body
 * when the type argument is 1.
 */
public class JSONParser extends JSONParserAgora {
}
