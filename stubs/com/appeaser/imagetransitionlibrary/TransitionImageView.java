package com.appeaser.imagetransitionlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Stand-in for imagetransitionlibrary (not served here): an image view shown round, or square
 * once a shared-element transition has brought it to full size.
 */
public class TransitionImageView extends AppCompatImageView {

    private final Path clip = new Path();
    private float roundness = 1f;

    public TransitionImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 1 draws the image as a circle, 0 as a square; between them the corners round off. */
    void setRoundness(float roundness) {
        this.roundness = roundness;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = roundness * Math.min(getWidth(), getHeight()) / 2f;
        if (radius <= 0) {
            super.onDraw(canvas);
            return;
        }
        clip.reset();
        clip.addRoundRect(0, 0, getWidth(), getHeight(), radius, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
