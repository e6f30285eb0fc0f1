/*
 * Wraps the parent's live check in a CustomProgressBar, built from the given context. onPreExecute
 * shows it, and onPostExecute hides it before the result goes to the handler.
 */
package com.lanbera.anveshijain.asynctask;

import android.content.Context;
import android.os.Handler;

import com.lanbera.anveshijain.models.agoramodel.AgoraData;
import com.lanbera.anveshijain.widget.progressbar.CustomProgressBar;

/**
 * The live check of LiveStatusAsyncTask with a progress dialog shown while it runs.
 */
public class LiveStatusAsyncWithProgress extends LiveStatusAsyncTask {

    public CustomProgressBar progressBar;

    public LiveStatusAsyncWithProgress(Context context, Handler handler, int requestCode, AgoraData agoraData) {
        super(context, handler, requestCode, agoraData);
        progressBar = new CustomProgressBar(context, "");
    }

    @Override
    protected void onPreExecute() {
        progressBar.showProgressBar();
    }

    @Override
    protected void onPostExecute(Integer live) {
        // Hiding first means the dialog is gone before the handler acts on the result.
        progressBar.hideProgressBar();
        super.onPostExecute(live);
    }
}
