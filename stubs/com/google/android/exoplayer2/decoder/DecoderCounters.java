package com.google.android.exoplayer2.decoder;

/** Stand-in for ExoPlayer 2.8 (not served here at this API): decoder statistics. */
public final class DecoderCounters {

    private DecoderCounters() {
    }
}
