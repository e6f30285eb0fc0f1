package com.google.android.exoplayer2.extractor;

/** Stand-in for ExoPlayer 2.8 (not served here at this API): the default container parsers. */
public final class DefaultExtractorsFactory implements ExtractorsFactory {
}
