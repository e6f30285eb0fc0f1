/*
 * Keeps a growing list of contents, plus an optional footer row after them; isLoadingAdded decides
 * whether getItemCount adds one. The footer always sits at index contentsList.size(). Callers page
 * items in with addAll, show the footer with addLoadingFooter while fetching, and remove it
 * afterwards. updateNoInternet rebinds a shown footer. An item tap re-reads the item at the
 * holder's current position, logs an analytics event under screenName, and passes the whole list
 * to the listener.
 */
package com.lanbera.anveshijain.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.interfaces.ClickItemPosition;
import com.lanbera.anveshijain.interfaces.PaginationAdapterCallback;
import com.lanbera.anveshijain.models.sqlite.BucketContentsData;
import com.lanbera.anveshijain.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the music bucket's albums and tracks, with a loading footer while a page is fetched;
 * offline, the footer offers a retry through the host's retryPageLoad. A tap on a video reports
 * clickOnItem(1, ...), any other item clickOnItem(0, ...).
 */
public class PodcastAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    public Context context;
    public ClickItemPosition clickItemPosition;
    public List<BucketContentsData> contentsList = new ArrayList<>();
    public boolean isLoadingAdded;
    public boolean isInternet = true;
    /**
     * Used as the analytics category of item taps; stays "" until setScreenName is called.
     */
    public String screenName = "";

    public PodcastAdapter(Context context, ClickItemPosition clickItemPosition) {
        this.context = context;
        this.clickItemPosition = clickItemPosition;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void addAll(List<BucketContentsData> items) {
        if (items == null) return;
        // The start index is taken before appending: with 10 items, adding 5 notifies positions 10
        // to 14, and a shown footer moves from 10 to 15.
        int start = contentsList.size();
        contentsList.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    public void clear() {
        // The flag is reset too, so getItemCount is 0 after a clear.
        isLoadingAdded = false;
        contentsList.clear();
        notifyDataSetChanged();
    }

    public BucketContentsData getItem(int position) {
        return contentsList.get(position);
    }

    /**
     * Switches a shown footer between the spinner (online) and the retry row (offline).
     */
    public void updateNoInternet(boolean isInternet) {
        this.isInternet = isInternet;
        if (isLoadingAdded) {
            // The footer's index is the item count: with 20 items it is position 20.
            notifyItemChanged(contentsList.size());
        }
    }

    public void addLoadingFooter() {
        // The guard keeps at most one footer and avoids a second insert notification.
        if (!isLoadingAdded) {
            isLoadingAdded = true;
            notifyItemInserted(contentsList.size());
        }
    }

    public void removeLoadingFooter() {
        if (isLoadingAdded) {
            isLoadingAdded = false;
            // The flag is cleared before the notify, and the removed position is the footer's old
            // index, contentsList.size().
            notifyItemRemoved(contentsList.size());
        }
    }

    @Override
    public int getItemCount() {
        return contentsList.size() + (isLoadingAdded ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Without a footer, no position reaches contentsList.size(), so every position is an item.
        return position == contentsList.size() ? TYPE_FOOTER : TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_FOOTER) {
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.items_progress_layout, parent, false)) {
            };
        }
        return new AlbumHolder(inflater.inflate(R.layout.item_podcast_album, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Only the anonymous footer holder fails this test, so the progress and retry views are
        // looked up only in items_progress_layout.
        if (!(viewHolder instanceof AlbumHolder)) {
            View retry = viewHolder.itemView.findViewById(R.id.loadmore_errorlayout);
            viewHolder.itemView.findViewById(R.id.loadmore_progress).setVisibility(isInternet ? View.VISIBLE : View.GONE);
            retry.setVisibility(isInternet ? View.GONE : View.VISIBLE);
            retry.setOnClickListener(v -> {
                // Retry reaches only an Activity implementing PaginationAdapterCallback; with any
                // other context the tap does nothing.
                if (context instanceof PaginationAdapterCallback) {
                    ((PaginationAdapterCallback) context).retryPageLoad();
                }
            });
            return;
        }
        AlbumHolder holder = (AlbumHolder) viewHolder;
        BucketContentsData item = contentsList.get(position);
        holder.tvName.setText(item.name);
        // Falls back from photo_cover to photo_thumb_m, then to video_cover even if that is empty.
        String cover = !TextUtils.isEmpty(item.photo_cover) ? item.photo_cover
                : !TextUtils.isEmpty(item.photo_thumb_m) ? item.photo_thumb_m : item.video_cover;
        Glide.with(context).load(cover).into(holder.ivCover);
        // locked is text; only "true", in any case, shows the lock.
        holder.ivLock.setVisibility("true".equalsIgnoreCase(item.locked) ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            // NO_POSITION comes while the holder is being removed or laid out; the tap is then
            // ignored.
            if (pos == RecyclerView.NO_POSITION) return;
            // For example, type "VIDEO" reports 1 and "audio" reports 0.
            int type = "video".equalsIgnoreCase(contentsList.get(pos).type) ? 1 : 0;
            Utils.sendEventGA(screenName, "Podcast item : " + contentsList.get(pos).name, "Clicked");
            clickItemPosition.clickOnItem(type, pos, contentsList);
        });
    }

    public static class AlbumHolder extends RecyclerView.ViewHolder {
        public ImageView ivCover, ivLock;
        public TextView tvName;

        public AlbumHolder(View itemView) {
            super(itemView);
            ivCover = itemView.findViewById(R.id.iv_album_cover);
            ivLock = itemView.findViewById(R.id.iv_album_lock);
            tvName = itemView.findViewById(R.id.tv_album_name);
        }
    }
}
