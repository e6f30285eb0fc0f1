package com.google.android.exoplayer2;

import android.content.Context;

/** Stand-in for ExoPlayer 2.8 (not served here at this API): the renderers a player uses. */
public class DefaultRenderersFactory {

    private final Context context;

    public DefaultRenderersFactory(Context context) {
        this.context = context;
    }
}
