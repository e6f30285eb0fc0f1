package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;

/** Stand-in for ExoPlayer 2.8 (not served here at this API): the old name of PlayerView. */
public final class SimpleExoPlayerView extends PlayerView {

    public SimpleExoPlayerView(Context context) {
        super(context);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
