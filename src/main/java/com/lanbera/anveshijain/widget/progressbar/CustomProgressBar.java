/*
 * Non-cancelable dialog with a transparent window background that shows a spinner layout and an
 * optional message. Callers pair showProgressBar with hideProgressBar. Both check isShowing, so
 * repeated calls do nothing.
 */
package com.lanbera.anveshijain.widget.progressbar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lanbera.anveshijain.R;

/**
 * Small modal dialog with a spinner and an optional message, shown while a request runs.
 */
public class CustomProgressBar extends Dialog {

    public CustomProgressBar(Context context, String message) {
        super(context);
        // Called before setContentView, as window features require.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_custom_progress_bar);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // The back key can't close it, so it stays until hidden from code.
        setCancelable(false);
        TextView tvMessage = findViewById(R.id.tv_progress_message);
        tvMessage.setText(message);
        // Null and empty messages both hide the text view.
        tvMessage.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows the dialog unless its activity is already finishing.
     */
    public void showProgressBar() {
        Context context = getContext();
        // Showing a dialog for a finishing activity can fail with a bad window token, so this case
        // returns without showing.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        if (!isShowing()) {
            show();
        }
    }

    public void hideProgressBar() {
        if (isShowing()) {
            dismiss();
        }
    }
}
