/*
 * Lays out one RecyclerView tile per entry of videoStatusList, each a FrameLayout of itemWidth by
 * itemHeight that shows the user's SurfaceView at full size. Subclasses fill the list and set the
 * sizes through updateVideoViews and notifyUiChanged. Binding moves each surface into its tile and
 * wires a double-tap that passes the tile and its data to the listener.
 */
package com.lanbera.anveshijain.livestreaming.adapter;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbera.anveshijain.livestreaming.listener.VideoViewEventListener;
import com.lanbera.anveshijain.livestreaming.model.VideoStatusData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Video tiles of the users in a live room. Each tile holds that user's SurfaceView; subclasses
 * decide which uids get a tile and how big the tiles are.
 */
public abstract class VideoViewAdapter extends RecyclerView.Adapter<VideoUserStatusHolder> {

    protected final Context context;
    protected int exceptedUid;
    protected final List<VideoStatusData> videoStatusList = new ArrayList<>();
    protected int itemWidth;
    protected int itemHeight;
    protected final VideoViewEventListener listener;

    public VideoViewAdapter(Context context, int exceptedUid, HashMap<Integer, SurfaceView> uids, VideoViewEventListener listener) {
        this.context = context;
        this.exceptedUid = exceptedUid;
        this.listener = listener;
        // Fills videoStatusList right away through the subclass's updateVideoViews, with force set
        // to true.
        updateVideoViews(uids, true);
    }

    public abstract void updateVideoViews(HashMap<Integer, SurfaceView> uids, boolean force);

    public abstract void notifyUiChanged(HashMap<Integer, SurfaceView> uids, int exceptedUid, HashMap<Integer, Integer> status, HashMap<Integer, Integer> volume);

    @NonNull
    @Override
    public VideoUserStatusHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        FrameLayout tile = new FrameLayout(context);
        // The size is read only when a holder is created, so tiles made earlier keep their old
        // size after itemWidth or itemHeight change.
        tile.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, itemHeight));
        return new VideoUserStatusHolder(tile);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoUserStatusHolder holder, int position) {
        final VideoStatusData data = videoStatusList.get(position);
        FrameLayout tile = (FrameLayout) holder.itemView;
        // A recycled tile may still hold the surface of the user it showed before.
        tile.removeAllViews();
        SurfaceView surface = data.mView;
        ViewParent parent = surface.getParent();
        // A View can have only one parent, and addView throws if the surface is still attached to
        // another tile, so it is detached first.
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(surface);
        }
        tile.addView(surface, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        final GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown lets the detector see the rest of the gesture;
                // without it onDoubleTap would never fire.
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (listener != null) {
                    listener.onItemDoubleClick(tile, data);
                }
                return true;
            }
        });
        // Each bind makes a new detector tied to this position's data, replacing the one left on
        // the recycled tile.
        tile.setOnTouchListener((View v, MotionEvent event) -> detector.onTouchEvent(event));
    }

    @Override
    public int getItemCount() {
        return videoStatusList.size();
    }

    @Override
    public long getItemId(int position) {
        // The uid serves as the item id; RecyclerView uses it only when stable ids are turned on.
        return videoStatusList.get(position).mUid;
    }
}
