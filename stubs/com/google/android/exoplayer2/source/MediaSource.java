package com.google.android.exoplayer2.source;

/** Stand-in for ExoPlayer 2.8 (not served here at this API): media a player can prepare. */
public interface MediaSource {
}
