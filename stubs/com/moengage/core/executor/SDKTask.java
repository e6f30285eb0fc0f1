package com.moengage.core.executor;

import android.content.Context;

/** Stand-in for the MoEngage SDK 10.x (not served here): a unit of work the SDK runs. */
public abstract class SDKTask {

    public Context context;

    public SDKTask(Context context) {
        this.context = context.getApplicationContext();
    }

    public abstract TaskResult execute();

    public abstract String getTaskTag();

    public abstract boolean isSynchronous();
}
