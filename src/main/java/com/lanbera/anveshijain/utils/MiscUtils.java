package com.lanbera.anveshijain.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Small shared helpers: the one Gson the REST clients convert with.
 */
public class MiscUtils {

    private static Gson gson;

    public static synchronized Gson getGsonInstance() {
        if (gson == null) {
            gson = new GsonBuilder().setLenient().create();
        }
        return gson;
    }
}
