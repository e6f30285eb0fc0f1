package com.google.android.exoplayer2.trackselection;

/** Stand-in for ExoPlayer 2.8 (not served here at this API): a choice among the tracks of a group. */
public interface TrackSelection {

    interface Factory {
    }
}
