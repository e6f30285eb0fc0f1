package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer 2.8 (not served here at this API): the default buffering policy. */
public class DefaultLoadControl implements LoadControl {
}
