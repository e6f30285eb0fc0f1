/*
 * A bare RecyclerView holder that wraps an item view and adds no fields or binding.
 */
package com.lanbera.anveshijain.livestreaming.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class VideoUserStatusHolder extends RecyclerView.ViewHolder {
    public VideoUserStatusHolder(View itemView) {
        super(itemView);
    }
}
