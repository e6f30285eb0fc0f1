/*
 * Shows a paged list of users who liked something, one row per LikesInfo. Callers append pages
 * with addAll. While a page loads, they append an empty LikesInfo as a footer with
 * addLoadingFooter and drop it with removeLoadingFooter. onBindViewHolder decides what a row shows
 * from its entry: a name and avatar when the entry has a customer, and footer views otherwise.
 * Among the footer views, the tappable error layout is visible only after updateNoInternet has
 * reported no connection, and tapping it asks the callback to retry the page load.
 */
package com.lanbera.anveshijain.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.interfaces.PaginationAdapterCallback;
import com.lanbera.anveshijain.models.LikesData;
import com.lanbera.anveshijain.models.LikesInfo;
import com.lanbera.anveshijain.utils.ImageUtils;
import com.lanbera.anveshijain.utils.ViewUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.razrcorp.customui.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class LikesViewAdapter extends RecyclerView.Adapter<LikesViewAdapter.ViewHolder> {

    public Context mContext;
    public PaginationAdapterCallback mCallback;
    /**
     * Set by addLoadingFooter and cleared by clear and removeLoadingFooter, so it records whether
     * a footer entry was appended.
     */
    public boolean isLoadingAdded = false;
    /**
     * Backing list in display order; entries whose customer is null are bound as footer rows
     * rather than users.
     */
    public List<LikesInfo> likesList;
    /**
     * Read only when binding a footer row: true hides the error layout and false shows it.
     */
    public boolean isInternet = true;
    public DisplayImageOptions options;

    public LikesViewAdapter(PaginationAdapterCallback callback, Context context) {
        mCallback = callback;
        this.mContext = context;
        likesList = new ArrayList<>();

        // Shared by every avatar load: memory and disk caching, RGB_565 bitmaps at 2 bytes per
        // pixel instead of 4, a 100 ms fade-in, and EXIF orientation applied.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(100))
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        // This must be set before the adapter is attached, because RecyclerView rejects the change
        // once observers are registered. Ids come from getItemId, which returns the position, so
        // they are not declared stable.
        setHasStableIds(false);
    }

    /**
     * Rebinds every row, because the flag changes how any bound footer row looks.
     */
    public void updateNoInternet(boolean isInternet) {
        this.isInternet = isInternet;
        notifyDataSetChanged();
    }

    /**
     * Runs on each bind, so a holder always carries the retry handler; the row handler does
     * nothing when tapped.
     */
    private void setListener(final ViewHolder holder, final int position, LikesInfo likesInfo) {
        holder.loadmore_errorlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host is expected to reload the failed page and call the add or footer
                // methods again.
                mCallback.retryPageLoad();
            }
        });

        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public LikesViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_likes_view_items, parent, false);
        return new LikesViewAdapter.ViewHolder(v1);
    }

    @Override
    public void onBindViewHolder(final LikesViewAdapter.ViewHolder holder, final int position) {
        // A null entry skips every visibility change, so the holder keeps whatever its views last
        // showed.
        final LikesInfo likesInfo = likesList.get(position);
        if (likesInfo != null) {
            LikesData customer = likesInfo.customer;
            if (customer != null) {
                // A user row hides both footer views and shows the row, so a holder last used as a
                // footer is reset.
                holder.pb_footer.setVisibility(View.GONE);
                holder.loadmore_errorlayout.setVisibility(View.GONE);
                holder.rowLayout.setVisibility(View.VISIBLE);

                String firstName = "";
                String lastName = "";

                // A null or empty first name shows as " Anonymous"; otherwise a leading space is
                // added, so "Sam" becomes " Sam".
                if (likesInfo.customer.first_name != null && likesInfo.customer.first_name.length() > 0)
                    firstName = " " + likesInfo.customer.first_name;
                else
                    firstName = " Anonymous";

                if (likesInfo.customer.last_name != null && likesInfo.customer.last_name.length() > 0)
                    lastName = " " + likesInfo.customer.last_name;

                ViewUtils.setText(holder.tvUserName, firstName);

                // A non-empty URL loads asynchronously with the shared options, and the image view
                // is made visible once the bitmap arrives; with no URL the bundled ic_user
                // drawable is shown.
                if (likesInfo.customer.picture != null && likesInfo.customer.picture.length() > 0) {
                    ImageLoader.getInstance().displayImage(likesInfo.customer.picture, holder.ivUser, options, new SimpleImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            if (holder.ivUser != null)
                                holder.ivUser.setVisibility(View.VISIBLE);
                        }
                    }, new ImageLoadingProgressListener() {
                        @Override
                        public void onProgressUpdate(String imageUri, View view, int current, int total) {
                        }
                    });
                } else
                    ImageUtils.loadDrawableImage(holder.ivUser, R.drawable.ic_user);

            } else {
                // Footer row: the user row is always hidden here, and only the connection flag
                // decides whether the retry error layout appears.
                if (isInternet) {
                    if (likesInfo.customer == null) {
                        holder.pb_footer.setVisibility(View.GONE);
                    } else {
                        holder.pb_footer.setVisibility(View.VISIBLE);
                    }

                    holder.rowLayout.setVisibility(View.GONE);
                    holder.loadmore_errorlayout.setVisibility(View.GONE);
                } else {
                    holder.pb_footer.setVisibility(View.GONE);
                    holder.rowLayout.setVisibility(View.GONE);
                    holder.loadmore_errorlayout.setVisibility(View.VISIBLE);
                }
            }
        }

        // Reached for null entries too, so every bound holder gets its click handlers.
        setListener(holder, holder.getAdapterPosition(), likesInfo);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return likesList.size();
    }

    /**
     * Each position reports its own view type, so RecyclerView only gives a recycled holder back
     * to the same position and inflates a new one for any other.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Notifies a single insertion at the new last index; with 5 items, the new one is announced at
     * 5.
     */
    public void add(LikesInfo r) {
        likesList.add(r);
        notifyItemInserted(likesList.size() - 1);
    }

    /**
     * Sends one insertion notice per item rather than a range; an empty list changes nothing.
     */
    public void addAll(List<LikesInfo> catalogItems) {
        for (LikesInfo catalogItem : catalogItems) {
            add(catalogItem);
        }
    }

    public void addLoadingFooter() {
        isLoadingAdded = true;
        // Appended like any item; onBindViewHolder shows it as a footer when its customer is null.
        add(new LikesInfo());
    }

    public void clear() {
        isLoadingAdded = false;
        // indexOf finds getItem(0) at index 0, so each pass removes the front entry with its own
        // notice until the list is empty.
        while (getItemCount() > 0) {
            LikesInfo item = getItem(0);
            remove(item);
        }
    }

    public void remove(LikesInfo r) {
        // Matches by equals and takes the first hit; when nothing matches, nothing is removed or
        // notified.
        int position = likesList.indexOf(r);
        if (position > -1) {
            likesList.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void removeLoadingFooter() {
        isLoadingAdded = false;
        // Treats the last entry as the footer and removes it if non-null. On an empty list this
        // index is -1 and getItem throws IndexOutOfBoundsException, so a last entry must exist.
        int position = likesList.size() - 1;
        LikesInfo result = getItem(position);
        if (result != null) {
            likesList.remove(position);
            notifyItemRemoved(position);
        }
    }

    public LikesInfo getItem(int position) {
        return likesList.get(position);
    }

    /**
     * One row layout holds both the user row and the footer views; the error layout starts hidden
     * until a bind shows it.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout rowLayout;
        public TextView tvUserName;
        public CircleImageView ivUser;
        public LinearLayout loadmore_errorlayout;
        public ProgressBar pb_footer;

        public ViewHolder(View itemView) {
            super(itemView);

            tvUserName = (TextView) itemView.findViewById(R.id.tvUserName);
            ivUser = (CircleImageView) itemView.findViewById(R.id.ivUser);
            rowLayout = (RelativeLayout) itemView.findViewById(R.id.rowLayout);
            pb_footer = (ProgressBar) itemView.findViewById(R.id.pb_footer);
            loadmore_errorlayout = (LinearLayout) itemView.findViewById(R.id.loadmore_errorlayout);
            loadmore_errorlayout.setVisibility(View.GONE);
        }
    }
}
