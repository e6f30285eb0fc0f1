package com.google.android.exoplayer2.source;

/** Stand-in for ExoPlayer 2.8 (not served here at this API): repeats another media source. */
public final class LoopingMediaSource implements MediaSource {

    private final MediaSource childSource;

    public LoopingMediaSource(MediaSource childSource) {
        this.childSource = childSource;
    }

    @Override
    public String toString() {
        return childSource.toString();
    }
}
