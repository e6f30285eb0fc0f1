/*
 * Feeds a RecyclerView with the video and poll items of one bucket. It draws each row from a
 * VideoBucketContentsData and wires the row's like, comment, share, web-link, report and unlock
 * taps. onBindViewHolder uses getItemViewType to choose a poll row or a video row. An item whose
 * _id is null is the pagination footer: it shows a spinner, or a retry layout that calls
 * mCallback.retryPageLoad when isInternet is false. The paging owner adds pages with addAll,
 * appends the footer with addLoadingFooter before a load and drops it with removeLoadingFooter
 * afterwards. Binding writes lock state back into contentsList, so the list handed to
 * clickItemPosition carries the state set on screen.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.activity.CommentsActivity;
import com.lanbera.anveshijain.activity.WebLinkActivity;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;
import com.lanbera.anveshijain.interfaces.ClickItemPosition;
import com.lanbera.anveshijain.interfaces.PaginationAdapterCallback;
import com.lanbera.anveshijain.models.sqlite.VideoBucketContentsData;
import com.lanbera.anveshijain.utils.BottomShareDialog;
import com.lanbera.anveshijain.utils.FirebaseAnalyticsUtil;
import com.lanbera.anveshijain.utils.ImageUtils;
import com.lanbera.anveshijain.utils.MoEngageUtil;
import com.lanbera.anveshijain.utils.SqliteDBHandler;
import com.lanbera.anveshijain.utils.TextViewUtils;
import com.lanbera.anveshijain.utils.Utils;
import com.lanbera.anveshijain.utils.ViewUtils;
import com.razrcorp.customui.CircleImageView;
import com.razrcorp.customui.SquareRelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance serves one bucket. bucketCode goes into like, share and comment events and the
 * share sheet, and BUCKET_ID goes to the poll comment screen.
 */
public class VideosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final String bucketCode;
    /**
     * Backing list for every row, also passed whole to clickItemPosition and returned by
     * getContentsList. A null-_id entry in it is the loading footer, not content.
     */
    public ArrayList<VideoBucketContentsData> contentsList;
    public PaginationAdapterCallback mCallback;
    /**
     * Set true by addLoadingFooter and false by clear. This class writes it but never reads it, so
     * it is public for the paging owner.
     */
    public boolean isLoadingAdded = false;
    public boolean retryPageLoad = false;
    /**
     * Decides how a footer row looks: true shows the spinner and false shows the retry layout.
     * Change it through updateNoInternet so that rows already on screen are rebound.
     */
    public boolean isInternet = true;
    public Context context;
    public ClickItemPosition clickItemPosition;
    /**
     * Label for every analytics event sent from this list. setScreenName replaces it for lists
     * shown on other screens.
     */
    public String screenName = "Home Videos Screen";
    /**
     * Holds the bucketPosition constructor argument. It is sent as the BUCKET_ID extra when a
     * poll's comment screen opens.
     */
    public String BUCKET_ID;

    /**
     * Starts with an empty list, so no rows exist until add or addAll is called.
     */
    public VideosAdapter(PaginationAdapterCallback mCallback, Context context,ClickItemPosition clickItemPosition
            , String bucketCode, String bucketPosition) {
        this.context = context;
        this.bucketCode  = bucketCode;
        contentsList = new ArrayList<>();
        this.mCallback = mCallback;
        this.clickItemPosition = clickItemPosition;
        this.BUCKET_ID = bucketPosition;
        // Ids are not stable here: getItemId returns the row's position.
        setHasStableIds(false);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View v2;

        // View type 1 inflates the poll layout. Every other value inflates the video layout,
        // including the 0 given to footers and to items with a null type.
        switch (viewType) {
            case 1:
                v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_poll, parent, false);
                viewHolder = new PollViewHolder(v2);
                break;
            default:
                v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_videos, parent, false);
                viewHolder = new ViewHolder(v2);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Each branch casts the holder by view type, so this mapping must match
        // onCreateViewHolder. A footer item has no type and gets type 0, so it is drawn by the
        // video holder's footer views.
        if (contentsList != null) {
            VideoBucketContentsData contentData = contentsList.get(position);
            if (getItemViewType(position) != 1) {
                bindData((ViewHolder) viewHolder, position, contentData);
            } else {
                bindPollData((PollViewHolder) viewHolder, contentData);
            }
        }
    }

    @Override
    public int getItemCount() {
        return contentsList == null ? 0 : contentsList.size();
    }

    /**
     * Only a type of exactly "poll" gives 1. A null item, a null type or any other string gives 0.
     * Example: "video" gives 0, "poll" gives 1, and "Poll" gives 0 because a switch on strings is
     * case-sensitive.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType;
        // The null checks must stay before the switch, because switching on a null String throws a
        // NullPointerException.
        if (contentsList.get(position) == null || contentsList.get(position).type == null) {
            return 0;
        }
        switch (contentsList.get(position).type) {
            case "poll":
                viewType = 1;
                break;
            default:
                viewType = 0;
                break;
        }

        return viewType;
    }

    /**
     * Picks one of three poll covers. When coins is above 0 the item is paid, and the purchase
     * check chooses unlocked or locked. Null or 0 coins gives the free cover. Example: coins "5"
     * and not purchased gives locked; coins "0" gives free. coins must be integer text, or
     * Integer.parseInt throws.
     */
    private void setPollContent(VideoBucketContentsData contentData, PollViewHolder pollViewHolder) {
        if (contentData.coins != null && Integer.parseInt(contentData.coins) > 0) {
            if (Utils.isContentPurchasedNew(contentData._id)) {
                showUnlockedPollVideoCover(contentData, pollViewHolder);
            } else {
                showLockedPollVideoCover(contentData, pollViewHolder);
            }
        } else {
            loadFreePollVideoCover(contentData, pollViewHolder);
        }
    }

    /**
     * Hides the overlay, the lock and the premium button, shows the unlocked badge, then marks the
     * list entry as open.
     */
    private void showUnlockedPollVideoCover(VideoBucketContentsData contentData, PollViewHolder pollViewHolder) {
        pollViewHolder.overlay.setVisibility(View.GONE);
        pollViewHolder.paidLockLayout.setVisibility(View.GONE);
        pollViewHolder.premiumButton.setVisibility(View.GONE);
        pollViewHolder.unlockedLayout.setVisibility(View.VISIBLE);

        // Writes "false" into the entry at the holder's adapter position, so the list handed to
        // clickItemPosition reports this poll as open.
        contentsList.get(pollViewHolder.getAdapterPosition()).locked = "false";

        // Null fields fall back to player type "internal" and to empty cover and embed code before
        // the image loader runs. Poll covers pass no progress bar.
        String type = contentData.player_type != null ? contentData.player_type : "internal";
        String thumbnailCover = contentData.video_cover != null ? contentData.video_cover : "";
        String embedCode = contentData.embed_code != null ? contentData.embed_code : "";

        ImageUtils.loadYouTubeVideoImageCopy(pollViewHolder.pollImage, type, thumbnailCover, embedCode, null);

        pollViewHolder.paidLockLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the dimming overlay and the premium button with the prompt "Tap to unlock". The
     * paid-lock layout stays hidden, so the overlay is the tap target that reaches
     * clickItemPosition.
     */
    private void showLockedPollVideoCover(VideoBucketContentsData contentData, PollViewHolder pollViewHolder) {
        pollViewHolder.overlay.setVisibility(View.VISIBLE);
        pollViewHolder.paidLockLayout.setVisibility(View.GONE);
        pollViewHolder.premiumButton.setVisibility(View.VISIBLE);
        pollViewHolder.unlockedLayout.setVisibility(View.GONE);

        pollViewHolder.costText.setText("Tap to unlock");

        // Writes "true" into the list entry, so the click receiver can tell that this poll still
        // has to be bought.
        contentsList.get(pollViewHolder.getAdapterPosition()).locked = "true";

        String type = contentData.player_type != null ? contentData.player_type : "internal";
        String thumbnailCover = contentData.video_cover != null ? contentData.video_cover : "";
        String embedCode = contentData.embed_code != null ? contentData.embed_code : "";

        ImageUtils.loadYouTubeVideoImageCopy(pollViewHolder.pollImage, type, thumbnailCover, embedCode, null);
    }

    /**
     * Free polls hide every lock and badge view. This path does not write locked, so the entry
     * keeps whatever value it already had.
     */
    private void loadFreePollVideoCover(VideoBucketContentsData data, PollViewHolder pollViewHolder) {
        pollViewHolder.unlockedLayout.setVisibility(View.GONE);
        pollViewHolder.premiumButton.setVisibility(View.GONE);
        pollViewHolder.overlay.setVisibility(View.GONE);
        pollViewHolder.paidLockLayout.setVisibility(View.GONE);

        String type = data.player_type != null ? data.player_type : "internal";
        String thumbnailCover = data.video_cover != null ? data.video_cover : "";
        String embedCode = data.embed_code != null ? data.embed_code : "";

        ImageUtils.loadYouTubeVideoImageCopy(pollViewHolder.pollImage, type, thumbnailCover, embedCode, null);
    }

    /**
     * Same three-way choice as setPollContent, for a video row. The option menu opens the report
     * dialog. It is made INVISIBLE for locked items, so the row keeps its layout, and VISIBLE for
     * unlocked ones; loadFreeVideoCover shows it for free items.
     */
    private void setVideoContent(VideoBucketContentsData contentsData, ViewHolder viewHolder) {
        if (contentsData.coins != null && Integer.parseInt(contentsData.coins) > 0) {
            if (Utils.isContentPurchasedNew(contentsData._id)) {
                ViewHolder.getOptionMenuIcon(viewHolder).setVisibility(View.VISIBLE);
                showUnlockedVideoCover(contentsData, viewHolder);
            } else {
                ViewHolder.getOptionMenuIcon(viewHolder).setVisibility(View.INVISIBLE);
                showLockedVideoCover(contentsData, viewHolder);
            }
        } else {
            loadFreeVideoCover(contentsData, viewHolder);
        }
    }

    /**
     * Shows the unlocked badge, hides the premium button, marks the entry open and loads the cover
     * with the row's main progress bar.
     */
    private void showUnlockedVideoCover(VideoBucketContentsData data, ViewHolder viewHolder) {
        ViewHolder.getUnlockedLayout(viewHolder).setVisibility(View.VISIBLE);
        ViewHolder.getPremiumButton(viewHolder).setVisibility(View.GONE);

        contentsList.get(viewHolder.getAdapterPosition()).locked = "false";

        // Null player type, cover and embed code fall back to "internal", "" and "" before the
        // loader gets them.
        String type = data.player_type != null ? data.player_type : "internal";
        String thumbnailCover = data.video_cover != null ? data.video_cover : "";
        String embedCode = data.embed_code != null ? data.embed_code : "";

        ImageUtils.loadYouTubeVideoImageCopy(ViewHolder.getThumbnail(viewHolder), type, thumbnailCover, embedCode, ViewHolder.getMainProgress(viewHolder));
        ViewHolder.getPaidLockLayout(viewHolder).setVisibility(View.GONE);

        // showContentRating runs here and again in initialiseViewHolder after setVideoContent.
        // Both calls set the same state, so the order does not matter.
        showContentRating(data, viewHolder);
    }

    /**
     * The unlocked badge is made INVISIBLE rather than GONE, so its space is kept while the
     * premium button shows over the cover.
     */
    private void showLockedVideoCover(VideoBucketContentsData data, ViewHolder viewHolder) {

        ViewHolder.getUnlockedLayout(viewHolder).setVisibility(View.INVISIBLE);

        // Marks the entry "true" before the cover loads, so a tap on the thumbnail already reports
        // the item as locked.
        contentsList.get(viewHolder.getAdapterPosition()).locked = "true";

        ViewHolder.getPremiumButton(viewHolder).setVisibility(View.VISIBLE);
        showContentRating(data, viewHolder);

        String type = data.player_type != null ? data.player_type : "internal";
        String thumbnailCover = data.video_cover != null ? data.video_cover : "";
        String embedCode = data.embed_code != null ? data.embed_code : "";

        ImageUtils.loadYouTubeVideoImageCopy(ViewHolder.getThumbnail(viewHolder), type, thumbnailCover, embedCode, ViewHolder.getMainProgress(viewHolder));

    }

    /**
     * A free item keeps the unlocked badge INVISIBLE and the premium button GONE. The option menu
     * is shown, so free items can be reported.
     */
    private void loadFreeVideoCover(VideoBucketContentsData data, ViewHolder viewHolder) {
        ViewHolder.getUnlockedLayout(viewHolder).setVisibility(View.INVISIBLE);
        ViewHolder.getOptionMenuIcon(viewHolder).setVisibility(View.VISIBLE);

        String type = data.player_type != null ? data.player_type : "internal";
        String thumbnailCover = data.video_cover != null ? data.video_cover : "";
        String embedCode = data.embed_code != null ? data.embed_code : "";

        ImageUtils.loadYouTubeVideoImageCopy(ViewHolder.getThumbnail(viewHolder), type, thumbnailCover, embedCode, ViewHolder.getMainProgress(viewHolder));

        ViewHolder.getPremiumButton(viewHolder).setVisibility(View.GONE);

        showContentRating(data, viewHolder);
    }

    /**
     * A non-null _id means real content: the poll body is shown and filled. A null _id marks the
     * footer item from addLoadingFooter, and isInternet then chooses the spinner or the retry
     * layout.
     */
    private void bindPollData(final PollViewHolder pollViewHolder, final VideoBucketContentsData contentData) {
        if (contentData._id != null) {
            pollViewHolder.footerProgress.setVisibility(View.GONE);
            pollViewHolder.loadMoreErrorLayout.setVisibility(View.GONE);
            pollViewHolder.pollLayout.setVisibility(View.VISIBLE);
            initialisePollData(pollViewHolder, contentData);
        } else {
            if (isInternet) {
                pollViewHolder.footerProgress.setVisibility(View.VISIBLE);
                pollViewHolder.loadMoreErrorLayout.setVisibility(View.GONE);
                pollViewHolder.pollLayout.setVisibility(View.GONE);
            } else {
                pollViewHolder.footerProgress.setVisibility(View.GONE);
                pollViewHolder.loadMoreErrorLayout.setVisibility(View.VISIBLE);
                pollViewHolder.pollLayout.setVisibility(View.GONE);
                // The retry listener is set again on each offline bind and replaces the previous
                // one, so it always calls the current mCallback.
                pollViewHolder.loadMoreErrorLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mCallback.retryPageLoad();
                    }
                });
            }
        }
    }

    /**
     * Same footer logic as bindPollData, for the video layout. position is passed on so the click
     * handlers can index contentsList.
     */
    private void bindData(final ViewHolder viewHolder, final int position, final VideoBucketContentsData data) {
        if (data._id != null) {
            ViewHolder.getFooterProgress(viewHolder).setVisibility(View.GONE);
            ViewHolder.getLoadMoreErrorLayout(viewHolder).setVisibility(View.GONE);
            ViewHolder.getCardView(viewHolder).setVisibility(View.VISIBLE);
            initialiseViewHolder(viewHolder, position, data);

        } else {
            if (isInternet) {
                ViewHolder.getFooterProgress(viewHolder).setVisibility(View.VISIBLE);
                ViewHolder.getLoadMoreErrorLayout(viewHolder).setVisibility(View.GONE);
                ViewHolder.getCardView(viewHolder).setVisibility(View.GONE);
            } else {
                ViewHolder.getFooterProgress(viewHolder).setVisibility(View.GONE);
                ViewHolder.getLoadMoreErrorLayout(viewHolder).setVisibility(View.VISIBLE);
                ViewHolder.getCardView(viewHolder).setVisibility(View.GONE);
                ViewHolder.getLoadMoreErrorLayout(viewHolder).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mCallback.retryPageLoad();
                    }
                });
            }
        }
    }

    /**
     * Fills a bound poll row in order: cover and lock state, timeline, body, web link, like and
     * comment counts, the nested option list, then the tap handlers. Listeners are set again on
     * every bind, so a recycled holder always acts on the item it was last bound to.
     */
    private void initialisePollData(final PollViewHolder pollViewHolder, final VideoBucketContentsData data) {
        setPollContent(data, pollViewHolder);

        if (data.date_diff_for_human != null)
            pollViewHolder.pollTimeline.setText(data.date_diff_for_human);

        // The literal string "null" is treated as a missing name. When the name is skipped,
        // pollBody is cleared.
        if (data.name != null && !data.name.equals("null") && data.name.length() > 0) {
            pollViewHolder.pollBody.setText(data.name);
        } else {
            pollViewHolder.pollBody.setText("");
        }

        // The label is shown underlined. The target URL is data.web_url, which is read when the
        // link is tapped.
        if (data.web_label != null && data.web_label.length() > 0) {
            pollViewHolder.webLink.setVisibility(View.VISIBLE);
            pollViewHolder.webLink.setText(TextViewUtils.textToUnderlinedURL(data.web_label));
        } else {
            pollViewHolder.webLink.setVisibility(View.GONE);
        }


        // The count must be all digits. "12" passes, while "-1", "1.2" or "" fall through to 0, so
        // Long.parseLong only ever gets digit text.
        if (data.like_count != null && data.like_count.matches("\\d+")) {
            String value;
            // A liked item shows the stored count plus one, to count the user's own like locally.
            // Example: like_count "41" is shown as Utils.format(42).
            if (Utils.isContentLiked(data._id)) {
                pollViewHolder.likeIcon.setImageResource(R.drawable.ic_like_feed);
                value = Utils.format(Long.parseLong(data.like_count) + 1);
            } else {
                value = Utils.format(Long.parseLong(data.like_count));
                pollViewHolder.likeIcon.setImageResource(R.drawable.ic_unlike_feed);
            }
            pollViewHolder.likesCount.setText(value);
        } else {
            pollViewHolder.likesCount.setText(String.valueOf(0));
        }

        // An invalid comment count shows 0.
        if (data.comment_count != null && data.comment_count.matches("\\d+")) {
            String commentValue = Utils.format(Long.parseLong(data.comment_count));
            pollViewHolder.commentCount.setText(commentValue);
        } else {
            pollViewHolder.commentCount.setText(String.valueOf(0));
        }

        // Each bind gives the option list a new layout manager and adapter. The adapter is built
        // from the options stored in SQLite under this poll's _id.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        pollViewHolder.optionList.setLayoutManager(layoutManager);
        pollViewHolder.optionList.setNestedScrollingEnabled(false);
        pollViewHolder.optionList.setHasFixedSize(true);
        final PollOptionListAdapter optionAdapter = new PollOptionListAdapter(context, SqliteDBHandler.getInstance().getPollOptionList(data._id));
        // The expiry flag, the expiry time and the vote total are passed to the option adapter
        // before it is attached.
        optionAdapter.setExpire(data.is_expired);
        optionAdapter.setExpireTime(data.expired_at);
        optionAdapter.setTotalVotes(data.total_votes);
        pollViewHolder.optionList.setAdapter(optionAdapter);
        // One second after the adapter is attached, it is told to redraw all of its rows.
        pollViewHolder.optionList.postDelayed(new Runnable() {
            @Override
            public void run() {
                optionAdapter.notifyDataSetChanged();
            }
        }, 1000);

        // The checks run in order: network, double-tap guard, login, then whether the item is
        // already liked. Only a first like by a logged-in user who is online updates the row and
        // sends the like. A repeat tap on a liked item does nothing.
        pollViewHolder.likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isNetworkAvailable(context)) {
                    if (!Utils.isDoubleClick()) {
                        if (!SingletonUserInfo.getInstance().isUserLoggedIn()) {
                            Utils.sendEventGA(screenName, "Like : " + data._id, "Not Logged In");
                            Utils.showNotLoggedInDialog(context);
                            // A null data.coins is sent as 0; any other value must parse as a long.
                            MoEngageUtil.actionLike(data._id, data.code,
                                    Utils.coinsOf(data.coins), "Failed", "Not Logged In");
                        } else {
                            if (!Utils.isContentLiked(data._id)) {
                                // Null or non-digit counts become 0. A parsed count of 0 or 1
                                // shows "1", and a larger count shows the formatted stored value,
                                // so "7" is shown as Utils.format(7).
                                Long likeCount = data.like_count != null && data.like_count.matches("\\d+") ? Long.parseLong(data.like_count) : 0;
                                String like = "";
                                if (likeCount > 1) {
                                    like = Utils.format(likeCount);
                                } else {
                                    like = "1";
                                }
                                pollViewHolder.likesCount.setText(like);
                                pollViewHolder.likeIcon.setImageResource(R.drawable.ic_like_feed);
                                // The full rebind runs on a later layout pass, after saveLikeId
                                // below has run, so every row is redrawn from the saved like
                                // state.
                                notifyDataSetChanged();
                                MoEngageUtil.actionLike(data._id, data.code,
                                        Utils.coinsOf(data.coins), "Success", "");
                                // The like id is saved locally before the server call, so
                                // isContentLiked is already true while createLike runs. The
                                // analytics success event is sent only from its callback.
                                Utils.saveLikeId(data._id);
                                Utils.createLike(data._id, screenName, true, new Utils.Callback() {
                                    @Override
                                    public void onTaskCompleted() {
                                        Utils.sendEventGA(screenName, "Like : " + data._id, "Success");
                                    }
                                });
                            }
                        }
                    }
                } else {
                    MoEngageUtil.actionLike(data._id, data.code, Utils.coinsOf(data.coins),
                            "Failed", "No Internet");
                    Toast.makeText(context, "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Opens CommentsActivity directly, with the content id, the item's own code as BUCKET_CODE
        // and the adapter's BUCKET_ID. Video rows go through CommentsActivity.launch instead.
        pollViewHolder.commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Utils.isDoubleClick()) {
                    if (data.name != null && data.name.length() > 0) {
                        Utils.sendEventGA(screenName, "Comment : " + data.name, "Directed to Comment Screen");
                    } else {
                        Utils.sendEventGA(screenName, "Comment : " + data._id, "Directed to Comment Screen");
                    }
                    context.startActivity(new Intent(context, CommentsActivity.class)
                            .putExtra("CONTENT_ID", data._id)
                            .putExtra("BUCKET_CODE", data.code)
                            .putExtra("BUCKET_ID", BUCKET_ID));

                    ImageUtils.setAnimationPulse(pollViewHolder.commentIcon);
                }
            }
        });

        // The share sheet opens only when the entry at the holder's position has a video_cover.
        // The image is chosen by getImageUrl, and any exception is printed and swallowed so that
        // one bad item cannot end the tap.
        pollViewHolder.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Utils.isDoubleClick()) {
                    if (data.name != null && data.name.length() > 0) {
                        Utils.sendEventGA(screenName, "Share : " + data.name, "Shared");
                    } else {
                        Utils.sendEventGA(screenName, "Share : " + data._id, "Shared");
                    }


                    try {
                        if (contentsList.get(pollViewHolder.getAdapterPosition()).video_cover != null) {
                            String contentId = data._id != null ? data._id : "";
                            String contentDescription = getDescription(data);
                            String imageUrl = getImageUrl(data);
                            new BottomShareDialog(context, contentId, bucketCode, contentDescription, imageUrl, "video").show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    ImageUtils.setAnimationPulse(pollViewHolder.shareIcon);
                }
            }
        });

        // The poll image, the paid-lock layout and the overlay all report the holder's current
        // adapter position to clickItemPosition, with 0 as the first argument and the whole list.
        pollViewHolder.pollImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickItemPosition.clickOnItem(0, pollViewHolder.getAdapterPosition(), contentsList);
            }
        });

        // web_url is checked when the link is tapped. A missing or empty URL shows the generic
        // error toast instead of opening a page.
        pollViewHolder.webLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (data.web_url != null && data.web_url.length() > 0) {
                    Utils.openWebView(context, data.web_url, "");
                } else {
                    Toast.makeText(context, context.getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The report dialog is offered only when the app config has at least one reporting tag.
        // Otherwise a one-button error dialog is shown.
        pollViewHolder.reportIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SingletonUserInfo.getInstance().getAppConfig().reported_tags != null && SingletonUserInfo.getInstance().getAppConfig().reported_tags.size() > 0) {
                    Utils.showReportingDialog(context, data._id, "Report an issue", pollViewHolder.reportIcon);
                } else {
                    Utils.singleBtnMsgDialog(context, context.getString(R.string.str_something_wrong));
                }
            }
        });

        pollViewHolder.paidLockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickItemPosition.clickOnItem(0, pollViewHolder.getAdapterPosition(), contentsList);
            }
        });

        pollViewHolder.overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickItemPosition.clickOnItem(0, pollViewHolder.getAdapterPosition(), contentsList);
            }
        });

    }

    /**
     * Fills a video row in a fixed order: title, duration, views, cover and lock state, rating,
     * counts, comment switch, date, web link, like state, album badge, then listeners. The like
     * block must run after the count block, because it overwrites the like count.
     */
    private void initialiseViewHolder(final ViewHolder viewHolder, final int position, final VideoBucketContentsData data) {

        ViewHolder.getFooterProgress(viewHolder).setVisibility(View.GONE);
        ViewHolder.getCardView(viewHolder).setVisibility(View.VISIBLE);

        // A non-empty name is used first, then a non-empty caption. When neither is set, this
        // method does not set the title.
        if (data.name != null && data.name.length() > 0) {
            ViewUtils.setText(ViewHolder.getVideoName(viewHolder), data.name != null ? data.name : "");
        } else {
            if (data.caption != null && data.caption.length() > 0) {
                ViewUtils.setText(ViewHolder.getVideoName(viewHolder), data.caption != null ? data.caption : "");
            }
        }

        if (data.duration != null && data.duration.length() > 0) {
            ViewHolder.getDuration(viewHolder).setVisibility(View.VISIBLE);
            ViewUtils.setText(ViewHolder.getDuration(viewHolder), data.duration);
        } else {
            // Without a duration the text is cleared; the view is hidden only if a caption is
            // present.
            ViewHolder.getDuration(viewHolder).setText("");
            // With a caption present, an empty duration is removed from the layout. Without a
            // caption, the empty view keeps its current visibility.
            if (data.caption != null && data.caption.length() > 0) {
                ViewHolder.getDuration(viewHolder).setVisibility(View.GONE);
            }
        }

        /**
         * Setting Videos View Count
         * */
        if (data.views == null || data.views == 0L) {
            ViewHolder.getViewsLayout(viewHolder).setVisibility(View.GONE);
        } else {
            ViewHolder.getViewsLayout(viewHolder).setVisibility(View.VISIBLE);
            ViewUtils.setText(ViewHolder.getViewsCount(viewHolder), "" + Utils.format(data.views));
        }

        // Sets the lock state and loads the cover before the counts. The locked flag in
        // contentsList is therefore current before any listener below can read it.
        setVideoContent(data, viewHolder);

        showContentRating(data, viewHolder);

        // String.valueOf turns a null comment_count into the text "null". That fails to parse, so
        // the count shows 0.
        try {
            // Each count has its own try block. A count that fails to parse shows 0.
            ViewUtils.setText(ViewHolder.getCommentCount(viewHolder), Utils.format(Long.parseLong(String.valueOf(data.comment_count))));
        } catch (Exception e) {
            ViewUtils.setText(ViewHolder.getCommentCount(viewHolder), String.valueOf(0));
            e.printStackTrace();
        }
        try {
            // A null or non-numeric like_count shows 0 here. For a liked item, the block further
            // down may replace this value with the stored count plus one.
            ViewUtils.setText(ViewHolder.getLikeCount(viewHolder), Utils.format(Long.parseLong(data.like_count)));
        } catch (Exception e) {
            ViewUtils.setText(ViewHolder.getLikeCount(viewHolder), String.valueOf(0));
            e.printStackTrace();
        }
        // Only an explicit "false", in any letter case, hides the comment count and the comment
        // button. Null, empty or any other value keeps them visible. INVISIBLE keeps their space
        // in the row.
        if (data.is_commentbox_enable != null && data.is_commentbox_enable.length() > 0 && data.is_commentbox_enable.equalsIgnoreCase("false")) {
            ViewHolder.getCommentCount(viewHolder).setVisibility(View.INVISIBLE);
            ViewHolder.getCommentLayout(viewHolder).setVisibility(View.INVISIBLE);
        } else {
            ViewHolder.getCommentCount(viewHolder).setVisibility(View.VISIBLE);
            ViewHolder.getCommentLayout(viewHolder).setVisibility(View.VISIBLE);
        }

        /**
         * Set content uploaded date time
         * */
        ViewUtils.setText(ViewHolder.getDateTime(viewHolder), data.date_diff_for_human != null ? data.date_diff_for_human : "");

        // Setting web link
        if (data.web_label != null && data.web_label.length() > 0) {
            ViewHolder.getWebLink(viewHolder).setVisibility(View.VISIBLE);
            ViewHolder.getWebLink(viewHolder).setText(data.web_label);
        } else {
            ViewHolder.getWebLink(viewHolder).setVisibility(View.GONE);
        }

        /**
         * Setting like icon and count
         * */
        if (Utils.isContentLiked(data._id)) {
            ViewHolder.getLikeIcon(viewHolder).setImageResource(R.drawable.ic_like_feed);
            Long likeCount = Long.parseLong(data.like_count);
            String likeValue = Utils.format(likeCount + 1);
            ViewUtils.setText(ViewHolder.getLikeCount(viewHolder), likeValue);
        } else {
            ViewHolder.getLikeIcon(viewHolder).setImageResource(R.drawable.ic_unlike_feed);
        }

        //Display show album icon for the Video Bucket.
        ViewHolder.getAlbumIcon(viewHolder).setVisibility(data.is_album != null && data.is_album.length() > 0 && data.is_album.equalsIgnoreCase("true") ? View.VISIBLE : View.GONE);
        ViewHolder.getAlbumCount(viewHolder).setVisibility(data.is_album != null && data.is_album.length() > 0 && data.is_album.equalsIgnoreCase("true") ? View.VISIBLE : View.GONE);
        ViewUtils.setText(ViewHolder.getAlbumCount(viewHolder), "" + data.childrenCount);

        // Listeners are attached last, after every view they touch has been set for this item.
        setClickListener(viewHolder, data, position);
    }

    /**
     * Any non-empty label is shown as given. Null or empty hides the view, so a recycled row never
     * keeps the previous item's rating.
     */
    private void showContentRating(VideoBucketContentsData data, ViewHolder viewHolder) {
        if (!TextUtils.isEmpty(data.age_restriction_label)) {
            ViewHolder.getContentRating(viewHolder).setVisibility(View.VISIBLE);
            ViewUtils.setText(ViewHolder.getContentRating(viewHolder), "" + data.age_restriction_label);
        } else {
            ViewHolder.getContentRating(viewHolder).setVisibility(View.GONE);
        }
    }

    /**
     * The handlers capture the item and the position from bind time. The like and web-link
     * handlers read contentsList at that position, the thumbnail passes it to clickItemPosition,
     * and the share handler uses the holder's current adapter position instead.
     */
    private void setClickListener(final ViewHolder viewHolder, final VideoBucketContentsData data, final int position) {

        ViewHolder.getLikeCount(viewHolder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // A logged-out user gets the login dialog. A logged-in user's tap goes to
        // clickItemPosition with 0, the bound position and the whole list.
        ViewHolder.getThumbnail(viewHolder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!SingletonUserInfo.getInstance().isUserLoggedIn()) {
                    Utils.showNotLoggedInDialog(context);
                } else {
                    clickItemPosition.clickOnItem(0, position, contentsList);
                }
            }
        });

        // Same guard order as the poll like: network, double-tap guard, login, already liked. The
        // shown count is the stored count plus one, so "4" shows Utils.format(5) and a null or
        // non-digit count shows "1".
        ViewHolder.getLikeLayout(viewHolder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isNetworkAvailable(context)) {
                    if (!Utils.isDoubleClick()) {
                        if (!SingletonUserInfo.getInstance().isUserLoggedIn()) {
                            MoEngageUtil.actionLike(data._id, bucketCode,
                                    Utils.coinsOf(data.coins), "Failed", "Not Logged In");
                            Utils.sendEventGA(screenName, "Like : " + contentsList.get(position)._id, "Not Logged In");
                            Utils.showNotLoggedInDialog(context);
                        } else {

                            if (!Utils.isContentLiked(contentsList.get(position)._id)) {
                                Long likeCount = 0L;
                                likeCount = contentsList.get(position).like_count != null && contentsList.get(position).like_count.matches("\\d+")
                                        ? Long.parseLong(contentsList.get(position).like_count) : likeCount;
                                likeCount = likeCount + 1;
                                String like = likeCount > 1 ? Utils.format(likeCount) : "1";
                                ViewHolder.getLikeCount(viewHolder).setText(like);
                                ViewHolder.getLikeIcon(viewHolder).setImageResource(R.drawable.ic_like_feed);
                                MoEngageUtil.actionLike(data._id, bucketCode,
                                        Utils.coinsOf(data.coins), "Success", "");
                                // The like is stored locally before the server call, so a rebind
                                // during the request already shows the liked icon and the adjusted
                                // count.
                                Utils.saveLikeId(contentsList.get(position)._id);
                                ImageUtils.setAnimationPulse(ViewHolder.getLikeIcon(viewHolder));
                                Utils.createLike(contentsList.get(position)._id, screenName, true, new Utils.Callback() {
                                    @Override
                                    public void onTaskCompleted() {
                                        Utils.sendEventGA(screenName, "Like : " + contentsList.get(position)._id, "Success");
                                    }
                                });
                            }
                        }
                    }
                } else {
                    MoEngageUtil.actionLike(data._id, bucketCode, Utils.coinsOf(data.coins),
                            "Failed", "No Internet");
                    Toast.makeText(context, "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
                    // With no network, the analytics label uses the name when it is non-empty and
                    // the _id otherwise.
                    if (data.name != null && data.name.length() > 0) {
                        Utils.sendEventGA(screenName, "Like : " + data.name, "No Internet");
                    } else {
                        Utils.sendEventGA(screenName, "Like : " + data._id, "No Internet");
                    }
                }
            }
        });

        // The comment button and the comment count both open the comment screen and log the same
        // event. Only the button pulses the comment icon.
        ViewHolder.getCommentLayout(viewHolder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Utils.isDoubleClick()) {
                    if (data.name != null && data.name.length() > 0) {
                        Utils.sendEventGA(screenName, "Comment : " + data.name,
                                "Directed to Comment Screen");
                    } else {
                        Utils.sendEventGA(screenName, "Comment : " + data._id, "Directed to Comment Screen");
                    }
                    ImageUtils.setAnimationPulse(ViewHolder.getCommentIcon(viewHolder));
                    startCommentsActivity(data, viewHolder);

                }
            }
        });
        ViewHolder.getCommentCount(viewHolder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Utils.isDoubleClick()) {
                    if (data.name != null && data.name.length() > 0) {
                        Utils.sendEventGA(screenName, "Comment : " + data.name,
                                "Directed to Comment Screen");
                    } else {
                        Utils.sendEventGA(screenName, "Comment : " + data._id, "Directed to Comment Screen");
                    }
                    startCommentsActivity(data, viewHolder);
                }
            }
        });

        ViewHolder.getShareLayout(viewHolder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Utils.isDoubleClick()) {
                    if (data.name != null && data.name.length() > 0) {
                        Utils.sendEventGA(screenName, "Share : " + data.name, "Shared");
                    } else {
                        Utils.sendEventGA(screenName, "Share : " + data._id, "Shared");
                    }
                    ImageUtils.setAnimationPulse(ViewHolder.getShareIcon(viewHolder));
                    // The share sheet needs a video_cover on the entry at the holder's current
                    // position. The MoEngage and Firebase share events are sent even when no sheet
                    // opens.
                    if (contentsList.get(viewHolder.getAdapterPosition()).video_cover != null) {
                        String contentId = data._id != null ? data._id : "";
                        String contentDescription = getDescription(data);
                        String imageUrl = getImageUrl(data);
                        // Unlike the poll share, the item's own type is passed on, so photo items
                        // are shared with their type.
                        new BottomShareDialog(context, contentId, bucketCode, contentDescription, imageUrl, data.type).show();
                    }

                    //Send Moengage event for Share Videos
                    MoEngageUtil.actionShare(data._id, bucketCode, Utils.coinsOf(data.coins));
                    FirebaseAnalyticsUtil.actionShare(data._id, bucketCode);
                }

            }
        });

        ViewHolder.getWebLink(viewHolder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set before starting. FLAG_ACTIVITY_NEW_TASK lets a context that
                // is not an Activity start WebLinkActivity.
                if (contentsList != null && contentsList.get(position).web_url != null && contentsList.get(position).web_url.length() > 0) {
                    Intent intent = new Intent(context, WebLinkActivity.class);
                    intent.putExtra("webURL", contentsList.get(position).web_url);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, context.getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Same report gate as the poll row: a dialog when the config has reporting tags, otherwise
        // a one-button error message.
        ViewHolder.getOptionMenuIcon(viewHolder).setOnClickListener(view -> {
            if (SingletonUserInfo.getInstance().getAppConfig().reported_tags != null && SingletonUserInfo.getInstance().getAppConfig().reported_tags.size() > 0) {
                Utils.showReportingDialog(context, data._id, "Report an issue", ViewHolder.getOptionMenuIcon(viewHolder));
            } else {
                Utils.singleBtnMsgDialog(context, context.getString(R.string.str_something_wrong));
            }
        });
    }

    /**
     * The caption takes precedence over the name when both are set. Example: name "A" with caption
     * "B" gives "B", and neither set gives "".
     */
    private String getDescription(VideoBucketContentsData data) {
        String contentDescription = "";
        if (data.name != null) {
            contentDescription = data.name;
        }

        if (data.caption != null) {
            contentDescription = data.caption;
        }

        return contentDescription;
    }

    /**
     * A video uses video_cover and a photo uses photo_cover. A poll uses a cover only when it is
     * free. Any other type, a null type or a paid poll gives "".
     */
    private String getImageUrl(VideoBucketContentsData data) {
        String imageUrl = "";
        if (data.type != null) {
            switch (data.type) {
                case "video":
                    if(data.video_cover!=null)
                        imageUrl = data.video_cover;
                    break;
                case "photo":
                    if (data.photo_cover != null)
                        imageUrl = data.photo_cover;
                    break;
                case "poll":
                    // Free polls use the photo cover, falling back to the video cover
                    if (data.coins == null || Integer.parseInt(data.coins) == 0) {
                        if (data.photo_cover != null) {
                            imageUrl = data.photo_cover;
                        } else if (data.video_cover != null) {
                            imageUrl = data.video_cover;
                        }
                    }
                    break;
            }
        }

        return imageUrl;
    }

    /*
     * Adding Footer.
     * */
    public void addLoadingFooter() {
        isLoadingAdded = true;
        add(new VideoBucketContentsData());
    }

    /*
     * Remove Footer.
     * */
    public void removeLoadingFooter() {
        // Looks only at the last item and removes it only when its _id is null, so calling this
        // without a footer leaves real content in place.
        int position = contentsList.size() - 1;
        VideoBucketContentsData item = getItem(position);
        if (item != null && item._id == null) {
            contentsList.remove(position);
            notifyItemRemoved(position);
        }
    }

    public VideoBucketContentsData getItem(int position) {
        return contentsList.get(position);
    }

    /**
     * Each insert notifies only the new last slot, so existing rows are not rebound.
     */
    public void add(VideoBucketContentsData mc) {
        contentsList.add(mc);
        notifyItemInserted(contentsList.size() - 1);
    }

    /**
     * Items are added one at a time, with one insert notice each. An empty list changes nothing.
     */
    public void addAll(List<VideoBucketContentsData> listOfContents) {
        for (VideoBucketContentsData mc : listOfContents) {
            add(mc);
        }
    }

    /**
     * Removes from the front until the list is empty. Each removal sends its own notice for
     * position 0.
     */
    public void clear() {
        isLoadingAdded = false;
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    /**
     * indexOf finds the first entry equal to the argument, and only that one is removed. An item
     * not in the list is ignored without a notice.
     */
    public void remove(VideoBucketContentsData listOfContents) {
        int position = contentsList.indexOf(listOfContents);
        if (position > -1) {
            contentsList.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Load More Error Layout
     *
     * @param isInternet whether the network is available
     */
    public void updateNoInternet(boolean isInternet) {
        this.isInternet = isInternet;
        notifyDataSetChanged();
    }

    /**
     * Passes the item id, the adapter's bucketCode, the item's bucket_id, the holder's current
     * adapter position and the text "VideosAdapter" to CommentsActivity.launch.
     */
    private void startCommentsActivity(VideoBucketContentsData data, RecyclerView.ViewHolder viewHolder) {
        CommentsActivity.launch(context, data._id, bucketCode, data.bucket_id, viewHolder.getAdapterPosition(), VideosAdapter.class.getSimpleName());
    }

    /**
     * Returns the live list, not a copy. Changes made through it do not go through the adapter's
     * notify calls.
     */
    public ArrayList<VideoBucketContentsData> getContentsList() {
        return contentsList;
    }

    /**
     * Holds the video row's content views and its footer views. The card and the error layout
     * start hidden, until bindData chooses which state to show.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView iv_videosThumbnail, ivOptionMenu, ivAlbum, ivPlayVideo;
        public ImageView iv_like;
        public ImageView iv_comment;
        public ImageView iv_share, iv_unlocked, iv_report;
        public TextView tv_videoName;
        public TextView tv_duration;
        public TextView tv_views;
        public TextView tvCommentCount;
        public TextView tvDateTime;
        public TextView tvWebLink;
        public TextView tv_premium_button;
        public TextView tvLikeCount;
        public TextView tv_cost;
        public TextView tvAlbumCount;
        public LinearLayout linear_like_video;
        public LinearLayout ll_comment;
        public LinearLayout linear_share_video;
        public ProgressBar main_progress;
        public ProgressBar pb_footer;
        public LinearLayout loadmore_errorlayout;
        public LinearLayout cardView;
        public LinearLayout ll_views;
        public RelativeLayout relative_paid_lock;
        public SquareRelativeLayout relative_unlocked;
        public TextView tvContentRating;

        public ViewHolder(View itemView) {
            super(itemView);

            iv_unlocked = itemView.findViewById(R.id.iv_unlocked);
            ivAlbum = itemView.findViewById(R.id.iv_is_album);
            ivPlayVideo = itemView.findViewById(R.id.ivPlayVideo);
            relative_unlocked = itemView.findViewById(R.id.relative_unlocked);
            tvAlbumCount = itemView.findViewById(R.id.tv_album_count);

            cardView = itemView.findViewById(R.id.card_view);
            pb_footer = itemView.findViewById(R.id.pb_footer);
            cardView.setVisibility(View.GONE);
            loadmore_errorlayout = itemView.findViewById(R.id.loadmore_errorlayout);
            loadmore_errorlayout.setVisibility(View.GONE);

            linear_like_video = itemView.findViewById(R.id.ll_like_inner);
            ll_comment = itemView.findViewById(R.id.ll_comment);
            linear_share_video = itemView.findViewById(R.id.linear_share_video);
            iv_videosThumbnail = itemView.findViewById(R.id.iv_videos_thumbnail);
            tvDateTime = itemView.findViewById(R.id.tvDateTime);
            tv_videoName = itemView.findViewById(R.id.tv_videoName);
            tvCommentCount = itemView.findViewById(R.id.tv_comment_count);
            tvWebLink = itemView.findViewById(R.id.tv_web_link);
            tvLikeCount = itemView.findViewById(R.id.tvLikesCount);
            iv_like = itemView.findViewById(R.id.iv_like);
            // A new holder starts with the unliked icon. initialiseViewHolder sets the real state
            // on each bind.
            iv_like.setImageResource(R.drawable.ic_unlike_feed);
            iv_comment = itemView.findViewById(R.id.iv_comment);
            iv_share = itemView.findViewById(R.id.iv_share);
            main_progress = itemView.findViewById(R.id.main_progress);
            tv_duration = itemView.findViewById(R.id.tv_duration);
            relative_paid_lock = itemView.findViewById(R.id.relative_paid_lock);
            tv_premium_button = itemView.findViewById(R.id.tv_premium_button);
            tv_cost = itemView.findViewById(R.id.tv_content_cost);
            ivOptionMenu = itemView.findViewById(R.id.iv_option_menu);
            tvContentRating = itemView.findViewById(R.id.tv_content_rating);

            tv_views = itemView.findViewById(R.id.tvViewsCount);
            iv_report = itemView.findViewById(R.id.iv_option_menu);
            ll_views = itemView.findViewById(R.id.ll_views);
        }

        // Getters

        public static ProgressBar getFooterProgress(ViewHolder viewHolder) {
            return viewHolder.pb_footer;
        }

        public static LinearLayout getLoadMoreErrorLayout(ViewHolder viewHolder) {
            return viewHolder.loadmore_errorlayout;
        }

        public static TextView getVideoName(ViewHolder viewHolder) {
            return viewHolder.tv_videoName;
        }

        public static TextView getDuration(ViewHolder viewHolder) {
            return viewHolder.tv_duration;
        }

        public static LinearLayout getViewsLayout(ViewHolder viewHolder) {
            return viewHolder.ll_views;
        }

        public static TextView getViewsCount(ViewHolder viewHolder) {
            return viewHolder.tv_views;
        }

        public static TextView getCommentCount(ViewHolder viewHolder) {
            return viewHolder.tvCommentCount;
        }

        public static TextView getLikeCount(ViewHolder viewHolder) {
            return viewHolder.tvLikeCount;
        }

        public static LinearLayout getCommentLayout(ViewHolder viewHolder) {
            return viewHolder.ll_comment;
        }

        public static TextView getDateTime(ViewHolder viewHolder) {
            return viewHolder.tvDateTime;
        }

        public static LinearLayout getCardView(ViewHolder viewHolder) {
            return viewHolder.cardView;
        }

        public static TextView getWebLink(ViewHolder viewHolder) {
            return viewHolder.tvWebLink;
        }

        public static ImageView getLikeIcon(ViewHolder viewHolder) {
            return viewHolder.iv_like;
        }

        public static ImageView getAlbumIcon(ViewHolder viewHolder) {
            return viewHolder.ivAlbum;
        }

        public static TextView getAlbumCount(ViewHolder viewHolder) {
            return viewHolder.tvAlbumCount;
        }

        public static TextView getContentRating(ViewHolder viewHolder) {
            return viewHolder.tvContentRating;
        }

        public static ImageView getOptionMenuIcon(ViewHolder viewHolder) {
            return viewHolder.ivOptionMenu;
        }

        public static SquareRelativeLayout getUnlockedLayout(ViewHolder viewHolder) {
            return viewHolder.relative_unlocked;
        }

        public static TextView getPremiumButton(ViewHolder viewHolder) {
            return viewHolder.tv_premium_button;
        }

        public static ImageView getThumbnail(ViewHolder viewHolder) {
            return viewHolder.iv_videosThumbnail;
        }

        public static ProgressBar getMainProgress(ViewHolder viewHolder) {
            return viewHolder.main_progress;
        }

        public static RelativeLayout getPaidLockLayout(ViewHolder viewHolder) {
            return viewHolder.relative_paid_lock;
        }

        public static LinearLayout getLikeLayout(ViewHolder viewHolder) {
            return viewHolder.linear_like_video;
        }

        public static ImageView getCommentIcon(ViewHolder viewHolder) {
            return viewHolder.iv_comment;
        }

        public static ImageView getShareIcon(ViewHolder viewHolder) {
            return viewHolder.iv_share;
        }

        public static LinearLayout getShareLayout(ViewHolder viewHolder) {
            return viewHolder.linear_share_video;
        }
    }

    /**
     * Views for a poll row plus the same footer views as the video row. The views block, the error
     * layout and the poll body layout start hidden, so bindPollData decides what appears.
     */
    public class PollViewHolder extends RecyclerView.ViewHolder {

        public CircleImageView profileImage;
        public ImageView pollImage;
        public TextView pollTitle;
        public TextView pollTimeline;
        public TextView pollBody;
        public RecyclerView optionList;
        public TextView commentCount;
        public ImageView commentIcon;
        public LinearLayout commentLayout;
        public TextView shareCount;
        public ImageView shareIcon;
        public LinearLayout shareLayout;
        public TextView likesCount;
        public LinearLayout likeLayout;
        public ImageView likeIcon;
        public ImageView videoIndicator;
        public TextView webLink;
        public RelativeLayout paidLockLayout;
        public SquareRelativeLayout unlockedLayout;
        public TextView viewsCount;
        public LinearLayout viewsLayout;
        public ImageView reportIcon;
        public LinearLayout loadMoreErrorLayout;
        public LinearLayout pollLayout;
        public ProgressBar footerProgress;
        public TextView costText;
        public View overlay;
        public TextView premiumButton;

        public PollViewHolder(View view) {
            super(view);
            costText = view.findViewById(R.id.tv_content_cost);
            profileImage = view.findViewById(R.id.iv_poll_profile_pic);
            pollImage = view.findViewById(R.id.iv_poll_image);
            pollTitle = view.findViewById(R.id.tv_poll_title);
            pollTimeline = view.findViewById(R.id.tv_poll_timeline);
            pollBody = view.findViewById(R.id.tv_poll_body);
            webLink = view.findViewById(R.id.tv_web_link_poll);
            optionList = view.findViewById(R.id.rcv_poll_option_list);
            commentCount = view.findViewById(R.id.tv_comment_count);
            commentIcon = view.findViewById(R.id.iv_comment);
            commentLayout = view.findViewById(R.id.ll_comment);
            shareCount = view.findViewById(R.id.tv_share_count);
            shareIcon = view.findViewById(R.id.iv_share);
            shareLayout = view.findViewById(R.id.linear_share_video);
            likesCount = view.findViewById(R.id.tvLikesCount);
            likeIcon = view.findViewById(R.id.iv_like);
            likeLayout = view.findViewById(R.id.ll_like_inner);
            videoIndicator = view.findViewById(R.id.iv_poll_video_indicator);
            paidLockLayout = view.findViewById(R.id.relative_paid_lock);
            premiumButton = view.findViewById(R.id.tv_premium_button);
            unlockedLayout = view.findViewById(R.id.relative_unlocked);
            viewsCount = view.findViewById(R.id.tvViewsCount);
            overlay = view.findViewById(R.id.overlay);

            reportIcon = view.findViewById(R.id.iv_report_poll);
            viewsLayout = view.findViewById(R.id.ll_views);
            // The views block is hidden at creation and bindPollData never shows it, so poll rows
            // display no view count.
            viewsLayout.setVisibility(View.GONE);
            loadMoreErrorLayout = view.findViewById(R.id.loadmore_errorlayout);
            loadMoreErrorLayout.setVisibility(View.GONE);
            pollLayout = view.findViewById(R.id.linear_poll);
            pollLayout.setVisibility(View.GONE);
            footerProgress = view.findViewById(R.id.pb_footer);
        }
    }
}
