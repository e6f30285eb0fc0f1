package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

/** Stand-in for ExoPlayer 2.8 (not served here at this API): a player that plays media sources. */
public interface ExoPlayer extends Player {

    /** Kept under its old name, as in the SDK. */
    interface EventListener extends Player.EventListener {
    }

    void prepare(MediaSource mediaSource);
}
