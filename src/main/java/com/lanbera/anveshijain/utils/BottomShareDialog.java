/*
 * Shows a share sheet anchored to the bottom of the screen, where each row shares the same content
 * through BranchUtil.shareBranchLink. The rows differ only in the channel name they pass. onCreate
 * inflates the layout, styles the window and wires the rows, so the layout must contain every row
 * id used. The four app-specific rows first check that the target package is installed and show a
 * Toast when it is not. Each handler ignores taps that Utils.isDoubleClick flags.
 */
package com.lanbera.anveshijain.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.lanbera.anveshijain.R;

public class BottomShareDialog extends Dialog {

    public final String contentId;
    public final String bucketCode;
    public final String description;
    public final String imageUrl;
    @NonNull
    public final Context context;
    public String type;

    public BottomShareDialog(@NonNull Context context, String contentId, String bucketCode, String description, String imageUrl,String type) {
        super(context);
        this.context = context;
        this.contentId = contentId;
        this.bucketCode = bucketCode;
        this.description = description;
        this.imageUrl = imageUrl;
        this.type = type;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView; Android throws if a feature is
        // requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_bottom_share);
        // A transparent background, full width, wrap-content height and bottom gravity together
        // make the dialog appear as a sheet along the bottom edge.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);

        this.setCanceledOnTouchOutside(true);
        findViewById(R.id.ll_whatsapp).setOnClickListener(view -> {
            // Returning early on a flagged repeat tap keeps a single tap from starting two share
            // flows.
            if (Utils.isDoubleClick())
                return;
            // The install check uses the target app's package name, and the last argument to
            // shareBranchLink names the channel for that row.
            if (Utils.isAppInstalled("com.whatsapp", context)) {
                BranchUtil.getInstance().shareBranchLink(context, bucketCode, contentId, description, imageUrl,"whatsapp");
            } else
                Toast.makeText(context, "Please install WhatsApp", Toast.LENGTH_LONG).show();
        });

        findViewById(R.id.ll_facebook).setOnClickListener(view -> {
            if (Utils.isDoubleClick())
                return;
            if (Utils.isAppInstalled("com.facebook.katana", context)) {
                BranchUtil.getInstance().shareBranchLink(context, bucketCode, contentId, description, imageUrl,"facebook");
            } else
                Toast.makeText(context, "Please install facebook", Toast.LENGTH_LONG).show();
        });

        findViewById(R.id.ll_twitter).setOnClickListener(view -> {
            if (Utils.isDoubleClick())
                return;
            if (Utils.isAppInstalled("com.twitter.android", context)) {
                BranchUtil.getInstance().shareBranchLink(context, bucketCode, contentId, description, imageUrl,"twitter");
            } else
                Toast.makeText(context, "Please install Twitter", Toast.LENGTH_LONG).show();
        });

        findViewById(R.id.ll_instagram).setOnClickListener(view -> {
            if (Utils.isDoubleClick())
                return;
            if (Utils.isAppInstalled("com.instagram.android", context)) {

                BranchUtil.getInstance().shareBranchLink(context, bucketCode, contentId, description, imageUrl,"instagram");
            } else
                Toast.makeText(context, "Please install Instagram", Toast.LENGTH_LONG).show();
        });

        findViewById(R.id.ll_more).setOnClickListener(view -> {
            if (Utils.isDoubleClick())
                return;
            // This row has no install check and passes "system_share" as the channel.
            BranchUtil.getInstance().shareBranchLink(context, bucketCode, contentId, description, imageUrl,"system_share");
        });
    }
}
