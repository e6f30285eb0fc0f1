/*
 * A RecyclerView adapter that shows a paginated list of video items as cards, with an extra footer
 * row at the end for the loading or retry state. onBindViewHolder picks one of three looks for
 * each row from the item's _id and the isInternet flag. Card rows are filled by
 * initialiseViewHolder, which reads the local SQLite purchases and likes tables to set the lock
 * overlay and the like icon, and then setClickListener wires up play, like, comment and share.
 * Paging callers use add or addAll for results, addLoadingFooter before a request,
 * removeLoadingFooter after it, and updateNoInternet to switch the footer to its retry look.
 * contentsList is shared mutable state, and binding writes each item's locked flag back into it.
 */
package com.lanbera.anveshijain.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.activity.CommentsActivity;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;
import com.lanbera.anveshijain.interfaces.ClickItemPosition;
import com.lanbera.anveshijain.interfaces.PaginationAdapterCallback;
import com.lanbera.anveshijain.models.BucketInnerContent;
import com.lanbera.anveshijain.models.sqlite.Likes;
import com.lanbera.anveshijain.models.sqlite.Purchases;
import com.lanbera.anveshijain.utils.BranchUtil;
import com.lanbera.anveshijain.utils.ImageUtils;
import com.lanbera.anveshijain.utils.SqliteDBHandler;
import com.lanbera.anveshijain.utils.Utils;
import com.lanbera.anveshijain.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AskVideosAdapter extends RecyclerView.Adapter<AskVideosAdapter.ViewHolder> {
    public Context context;
    public ClickItemPosition clickItemPosition;

    // Paginated Video
    public ArrayList<BucketInnerContent> contentsList;
    /**
     * Not set by any constructor, so callers assign it directly; the comment and share clicks read
     * it at click time, and share swaps null for an empty string.
     */
    public String bucketCode;

    /**
     * Set to true by addLoadingFooter and back to false by removeLoadingFooter and clear, so
     * callers can tell whether the trailing row is currently the footer.
     */
    public boolean isLoadingAdded = false;
    /**
     * Only the pagination constructor sets this; the retry layout's click calls it to request the
     * failed page again.
     */
    public PaginationAdapterCallback mCallback;

    public boolean retryPageLoad = false;
    /**
     * Decides how a footer row (null _id) is drawn: a progress spinner while true, a tappable
     * retry layout while false.
     */
    public boolean isInternet = true;

    /**
     * Leaves contentsList null, so getItemCount reports 0 until a list is supplied.
     */
    public AskVideosAdapter(Context context) {
        this.context = context;
    }

    public AskVideosAdapter(Context context, ArrayList<BucketInnerContent> contentsList, ClickItemPosition clickItemPosition) {
        this.context = context;
        this.contentsList = contentsList;
        this.clickItemPosition = clickItemPosition;
    }

    // AskCeleb Pagination video Constructor
    public AskVideosAdapter(PaginationAdapterCallback mCallback, Context context, ClickItemPosition clickItemPosition) {
        this.context = context;
        this.contentsList = new ArrayList<>();
        this.mCallback = mCallback;
        this.clickItemPosition = clickItemPosition;
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        // The ids are just positions, so an item's id changes whenever items before it are
        // inserted or removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Giving every position its own view type means RecyclerView only reuses a holder for the
        // same position, so state left on a holder by an earlier bind (hidden cost text, lock
        // overlay) stays with that position.
        return position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.frag_video_two, parent, false);
        return new ViewHolder(inflatedView);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvDateTime, tvCommentCount, tvLikeCount, tv_videoName, tv_cost;
        public ImageView iv_videosThumbnail, iv_bookmark, iv_like, iv_comment, iv_share;
        public ProgressBar pb_footer, main_progress;
        public LinearLayout loadmore_errorlayout;
        public LinearLayout ll_play_video;
        public RelativeLayout relative_paid_lock;
        public CardView cardView;

        /**
         * Every row starts with the card and the error layout hidden, the bookmark icon hidden for
         * good, and the like icon unliked; onBindViewHolder then shows the part the row needs.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.card_view);
            pb_footer = itemView.findViewById(R.id.pb_footer);
            cardView.setVisibility(View.GONE);
            loadmore_errorlayout = itemView.findViewById(R.id.loadmore_errorlayout);
            loadmore_errorlayout.setVisibility(View.GONE);

            ll_play_video = itemView.findViewById(R.id.ll_play_video);
            iv_videosThumbnail = itemView.findViewById(R.id.iv_videos_thumbnail);
            tvDateTime = itemView.findViewById(R.id.tvDateTime);
            tv_videoName = itemView.findViewById(R.id.tv_videoName);

            tvCommentCount = itemView.findViewById(R.id.tv_comment_count);
            tvLikeCount = itemView.findViewById(R.id.tv_like_count);

            iv_bookmark = itemView.findViewById(R.id.iv_bookmark);
            iv_bookmark.setVisibility(View.GONE);

            iv_like = itemView.findViewById(R.id.iv_like);
            iv_like.setImageResource(R.drawable.ic_unlike_feed);

            iv_comment = itemView.findViewById(R.id.iv_comment);
            iv_share = itemView.findViewById(R.id.iv_share);

            main_progress = itemView.findViewById(R.id.main_progress);
            relative_paid_lock = itemView.findViewById(R.id.relative_paid_lock);
            tv_cost = itemView.findViewById(R.id.tv_content_cost);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The item is read by position, so every bound position must be a valid index into
        // contentsList.
        final BucketInnerContent content = contentsList.get(position);

        if (content != null) {
            // Rows with an _id are real videos. Rows without one, such as the empty item appended
            // by addLoadingFooter, are drawn as the footer.
            if (content._id != null) {
                holder.pb_footer.setVisibility(View.GONE);
                holder.loadmore_errorlayout.setVisibility(View.GONE);
                holder.cardView.setVisibility(View.VISIBLE);

                // Binding the all values for the holder
                initialiseViewHolder(holder, position, content);
            } else {
                if (isInternet) {
                    holder.pb_footer.setVisibility(View.VISIBLE);
                    holder.loadmore_errorlayout.setVisibility(View.GONE);
                    holder.cardView.setVisibility(View.GONE);
                } else {
                    holder.pb_footer.setVisibility(View.GONE);
                    holder.loadmore_errorlayout.setVisibility(View.VISIBLE);
                    holder.cardView.setVisibility(View.GONE);

                    // The listener is set only in the offline branch, and retrying relies on
                    // mCallback, which only the pagination constructor sets.
                    holder.loadmore_errorlayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mCallback.retryPageLoad();
                        }
                    });
                }
            }
        }
        // Set Click Listeners
        setClickListener(holder, content, position);
    }

    @Override
    public int getItemCount() {
        // Handles the constructor that leaves the list null.
        return contentsList == null ? 0 : contentsList.size();
    }

    private void initialiseViewHolder(ViewHolder holder, int position, BucketInnerContent content) {
        ViewUtils.setText(holder.tv_videoName, (content.name != null ? content.name.toUpperCase(Locale.ENGLISH) : ""));

        // Everything about the thumbnail and lock overlay happens inside this block; the counts,
        // date and like icon below are set for every card.
        if (!TextUtils.isEmpty(content.type) || content.type != "null" || content.type != null) {
            // Items without a video get no thumbnail load and no change to the lock overlay or the
            // locked flag.
            if (content.video != null) {
                // 2 = purchases table
                List purchasesList = SqliteDBHandler.getInstance().readAllData(2);
                if (purchasesList.size() > 0) {
                    Purchases purchases = (Purchases) purchasesList.get(0);
                    String purchase_content_ids = purchases.getPurchase_content_ids();
                    if (purchase_content_ids != null && purchase_content_ids.length() > 0) {
                        // The check is String.contains on the stored id string. A purchased item
                        // shows the clear thumbnail, hides the lock, and records locked = "false"
                        // in contentsList.
                        if (purchase_content_ids.contains(content._id)) {
                            ImageUtils.loadYouTubeVideoImageCopy(holder.iv_videosThumbnail, content.video.player_type, content.video.cover != null ? content.video.cover : "", content.video.embed_code != null ? content.video.embed_code : "", holder.main_progress);
                            holder.relative_paid_lock.setVisibility(View.GONE);
                            contentsList.get(holder.getAdapterPosition()).locked = "false";
                        } else {
                            // When the item is not among the purchases, the commercial_type rules
                            // decide. The same rules repeat below for an empty id string and for
                            // an empty purchases table.
                            if (content.commercial_type != null) {
                                switch (content.commercial_type) {
                                    case "paid":
                                        // coins must be a numeric string here, because
                                        // Integer.parseInt throws on anything else and this block
                                        // has no catch. For example, coins "50" gives a blurred
                                        // thumbnail, a visible lock, the text "Unlock premium
                                        // content for 50 coins." and locked = "true"; coins "0"
                                        // gives the clear thumbnail with the cost text hidden.
                                        if (content.coins != null && Integer.parseInt(content.coins) > 0) {
                                            ImageUtils.loadYouTubeVideoBlurImageCopy(holder.iv_videosThumbnail, content.video.player_type, content.video.cover != null ? content.video.cover : "", content.video.embed_code != null ? content.video.embed_code : "", holder.main_progress);
                                            holder.relative_paid_lock.setVisibility(View.VISIBLE);
                                            holder.tv_cost.setText("Unlock premium content for " + content.coins + " coins.");
                                            contentsList.get(holder.getAdapterPosition()).locked = "true";
                                        } else {
                                            ImageUtils.loadYouTubeVideoImageCopy(holder.iv_videosThumbnail, content.video.player_type, content.video.cover != null ? content.video.cover : "", content.video.embed_code != null ? content.video.embed_code : "", holder.main_progress);
                                            holder.relative_paid_lock.setVisibility(View.GONE);
                                            holder.tv_cost.setVisibility(View.GONE);
                                        }
                                        break;
                                    // Free items and any unrecognised commercial_type both show
                                    // the clear thumbnail with no lock, and leave locked as it
                                    // was.
                                    case "free":
                                        ImageUtils.loadYouTubeVideoImageCopy(holder.iv_videosThumbnail, content.video.player_type, content.video.cover != null ? content.video.cover : "", content.video.embed_code != null ? content.video.embed_code : "", holder.main_progress);
                                        holder.relative_paid_lock.setVisibility(View.GONE);
                                        break;
                                    default:
                                        ImageUtils.loadYouTubeVideoImageCopy(holder.iv_videosThumbnail, content.video.player_type, content.video.cover != null ? content.video.cover : "", content.video.embed_code != null ? content.video.embed_code : "", holder.main_progress);
                                        holder.relative_paid_lock.setVisibility(View.GONE);
                                        break;
                                }
                            } else {
                                // A null commercial_type is treated the same as free.
                                ImageUtils.loadYouTubeVideoImageCopy(holder.iv_videosThumbnail, content.video.player_type, content.video.cover != null ? content.video.cover : "", content.video.embed_code != null ? content.video.embed_code : "", holder.main_progress);
                                holder.relative_paid_lock.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // A purchases row whose id string is null or empty counts as having no
                        // purchases.
                        if (content.commercial_type != null) {
                            switch (content.commercial_type) {
                                case "paid":
                                    if (content.coins != null && Integer.parseInt(content.coins) > 0) {
                                        ImageUtils.loadYouTubeVideoBlurImageCopy(holder.iv_videosThumbnail, content.video.player_type, content.video.cover != null ? content.video.cover : "", content.video.embed_code != null ? content.video.embed_code : "", holder.main_progress);
                                        holder.relative_paid_lock.setVisibility(View.VISIBLE);
                                        holder.tv_cost.setText("Unlock premium content for " + content.coins + " coins.");
                                        contentsList.get(holder.getAdapterPosition()).locked = "true";
                                    } else {
                                        ImageUtils.loadYouTubeVideoImageCopy(holder.iv_videosThumbnail, content.video.player_type, content.video.cover != null ? content.video.cover : "", content.video.embed_code != null ? content.video.embed_code : "", holder.main_progress);
                                        holder.relative_paid_lock.setVisibility(View.GONE);
                                        holder.tv_cost.setVisibility(View.GONE);
                                    }
                                    break;
                                case "free":
                                    ImageUtils.loadYouTubeVideoImageCopy(holder.iv_videosThumbnail, content.video.player_type, content.video.cover != null ? content.video.cover : "", content.video.embed_code != null ? content.video.embed_code : "", holder.main_progress);
                                    holder.relative_paid_lock.setVisibility(View.GONE);
                                    break;
                                default:
                                    ImageUtils.loadYouTubeVideoImageCopy(holder.iv_videosThumbnail, content.video.player_type, content.video.cover != null ? content.video.cover : "", content.video.embed_code != null ? content.video.embed_code : "", holder.main_progress);
                                    holder.relative_paid_lock.setVisibility(View.GONE);
                                    break;
                            }
                        } else {
                            ImageUtils.loadYouTubeVideoImageCopy(holder.iv_videosThumbnail, content.video.player_type, content.video.cover != null ? content.video.cover : "", content.video.embed_code != null ? content.video.embed_code : "", holder.main_progress);
                            holder.relative_paid_lock.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // With no purchases rows at all, only commercial_type and coins decide the
                    // lock.
                    if (content.commercial_type != null) {
                        switch (content.commercial_type) {
                            case "paid":
                                if (content.coins != null && Integer.parseInt(content.coins) > 0) {
                                    ImageUtils.loadYouTubeVideoBlurImageCopy(holder.iv_videosThumbnail, content.video.player_type, content.video.cover != null ? content.video.cover : "", content.video.embed_code != null ? content.video.embed_code : "", holder.main_progress);
                                    holder.relative_paid_lock.setVisibility(View.VISIBLE);
                                    holder.tv_cost.setText("Unlock premium content for " + content.coins + " coins.");
                                    contentsList.get(holder.getAdapterPosition()).locked = "true";
                                } else {
                                    ImageUtils.loadYouTubeVideoImageCopy(holder.iv_videosThumbnail, content.video.player_type, content.video.cover != null ? content.video.cover : "", content.video.embed_code != null ? content.video.embed_code : "", holder.main_progress);
                                    holder.relative_paid_lock.setVisibility(View.GONE);
                                    holder.tv_cost.setVisibility(View.GONE);
                                }
                                break;
                            case "free":
                                ImageUtils.loadYouTubeVideoImageCopy(holder.iv_videosThumbnail, content.video.player_type, content.video.cover != null ? content.video.cover : "", content.video.embed_code != null ? content.video.embed_code : "", holder.main_progress);
                                holder.relative_paid_lock.setVisibility(View.GONE);
                                break;
                            default:
                                ImageUtils.loadYouTubeVideoImageCopy(holder.iv_videosThumbnail, content.video.player_type, content.video.cover != null ? content.video.cover : "", content.video.embed_code != null ? content.video.embed_code : "", holder.main_progress);
                                holder.relative_paid_lock.setVisibility(View.GONE);
                                break;
                        }
                    } else {
                        ImageUtils.loadYouTubeVideoImageCopy(holder.iv_videosThumbnail, content.video.player_type, content.video.cover != null ? content.video.cover : "", content.video.embed_code != null ? content.video.embed_code : "", holder.main_progress);
                        holder.relative_paid_lock.setVisibility(View.GONE);
                    }
                }
            }
        }

        // Comments are written before likes, so if the likes value fails to parse, the new comment
        // count stays on screen while the like count keeps its old text; the exception is only
        // printed.
        try {
            if (content.stats != null) {
                // The value goes through String.valueOf and then Long.parseLong, so any value
                // whose text is not a whole number throws into the catch.
                ViewUtils.setText(holder.tvCommentCount, "" + Utils.format(Long.parseLong(String.valueOf(content.stats.comments))));
                ViewUtils.setText(holder.tvLikeCount, "" + Utils.format(Long.parseLong(String.valueOf(content.stats.likes))));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The server's ready-made relative date text is shown as it is, and null becomes an empty
        // string.
        ViewUtils.setText(holder.tvDateTime, (content.date_diff_for_human != null ? content.date_diff_for_human : ""));

        // 1 = likes table
        List likesList = SqliteDBHandler.getInstance().readAllData(1);
        if (likesList.size() > 0) {
            Likes likes = (Likes) likesList.get(0);
            String like_content_ids = likes.getLike_content_ids();
            // When the row exists but its id string is empty, the icon is not touched, so it keeps
            // whatever the holder last showed.
            if (like_content_ids != null && like_content_ids.length() > 0) {
                if (like_content_ids.contains(content._id)) {
                    holder.iv_like.setImageResource(R.drawable.ic_like_feed);
                } else {
                    holder.iv_like.setImageResource(R.drawable.ic_unlike_feed);
                }
            }
        } else {
            holder.iv_like.setImageResource(R.drawable.ic_unlike_feed);
        }
    }

    /**
     * The play and like listeners use the position captured at bind time. The comment listener
     * reads holder.getAdapterPosition() again at click time, and the share listener uses the item
     * looked up when binding.
     */
    private void setClickListener(final ViewHolder holder, final BucketInnerContent content, final int position) {
        holder.ll_play_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the play area and tapping the thumbnail send the same event, with 0 as
                // the first argument, the bound position and the item.
                clickItemPosition.clickOnItem(0, position, content);
            }
        });

        holder.iv_videosThumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickItemPosition.clickOnItem(0, position, content);
            }
        });

        holder.iv_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in a fixed order: network first, then the double-tap guard, then
                // login. Offline taps only show a toast and never reach the guard.
                if (Utils.isNetworkAvailable(context)) {
                    if (!Utils.isDoubleClick()) {
                        if (SingletonUserInfo.getInstance().isUserLoggedIn()) {
                            // The label is built from the stored count, which this click does not
                            // increase. With cnt 0 or 1 it reads "1 Like"; with cnt 5 it reads the
                            // formatted 5 followed by " Likes".
                            Long cnt = Long.parseLong(String.valueOf(contentsList.get(position).stats.likes));
                            String likeCount = "1 Like";
                            if (cnt.longValue() > 1)
                                likeCount = Utils.format(cnt.longValue()) + " Likes";

                            holder.tvLikeCount.setText(likeCount);
                            // The icon and label are updated before the server call, so the screen
                            // shows the like even if the request later fails.
                            holder.iv_like.setImageResource(R.drawable.ic_like_feed);

                            // The id is stored locally first, so the likes table check in
                            // initialiseViewHolder shows the filled icon on later binds.
                            Utils.saveLikeId(contentsList.get(position)._id);
                            Utils.createLike(contentsList.get(position)._id, "Ask Celeb Screen", true, new Utils.Callback() {
                                @Override
                                public void onTaskCompleted() {
                                    // The analytics event is sent only from the completion
                                    // callback of createLike.
                                    Utils.sendEventGA("Ask Celeb Screen", "Like : " + contentsList.get(position)._id, "Success");
                                }
                            });
                        } else {
                            Utils.sendEventGA("ask", "Like : " + contentsList.get(position)._id, "Not Logged In");
                            // Users who are not logged in get an analytics event and the login
                            // dialog, and nothing is stored.
                            Utils.showNotLoggedInDialog(context);
                        }
                    }
                } else {
                    Toast.makeText(context, "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        holder.tvLikeCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the count goes through the like icon's own handler, so it passes the
                // same network, double-tap and login checks.
                holder.iv_like.callOnClick();
            }
        });

        // Read when binding, not when clicked; the share listener below uses this item.
        final BucketInnerContent content1 = contentsList.get(holder.getAdapterPosition());
        holder.iv_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the like handler, the double-tap guard comes before the network check
                // here.
                if (!Utils.isDoubleClick()) {
                    if (Utils.isNetworkAvailable(context)) {
                        // CommentsActivity receives the content id and bucket id of the item at
                        // the holder's current position, plus the adapter's bucketCode.
                        context.startActivity(new Intent(context, CommentsActivity.class)
                                .putExtra("CONTENT_ID", contentsList.get(holder.getAdapterPosition())._id)
                                .putExtra("BUCKET_CODE", bucketCode)
                                .putExtra("BUCKET_ID", contentsList.get(holder.getAdapterPosition()).bucket_id));
                    } else {
                        Toast.makeText(context, "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        holder.iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Utils.isDoubleClick()) {
                    // Share only works for items with a video. A null bucketCode or _id is sent as
                    // an empty string to the share link helper.
                    if (content1.video != null) {
                        String shareBucketCode = (bucketCode != null ? bucketCode : "");
                        String shareContentId = (content1._id != null ? content1._id : "");

                        BranchUtil.getInstance().shareBranchLink(context, shareBucketCode, shareContentId, "system_share");
                    }
                }
            }
        });
    }

    public void add(BucketInnerContent r) {
        contentsList.add(r);
        // Each item is announced on its own, so addAll sends one insert notification per element
        // instead of a range.
        notifyItemInserted(contentsList.size() - 1);
    }

    public void addAll(ArrayList<BucketInnerContent> moveResults) {
        for (BucketInnerContent result : moveResults) {
            add(result);
        }
    }

    public void remove(BucketInnerContent r) {
        // indexOf compares with equals, so when two entries are equal the first one is removed.
        int position = contentsList.indexOf(r);
        if (position > -1) {
            contentsList.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Resets the footer flag, then removes from the front one item at a time, sending a remove
     * notification for each until the list is empty.
     */
    public void clear() {
        isLoadingAdded = false;
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    /**
     * Appends a new empty item as the last row; onBindViewHolder draws rows whose _id is null as
     * the footer.
     */
    public void addLoadingFooter() {
        isLoadingAdded = true;
        add(new BucketInnerContent());
    }

    /**
     * Removes whatever item is last, so it must follow a matching addLoadingFooter with no items
     * added after it; on an empty list, getItem(-1) throws.
     */
    public void removeLoadingFooter() {
        isLoadingAdded = false;
        int position = contentsList.size() - 1;
        BucketInnerContent result = getItem(position);

        if (result != null) {
            contentsList.remove(position);
            notifyItemRemoved(position);
        }
    }

    public BucketInnerContent getItem(int position) {
        return contentsList.get(position);
    }

    /**
     * Rebinds every row so that footer rows switch between the spinner and the retry layout at
     * once.
     */
    public void updateNoInternet(boolean isInternet) {
        this.isInternet = isInternet;
        notifyDataSetChanged();
    }
}
