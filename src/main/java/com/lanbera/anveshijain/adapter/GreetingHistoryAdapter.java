/*
 * Lists greeting history rows, one per string in contentsList, but the strings themselves are
 * never read, and the holder's views are left as the layout defines them. A tap on any row's card
 * opens GreetingHistoryDetailsActivity without extras, so every row leads to the same screen.
 */
package com.lanbera.anveshijain.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.activity.GreetingHistoryDetailsActivity;

import java.util.ArrayList;

public class GreetingHistoryAdapter extends RecyclerView.Adapter<GreetingHistoryAdapter.ViewHolder> {

    public Context context;
    public ArrayList<String> contentsList;

    public GreetingHistoryAdapter(Context context, ArrayList<String> contentsList) {
        this.context = context;
        this.contentsList = contentsList;
    }

    @Override
    public int getItemCount() {
        // Only the size of contentsList matters here; a null list gives an empty list view.
        return (contentsList == null) ? 0 : contentsList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // The listener ignores position, and nothing from the row is passed to the started
        // activity.
        holder.card_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(context, GreetingHistoryDetailsActivity.class));
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_frag_greeting_history, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift if rows are inserted or removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so holders are only reused for the position they
        // were built for.
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public FrameLayout frameVideo;
        public TextView txtDetail, txtProgress;
        public ImageView ivVideosThumbnail, imgPlay, imgComplete, imgDownload;
        public CardView card_view;

        /**
         * The views looked up here are not filled by onBindViewHolder; only card_view gets a
         * listener.
         */
        public ViewHolder(View view) {
            super(view);
            frameVideo = (FrameLayout) view.findViewById(R.id.frame_video);
            ivVideosThumbnail = (ImageView) view.findViewById(R.id.iv_videos_thumbnail);
            imgPlay = (ImageView) view.findViewById(R.id.imgPlay);
            txtDetail = (TextView) view.findViewById(R.id.txtDetail);
            txtProgress = (TextView) view.findViewById(R.id.txtProgress);
            imgComplete = (ImageView) view.findViewById(R.id.imgComplete);
            imgDownload = (ImageView) view.findViewById(R.id.imgDownload);
            card_view = (CardView) view.findViewById(R.id.card_view);
        }
    }
}
