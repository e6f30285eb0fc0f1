package com.moengage.core;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.os.Bundle;

import com.moengage.core.listeners.OnAppBackgroundListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the MoEngage SDK 10.x (not served here): follows the app's activities and tells
 * the listeners when the last started one stops.
 */
public class MoECallbacks implements Application.ActivityLifecycleCallbacks {

    private static MoECallbacks instance;

    private final List<OnAppBackgroundListener> backgroundListeners = new CopyOnWriteArrayList<>();
    private Application registeredWith;
    private int startedActivities;

    private MoECallbacks() {
    }

    public static synchronized MoECallbacks getInstance() {
        if (instance == null) {
            instance = new MoECallbacks();
            instance.register(ActivityThread.currentApplication());
        }
        return instance;
    }

    synchronized void register(Application application) {
        if (application != null && registeredWith == null) {
            registeredWith = application;
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    public void addAppBackgroundListener(OnAppBackgroundListener listener) {
        backgroundListeners.add(listener);
    }

    public boolean isAppInBackground() {
        return startedActivities == 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedActivities > 0 && --startedActivities == 0) {
            for (OnAppBackgroundListener listener : backgroundListeners) {
                listener.goingToBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
