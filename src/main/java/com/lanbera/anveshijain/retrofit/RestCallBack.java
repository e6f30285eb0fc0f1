/*
 * A Retrofit Callback base that subclasses complete by implementing the two abstract handlers.
 * onResponse routes each answer by its HTTP status, onFailure maps the thrown exception to a code,
 * and errorMessage pulls readable text out of an error body, so every outcome reaches a subclass
 * as either a Response or a code with a message.
 */
package com.lanbera.anveshijain.retrofit;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.stream.MalformedJsonException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Splits a Retrofit answer in two: a 2xx response goes to onResponseSuccess; an HTTP error goes
 * to onResponseFailure with its status code and the server's message, a failed transport with
 * one of ApiClient.ERROR_CODES, and a call the app cancelled with ERROR_CODE_CANCELED. The
 * message is never null.
 */
public abstract class RestCallBack<T> implements Callback<T> {

    /**
     * Lies outside the HTTP status range of 100 to 599, so a handler can tell a cancel apart from
     * a server error by the code alone.
     */
    public static final int ERROR_CODE_CANCELED = 65534;

    public abstract void onResponseSuccess(Response<T> response);

    public abstract void onResponseFailure(int errorCode, String message);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // isSuccessful covers only 200 to 299; any 4xx or 5xx, or a 3xx that was not followed,
        // goes to onResponseFailure.
        if (response.isSuccessful()) {
            onResponseSuccess(response);
        } else {
            onResponseFailure(response.code(), errorMessage(response));
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        int errorCode;
        // Checked first because a cancelled call reaches onFailure with whatever IOException the
        // cancel caused, which would otherwise land in a network code.
        if (call.isCanceled()) {
            errorCode = ERROR_CODE_CANCELED;
        } else if (t instanceof UnknownHostException || t instanceof ConnectException) {
            errorCode = ApiClient.ERROR_CODES.ERROR_CODE_UNKNOWN_HOST;
        } else if (t instanceof SocketTimeoutException) {
            errorCode = ApiClient.ERROR_CODES.ERROR_CODE_SOCKET_TIMEOUT;
        } else if (t instanceof JsonParseException || t instanceof MalformedJsonException
                || t instanceof IllegalStateException) {
            errorCode = ApiClient.ERROR_CODES.ERROR_CODE_JSON_EXCEPTION;
        } else {
            errorCode = ApiClient.ERROR_CODES.ERROR_CODE_UNKNOWN;
        }
        // Some exceptions carry no message; toString then gives at least the class name, which
        // keeps the message non-null.
        onResponseFailure(errorCode, t.getMessage() != null ? t.getMessage() : t.toString());
    }

    /**
     * The first of the body's error_messages, else its message, else the HTTP reason.
     */
    private static String errorMessage(Response<?> response) {
        // string() reads and closes the error body, so it can be read only once, here; any read or
        // parse failure is swallowed and falls back to the HTTP reason.
        ResponseBody errorBody = response.errorBody();
        if (errorBody != null) {
            try {
                JsonElement json = JsonParser.parseString(errorBody.string());
                if (json.isJsonObject()) {
                    JsonObject object = json.getAsJsonObject();
                    // For example, {"error_messages":["Bad OTP"],"message":"x"} returns Bad OTP,
                    // while an empty array, or one whose first entry is an object, falls through
                    // to message.
                    JsonElement messages = object.get("error_messages");
                    if (messages != null && messages.isJsonArray()) {
                        JsonArray array = messages.getAsJsonArray();
                        if (array.size() > 0 && array.get(0).isJsonPrimitive()) {
                            return array.get(0).getAsString();
                        }
                    }
                    JsonElement message = object.get("message");
                    if (message != null && message.isJsonPrimitive()) {
                        return message.getAsString();
                    }
                }
            } catch (Exception ignored) {
            }
        }
        String reason = response.message();
        // HTTP/2 responses carry an empty reason phrase, so for those a 404 with no usable body
        // yields "HTTP 404".
        return reason != null && !reason.isEmpty() ? reason : "HTTP " + response.code();
    }
}
