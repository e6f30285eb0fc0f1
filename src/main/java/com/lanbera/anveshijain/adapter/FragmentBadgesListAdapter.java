/*
 * Adapter that shows one icon per badge of the given user, loading each icon with Glide into a row
 * item.
 */
package com.lanbera.anveshijain.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.models.FanBadges;
import com.lanbera.anveshijain.models.UserData;

import java.util.ArrayList;
import java.util.List;

/**
 * The badge icons the user has earned, in a row. A null user shows none.
 */
public class FragmentBadgesListAdapter extends RecyclerView.Adapter<FragmentBadgesListAdapter.ViewHolder> {

    public Context context;
    /**
     * Defaults to an empty list, so getItemCount is 0 when the user or the user's badge list is
     * null.
     */
    public List<FanBadges> badges = new ArrayList<>();

    public FragmentBadgesListAdapter(Context context, UserData userData) {
        this.context = context;
        if (userData != null && userData.badges != null) {
            // The user's list is used as it is, not copied.
            badges = userData.badges;
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_badge, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Glide loads the icon asynchronously, and a recycled holder gets its new icon from this
        // call.
        Glide.with(context).load(badges.get(position).icon).into(holder.ivBadge);
    }

    @Override
    public int getItemCount() {
        return badges.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivBadge;

        public ViewHolder(View itemView) {
            super(itemView);
            ivBadge = itemView.findViewById(R.id.iv_badge);
        }
    }
}
