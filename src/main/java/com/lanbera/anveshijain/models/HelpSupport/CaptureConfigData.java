package com.lanbera.anveshijain.models.HelpSupport;

import java.util.LinkedHashMap;

/**
 * Response of the capture types call: the subjects a support query can have, key to label, in
 * display order.
 */
public class CaptureConfigData {
    public Data data;

    public static class Data {
        public LinkedHashMap<String, String> capture_types;
    }
}
