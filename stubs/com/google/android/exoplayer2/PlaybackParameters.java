package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer 2.8 (not served here at this API): playback speed and pitch. */
public final class PlaybackParameters {

    private PlaybackParameters() {
    }
}
