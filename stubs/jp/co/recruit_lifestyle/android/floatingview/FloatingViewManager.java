package jp.co.recruit_lifestyle.android.floatingview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for FloatingView (not served here): puts views in a window over other apps. A view can
 * be dragged; let go, it snaps to the nearer side edge (it starts on the left one). While it is dragged a trash icon shows at
 * the bottom of the screen; dropped on it, the view is removed and the listener is told to finish.
 */
public class FloatingViewManager {

    public static final int DISPLAY_MODE_SHOW_ALWAYS = 1;
    public static final int DISPLAY_MODE_HIDE_ALWAYS = 2;

    public static class Options {
        public int overMargin;
        public int floatingViewY;
    }

    private final Context context;
    private final FloatingViewListener listener;
    private final WindowManager windowManager;
    private final List<View> floatingViews = new ArrayList<>();
    private final ImageView trash;
    private int fixedTrashIcon;
    private int actionTrashIcon;
    private int displayMode = DISPLAY_MODE_SHOW_ALWAYS;

    public FloatingViewManager(Context context, FloatingViewListener listener) {
        this.context = context;
        this.listener = listener;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        trash = new ImageView(context);
    }

    public void setFixedTrashIconImage(int resId) {
        fixedTrashIcon = resId;
    }

    public void setActionTrashIconImage(int resId) {
        actionTrashIcon = resId;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
        for (View view : floatingViews) applyDisplayMode(view);
    }

    private void applyDisplayMode(View view) {
        view.setVisibility(displayMode == DISPLAY_MODE_HIDE_ALWAYS ? View.GONE : View.VISIBLE);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void addViewToWindow(View view, Options options) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        WindowManager.LayoutParams params = overlayParams();
        params.x = options.overMargin;
        params.y = options.floatingViewY;
        // This replaces any touch listener already set on the caller's view, whereas the library
        // handles drags in its own container view wrapped around the caller's view.
        view.setOnTouchListener(new View.OnTouchListener() {
            private float downX;
            private float downY;
            private int startX;
            private int startY;
            private boolean moved;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        downY = event.getRawY();
                        startX = params.x;
                        startY = params.y;
                        moved = false;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        params.x = startX + (int) (event.getRawX() - downX);
                        params.y = startY + (int) (event.getRawY() - downY);
                        moved = true;
                        windowManager.updateViewLayout(v, params);
                        showTrash(overTrash(event, metrics));
                        return true;
                    case MotionEvent.ACTION_UP:
                        hideTrash();
                        if (!moved) return v.performClick();
                        boolean finishing = overTrash(event, metrics);
                        if (finishing) {
                            removeAllViewToWindow();
                        } else {
                            // The stub jumps to the edge at once, while the library animates the
                            // view there.
                            params.x = event.getRawX() < metrics.widthPixels / 2f ? options.overMargin
                                    : metrics.widthPixels - v.getWidth() - options.overMargin;
                            windowManager.updateViewLayout(v, params);
                        }
                        listener.onTouchFinished(finishing, params.x, params.y);
                        if (finishing) listener.onFinishFloatingView();
                        return true;
                    default:
                        return false;
                }
            }
        });
        applyDisplayMode(view);
        windowManager.addView(view, params);
        floatingViews.add(view);
    }

    public void removeAllViewToWindow() {
        hideTrash();
        for (View view : floatingViews) {
            windowManager.removeViewImmediate(view);
        }
        floatingViews.clear();
    }

    private boolean overTrash(MotionEvent event, DisplayMetrics metrics) {
        float trashSize = 96 * metrics.density;
        return event.getRawY() > metrics.heightPixels - trashSize
                && Math.abs(event.getRawX() - metrics.widthPixels / 2f) < trashSize;
    }

    private void showTrash(boolean active) {
        trash.setImageResource(active && actionTrashIcon != 0 ? actionTrashIcon : fixedTrashIcon);
        if (trash.getParent() == null) {
            WindowManager.LayoutParams params = overlayParams();
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            windowManager.addView(trash, params);
        }
    }

    private void hideTrash() {
        if (trash.getParent() != null) windowManager.removeViewImmediate(trash);
    }

    private static WindowManager.LayoutParams overlayParams() {
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        return params;
    }
}
