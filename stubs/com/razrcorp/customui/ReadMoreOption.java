package com.razrcorp.customui;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

/**
 * Stand-in for the maker's view library (not served here), written from its callers: shows a long
 * text cut to its first characters with a "read more" link; the link shows the whole text, which
 * ends with a "read less" link back.
 */
public class ReadMoreOption {

    private static final int TEXT_LENGTH = 100;
    private static final String MORE_LABEL = "read more";
    private static final String LESS_LABEL = "read less";

    private final int labelColor;

    protected ReadMoreOption(Builder builder) {
        labelColor = builder.labelColor;
    }

    public void addReadMoreTo(TextView textView, CharSequence text) {
        if (text == null || text.length() <= TEXT_LENGTH) {
            textView.setText(text);
            return;
        }
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        showLess(textView, text);
    }

    private void showLess(TextView textView, CharSequence text) {
        SpannableStringBuilder shown = new SpannableStringBuilder(text.subSequence(0, TEXT_LENGTH)).append("... ");
        appendLink(shown, MORE_LABEL, () -> showMore(textView, text));
        textView.setText(shown);
    }

    private void showMore(TextView textView, CharSequence text) {
        SpannableStringBuilder shown = new SpannableStringBuilder(text).append(" ");
        appendLink(shown, LESS_LABEL, () -> showLess(textView, text));
        textView.setText(shown);
    }

    private void appendLink(SpannableStringBuilder builder, String label, Runnable onClick) {
        int start = builder.length();
        builder.append(label);
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                onClick.run();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint paint) {
                paint.setColor(labelColor);
                paint.setUnderlineText(false);
            }
        }, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public static class Builder {
        private final int labelColor;

        public Builder(Context context) {
            labelColor = Color.parseColor("#0288D1");
        }

        public ReadMoreOption build() {
            return new ReadMoreOption(this);
        }
    }
}
