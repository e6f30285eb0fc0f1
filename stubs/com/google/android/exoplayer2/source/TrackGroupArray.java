package com.google.android.exoplayer2.source;

/** Stand-in for ExoPlayer 2.8 (not served here at this API): the tracks of a media source. */
public final class TrackGroupArray {

    private TrackGroupArray() {
    }
}
