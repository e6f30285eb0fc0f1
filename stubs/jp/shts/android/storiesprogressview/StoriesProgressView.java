package jp.shts.android.storiesprogressview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

/**
 * Stand-in for StoriesProgressView (not served here): one bar per story, side by side; the
 * current bar fills over the story's duration, then the next story starts, and the listener is
 * told of each step.
 */
public class StoriesProgressView extends LinearLayout {

    public interface StoriesListener {
        void onNext();

        void onPrev();

        void onComplete();
    }

    private Segment[] segments = new Segment[0];
    private long[] durations = new long[0];
    private StoriesListener listener;
    private ValueAnimator animator;
    private int current = -1;

    public StoriesProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setStoriesCountWithDurations(long[] durations) {
        destroy();
        removeAllViews();
        this.durations = durations.clone();
        segments = new Segment[durations.length];
        int gap = Math.round(2 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < durations.length; i++) {
            segments[i] = new Segment(getContext());
            LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
            params.setMargins(i == 0 ? 0 : gap, 0, 0, 0);
            addView(segments[i], params);
        }
    }

    public void setStoriesListener(StoriesListener listener) {
        this.listener = listener;
    }

    public void startStories(int from) {
        for (int i = 0; i < segments.length; i++) segments[i].setProgress(i < from ? 1f : 0f);
        play(from);
    }

    public void pause() {
        if (animator != null) animator.pause();
    }

    public void resume() {
        if (animator != null) animator.resume();
    }

    /** Ends the current story at once and moves on. */
    public void skip() {
        if (animator != null) animator.end();
    }

    /** Goes back to the start of the previous story, or restarts the first one. */
    public void reverse() {
        if (current < 0) return;
        segments[current].setProgress(0f);
        if (current > 0) {
            segments[current - 1].setProgress(0f);
            play(current - 1);
            if (listener != null) listener.onPrev();
        } else {
            // At the first story the stub restarts it without calling onPrev, whereas the library
            // calls onPrev here as well.
            play(0);
        }
    }

    public void destroy() {
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
    }

    private void play(int index) {
        destroy();
        if (index < 0 || index >= segments.length) return;
        current = index;
        Segment segment = segments[index];
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durations[index]);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> segment.setProgress((float) a.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                segment.setProgress(1f);
                if (current + 1 < segments.length) {
                    play(current + 1);
                    if (listener != null) listener.onNext();
                } else {
                    animator = null;
                    if (listener != null) listener.onComplete();
                }
            }
        });
        animator.start();
    }

    private static class Segment extends View {
        private final Paint track = new Paint();
        private final Paint fill = new Paint();
        private float progress;

        Segment(Context context) {
            super(context);
            track.setColor(Color.argb(96, 255, 255, 255));
            fill.setColor(Color.WHITE);
        }

        void setProgress(float progress) {
            this.progress = progress;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), track);
            canvas.drawRect(0, 0, getWidth() * progress, getHeight(), fill);
        }
    }
}
