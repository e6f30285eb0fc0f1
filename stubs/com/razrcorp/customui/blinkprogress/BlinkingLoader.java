package com.razrcorp.customui.blinkprogress;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Stand-in for the maker's view library (not served here), written from its callers: three dots
 * that light up one after another while the view is shown.
 */
public class BlinkingLoader extends View {

    private static final int DOTS = 3;
    private static final long CYCLE_MS = 900;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float phase;

    public BlinkingLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int dot = Math.round(8 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(dot * (2 * DOTS - 1), widthMeasureSpec), resolveSize(dot, heightMeasureSpec));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        updateAnimation();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateAnimation();
    }

    private void updateAnimation() {
        boolean shown = isAttachedToWindow() && isShown();
        if (shown && animator == null) {
            animator = ValueAnimator.ofFloat(0f, DOTS);
            animator.setDuration(CYCLE_MS);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(a -> {
                phase = (float) a.getAnimatedValue();
                invalidate();
            });
            animator.start();
        } else if (!shown && animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getHeight() / 2f, getWidth() / (4f * DOTS - 2));
        float step = getWidth() / (float) DOTS;
        for (int i = 0; i < DOTS; i++) {
            paint.setAlpha((int) phase == i ? 255 : 80);
            canvas.drawCircle(step * i + step / 2f, getHeight() / 2f, radius, paint);
        }
    }
}
