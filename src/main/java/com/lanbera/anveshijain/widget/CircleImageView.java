package com.lanbera.anveshijain.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's round image view; the view library's CircleImageView does the drawing.
 */
public class CircleImageView extends com.razrcorp.customui.CircleImageView {

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
