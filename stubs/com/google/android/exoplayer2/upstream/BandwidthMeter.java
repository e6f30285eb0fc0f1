package com.google.android.exoplayer2.upstream;

/** Stand-in for ExoPlayer 2.8 (not served here at this API): estimates the network bandwidth. */
public interface BandwidthMeter {
}
