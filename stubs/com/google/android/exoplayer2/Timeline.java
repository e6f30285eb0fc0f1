package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer 2.8 (not served here at this API): the media a player has (here always empty). */
public final class Timeline {

    private Timeline() {
    }
}
