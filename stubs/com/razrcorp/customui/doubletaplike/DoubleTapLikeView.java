package com.razrcorp.customui.doubletaplike;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Stand-in for the maker's view library (not served here), written from its callers: a layout that
 * tells its listener of single and double taps; a double tap also pops a heart over its children.
 */
public class DoubleTapLikeView extends FrameLayout {

    public interface OnTapListener {
        void onDoubleTap(android.view.View view);

        void onTap();
    }

    private final GestureDetector gestureDetector;
    private final Paint heartPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path heart = new Path();
    private OnTapListener onTapListener;
    private float heartProgress = -1f;

    public DoubleTapLikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        heartPaint.setColor(Color.WHITE);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (onTapListener != null) onTapListener.onTap();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                showHeart();
                if (onTapListener != null) onTapListener.onDoubleTap(DoubleTapLikeView.this);
                return true;
            }
        });
    }

    public void setOnTapListener(OnTapListener onTapListener) {
        this.onTapListener = onTapListener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    private void showHeart() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(700);
        animator.addUpdateListener(a -> {
            heartProgress = (float) a.getAnimatedValue();
            if (heartProgress >= 1f) heartProgress = -1f;
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (heartProgress < 0) return;
        float size = Math.min(getWidth(), getHeight()) * 0.3f * Math.min(1f, heartProgress * 3f);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        heart.reset();
        heart.moveTo(cx, cy + size / 2f);
        heart.cubicTo(cx - size * 1.2f, cy - size / 4f, cx - size / 2f, cy - size, cx, cy - size / 3f);
        heart.cubicTo(cx + size / 2f, cy - size, cx + size * 1.2f, cy - size / 4f, cx, cy + size / 2f);
        heartPaint.setAlpha((int) (230 * (1f - heartProgress)));
        canvas.drawPath(heart, heartPaint);
    }
}
