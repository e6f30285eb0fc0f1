package com.google.android.exoplayer2.trackselection;

/** Stand-in for ExoPlayer 2.8 (not served here at this API): chooses the tracks a player renders. */
public abstract class TrackSelector {
}
