package com.lanbera.anveshijain.commonclasses;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's text-in-a-circle view; the view library's CircularTextView does the drawing.
 */
public class CircularTextView extends com.razrcorp.customui.CircularTextView {

    public CircularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
