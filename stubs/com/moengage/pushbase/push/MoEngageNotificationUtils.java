package com.moengage.pushbase.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * Stand-in for the MoEngage SDK 10.x (not served here): the notification inbox, kept in the app's
 * preferences: one entry per campaign id, marked when clicked.
 */
public class MoEngageNotificationUtils {

    private static final String INBOX = "moengage_inbox";
    private static final String CAMPAIGN_ID = "gcm_campaign_id";

    private MoEngageNotificationUtils() {
    }

    public static void addNotificationToInboxIfRequired(Context context, Bundle payload) {
        String campaignId = payload.getString(CAMPAIGN_ID);
        SharedPreferences inbox = context.getSharedPreferences(INBOX, Context.MODE_PRIVATE);
        if (campaignId != null && !inbox.contains(campaignId)) {
            inbox.edit().putBoolean(campaignId, false).apply();
        }
    }

    public static void updateClickToInbox(Context context, Bundle payload) {
        String campaignId = payload.getString(CAMPAIGN_ID);
        SharedPreferences inbox = context.getSharedPreferences(INBOX, Context.MODE_PRIVATE);
        if (campaignId != null && inbox.contains(campaignId)) {
            inbox.edit().putBoolean(campaignId, true).apply();
        }
    }
}
