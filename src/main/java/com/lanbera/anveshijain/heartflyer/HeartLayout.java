/*
 * Overlay layout that launches floating hearts. Both addHeart methods paint a square bitmap about
 * 28 dp wide, either drawn with a path or taken from drawables, and give it to fly. fly adds the
 * heart at the bottom centre and animates it upward, with a random sideways drift, fading from
 * full opacity while growing from 40% to full size. When the animation ends, the heart view is
 * removed. Each call adds its own view, so many hearts can be in flight at once.
 */
package com.lanbera.anveshijain.heartflyer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import java.util.Random;

/**
 * Layer that sends a heart up from its bottom centre on each addHeart, drifting sideways and
 * fading out, then removes it.
 */
public class HeartLayout extends FrameLayout {

    /**
     * One duration is shared by all five property animators in fly, so the rise, drift, fade and
     * growth all finish together.
     */
    private static final long DURATION = 2500;
    private final Random random = new Random();

    public HeartLayout(Context context) {
        super(context);
    }

    public HeartLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeartLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A heart drawn in the given colour.
     */
    public void addHeart(int color) {
        // Size in pixels. For example, at density 2 it is 56 px.
        int size = dp(28);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        Path path = new Path();
        // The path starts at the bottom tip, 90% of the way down. Two cubic curves bulge out past
        // the left and right edges, through control points at -0.2 and 1.2 of the size, to form
        // the two lobes. They meet at the top notch, 25% down, and the second curve closes back at
        // the tip.
        path.moveTo(size / 2f, size * 0.9f);
        path.cubicTo(-size * 0.2f, size * 0.35f, size * 0.25f, -size * 0.1f, size / 2f, size * 0.25f);
        path.cubicTo(size * 0.75f, -size * 0.1f, size * 1.2f, size * 0.35f, size / 2f, size * 0.9f);
        new Canvas(bitmap).drawPath(path, paint);
        ImageView heart = new ImageView(getContext());
        heart.setImageBitmap(bitmap);
        fly(heart, size);
    }

    /**
     * A heart from the drawable heartRes tinted with color, with borderRes drawn untinted behind
     * it when it differs.
     */
    public void addHeart(int color, int heartRes, int borderRes) {
        int size = dp(28);
        Drawable heart = ContextCompat.getDrawable(getContext(), heartRes);
        // If heartRes does not resolve to a drawable, the method falls back to the drawn heart,
        // and borderRes is ignored.
        if (heart == null) {
            addHeart(color);
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The border is drawn first so that the tinted heart sits on top of it.
        if (borderRes != heartRes) {
            Drawable border = ContextCompat.getDrawable(getContext(), borderRes);
            if (border != null) {
                border.setBounds(0, 0, size, size);
                border.draw(canvas);
            }
        }
        // mutate gives this drawable its own state, so the colour filter does not tint other users
        // of the same resource.
        heart = heart.mutate();
        // SRC_IN keeps the drawable's shape and alpha but replaces its colours with the given
        // colour.
        heart.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        heart.setBounds(0, 0, size, size);
        heart.draw(canvas);
        ImageView view = new ImageView(getContext());
        view.setImageBitmap(bitmap);
        fly(view, size);
    }

    private void fly(final View heart, int size) {
        LayoutParams params = new LayoutParams(size, size, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        addView(heart, params);
        // The rise covers the layout's height minus the heart, but is never less than 200 dp. For
        // example, height 1000 px, size 56 and density 2 give max(944, 400) = 944, so the heart
        // rises 944 px. A layout not yet measured has height 0, which gives 400.
        float rise = -Math.max(getHeight() - size, dp(200));
        // The drift falls in ±40 dp: nextFloat is in [0, 1), shifted to [-0.5, 0.5) and scaled by
        // 80 dp.
        float drift = (random.nextFloat() - 0.5f) * dp(80);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(heart, View.TRANSLATION_Y, 0, rise),
                ObjectAnimator.ofFloat(heart, View.TRANSLATION_X, 0, drift),
                ObjectAnimator.ofFloat(heart, View.ALPHA, 1f, 0f),
                ObjectAnimator.ofFloat(heart, View.SCALE_X, 0.4f, 1f),
                ObjectAnimator.ofFloat(heart, View.SCALE_Y, 0.4f, 1f));
        set.setDuration(DURATION);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The removal is posted so it runs after the animator's end callback has returned,
                // not during it.
                post(() -> removeView(heart));
            }
        });
        set.start();
    }

    private int dp(int value) {
        // dp are converted to pixels by the display density and rounded to the nearest pixel.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
