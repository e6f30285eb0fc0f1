/*
 * Keeps one shared helper for one Activity at a time and lazily creates a cancelable progress
 * dialog for it. The dialog is shown only while the Activity is not finishing and the dialog is
 * not already showing; dismissProgress hides it.
 */
package com.lanbera.anveshijain.utils;

import android.app.Activity;

import com.lanbera.anveshijain.widget.progressbar.CustomProgressBar;

public class ProgressBarHelper
{
    public static ProgressBarHelper helper;
    public Activity activity;
    public CustomProgressBar mProgress;

    public ProgressBarHelper(Activity activity){
        this.activity = activity;
    }

    /**
     * The helper keeps the Activity passed in. A call with another Activity replaces the helper
     * with a new one for that Activity.
     */
    public static ProgressBarHelper get(Activity activity){
        if(helper == null || helper.activity != activity){
            helper = new ProgressBarHelper(activity);
        }
        return helper;
    }

    /**
     * Does nothing if the bar was never created or is already hidden.
     */
    public void dismissProgress(){
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
        }
    }

    public void showProgress() {
        if (mProgress == null) {
            mProgress = new CustomProgressBar(activity,"");
            mProgress.setCancelable(true);
        }
        if (!activity.isFinishing() && !mProgress.isShowing()) {
            mProgress.show();
        }

    }
    /**
     * The message is used only when the bar is first created; later calls reuse the existing bar
     * with its first message, including the empty one from showProgress().
     */
    public void showProgress(String msg) {
        if (mProgress == null) {
            mProgress = new CustomProgressBar(activity,msg);
            mProgress.setCancelable(true);
        }
        if (!activity.isFinishing() && !mProgress.isShowing()) {
            mProgress.show();
        }

    }
}
