/*
 * Shows up to ten TopFansLeaderboard entries as rows with each fan's first name and picture;
 * tapping a picture opens a preview for that fan through Utils. getItemCount caps the row count
 * with the size field, and onBindViewHolder reads the list by position and trims each name to its
 * first word.
 */
package com.lanbera.anveshijain.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.models.sqlite.TopFansLeaderboard;
import com.lanbera.anveshijain.utils.ImageUtils;
import com.lanbera.anveshijain.utils.Utils;
import com.lanbera.anveshijain.utils.ViewUtils;

import java.util.List;

public class TopFanAdapterCopy extends RecyclerView.Adapter<TopFanAdapterCopy.ViewHolder> {
    public List<TopFansLeaderboard> fansList;
    public Context mContext;
    /**
     * Cap returned by getItemCount when the list holds more than ten entries.
     */
    public int size = 10;
    public int TAG = 0;

    public TopFanAdapterCopy(Context mContext, List<TopFansLeaderboard> itemGroupList) {
        this.mContext = mContext;
        this.fansList = itemGroupList;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView ivFan, ivFanBadge;
        public TextView tvFanLevel;

        public ViewHolder(View view) {
            super(view);
            tvFanLevel = view.findViewById(R.id.tvFanLevel);
            ivFan = view.findViewById(R.id.imgUser);
            ivFanBadge = view.findViewById(R.id.ivFanBadge);
        }

        public TextView getTvFanLevel() {
            return tvFanLevel;
        }

        public ImageView getIvFan() {
            return ivFan;
        }
    }

    @Override
    public int getItemCount() {
        if (fansList != null) {
            // Lists of up to ten items report their own size and longer ones report size; for
            // example, 15 fans show only the first 10. A null list counts as zero.
            return ((fansList.size() >= 0) && (fansList.size() <= 10)) ? fansList.size() : size;
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final TopFansLeaderboard item;

        // The empty-list guard and the null check leave a row unbound when there is no entry to
        // show.
        if (fansList.size() > 0) {
            item = fansList.get(position);
            if (item != null) {
                // Only the first word of the name is shown
                if (item.first_name != null) {
                    // Splits on single spaces and keeps the first piece, so "First Last" shows
                    // "First"; a name starting with a space yields an empty first piece and shows
                    // blank.
                    if (item.first_name.contains(" ")) {
                        String[] name = item.first_name.split(" ");
                        ViewUtils.setText(holder.getTvFanLevel(), name[0]);
                    } else {
                        ViewUtils.setText(holder.getTvFanLevel(), item.first_name != null ? item.first_name : " ");
                    }

                } else {
                    ViewUtils.setText(holder.getTvFanLevel(), " ");
                }

                // With no picture the image is not touched, so the view keeps whatever it showed
                // before.
                if (item.picture != null && item.picture.length() > 0) {
                    ImageUtils.loadImageUrl(holder.getIvFan(), item.picture != null ? item.picture : "");
                }

                // The lambda captures this row's item, so the preview shows the fan bound to this
                // row.
                holder.getIvFan().setOnClickListener(v -> {
                    Utils.showFanImagePreview(mContext, item);
                });
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_fans, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // As in getItemId, the position doubles as the view type, which gives each row its own
        // type so holders are only reused for the same position.
        return position;
    }
}
