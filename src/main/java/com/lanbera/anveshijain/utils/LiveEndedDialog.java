/*
 * Full-screen, non-cancelable dialog that shows a given message and a close control. onCreate
 * inflates the layout, makes the window transparent and full size, then binds the message text and
 * the close listener. Closing dismisses the dialog. When the dialog was opened from
 * ActivityGoLiveAgora or LiveRoomActivity, closing also finishes that activity.
 */
package com.lanbera.anveshijain.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.activity.ActivityGoLiveAgora;
import com.lanbera.anveshijain.livestreaming.activity.LiveRoomActivity;

public class LiveEndedDialog extends Dialog implements View.OnClickListener {
    public String screenName = "Live End Dialog";
    /**
     * Used to set the status bar color and, for the two live-stream screens, to finish the hosting
     * activity.
     */
    public Context context;
    public String message;
    public TextView tvLiveMessage,tvCommentCount,tvDetailsPreview,tvLikeCount,tvUnlockBtn,tvCloseDialog;
    public LinearLayout linearContentCost;
    public ImageView ivBack,ivAlbum,ivPlay,ivLock;
    public RelativeLayout relativePaidLock;
    public ProgressBar main_progress;

    /**
     * The message is only put on screen once onCreate runs, which happens when the dialog is first
     * shown.
     */
    public LiveEndedDialog(Context context, String message) {
        super(context);
        this.context = context;
        this.message = message;
        this.screenName = "Live End Dialog";
    }


    /**
     * This must run after setContentView, because findViewById looks the views up in the inflated
     * layout.
     */
    private void initialiseViews() {
        tvLiveMessage=(TextView)findViewById(R.id.tvLiveMessage);
        tvCloseDialog=(TextView)findViewById(R.id.tvCloseDialog);

        tvLiveMessage.setText(message);

        setListeners();
    }

    private void setListeners() {
        tvCloseDialog.setOnClickListener(this);
    }

    @Override public void onClick(View v) {

        switch (v.getId()) {

            case R.id.tvCloseDialog:
                // Only these two live-stream screens close together with the dialog. From any
                // other context the user stays on the current screen.
                if (context instanceof ActivityGoLiveAgora
                        || context instanceof LiveRoomActivity)
                {
                    dismiss();
                    ((Activity) context).finish();
                }
                else
                {
                    dismiss();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //set Status Bar Color
        Utils.setStatusBarColor(context);
        setContentView(R.layout.no_live_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The back key cannot close the dialog and the window fills the screen, so the close text
        // is the only way out.
        setCancelable(false);

        initialiseViews();
    }

    @Override
    public void show() {
        super.show();
    }

}
