/*
 * Static helpers for setting text and for fading views in and out over 300 ms. FadeIn makes the
 * view visible first and then animates its opacity from 0 to 1. FadeOut animates from 1 to 0 and
 * hides the view only when that animation ends. Each returns early if the view is already in its
 * target state, so repeated calls don't restart a fade.
 */
package com.lanbera.anveshijain.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

/**
 * View helpers: text setting and fade in / fade out of overlays.
 */
public class ViewUtils {

    /**
     * Milliseconds, shared by both fades.
     */
    private static final long FADE_DURATION = 300;

    public static void setText(TextView textView, CharSequence text) {
        textView.setText(text);
    }

    public static void FadeIn(final View view) {
        if (view.getVisibility() == View.VISIBLE) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(FADE_DURATION);
        view.startAnimation(animation);
    }

    public static void FadeOut(final View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        AlphaAnimation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(FADE_DURATION);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
            }

            @Override
            public void onAnimationEnd(Animation a) {
                // Hiding here rather than before startAnimation lets the fade play out on screen;
                // as GONE, the view then takes no layout space.
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }
        });
        view.startAnimation(animation);
    }
}
