package xyz.klinker.android.drag_dismiss.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Stand-in for drag-dismiss-activity (not served here): shows the content the subclass makes on a
 * dark backdrop; dragging it up or down by a quarter of the screen closes the activity, a shorter
 * drag lets it spring back.
 */
public abstract class DragDismissActivity extends AppCompatActivity {

    protected abstract View onCreateContent(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stub's frame adds no toolbar and reads no options from the launching intent, unlike
        // the library, which builds a toolbar and styling around the content.
        DragFrame frame = new DragFrame(this);
        frame.setBackgroundColor(Color.BLACK);
        frame.addView(onCreateContent(getLayoutInflater(), frame, savedInstanceState));
        setContentView(frame);
    }

    private class DragFrame extends FrameLayout {
        private final int touchSlop;
        private float downY;
        private boolean dragging;

        DragFrame(Context context) {
            super(context);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downY = event.getRawY();
                dragging = false;
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                dragging = Math.abs(event.getRawY() - downY) > touchSlop;
            }
            return dragging;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            View content = getChildCount() > 0 ? getChildAt(0) : null;
            if (content == null) return false;
            float dy = event.getRawY() - downY;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    content.setTranslationY(dy);
                    return true;
                case MotionEvent.ACTION_UP:
                    if (Math.abs(dy) > getHeight() / 4f) finish();
                    else content.animate().translationY(0).start();
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    content.animate().translationY(0).start();
                    return true;
                default:
                    return true;
            }
        }
    }
}
