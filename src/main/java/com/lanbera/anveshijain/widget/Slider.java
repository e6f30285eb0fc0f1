/*
 * SeekBar that maps its 0-based progress onto a range starting at a stored minimum. setMin must
 * come before setMax, because setMax subtracts the current min to size the track. setValue and
 * getValue shift by that min. The listener fires only when a touch drag ends, with the value at
 * release.
 */
package com.lanbera.anveshijain.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Seek bar with a min, a max and a value. The listener hears the value the user lets go at, not
 * values set from code.
 */
public class Slider extends SeekBar {

    public interface OnValueChangedListener {
        void onValueChanged(int value);
    }

    private int min;

    public Slider(Context context) {
        super(context);
    }

    public Slider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public synchronized void setMin(int min) {
        // Kept here instead of passed to SeekBar, so the base bar's progress still starts at 0.
        this.min = min;
    }

    @Override
    public synchronized void setMax(int max) {
        // Min 10 and max 50 give 40 steps, and a max below min clamps to 0.
        super.setMax(Math.max(0, max - min));
    }

    public void setValue(int value) {
        setProgress(value - min);
    }

    public int getValue() {
        return getProgress() + min;
    }

    public void setOnValueChangedListener(final OnValueChangedListener listener) {
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A null listener still replaces any earlier one, leaving no callback.
                if (listener != null) {
                    listener.onValueChanged(getValue());
                }
            }
        });
    }
}
