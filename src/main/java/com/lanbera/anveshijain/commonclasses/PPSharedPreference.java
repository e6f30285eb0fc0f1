package com.lanbera.anveshijain.commonclasses;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanbera.anveshijain.RazrApplication;

/**
 * The app's one preferences file. Callers read and write most keys themselves through
 * getSharedPreferences(); the few settings with a meaning of their own have methods here.
 */
public class PPSharedPreference {

    public static final String PREF_NAME = "pp_shared_preference";
    public static final String SEGMENT_ID = "segment_id";
    // Ids of contents bought since the lists were last refreshed, comma separated.
    public static final String RECENT_PURCHASES = "recent_purchases";

    private static final String LOGIN_TYPE = "login_type";
    private static final String GAMES_NEW_LABEL_SHOWN = "games_new_label_shown";
    private static final String SHOUTOUT_TERMS_ACCEPTED = "shoutout_terms_accepted";

    private static PPSharedPreference instance;

    public static synchronized PPSharedPreference getInstance() {
        if (instance == null) {
            instance = new PPSharedPreference();
        }
        return instance;
    }

    /**
     * Opened from the current application context on each call, so a new application (process)
     * gets its own file.
     */
    public SharedPreferences getSharedPreferences() {
        return RazrApplication.getAppContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * "email", "google", "facebook", "OTP"..., or "" when nobody has logged in.
     */
    public String getUserLoginType() {
        String loginType = getSharedPreferences().getString(LOGIN_TYPE, "");
        return loginType != null ? loginType : "";
    }

    /**
     * -1 until a segment has been picked.
     */
    public int getSegmentId() {
        return getSharedPreferences().getInt(SEGMENT_ID, -1);
    }

    public void setSegmentId(int segmentId) {
        getSharedPreferences().edit().putInt(SEGMENT_ID, segmentId).apply();
    }

    public void disableGamesNewFeatureLabel() {
        getSharedPreferences().edit().putBoolean(GAMES_NEW_LABEL_SHOWN, true).apply();
    }

    public boolean gamesNewLabelHasBeenShown() {
        return getSharedPreferences().getBoolean(GAMES_NEW_LABEL_SHOWN, false);
    }

    public void setShoutoutTermsAccepted(boolean accepted) {
        getSharedPreferences().edit().putBoolean(SHOUTOUT_TERMS_ACCEPTED, accepted).apply();
    }

    public boolean shoutTermsAccepted() {
        return getSharedPreferences().getBoolean(SHOUTOUT_TERMS_ACCEPTED, false);
    }

    public void clearRecentPurchases() {
        getSharedPreferences().edit().remove(RECENT_PURCHASES).apply();
    }
}
