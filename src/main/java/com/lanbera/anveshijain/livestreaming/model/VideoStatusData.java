package com.lanbera.anveshijain.livestreaming.model;

import android.view.SurfaceView;

/**
 * One video tile: the user's uid, the view that renders them, and their status and volume.
 */
public class VideoStatusData {

    public static final int DEFAULT_STATUS = 0;
    public static final int VIDEO_MUTED = 1;

    public int mUid;
    public SurfaceView mView;
    public int mStatus;
    public int mVolume;

    public VideoStatusData(int uid, SurfaceView view, int status, int volume) {
        this.mUid = uid;
        this.mView = view;
        this.mStatus = status;
        this.mVolume = volume;
    }
}
