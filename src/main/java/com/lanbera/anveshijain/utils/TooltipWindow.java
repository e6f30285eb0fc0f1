/*
 * Shows a text bubble in a PopupWindow beside an anchor view and can close it after a delay posted
 * to the main thread. The constructor inflates and fills the bubble once. showToolTip sets the
 * touch behaviour, measures the bubble to place it above or below the anchor, and schedules the
 * close. dismissTooltip does nothing when the bubble is not showing, so the timer and callers can
 * both call it.
 */
package com.lanbera.anveshijain.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanbera.anveshijain.R;

/**
 * A small message bubble shown next to a view (an info icon), closing by itself after a few
 * seconds.
 */
public class TooltipWindow {

    public static final int POSITION_ABOVE = 0;
    public static final int POSITION_BELOW = 1;

    private final PopupWindow popupWindow;
    private final View contentView;
    private final int dismissAfterSeconds;
    /**
     * Bound to the main looper, so the delayed close runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public TooltipWindow(Context context, int dismissAfterSeconds, String message) {
        this.dismissAfterSeconds = dismissAfterSeconds;
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_tooltip_window, null);
        ((TextView) contentView.findViewById(R.id.tv_tooltip_message)).setText(message);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // On older Android versions a PopupWindow reacts to outside touches only when it has a
        // background, hence the empty ColorDrawable.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
    }

    /**
     * position is POSITION_ABOVE or POSITION_BELOW the anchor; with dismissOnTouchOutside a tap
     * anywhere else closes the bubble early.
     */
    public void showToolTip(View anchor, int position, boolean dismissOnTouchOutside) {
        popupWindow.setOutsideTouchable(dismissOnTouchOutside);
        // Focusable together with outside-touchable lets the popup take a touch outside it and
        // close; both are false when dismissOnTouchOutside is off.
        popupWindow.setFocusable(dismissOnTouchOutside);
        // Measured without bounds before showing, because the popup has not been laid out yet and
        // its height is needed for the offset.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // showAsDropDown places the bubble under the anchor, so above means moving up by both
        // heights: an anchor of 48 px and a bubble of 60 px give -108.
        int yOffset = position == POSITION_ABOVE ? -(anchor.getHeight() + contentView.getMeasuredHeight()) : 0;
        popupWindow.showAsDropDown(anchor, 0, yOffset);
        // Zero or less keeps the bubble open until dismissTooltip is called or, when allowed, an
        // outside tap closes it.
        if (dismissAfterSeconds > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissTooltip();
                }
            }, dismissAfterSeconds * 1000L);
        }
    }

    public void dismissTooltip() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
