/*
 * Sets up process-wide services once when the app starts: onCreate stores the application as a
 * static context, registers itself for activity lifecycle callbacks, then initializes Google
 * Analytics, the Facebook SDK, the image loader, Firebase Analytics and Remote Config, Branch and
 * MoEngage. Other code reaches these through static fields and getAppContext, so those reads
 * depend on onCreate having run. The worker thread is created lazily by initWorkerThread and read
 * by getWorkerThread, both synchronized on the application instance.
 */
package com.lanbera.anveshijain;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.lanbera.anveshijain.livestreaming.model.WorkerThread;
import com.lanbera.anveshijain.utils.BranchUtil;
import com.lanbera.anveshijain.utils.MoEngageUtil;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class RazrApplication extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * Volatile so that a thread other than the one running onCreate sees the application once it
     * is assigned; it is null before onCreate.
     */
    public static volatile Context context;

    public WorkerThread mWorkerThread;
    public static Tracker sTracker;
    public static GoogleAnalytics sAnalytics;
    public static FirebaseAnalytics mFirebaseAnalytics;
    public static FirebaseRemoteConfig mFirebaseRemoteConfig;

    public static Context getAppContext() {
        return RazrApplication.context;
    }


    public void attachBaseContext(Context context) {
        super.attachBaseContext(context);
    }

    /**
     * Builds the tracker from the global_tracker XML on the first call and caches it in the static
     * field. sAnalytics is assigned in onCreate, so this must not run before it. Synchronized so
     * two first callers cannot build two trackers.
     */
    public synchronized Tracker getDefaultTracker() {
        if (sTracker == null) {
            sTracker = sAnalytics.newTracker(R.xml.global_tracker);
            sTracker.enableAdvertisingIdCollection(true);
        }
        return sTracker;
    }

    public synchronized WorkerThread getWorkerThread() {
        return mWorkerThread;
    }

    /**
     * Does nothing when a worker already exists. The method returns only after waitForReady
     * returns, and holding the lock the whole time stops a concurrent caller from starting a
     * second thread or reading a half-started one through getWorkerThread.
     */
    public synchronized void initWorkerThread() {
        if (mWorkerThread == null) {

            mWorkerThread = new WorkerThread(getApplicationContext());
            mWorkerThread.start();
            mWorkerThread.waitForReady();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    /**
     * Fires for every activity of the app because onCreate registers this object; the name sent is
     * the simple class name, for example "HomeScreen".
     */
    @Override
    public void onActivityResumed(Activity activity) {
        MoEngageUtil.actionActivity(activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned before any SDK setup so that code reached from the calls below can already use
        // getAppContext.
        RazrApplication.context = this;
        registerActivityLifecycleCallbacks(this);
        sAnalytics = GoogleAnalytics.getInstance(this);
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        initImageLoader(getApplicationContext());

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);

        // Set default Remote Config parameter values.
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
        BranchUtil.getInstance().init(getApplicationContext());

        MoEngageUtil.init(RazrApplication.this);

    }

    /**
     * Thread priority works out to NORM_PRIORITY 5 minus 2, which is 3. The disk cache is 50 ×
     * 1024 × 1024 = 52,428,800 bytes with MD5-hashed file names. LIFO loads the most recently
     * requested image first, and only one size of each image is kept in memory. ImageLoader must
     * be initialized this way before it is used.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024) // 50 MiB
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

}
