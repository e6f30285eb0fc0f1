/*
 * Shows a paged list of content purchases in a RecyclerView: videos, photos, gifts, audio,
 * stickers and albums. A row with a non-null _id is a purchase entry. Any other item is a footer
 * that shows a spinner online or a tappable retry layout offline, chosen by isInternet. Callers
 * add pages with add/addAll, wrap loading with addLoadingFooter/removeLoadingFooter, and call
 * updateNoInternet to redraw footers. Each entry shows a thumbnail, a title based on its type, a
 * transaction id, the date, coins and artist. Tapping an entry that has before and after coin
 * counts expands or collapses a details panel built by DynamicViews.
 */
package com.lanbera.anveshijain.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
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
import com.lanbera.anveshijain.models.sqlite.ContentPurchaseHistoryData;
import com.lanbera.anveshijain.utils.DynamicViews;
import com.lanbera.anveshijain.utils.ImageUtils;
import com.lanbera.anveshijain.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class PurchaseHistoryContentAdapterCopy extends RecyclerView.Adapter<PurchaseHistoryContentAdapterCopy.ViewHolder> {
    public boolean isLoadingAdded = false;
    public Context mContext;
    public ArrayList<ContentPurchaseHistoryData> contenHistoryItemsList;
    public ClickItemPosition clickItemPosition;
    public PaginationAdapterCallback mCallback;
    public boolean retryPageLoad = false;
    /**
     * Picks the footer's look: spinner when true, retry layout when false. It changes only through
     * updateNoInternet.
     */
    public boolean isInternet = true;

    public PurchaseHistoryContentAdapterCopy(PaginationAdapterCallback mCallback, Context mContext, ClickItemPosition clickItemPosition) {
        this.mCallback = mCallback;
        this.mContext = mContext;
        this.contenHistoryItemsList = new ArrayList<>();
        this.clickItemPosition = clickItemPosition;
        // Stable ids stay off, since ids are positions. The list constructor also leaves
        // mCallback unset.
        setHasStableIds(false);
    }

    /**
     * The caller's list is used directly, so add, remove and clear change that same list object.
     */
    public PurchaseHistoryContentAdapterCopy(Context mContext, ArrayList<ContentPurchaseHistoryData> contenHistoryItemsList, ClickItemPosition clickItemPosition) {
        this.mContext = mContext;
        this.contenHistoryItemsList = contenHistoryItemsList;
        this.clickItemPosition = clickItemPosition;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position means holders are never reused across positions.
        return position;
    }

    @Override
    public PurchaseHistoryContentAdapterCopy.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        view = layoutInflater.inflate(R.layout.row_item_purchase_history_content, viewGroup, false);
        return new PurchaseHistoryContentAdapterCopy.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PurchaseHistoryContentAdapterCopy.ViewHolder holder, int position) {
        // A null entry is skipped, so its holder keeps its previous visibility.
        final ContentPurchaseHistoryData item = contenHistoryItemsList.get(position);
       if (item != null) {
            // Only a null _id marks a footer here. An empty-string id is still drawn as a purchase
            // entry.
            if (item._id != null) {
                holder.getPbFooter().setVisibility(View.GONE);
                holder.getLoadmoreErrorlayout().setVisibility(View.GONE);
                holder.getParentLayout().setVisibility(View.VISIBLE);
                initialiseViewHolder(holder, position, item);
            }else {
                if(isInternet) {
                    holder.getPbFooter().setVisibility(View.VISIBLE);
                    holder.getLoadmoreErrorlayout().setVisibility(View.GONE);
                    holder.getParentLayout().setVisibility(View.GONE);
                }else{
                    holder.getPbFooter().setVisibility(View.GONE);
                    holder.getLoadmoreErrorlayout().setVisibility(View.VISIBLE);
                    holder.getParentLayout().setVisibility(View.GONE);
                    // Tapping the error layout asks mCallback to reload the failed page.
                    holder.getLoadmoreErrorlayout().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mCallback.retryPageLoad();
                        }
                    });
                }
            }
        }
    }

    private void initialiseViewHolder( ViewHolder holder, int position, ContentPurchaseHistoryData item) {
        // Clears the play button, thumbnail and details panel before filling the row. Rebinding
        // the same row, for example after updateNoInternet, therefore collapses an open panel.
        holder.getIvPlayBtn().setVisibility(View.GONE);
        holder.getIvContentThumb().setImageDrawable(null);
        holder.getLayoutDetails().setVisibility(View.GONE);
        holder.getTvTransId().setText(item._id != null ?"Txn ID: "+ item._id : "Txn ID: NA");
        holder.getTvDate().setText(item.updated_at == null ? "" : item.updated_at);
        // The coin count gets a leading space: 50 coins shows " 50", and null shows only " ".
        holder.getTvAmount().setText(" " + (item.coins != null ? item.coins : ""));
        // Missing artist names are shown as empty text.
        holder.getTvCelebName().setText("on The " + (item.artist_first_name != null ? item.artist_first_name : "") + " " + (item.artist_last_name != null ? item.artist_last_name : "") + " App");
            // With a null type, the title and caption keep their previous text and the thumbnail
            // stays cleared.
            if (item.type!=null){
                // The title comes from case-sensitive substring tests on type, checked in order:
                // "video", then "Gift", "audio", "stickers", and "Photo Purchased" for anything
                // else.
                if (item.type.contains("video")){
                    // The thumbnail and play button appear only when video_cover is non-empty. A
                    // video without a cover still gets the video title.
                    if (item.video_cover!=null && item.video_cover !=null && item.video_cover.length()>0) {
                        ImageUtils.loadYouTubeVideoImage(holder.getIvContentThumb(), item.player_type, item.video_cover, item.embed_code);
                        holder.getIvPlayBtn().setVisibility(View.VISIBLE);
                    }
                    holder.getTvContentTitle().setText("Video Purchased");
                }else{
                    if (item.photo_cover!=null){
                        ImageUtils.loadImage(holder.getIvContentThumb(),item.photo_cover);
                    }
                    if (item.type.contains("Gift")){
                        holder.getTvContentTitle().setText("Gift Purchased");
                    }else if (item.type.contains("audio")){
                        holder.getTvContentTitle().setText("Audio Purchased");
                    }else if (item.type.contains("stickers")){
                        holder.getTvContentTitle().setText("Stickers Purchased");
                    }else{holder.getTvContentTitle().setText("Photo Purchased");
                    }
                }
                // Checked after the type, so it overrides the title. For example, type "video"
                // with is_album "true" ends up as "Album Purchased".
                if (item.is_album!=null && item.is_album.contains("true")){
                    holder.getTvContentTitle().setText("Album Purchased");
                }

                // A name such as "Sunset" is shown as "(Sunset)"; a null or empty name clears the
                // caption.
                ViewUtils.setText(holder.getTvContentCaption(), (item.name!=null && item.name.length()>0) ?"("+item.name+")":"");

        }
        // The panel toggles only when both coin counts are present. It is rebuilt each time it
        // opens, so it shows the item bound to this holder.
        holder.getParentLayout().setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                if (item.coins_before_purchase!=null && item.coins_after_purchase!=null){
                   if( holder.getLayoutDetails().getVisibility()==View.GONE){
                       holder.getLayoutDetails().setVisibility(View.VISIBLE);
                       showContentDetails(item,holder.getLayoutDetails());
                   }else{
                       holder.getLayoutDetails().setVisibility(View.GONE);
                   }
                }

            }

        });
    }

    @Override
    public int getItemCount() {
        return contenHistoryItemsList.size();
    }

    /**
     * Main list's content ViewHolder
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * The constructor hides the parent, the error layout, the details panel and the play
         * button. A new row shows none of them until binding; the progress bar keeps the
         * visibility set in the layout.
         */
        public TextView tv_content_title,tvContentCaption,tv_trans_id,tv_date,tv_amount,tvCelebName;
        public ImageView iv_content_thumb,iv_play_btn;
        public LinearLayout loadmore_errorlayout,parent,layoutDetails;
        public ProgressBar pb_footer;

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public ViewHolder(View itemView) {
            super(itemView);
            parent =itemView.findViewById(R.id.linear_item_parent_content);
            parent.setVisibility(View.GONE);
            pb_footer = itemView.findViewById(R.id.progressbar);
            loadmore_errorlayout = itemView.findViewById(R.id.loadmore_errorlayout);
            loadmore_errorlayout.setVisibility(View.GONE);
            layoutDetails = itemView.findViewById(R.id.ll_details);
            layoutDetails.setVisibility(View.GONE);
            tv_content_title = itemView.findViewById(R.id.tv_content_title);
            tv_amount = itemView.findViewById(R.id.tv_amount);
            tv_date = itemView.findViewById(R.id.tv_date);
            tv_trans_id = itemView.findViewById(R.id.tv_trans_id);
            tvCelebName = itemView.findViewById(R.id.tv_celeb_name);
            tvContentCaption = itemView.findViewById(R.id.tv_content_caption);
            iv_content_thumb = itemView.findViewById(R.id.iv_content_thumb);
            iv_play_btn = itemView.findViewById(R.id.iv_play_btn);
            iv_play_btn.setVisibility(View.GONE);
        }


        public ProgressBar getPbFooter() {
            return pb_footer;
        }

        public LinearLayout getLoadmoreErrorlayout() {
            return loadmore_errorlayout;
        }

        public TextView getTvContentTitle() {
            return tv_content_title;
        }

        public TextView getTvContentCaption() {
            return tvContentCaption;
        }

        public LinearLayout getLayoutDetails() {
            return layoutDetails;
        }
        public LinearLayout getParentLayout() {
            return parent;
        }
        public TextView getTvTransId() {
            return tv_trans_id;
        }

        public TextView getTvDate() {
            return tv_date;
        }

        public TextView getTvAmount() {
            return tv_amount;
        }
        public TextView getTvCelebName() {
            return tvCelebName;
        }

        public ImageView getIvContentThumb() {
            return iv_content_thumb;
        }

        public ImageView getIvPlayBtn() {
            return iv_play_btn;
        }
    }

    /**
     * Appends the item and reports an insert at the new last index.
     */
    public void add(ContentPurchaseHistoryData mc) {
        contenHistoryItemsList.add(mc);
        notifyItemInserted(contenHistoryItemsList.size() - 1);
    }

    /**
     * Sends one insert notification per element.
     */
    public void addAll(List<ContentPurchaseHistoryData> moveResults) {
        for (ContentPurchaseHistoryData result : moveResults) {
            add(result);
        }
    }

    public void remove(ContentPurchaseHistoryData city) {
        // indexOf uses equals and finds the first match; an item not in the list is ignored.
        int position = contenHistoryItemsList.indexOf(city);
        if (position > -1) {
            contenHistoryItemsList.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void clear() {
        isLoadingAdded = false;
        // Removes from the front one at a time, each with notifyItemRemoved(0). An empty list
        // skips the loop.
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }


    public void addLoadingFooter() {
        isLoadingAdded = true;
        // This empty data object is drawn as the footer, provided its _id is null.
        add(new ContentPurchaseHistoryData());
    }

    public void removeLoadingFooter() {
        isLoadingAdded = false;

        // Removes the last entry whatever it is. With an empty list, position is -1 and getItem
        // throws IndexOutOfBoundsException.
        int position = contenHistoryItemsList.size() - 1;
        ContentPurchaseHistoryData item = getItem(position);
        if (item != null) {
            contenHistoryItemsList.remove(position);
            notifyItemRemoved(position);
        }
    }

    public ContentPurchaseHistoryData getItem(int position) {
        return contenHistoryItemsList.get(position);
    }

    public void showContentDetails(ContentPurchaseHistoryData historyData,LinearLayout layoutView) {
        DynamicViews dynamicViews =new DynamicViews(mContext);
        // Removes old children first, so opening the panel again replaces the single details view
        // instead of stacking copies.
        if (layoutView.getChildCount() > 0) {
            layoutView.removeAllViews();
        }
        layoutView.addView(dynamicViews.getDynamicTextViewValue(historyData));
    }

    public void updateNoInternet(boolean isInternet) {
        this.isInternet = isInternet;
        // Rebinds every row, so an on-screen footer switches look and any open details panel
        // collapses.
        notifyDataSetChanged();
    }


}
