package com.truecaller.android.sdk;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.truecaller.android.sdk.clients.VerificationCallback;

/**
 * Stand-in for the Truecaller SDK (not served here): the SDK counts as usable only where the
 * Truecaller app is installed, and the Truecaller servers cannot be reached, so profile and
 * verification requests fail with a network error, reported on the main thread.
 */
public class TruecallerSDK {

    private static final String TRUECALLER_PACKAGE = "com.truecaller";

    private static TruecallerSDK instance;

    private final TruecallerSdkScope scope;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private TruecallerSDK(TruecallerSdkScope scope) {
        this.scope = scope;
    }

    public static void init(TruecallerSdkScope scope) {
        instance = new TruecallerSDK(scope);
    }

    public static TruecallerSDK getInstance() {
        if (instance == null) {
            throw new RuntimeException("Please call init() on TruecallerSDK first");
        }
        return instance;
    }

    public boolean isUsable() {
        try {
            scope.context.getPackageManager().getPackageInfo(TRUECALLER_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void getUserProfile(FragmentActivity activity) {
        mainHandler.post(() -> scope.callback.onFailureProfileShared(new TrueError(TrueError.ERROR_TYPE_NETWORK)));
    }

    public void requestVerification(String countryIso, String phoneNumber, VerificationCallback callback,
                                    FragmentActivity activity) {
        mainHandler.post(() -> callback.onRequestFailure(VerificationCallback.TYPE_MISSED_CALL_INITIATED,
                new TrueException("Unable to reach Truecaller to verify " + phoneNumber)));
    }

    /** No Truecaller screen is ever opened here, so there is never a result of its own to take. */
    public boolean onActivityResultObtained(FragmentActivity activity, int resultCode, Intent data) {
        return false;
    }
}
