package com.lanbera.anveshijain.commonclasses;

import android.content.Context;

/**
 * Values the app hands to Firebase with each device registration.
 */
public class ParameterFirebase {

    /**
     * The segment (1..24) this install was put in at first start, -1 before that.
     */
    public static int getSegmentID(Context context) {
        return context.getSharedPreferences(PPSharedPreference.PREF_NAME, Context.MODE_PRIVATE)
                .getInt(PPSharedPreference.SEGMENT_ID, -1);
    }
}
