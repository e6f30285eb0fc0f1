package com.moengage.core.utils;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.moengage.core.Logger;
import com.moengage.core.MoEUtils;
import com.moengage.core.rest.Response;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

public class ApiUtility {

    public static final String TAG = "ApiUtility";

    /**
     * Checks a Response to determine if it was successful or not.
     *
     * @param response the Response to examine
     * @return true if response code is 200, false otherwise.
     */
    public static boolean isSuccessfulResponse(Response response) {
        if (response == null) return false;
        // Only exactly 200 counts as success. Any other code, including other 2xx values, is a
        // failure.
        return response.responseCode == 200;
    }

    /**
     * Method to convert passed JSONArray to List
     *
     * @param jsonArray JSONArray to be converted to List object
     * @return List if loading successful, null otherwise.
     */
    @Nullable
    public static List<String> jsonArrayToStringList(JSONArray jsonArray) {
        // Empty strings are skipped. Any exception returns null rather than the entries read so
        // far.
        if (jsonArray == null) return null;
        try {
            List<String> list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                String string = jsonArray.getString(i);
                if (!TextUtils.isEmpty(string)) {
                    list.add(string);
                }
            }
            return list;
        } catch (Exception e) {
            Logger.e(TAG + " jsonArrayToStringList() : Exception ", e);
        }
        return null;
    }

    /**
     * Method to convert passed JSONArray to Set
     *
     * @param jsonArray JSONArray to be converted to Set object
     * @return Set if loading successful, empty otherwise.
     */
    public static Set<String> jsonArrayToStringSet(JSONArray jsonArray) {
        // This never returns null. A null array gives an empty set, a failure keeps the entries
        // collected so far, and duplicates collapse into one.
        Set<String> set = new HashSet<>();
        if (jsonArray == null)
            return set;
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                if (!MoEUtils.isEmptyString(jsonArray.getString(i)))
                    set.add(jsonArray.getString(i));
            }
        } catch (Exception e) {
            Logger.e(TAG + " jsonArrayToStringSet() : Exception: ", e);
        }
        return set;
    }

    /**
     * The list must not be null. Entries are put as they are, in list order.
     */
    public static <T> JSONArray listToJsonArray(List<T> list) {
        JSONArray jsonArray = new JSONArray();
        for (T entry : list) {
            jsonArray.put(entry);
        }
        return jsonArray;
    }

    /**
     * Output order follows the set's iteration order, which a HashSet does not fix.
     */
    public static <T> JSONArray setToJsonArray(Set<T> set) {
        JSONArray jsonArray = new JSONArray();
        for (T entry : set) {
            jsonArray.put(entry);
        }
        return jsonArray;
    }
}
