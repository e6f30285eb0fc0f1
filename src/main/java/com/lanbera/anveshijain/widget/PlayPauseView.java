/*
 * Custom view drawing a white disc with a black icon: two bars while the playing flag is set, a
 * triangle otherwise. Play and Pause only set that flag and call invalidate, so the icon changes
 * on the next draw, and isPlaying reads the same flag. Shapes are sized from the smaller side of
 * the view, so they fit inside the circle at any aspect ratio.
 */
package com.lanbera.anveshijain.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round play/pause button. Play() shows the playing state (pause bars), Pause() the paused state
 * (play triangle).
 */
public class PlayPauseView extends View {

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * False at construction, so a new view shows the triangle.
     */
    private boolean playing;

    public PlayPauseView(Context context) {
        this(context, null);
    }

    public PlayPauseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setColor(Color.WHITE);
        iconPaint.setColor(Color.BLACK);
        setClickable(true);
    }

    public void Play() {
        playing = true;
        invalidate();
    }

    public void Pause() {
        playing = false;
        invalidate();
    }

    public boolean isPlaying() {
        return playing;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth(), h = getHeight();
        // For a 100 by 60 view, r = 30 and the centre is (50, 30).
        float cx = w / 2, cy = h / 2, r = Math.min(w, h) / 2;
        canvas.drawCircle(cx, cy, r, circlePaint);
        // Half the radius gives the icon's half-height: s = 15 when r = 30.
        float s = r / 2;
        if (playing) {
            // With s = 15, each bar is 6 wide and its outer edge sits 10.5 from the centre.
            float bar = s / 2.5f;
            canvas.drawRect(cx - s * 0.7f, cy - s, cx - s * 0.7f + bar, cy + s, iconPaint);
            canvas.drawRect(cx + s * 0.7f - bar, cy - s, cx + s * 0.7f, cy + s, iconPaint);
        } else {
            // The path field is reused across draws, so it is cleared first to avoid adding to the
            // last triangle.
            path.reset();
            path.moveTo(cx - s * 0.6f, cy - s);
            path.lineTo(cx + s, cy);
            path.lineTo(cx - s * 0.6f, cy + s);
            path.close();
            canvas.drawPath(path, iconPaint);
        }
    }
}
