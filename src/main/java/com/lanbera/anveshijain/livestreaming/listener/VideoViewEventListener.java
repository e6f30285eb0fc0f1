package com.lanbera.anveshijain.livestreaming.listener;

import android.view.View;

/**
 * Told when a video tile is tapped twice.
 */
public interface VideoViewEventListener {
    void onItemDoubleClick(View v, Object item);
}
