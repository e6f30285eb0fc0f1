package com.moengage.push.hms.puskit;

import android.content.Context;

import com.moengage.core.Logger;

/**
 * Primary class for all Kit related purposes.
 */
public class PushKitManager {

    public static final String TAG = "PushKitManager";

    public static volatile PushKitManager instance;

    public PushKitHandler handler;

    public PushKitManager() {
        loadHandler();
    }

    public static PushKitManager getInstance() {
        if (instance == null) {
            synchronized (PushKitManager.class) {
                if (instance == null) {
                    instance = new PushKitManager();
                }
            }
        }
        return instance;
    }

    private void loadHandler() {
        try {
            // The PushKit module is loaded by name so it stays optional. A missing class leaves
            // handler null and every call becomes a no-op.
            handler = (PushKitHandler) Class.forName("com.moengage.hms.pushkit.PushKitHandlerImpl").newInstance();
        } catch (Exception e) {
            Logger.e(TAG + " PushKit module not present.");
        }
    }

    public boolean hasPushKitModule() {
        // True only when the module class was found and instantiated.
        return handler != null;
    }

    /**
     * Passes the app open trigger to the PushKit module if it is present and enabled.
     *
     * @param activityContext current Context
     */
    public void onAppOpen(Context activityContext) {
        // The trigger is forwarded only if the module is present and its own enable check passes
        // for this context.
        if (handler != null && handler.shouldEnablePushKit(activityContext)) {
            handler.onAppOpen(activityContext);
        }
    }
}
