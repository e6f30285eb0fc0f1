/*
 * Draws one fixed frame with no animation and reads only the target's view, title and description.
 * The listener hears only target, outer-circle and cancel taps, with no long-press or dismissed
 * events as in the library.
 */
package com.getkeepsafe.taptargetview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for TapTargetView (not served here): dims the activity, leaves the target view clear in
 * a ring inside a larger outer circle, and writes the title and text beside it. A tap on the
 * target, in the outer circle or outside it goes to the listener.
 */
public class TapTargetView extends View {

    /**
     * What a tap does: by default a tap on the target or outside the outer circle dismisses the
     * view, and a tap in the outer circle leaves it shown.
     */
    public static class Listener {
        public void onTargetClick(TapTargetView view) {
            view.dismiss(true);
        }

        public void onOuterCircleClick(TapTargetView view) {
        }

        public void onTargetCancel(TapTargetView view) {
            view.dismiss(false);
        }
    }

    private final TapTarget target;
    private final Listener listener;
    private final Paint dim = new Paint();
    private final Paint outer = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circle = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint hole = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private float cx;
    private float cy;
    private float radius;

    TapTargetView(Context context, TapTarget target, Listener listener) {
        super(context);
        this.target = target;
        this.listener = listener != null ? listener : new Listener();
        float density = getResources().getDisplayMetrics().density;
        dim.setColor(Color.argb(120, 0, 0, 0));
        outer.setColor(Color.argb(200, 33, 33, 33));
        circle.setColor(Color.WHITE);
        circle.setStyle(Paint.Style.STROKE);
        circle.setStrokeWidth(3 * density);
        hole.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        titlePaint.setColor(Color.WHITE);
        titlePaint.setTextSize(20 * density);
        titlePaint.setFakeBoldText(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(16 * density);
    }

    public static TapTargetView showFor(Activity activity, TapTarget target, Listener listener) {
        TapTargetView view = new TapTargetView(activity, target, listener);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /**
     * Removes the view at once and ignores userInitiated, while the library first plays an exit
     * animation.
     */
    public void dismiss(boolean userInitiated) {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) parent.removeView(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int[] self = new int[2];
        int[] location = new int[2];
        getLocationInWindow(self);
        target.view.getLocationInWindow(location);
        cx = location[0] - self[0] + target.view.getWidth() / 2f;
        cy = location[1] - self[1] + target.view.getHeight() / 2f;
        radius = Math.max(target.view.getWidth(), target.view.getHeight()) / 2f + 16 * getResources().getDisplayMetrics().density;
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.drawRect(0, 0, getWidth(), getHeight(), dim);
        canvas.drawCircle(cx, cy, outerRadius(), outer);
        canvas.drawCircle(cx, cy, radius, hole);
        canvas.restoreToCount(layer);
        canvas.drawCircle(cx, cy, radius, circle);
        int width = Math.max(1, getWidth() - (int) radius);
        StaticLayout title = new StaticLayout(String.valueOf(target.title), titlePaint, width,
                Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        StaticLayout text = new StaticLayout(target.description != null ? target.description : "", textPaint,
                width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        float textHeight = title.getHeight() + radius / 4 + text.getHeight();
        float below = cy + radius * 1.25f;
        float top = below + textHeight <= getHeight() ? below : Math.max(0, cy - radius * 1.25f - textHeight);
        canvas.save();
        canvas.translate(radius / 2, top);
        title.draw(canvas);
        canvas.translate(0, title.getHeight() + radius / 4);
        text.draw(canvas);
        canvas.restore();
    }

    private float outerRadius() {
        return radius * 3;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In this stub, any tap outside the outer circle cancels. The library keeps a target that
        // is not cancelable on screen.
        if (event.getAction() != MotionEvent.ACTION_UP) return true;
        double distance = Math.hypot(event.getX() - cx, event.getY() - cy);
        if (distance <= radius) listener.onTargetClick(this);
        else if (distance <= outerRadius()) listener.onOuterCircleClick(this);
        else listener.onTargetCancel(this);
        return true;
    }
}
