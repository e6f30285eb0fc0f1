package com.getkeepsafe.taptargetview;

import android.view.View;

/** Stand-in for TapTargetView (not served here): a view to point out, with a title and a text. */
public class TapTarget {

    final View view;
    final CharSequence title;
    final CharSequence description;

    private TapTarget(View view, CharSequence title, CharSequence description) {
        this.view = view;
        this.title = title;
        this.description = description;
    }

    public static TapTarget forView(View view, CharSequence title, CharSequence description) {
        if (view == null) throw new IllegalArgumentException("Given null view to target");
        return new TapTarget(view, title, description);
    }
}
