package com.lanbera.anveshijain.inapppurchases;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for observing IAB broadcasts.
 * You can add this broadcast receiver to your activity to observe
 * when the currently logged in user has made a purchase or refunded a
 * purchase.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {

    /**
     * Action the Play Store broadcasts when the user's purchases change.
     */
    public static final String ACTION = "com.android.vending.billing.PURCHASES_UPDATED";
    public final IabBroadcastListener mListener;

    public IabBroadcastReceiver(IabBroadcastListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent is not read; without a listener the broadcast is ignored.
        if (mListener != null) {
            mListener.receivedBroadcast();
        }
    }

    /**
     * Listener interface for notifications that an IAB broadcast was received.
     */
    public interface IabBroadcastListener {
        void receivedBroadcast();
    }
}
