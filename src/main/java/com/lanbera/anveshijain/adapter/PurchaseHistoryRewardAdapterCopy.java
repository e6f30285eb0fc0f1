/*
 * Feeds a RecyclerView with reward history rows, each telling how many coins were granted, why,
 * and for which artist's app, and doubles as a paged list with a footer row. Callers append pages
 * through add or addAll, bracket loading with addLoadingFooter and removeLoadingFooter, and call
 * updateNoInternet when the network state changes. onBindViewHolder treats any item whose _id is
 * null as the footer and shows a spinner or a retry layout depending on isInternet, while real
 * items go to initialiseViewHolder. Tapping the retry layout calls mCallback.retryPageLoad, and
 * only the pagination constructor supplies that callback.
 */
package com.lanbera.anveshijain.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.interfaces.ClickItemPosition;
import com.lanbera.anveshijain.interfaces.PaginationAdapterCallback;
import com.lanbera.anveshijain.models.sqlite.RewardHistoryData;
import com.lanbera.anveshijain.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class PurchaseHistoryRewardAdapterCopy extends RecyclerView.Adapter<PurchaseHistoryRewardAdapterCopy.ViewHolder> {

    /**
     * Backing rows; the first constructor stores the caller's list reference, so changes made to
     * it outside show up only after a notify call.
     */
    public ArrayList<RewardHistoryData> rewardHistoryItemsList;
    public Context mContext;
    public ClickItemPosition clickItemPosition;
    public PaginationAdapterCallback mCallback;

    /**
     * Tracks whether a loading footer has been appended: addLoadingFooter sets it,
     * removeLoadingFooter and clear reset it.
     */
    public boolean isLoadingAdded = false;
    public boolean retryPageLoad = false;
    /**
     * Chooses what a footer row shows on bind: true gives the spinner, false gives the retry
     * layout.
     */
    public boolean isInternet = true;

    // Retries loading the next page when the error footer is tapped.
    class RetryClickListener implements View.OnClickListener {
        RetryClickListener() {
        }

        public void onClick(View v) {
            PurchaseHistoryRewardAdapterCopy.this.mCallback.retryPageLoad();
        }
    }

    /**
     * Leaves mCallback unset; the list passed in becomes the live backing list.
     */
    public PurchaseHistoryRewardAdapterCopy(Context context, ArrayList<RewardHistoryData> GalleryItemsList, ClickItemPosition clickItemPosition) {
        this.mContext = context;
        this.rewardHistoryItemsList = GalleryItemsList;
        this.clickItemPosition = clickItemPosition;
    }

    /**
     * Pagination variant: starts with an empty list and sends retries through mCallback. Stable
     * ids stay off, since getItemId makes each id its position.
     */
    public PurchaseHistoryRewardAdapterCopy(PaginationAdapterCallback mCallback, Context context, ClickItemPosition clickItemPosition) {
        this.mCallback = mCallback;
        this.mContext = context;
        this.rewardHistoryItemsList = new ArrayList<>();
        this.clickItemPosition = clickItemPosition;
        setHasStableIds(false);
    }

    /**
     * True shows the spinner footer and false shows the retry footer. Every row is rebound.
     */
    public void updateNoInternet(boolean isInternet) {
        this.isInternet = isInternet;
        notifyDataSetChanged();
    }

    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_reward_history, parent, false));
    }

    /**
     * Three states per row: an item with an _id shows its content, a footer with network shows
     * only the spinner, and a footer without network shows only the retry layout. Each branch sets
     * all three views because a recycled holder keeps whatever visibility its last bind left. A
     * null item binds nothing.
     */
    public void onBindViewHolder(ViewHolder holder, int position) {
        RewardHistoryData gitem = this.rewardHistoryItemsList.get(position);
        if (gitem != null) {
            if (gitem._id != null) {
                ViewHolder.getPbFooter(holder).setVisibility(View.GONE);
                ViewHolder.getLoadmoreErrorlayout(holder).setVisibility(View.GONE);
                ViewHolder.getParent(holder).setVisibility(View.VISIBLE);
                initialiseViewHolder(holder, position, gitem);
            } else if (this.isInternet) {
                ViewHolder.getPbFooter(holder).setVisibility(View.VISIBLE);
                ViewHolder.getLoadmoreErrorlayout(holder).setVisibility(View.GONE);
                ViewHolder.getParent(holder).setVisibility(View.GONE);
            } else {
                ViewHolder.getPbFooter(holder).setVisibility(View.GONE);
                ViewHolder.getLoadmoreErrorlayout(holder).setVisibility(View.VISIBLE);
                ViewHolder.getParent(holder).setVisibility(View.GONE);
                // A fresh listener is set on each footer bind; it reaches mCallback only at tap
                // time.
                ViewHolder.getLoadmoreErrorlayout(holder).setOnClickListener(new RetryClickListener());
            }
        }
    }

    private void initialiseViewHolder(ViewHolder holder, int position, RewardHistoryData item) {
        String rewardReason;
        TextView tvRewardDate = ViewHolder.getTvRewardDate(holder);
        String updatedAt = item.updated_at;
        // A null timestamp shows as an empty date instead of the text "null".
        if (updatedAt == null) {
            updatedAt = "";
        }
        tvRewardDate.setText(updatedAt);
        // c starts outside 0 and 1, so a title that passes neither check falls through to the
        // plain "on" phrase.
        char c = '\uffff';
        String str2 = "on";
        if (item.reward_title != null) {
            int hashCode = item.reward_title.hashCode();
            if (hashCode != 96432) {
                // The hash test is paired with equals, so c is set only when the title exactly
                // equals the string checked; a null title skips this block and uses "on".
                if (hashCode == 1957569947 && item.reward_title.equals("install")) {
                    c = 1;
                }
            } else if (item.reward_title.equals("ads")) {
                c = 0;
            }
            if (c == 0) {
                rewardReason = "for watching ads on";
            } else if (c != 1) {
                rewardReason = str2;
            } else {
                rewardReason = "for installing";
            }
        } else {
            rewardReason = str2;
        }
        // Without a photo no image is loaded, so the ImageView keeps whatever an earlier bind of
        // this holder put there.
        if (item.artist_photo != null && item.artist_photo != null) {
            ImageUtils.loadImage(ViewHolder.getIvReward(holder), item.artist_photo);
        }
        // Both names are needed for the named form. Example: 50 coins with title "ads" renders
        // "Rewarded 50 coins  for watching ads on The <first> <last> App.", where Html.fromHtml
        // turns the font tags into coloured spans around the coin amount and the app name.
        if (!(item.artist_first_name == null || item.artist_last_name == null)) {
            ViewHolder.getTvRewardDescription(holder).setText(Html.fromHtml("Rewarded <font color=#FBC000>" + item.coins + " coins</font>  " + rewardReason + " <font color=#0C8236>The " + item.artist_first_name + " " + item.artist_last_name + " App</font>."));
        } else {
            ViewHolder.getTvRewardDescription(holder).setText(Html.fromHtml("Rewarded <font color=#FBC000>" + item.coins + " coins</font>  " + rewardReason + " <font color=#0C8236>The App</font>."));
        }
        // Replaces any click listener from an earlier bind with one that does nothing.
        holder.itemView.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                // Item clicks are not handled.
            }
        });
    }

    /**
     * Returning the position gives each row its own view type, so a holder bound at one position
     * is only ever reused for that same position.
     */
    public int getItemViewType(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public int getItemCount() {
        return this.rewardHistoryItemsList.size();
    }

    /**
     * Appends and announces only the new last slot: with 4 rows, the new row lands at index 4 and
     * notifyItemInserted(4) fires.
     */
    public void add(RewardHistoryData r) {
        this.rewardHistoryItemsList.add(r);
        notifyItemInserted(this.rewardHistoryItemsList.size() - 1);
    }

    /**
     * Sends one insert notification per item rather than one range notification.
     */
    public void addAll(List<RewardHistoryData> offersItem) {
        for (RewardHistoryData result : offersItem) {
            add(result);
        }
    }

    /**
     * Appends an empty RewardHistoryData as the last row; it binds as spinner or retry as long as
     * its _id is null.
     */
    public void addLoadingFooter() {
        this.isLoadingAdded = true;
        add(new RewardHistoryData());
    }

    /**
     * Removes the front row one at a time, each with its own notifyItemRemoved(0), until the list
     * is empty.
     */
    public void clear() {
        this.isLoadingAdded = false;
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    public RewardHistoryData getItem(int position) {
        return this.rewardHistoryItemsList.get(position);
    }

    /**
     * indexOf finds the first equal entry, so only that one is removed; an item not in the list is
     * ignored.
     */
    public void remove(RewardHistoryData r) {
        int position = this.rewardHistoryItemsList.indexOf(r);
        if (position > -1) {
            this.rewardHistoryItemsList.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Drops the last row, whatever it holds, if it is non-null, so callers pair it with
     * addLoadingFooter; on an empty list getItem(-1) throws an IndexOutOfBoundsException.
     */
    public void removeLoadingFooter() {
        this.isLoadingAdded = false;
        int position = this.rewardHistoryItemsList.size() - 1;
        if (getItem(position) != null) {
            this.rewardHistoryItemsList.remove(position);
            notifyItemRemoved(position);
        }
    }

    public static PaginationAdapterCallback getCallback(PurchaseHistoryRewardAdapterCopy adapter) {
        return adapter.mCallback;
    }

    /**
     * Holds one row layout that contains the content block, the spinner and the retry layout
     * together; binding picks which one is visible. The content block and the retry layout start
     * hidden.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivReward;
        public LinearLayout loadmore_errorlayout;
        public LinearLayout parent;
        public ProgressBar pb_footer;
        public TextView tvRewardDate;
        public TextView tvRewardDescription;

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public ViewHolder(View view) {
            super(view);
            this.parent = (LinearLayout) view.findViewById(R.id.linear_item_parent_reward);
            this.parent.setVisibility(View.GONE);
            this.pb_footer = (ProgressBar) view.findViewById(R.id.pb_loadmore);
            this.loadmore_errorlayout = (LinearLayout) view.findViewById(R.id.loadmore_errorlayout);
            this.loadmore_errorlayout.setVisibility(View.GONE);
            this.tvRewardDate = (TextView) view.findViewById(R.id.tv_reward_date);
            this.ivReward = (ImageView) view.findViewById(R.id.ivReward);
            this.tvRewardDescription = (TextView) view.findViewById(R.id.tv_reward_description);
        }

        public static ProgressBar getPbFooter(ViewHolder holder) {
            return holder.pb_footer;
        }

        public static LinearLayout getLoadmoreErrorlayout(ViewHolder holder) {
            return holder.loadmore_errorlayout;
        }

        public static LinearLayout getParent(ViewHolder holder) {
            return holder.parent;
        }

        public static TextView getTvRewardDate(ViewHolder holder) {
            return holder.tvRewardDate;
        }

        public static ImageView getIvReward(ViewHolder holder) {
            return holder.ivReward;
        }

        public static TextView getTvRewardDescription(ViewHolder holder) {
            return holder.tvRewardDescription;
        }
    }
}
