package com.google.android.exoplayer2.trackselection;

/** Stand-in for ExoPlayer 2.8 (not served here at this API): the chosen tracks. */
public final class TrackSelectionArray {

    private TrackSelectionArray() {
    }
}
