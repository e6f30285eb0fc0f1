package com.google.android.exoplayer2.extractor;

/** Stand-in for ExoPlayer 2.8 (not served here at this API): makes the parsers of media containers. */
public interface ExtractorsFactory {
}
