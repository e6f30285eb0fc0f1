/*
 * Binds BucketContentsData items to square cards in a RecyclerView and gives each card a free,
 * unlocked or locked cover based on its type, its coin price and whether Utils reports it
 * purchased. onBindViewHolder hands each item that has an id to initialiseViewHolder. That method
 * sends photo and audio items to setPhotoContent and video items to setVideoContent, fills the
 * title and album badge, then attaches a click listener. The locked and unlocked cover methods
 * write a "true" or "false" locked flag back into contentsList, and that same list goes to the
 * ClickItemPosition callback on a tap. An id-less item serves as a paging footer through
 * addLoadingFooter and removeLoadingFooter.
 */
package com.lanbera.anveshijain.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.interfaces.ClickItemPosition;
import com.lanbera.anveshijain.models.sqlite.BucketContentsData;
import com.lanbera.anveshijain.utils.ImageUtils;
import com.lanbera.anveshijain.utils.Utils;
import com.lanbera.anveshijain.utils.ViewUtils;
import com.razrcorp.customui.SquareRelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ShowsAdapter extends RecyclerView.Adapter<ShowsAdapter.ViewHolder> {
    /**
     * Backing list read by every binding and click. With the three-argument constructor it is the
     * caller's own list, so add, remove and clear change that list in place.
     */
    public List<BucketContentsData> contentsList;
    public Context context;
    /**
     * Starts true in both constructors and is changed through updateNoInternet.
     */
    public boolean isInternet;
    public ClickItemPosition clickItemPosition;
    public String screenName;


    /**
     * Starts with an empty list, so items arrive through add or addAll, each of which notifies an
     * insertion.
     */
    public ShowsAdapter(Context context, ClickItemPosition _clickItemPosition) {
        this.isInternet = true;
        this.contentsList = new ArrayList<>();
        this.context = context;
        this.clickItemPosition = _clickItemPosition;
        // getItemId returns the position, which shifts whenever an item before it is inserted or
        // removed, so ids are not declared stable.
        setHasStableIds(false);
    }


    /**
     * Keeps the given list itself rather than a copy; a null list gives an item count of zero.
     */
    public ShowsAdapter(Context context, List<BucketContentsData> contentsList, ClickItemPosition _clickItemPosition) {
        this.isInternet = true;
        this.context = context;
        this.contentsList = contentsList;
        this.clickItemPosition = _clickItemPosition;
        setHasStableIds(false);
    }

    /**
     * Adds items one at a time, so RecyclerView gets a separate insertion notice for each item
     * rather than one range notice.
     */
    public void addAll(List<BucketContentsData> arrayList) {
        for (BucketContentsData medalsData : arrayList) {
            add(medalsData);
        }
    }

    /**
     * Always takes the element at index 0; remove finds it again by indexOf, which returns 0 for
     * the first element, so each pass notifies one removal at position 0 until the count reaches
     * zero.
     */
    public void clear() {
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    public BucketContentsData getItem(int position) {
        return contentsList.get(position);
    }

    /**
     * Ids are just positions, which matches the unstable-id setting in the constructors.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Using the position as the view type gives every row its own type, so RecyclerView only
     * reuses a holder for a row at the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Order matters: the type switch sets the cover and lock views first, then the title, album
     * badge and count are filled. The click listener is attached last, outside the try, so it is
     * set even when binding fails partway.
     */
    private void initialiseViewHolder(final ViewHolder holder, final int position, BucketContentsData data) {
        try {
            if (data.type != null) {
                switch (data.type) {
                    case "photo":
                        setPhotoContent(data, holder);
                        break;
                    case "audio":
                        setPhotoContent(data, holder);
                        break;
                    case "video":
                        setVideoContent(data, holder);
                        break;
                    default:
                        // Unknown types get no cover load; only the spinner and album icon are
                        // hidden, and the album check below may show the icon again.
                        holder.getMainProgress().setVisibility(View.GONE);
                        holder.getIvIsAlbum().setVisibility(View.GONE);
                        break;
                }
            }

            // Show the name, else fall back to the caption
            if (data.name != null && data.name.length() > 0) {
                // The name is upper-cased with Locale.ENGLISH so the result does not depend on the
                // device locale; for example "rain dance" shows as "RAIN DANCE". A caption is
                // shown unchanged.
                holder.getTvCountryName().setVisibility(View.VISIBLE);
                ViewUtils.setText(holder.getTvCountryName(), data.name.toUpperCase(Locale.ENGLISH));
            } else if (data.caption != null && data.caption.length() > 0) {
                holder.getTvCountryName().setVisibility(View.VISIBLE);
                ViewUtils.setText(holder.getTvCountryName(), data.caption);
            } else {
                // INVISIBLE rather than GONE keeps the title's space, so the card layout does not
                // shift.
                holder.getTvCountryName().setVisibility(View.INVISIBLE);
            }

            // Album indicator and item count
            if (data.is_album.equalsIgnoreCase("true")) {
                // is_album is a string compared ignoring case, so "TRUE" and "true" both show the
                // badge; a null is_album throws here and lands in the catch below.
                holder.getIvIsAlbum().setVisibility(View.VISIBLE);
                holder.getTvAlbumCount().setVisibility(View.VISIBLE);
            } else {
                holder.getIvIsAlbum().setVisibility(View.GONE);
                holder.getTvAlbumCount().setVisibility(View.GONE);
            }

            // The count text is set even when the album views are hidden, and cleared to "" on
            // null so a rebound card does not keep an old count.
            if (data.count != null) {
                holder.getTvAlbumCount().setText(data.count);
            } else {
                holder.getTvAlbumCount().setText("");
            }

        } catch (Exception e) {
            // Any failure above, such as a null is_album or a coins string Integer.parseInt cannot
            // read, is printed and the cover falls back to the launcher icon.
            e.printStackTrace();
            holder.getIvCountryPhoto().setImageResource(R.mipmap.ic_launcher);
        }

        setListener(holder, holder.getAdapterPosition());
    }

    /**
     * Free photo: both lock overlays are hidden and the full image is loaded, with the progress
     * bar passed along to ImageUtils.
     */
    private void loadFreeImageCover(BucketContentsData item, ViewHolder holder) {
        holder.getRelativeUnlocked().setVisibility(View.INVISIBLE);
        holder.getRelativePaidLock().setVisibility(View.GONE);
        ImageUtils.loadImageWithProgress(holder.getIvCountryPhoto(), Utils.getPhotoFromContent(item), holder.getMainProgress());
    }

    /**
     * Free video: a null player_type defaults to "internal" and a null cover or embed code to "".
     * The cost text is hidden along with the lock overlay.
     */
    private void loadFreeVideoCover(BucketContentsData item, ViewHolder holder) {
        holder.getRelativeUnlocked().setVisibility(View.INVISIBLE);
        ImageUtils.loadYouTubeVideoImage(holder.getIvCountryPhoto(), item.player_type == null ? "internal" : item.player_type, item.video_cover == null ? "" : item.video_cover, item.embed_code == null ? "" : item.embed_code);
        holder.getRelativePaidLock().setVisibility(View.GONE);
        holder.getTvCost().setVisibility(View.GONE);
    }

    private void setListener(final ViewHolder holder, final int position) {
        holder.getIvCountryPhoto().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the adapter position at tap time rather than at bind time, so a moved card
                // reports its current index. A value of -1 means the holder has no current
                // position, for example just after removal, and the tap is ignored.
                int itemPosition = holder.getAdapterPosition();
                int fetchContentPosition = -1;

                if (itemPosition > -1) {
                    if (contentsList.get(holder.getAdapterPosition()).type != null) {
                        switch (contentsList.get(holder.getAdapterPosition()).type) {
                            case "photo":
                                fetchContentPosition = 0;
                                break;
                            case "audio":
                                fetchContentPosition = 0;
                                break;
                            case "video":
                                fetchContentPosition = 1;
                                break;
                        }

                        // Photo and audio map to action 0 and video to action 1; any other type
                        // leaves -1 and no callback fires. The callback receives the whole list,
                        // not just the tapped item.
                        switch (fetchContentPosition) {
                            case 0:
                                clickItemPosition.clickOnItem(0, holder.getAdapterPosition(), contentsList);
                                break;
                            case 1:
                                clickItemPosition.clickOnItem(1, holder.getAdapterPosition(), contentsList);
                                break;
                        }
                    }
                }

            }
        });
    }

    private void setPhotoContent(BucketContentsData item, ViewHolder holder) {
        // An item is paid when coins parses to more than zero. With coins "25", a purchased item
        // gets the unlocked cover and an unpurchased one the blurred locked cover reading "Unlock
        // premium content for 25 coins."; a null coins value or "0" loads the free cover.
        if (item.coins != null && Integer.parseInt(item.coins) > 0) {
            if (Utils.isContentPurchased(item._id)) {
                showUnlockedImageCover(item, holder);
            } else {
                showLockedImageCover(item, holder);
            }
        } else {
            loadFreeImageCover(item, holder);
        }
    }

    private void setVideoContent(BucketContentsData item, ViewHolder holder) {
        // Duration is hidden only when there is a caption. Without a duration its text is cleared;
        // with neither, the duration view keeps its current visibility.
        if (item.duration != null && item.duration.length() > 0) {
            holder.getTvDuration().setVisibility(View.VISIBLE);
            ViewUtils.setText(holder.getTvDuration(), item.duration);
        } else {
            holder.getTvDuration().setText("");
            if (item.caption != null && item.caption.length() > 0) {
                holder.getTvDuration().setVisibility(View.GONE);
            }
        }


        // Same paid and free split as for photos, but using the video thumbnail loaders.
        if (item.coins != null && Integer.parseInt(item.coins) > 0) {
            if (Utils.isContentPurchased(item._id)) {
                showUnlockedVideoCover(item, holder);
            } else {
                showLockedVideoCover(item, holder);
            }
        } else {
            loadFreeVideoCover(item, holder);
        }


    }

    /**
     * Locked photo: shows the price overlay, loads a blurred image and marks the list entry at the
     * holder's position locked "true", so the list later passed to the click callback carries that
     * state.
     */
    private void showLockedImageCover(BucketContentsData item, ViewHolder holder) {
        holder.getRelativeUnlocked().setVisibility(View.INVISIBLE);
        holder.getRelativePaidLock().setVisibility(View.VISIBLE);
        holder.getTvCost().setText("Unlock premium content for " + item.coins + " coins.");
        contentsList.get(holder.getAdapterPosition()).locked = "true";
        ImageUtils.loadBlurImageWithProgress(holder.getIvCountryPhoto(), Utils.getPhotoFromContent(item), holder.getMainProgress());
    }

    /**
     * Like the locked photo cover, but loads a blurred video thumbnail with the same null defaults
     * as the free video cover.
     */
    private void showLockedVideoCover(BucketContentsData item, ViewHolder holder) {
        holder.getRelativeUnlocked().setVisibility(View.INVISIBLE);
        contentsList.get(holder.getAdapterPosition()).locked = "true";
        ImageUtils.loadYouTubeVideoBlurImage(holder.getIvCountryPhoto(), item.player_type == null ? "internal" : item.player_type, item.video_cover == null ? "" : item.video_cover, item.embed_code == null ? "" : item.embed_code);
        holder.getRelativePaidLock().setVisibility(View.VISIBLE);
        holder.getTvCost().setText("Unlock premium content for " + item.coins + " coins.");
    }

    /**
     * Unlocked photo: swaps the price overlay for the unlocked marker, records locked "false" and
     * loads the full image.
     */
    private void showUnlockedImageCover(BucketContentsData item, ViewHolder holder) {
        holder.getRelativePaidLock().setVisibility(View.GONE);
        holder.getRelativeUnlocked().setVisibility(View.VISIBLE);
        contentsList.get(holder.getAdapterPosition()).locked = "false";
        ImageUtils.loadImageWithProgress(holder.getIvCountryPhoto(), Utils.getPhotoFromContent(item), holder.getMainProgress());
    }

    private void showUnlockedVideoCover(BucketContentsData item, ViewHolder holder) {
        holder.getRelativeUnlocked().setVisibility(View.VISIBLE);
        contentsList.get(holder.getAdapterPosition()).locked = "false";
        ImageUtils.loadYouTubeVideoImage(holder.getIvCountryPhoto(), item.player_type == null ? "internal" : item.player_type, item.video_cover == null ? "" : item.video_cover, item.embed_code == null ? "" : item.embed_code);
        holder.getRelativePaidLock().setVisibility(View.GONE);
    }

    /**
     * Appends at the end and notifies the new last index; for example, a list of 4 becomes 5 and
     * position 4 is reported inserted.
     */
    public void add(BucketContentsData medalsData) {
        contentsList.add(medalsData);
        notifyItemInserted(contentsList.size() - 1);
    }

    @Override
    public int getItemCount() {
        return contentsList == null ? 0 : contentsList.size();
    }

    /**
     * Finds the item by equals through indexOf and removes only the first match; an item not in
     * the list is ignored.
     */
    public void remove(BucketContentsData medalsData) {
        int position = contentsList.indexOf(medalsData);
        if (position > -1) {
            contentsList.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Appends a blank item to stand for the loading row at the end of the list.
     */
    public void addLoadingFooter() {
        add(new BucketContentsData());
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        final BucketContentsData data = contentsList.get(position);
        // Items without an id (the loading footer) are not bound
        if (data != null && data._id != null) {
            initialiseViewHolder(holder, position, data);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // One layout serves every view type, because the types only tell positions apart.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.shows_card_details, viewGroup, false);
        return new ViewHolder(view);
    }

    public void removeLoadingFooter() {
        // Expects a non-empty list, since an empty one gives index -1 and getItem throws. The last
        // item is removed only if its _id is null, so a call with no footer present leaves real
        // content in place.
        int position = contentsList.size() - 1;
        BucketContentsData item = getItem(position);

        if (item != null && item._id == null) {
            contentsList.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }


    public void updateNoInternet(boolean b) {
        // Stores the flag, then calls notifyDataSetChanged, which rebinds every visible row.
        isInternet = b;
        notifyDataSetChanged();
    }

    /**
     * Looks up each card view once when the holder is created; the getters return these cached
     * references to the binding methods.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView iv_country_photo, iv_unlocked, iv_is_album;
        public RelativeLayout rv_main, relative_paid_lock;
        public TextView tv_country_name, tv_cost, tv_duration, tvAlbumCount;
        public ProgressBar main_progress;
        public SquareRelativeLayout relative_unlocked;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_unlocked = itemView.findViewById(R.id.iv_unlocked);
            relative_unlocked = itemView.findViewById(R.id.relative_unlocked);
            rv_main = itemView.findViewById(R.id.rv_main);
            tv_country_name = itemView.findViewById(R.id.tv_country_name);
            iv_country_photo = itemView.findViewById(R.id.iv_country_photo);
            main_progress = itemView.findViewById(R.id.main_progress);
            relative_paid_lock = itemView.findViewById(R.id.relative_paid_lock);
            tv_cost = itemView.findViewById(R.id.tv_content_cost);
            tvAlbumCount = itemView.findViewById(R.id.tv_album_count);

            iv_is_album = itemView.findViewById(R.id.iv_is_album);

            tv_duration = itemView.findViewById(R.id.tvDurationShow);
        }

        public ProgressBar getMainProgress() {
            return main_progress;
        }

        public ImageView getIvIsAlbum() {
            return iv_is_album;
        }

        public TextView getTvCost() {
            return tv_cost;
        }

        public TextView getTvCountryName() {
            return tv_country_name;
        }

        public TextView getTvAlbumCount() {
            return tvAlbumCount;
        }

        public ImageView getIvCountryPhoto() {
            return iv_country_photo;
        }

        public TextView getTvDuration() {
            return tv_duration;
        }

        public SquareRelativeLayout getRelativeUnlocked() {
            return relative_unlocked;
        }

        public RelativeLayout getRelativePaidLock() {
            return relative_paid_lock;
        }
    }


}
