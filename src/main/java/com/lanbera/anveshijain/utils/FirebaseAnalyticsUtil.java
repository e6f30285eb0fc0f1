/*
 * Each public method packs its arguments under Firebase's standard parameter keys and passes the
 * standard event name to log. log sends the event through the analytics instance held by the
 * application.
 */
package com.lanbera.anveshijain.utils;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lanbera.anveshijain.RazrApplication;

/**
 * Firebase Analytics events of the app, logged through the application's FirebaseAnalytics.
 */
public class FirebaseAnalyticsUtil {

    public static void actionLogin(String method) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.METHOD, method);
        log(FirebaseAnalytics.Event.LOGIN, params);
    }

    public static void actionSignUp(String method) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.METHOD, method);
        log(FirebaseAnalytics.Event.SIGN_UP, params);
    }

    public static void actionShare(String contentId, String bucketCode) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, contentId);
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, bucketCode);
        log(FirebaseAnalytics.Event.SHARE, params);
    }

    /**
     * This event takes no parameters, so an empty bundle is sent.
     */
    public static void actionTutorialComplete() {
        log(FirebaseAnalytics.Event.TUTORIAL_COMPLETE, new Bundle());
    }

    /**
     * Until the application has set its analytics instance, events are dropped, not queued.
     */
    private static void log(String event, Bundle params) {
        if (RazrApplication.mFirebaseAnalytics != null) {
            RazrApplication.mFirebaseAnalytics.logEvent(event, params);
        }
    }
}
