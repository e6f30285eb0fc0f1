package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer 2.8 (not served here at this API): the format of a media track. */
public final class Format {

    private Format() {
    }
}
