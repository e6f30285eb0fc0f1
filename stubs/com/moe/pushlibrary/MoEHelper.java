package com.moe.pushlibrary;

import android.content.Context;
import android.content.SharedPreferences;

import com.moengage.core.Logger;
import com.moengage.core.MoECallbacks;
import com.moengage.core.Properties;

/**
 * Stand-in for the MoEngage SDK 10.x (not served here): there is no MoEngage server, so events are
 * only written to the SDK's log, and the user's attributes are kept on the device until logout.
 */
public class MoEHelper {

    private static final String USER_PREFS = "moengage_user";
    private static final String UNIQUE_ID = "USER_ATTRIBUTE_UNIQUE_ID";

    private static MoEHelper instance;

    private final SharedPreferences user;

    private MoEHelper(Context context) {
        user = context.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized MoEHelper getInstance(Context context) {
        if (instance == null) {
            instance = new MoEHelper(context.getApplicationContext());
        }
        return instance;
    }

    public static boolean isAppInBackground() {
        return MoECallbacks.getInstance().isAppInBackground();
    }

    public void setUniqueId(String uniqueId) {
        setUserAttribute(UNIQUE_ID, uniqueId);
    }

    public void setUserAttribute(String name, String value) {
        user.edit().putString(name, value).apply();
    }

    public void trackEvent(String eventName, Properties properties) {
        Logger.v("MoEHelper trackEvent() : " + eventName + " " + properties
                + " (user " + user.getString(UNIQUE_ID, "anonymous") + ")");
    }

    public void logoutUser() {
        user.edit().clear().apply();
    }
}
