package com.razrcorp.customui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Stand-in for the maker's view library (not served here), written from its callers: a text view
 * in the Montserrat font, from the asset Montserrat-Regular.ttf when the app has it.
 */
public class MontSerratTextView extends AppCompatTextView {

    private static final String FONT_ASSET = "Montserrat-Regular.ttf";
    private static Typeface montserrat;
    private static boolean looked;

    public MontSerratTextView(Context context) {
        this(context, null);
    }

    public MontSerratTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface typeface = font(context);
        if (typeface != null) setTypeface(typeface, getTypeface() != null ? getTypeface().getStyle() : Typeface.NORMAL);
    }

    private static synchronized Typeface font(Context context) {
        if (!looked) {
            looked = true;
            try {
                montserrat = Typeface.createFromAsset(context.getAssets(), FONT_ASSET);
            } catch (RuntimeException e) {
                montserrat = null;
            }
        }
        return montserrat;
    }
}
