package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer 2.8 (not served here at this API): decides how much media to buffer. */
public interface LoadControl {
}
