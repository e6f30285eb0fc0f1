/*
 * Static helpers for text widgets: setting text and field errors, styling the host's action bar,
 * tinting compound drawables, and building a link-styled span.
 */
package com.lanbera.anveshijain.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.UnderlineSpan;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class TextViewUtils {

    public static void setText(TextView textView, String text) {
        textView.setText(text);
    }

    /**
     * Requests focus before setting the error so that this field is the focused one showing the
     * message; passing false for focusable stops it from taking focus again afterwards.
     */
    public static void setErrorText(EditText editText, String msg, boolean focusable) {
        editText.requestFocus();
        editText.setError(msg);
        editText.setFocusable(focusable);
    }

    /**
     * mContext must be an AppCompatActivity with a support action bar, and back_ground_color is a
     * color resource id, not a color value.
     */
    public static void setTollbarText(Context mContext, String title, int back_ground_color) {
        AppCompatActivity mActivity = ((AppCompatActivity) mContext);
        mActivity.getSupportActionBar().show();
        mActivity.getSupportActionBar().setTitle(title);
        mActivity.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(back_ground_color)));
    }

    /**
     * getCompoundDrawables returns the four start, top, end and bottom slots. Each non-empty one
     * gets the resolved resource color with SRC_IN, which keeps the drawable's shape and replaces
     * its colors.
     */
    public static void setTextViewDrawableColor(Context mContext, TextView textView, int color) {
        final Drawable mTextDrawablesColor[] = textView.getCompoundDrawables();
        for (Drawable mDrawable : mTextDrawablesColor) {
            if (mDrawable != null) {
                mDrawable.setColorFilter(new
                        PorterDuffColorFilter(mContext.getResources().getColor(color), PorterDuff.Mode.SRC_IN));
            }
        }
    }

    /**
     * All three spans cover the whole text, so "Terms" becomes underlined, black and 1.2 times its
     * normal size.
     */
    public static SpannableString textToUnderlinedURL(String text) {
        SpannableString content = new SpannableString(text);
        content.setSpan(new UnderlineSpan(), 0, text.length(), 0);
        content.setSpan(new ForegroundColorSpan(Color.BLACK), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setSpan(new RelativeSizeSpan(1.2f), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return content;
    }

}
