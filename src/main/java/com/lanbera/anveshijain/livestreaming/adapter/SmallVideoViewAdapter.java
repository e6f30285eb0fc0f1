/*
 * Fills the shared video status list from a uid-to-SurfaceView map and skips one excluded uid.
 * Every entry gets the default status and a zero value. It also sizes each tile at a quarter of
 * the screen's width and height. updateVideoViews adds to the existing list, while notifyUiChanged
 * clears and rebuilds it.
 */
package com.lanbera.anveshijain.livestreaming.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.lanbera.anveshijain.livestreaming.listener.VideoViewEventListener;
import com.lanbera.anveshijain.livestreaming.model.VideoStatusData;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SmallVideoViewAdapter extends VideoViewAdapter {
    public static final Logger log = LoggerFactory.getLogger(SmallVideoViewAdapter.class);

    public SmallVideoViewAdapter(Context context, int exceptedUid, HashMap<Integer, SurfaceView> uids, VideoViewEventListener listener) {
        super(context, exceptedUid, uids, listener);
    }

    @Override
    public void updateVideoViews(HashMap<Integer, SurfaceView> uids, boolean force) {
        for (Map.Entry<Integer, SurfaceView> entry : uids.entrySet()) {
            // The Integer key is unboxed, so this compares numeric uid values, not references.
            if (entry.getKey() != exceptedUid) {
                videoStatusList.add(new VideoStatusData(entry.getKey(), entry.getValue(), VideoStatusData.DEFAULT_STATUS, 0));
            }
        }

        // Size is only recomputed when forced or not yet set. For example, a 1080x1920 display
        // gives 270x480 tiles.
        if (force || itemWidth == 0 || itemHeight == 0) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);
            itemWidth = outMetrics.widthPixels / 4;

            itemHeight = outMetrics.heightPixels / 4;
        }
    }

    public int getExceptedUid() {
        return exceptedUid;
    }

    @Override
    public void notifyUiChanged(HashMap<Integer, SurfaceView> uids, int exceptedUid, HashMap<Integer, Integer> status, HashMap<Integer, Integer> volume) {
        // Clearing first keeps the list matching the current uids map, without entries left from
        // earlier calls.
        videoStatusList.clear();
        for (Map.Entry<Integer, SurfaceView> entry : uids.entrySet()) {
            log.debug("notifyUiChanged " + entry.getKey() + " " + exceptedUid);
            // Z-order overlay is turned off on every surface, including the excluded uid's, before
            // filtering.
            entry.getValue().setZOrderMediaOverlay(false);
            // This compares against the exceptedUid parameter, which shadows the field, and the
            // stored field is left unchanged.
            if (entry.getKey() != exceptedUid) {
                videoStatusList.add(new VideoStatusData(entry.getKey(), entry.getValue(), VideoStatusData.DEFAULT_STATUS, 0));
            }
        }
    }
}
