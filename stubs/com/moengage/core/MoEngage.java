package com.moengage.core;

import android.app.ActivityThread;
import android.app.Application;
import android.content.pm.ApplicationInfo;

/** Stand-in for the MoEngage SDK 10.x (not served here): the SDK's set-up. */
public class MoEngage {

    private final Application application;
    private final String appId;

    private MoEngage(Builder builder) {
        application = builder.application;
        appId = builder.appId;
    }

    /** Starts following the app's activities, so the SDK knows when the app goes to background. */
    public static void initialise(MoEngage moEngage) {
        if (MoEUtils.isEmptyString(moEngage.appId)) {
            Logger.e("MoEngage initialise() : App-id not passed. Cannot use MoEngage Platform");
            return;
        }
        MoECallbacks.getInstance().register(moEngage.application);
    }

    public static boolean isDebugBuild() {
        Application app = ActivityThread.currentApplication();
        return app != null && (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static class Builder {
        private final Application application;
        private final String appId;

        public Builder(Application application, String appId) {
            this.application = application;
            this.appId = appId;
        }

        public MoEngage build() {
            return new MoEngage(this);
        }
    }
}
