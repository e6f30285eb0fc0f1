package com.google.android.youtube.player;

/** Stand-in for the YouTube Android Player API (not served here): why a player did not start. */
public enum YouTubeInitializationResult {
    SERVICE_MISSING
}
