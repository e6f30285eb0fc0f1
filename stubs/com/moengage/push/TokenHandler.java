package com.moengage.push;

import android.content.Context;

import com.moengage.core.Logger;

/**
 * Stand-in for the MoEngage SDK 10.x (not served here): keeps the last push token on the device;
 * there is no MoEngage server to send it to.
 */
public class TokenHandler {

    private static final String PREFS = "moengage_push";

    private static TokenHandler instance;

    public static synchronized TokenHandler getInstance() {
        if (instance == null) {
            instance = new TokenHandler();
        }
        return instance;
    }

    public void processToken(Context context, String token, String registeredBy) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("push_token", token)
                .putString("registered_by", registeredBy)
                .apply();
        Logger.v("TokenHandler processToken() : token saved, registered by " + registeredBy);
    }
}
