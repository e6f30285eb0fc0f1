/*
 * Reads values from the application's Firebase Remote Config instance through a lazily created
 * shared object, turning any exception into a default: false for booleans and an empty or partial
 * list for string lists.
 */
package com.lanbera.anveshijain.utils;

import com.lanbera.anveshijain.RazrApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class RemoteConfigUtil {

    public final static String TAG = "RemoteConfigUtil";
    public static RemoteConfigUtil instance;

    public static RemoteConfigUtil instance() {
        if (instance == null)
            instance = new RemoteConfigUtil();
        return instance;
    }

    /*FIREBASE REMOTE CONFIG GET BOOLEAN*/
    public boolean getBoolean(String key) {
        boolean val;
        try {
            val = RazrApplication.mFirebaseRemoteConfig.getBoolean(key);
        } catch (Exception e) {
            String error = "error occurred -> " + e.getLocalizedMessage();
            val = false;
        }
        return val;
    }

    /*FIREBASE REMOTE CONFIG GET LIST*/
    public List<String> getList(String key) {
        // Expects the value to be a JSON array of strings. Items are kept up to the first failure:
        // ["a", 2] returns ["a"] because casting 2 to String throws, and a value that is not an
        // array returns an empty list.
        List<String> strings = new ArrayList<>();
        try {
            String val = RazrApplication.mFirebaseRemoteConfig.getValue(key).asString();
            JSONArray ja = new JSONArray(val);

            for (int i = 0; i < ja.length(); i++) {
                String str = (String) ja.get(i);
                strings.add(str);
            }
        } catch (Exception e) {
            String error = "error occurred -> " + e.getLocalizedMessage();
        }
        return strings;
    }

}
