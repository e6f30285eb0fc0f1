/*
 * Background SDK task that takes a push payload bundle, adds the notification to the inbox when
 * required and then updates its click there, in that order. execute returns null in every case and
 * only logs exceptions, so callers get no signal of success or failure.
 */
package com.moengage.pushbase;

import android.content.Context;
import android.os.Bundle;

import com.moengage.core.Logger;
import com.moengage.core.executor.SDKTask;
import com.moengage.core.executor.TaskResult;
import com.moengage.pushbase.push.MoEngageNotificationUtils;

/**
 * Simple [SDKTask] that writes a push message to inbox and updates its click in inbox.<br/>
 * It is asynchronous in nature.
 */
public class WriteMessageToInbox extends SDKTask {

    public Bundle pushPayload;

    public static final String TAG = "PushBase_WriteMessageToInbox";

    public WriteMessageToInbox(Context context, Bundle payload) {
        super(context);
        this.pushPayload = payload;
    }

    @Override
    public TaskResult execute() {
        try {
            Logger.v(TAG + " execute() : Will try to write the message to inbox");
            // If this call throws, the click update below is skipped for this payload.
            MoEngageNotificationUtils.addNotificationToInboxIfRequired(context, pushPayload);
            MoEngageNotificationUtils.updateClickToInbox(context, pushPayload);
        } catch (Exception e) {
            Logger.e(TAG + " execute() : Exception: ", e);
        }
        return null;
    }

    @Override
    public String getTaskTag() {
        // The same fixed tag is used by every instance of this task.
        return "WRITE_TO_INBOX_TASK";
    }

    @Override
    public boolean isSynchronous() {
        return false;
    }
}
