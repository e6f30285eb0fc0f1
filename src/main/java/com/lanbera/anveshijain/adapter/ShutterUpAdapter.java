/*
 * Feeds a RecyclerView with bucket content rows. Photo and video posts use one card layout, poll
 * posts use another, and an entry whose _id is null acts as the loading or retry footer at the end
 * of the list. onBindViewHolder picks the layout from the entry's type and hands off to bindData
 * or bindPollData, which either fill the row or toggle the footer views according to isInternet.
 * Filling a row chooses a free, locked or unlocked cover from coins and local purchase records,
 * adds one to like counts for locally saved likes, and attaches listeners for liking, commenting,
 * sharing, reporting and opening items. Callers page data in with add, addAll, addLoadingFooter
 * and removeLoadingFooter, and call updateNoInternet to switch the footer between the spinner and
 * the retry layout.
 */
package com.lanbera.anveshijain.adapter;

import android.app.Activity;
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
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.activity.CommentsActivity;
import com.lanbera.anveshijain.activity.WebLinkActivity;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;
import com.lanbera.anveshijain.interfaces.ClickItemPosition;
import com.lanbera.anveshijain.interfaces.PaginationAdapterCallback;
import com.lanbera.anveshijain.models.sqlite.BucketContentsData;
import com.lanbera.anveshijain.models.sqlite.PurchaseContent;
import com.lanbera.anveshijain.utils.BottomShareDialog;
import com.lanbera.anveshijain.utils.FirebaseAnalyticsUtil;
import com.lanbera.anveshijain.utils.ImageUtils;
import com.lanbera.anveshijain.utils.MoEngageUtil;
import com.lanbera.anveshijain.utils.SqliteDBHandler;
import com.lanbera.anveshijain.utils.TextViewUtils;
import com.lanbera.anveshijain.utils.Utils;
import com.lanbera.anveshijain.utils.ViewUtils;
import com.razrcorp.customui.CircleImageView;
import com.razrcorp.customui.ReadMoreOption;
import com.razrcorp.customui.SquareRelativeLayout;
import com.razrcorp.customui.doubletaplike.DoubleTapLikeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Every entry is a BucketContentsData, and the two holder classes below match the two view types.
 * The same list object is handed to clickItemPosition callbacks, so flags that bind code writes
 * into entries are visible to them.
 */
public class ShutterUpAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType. ITEM is the fallback for anything that is not
     * exactly a "poll" entry.
     */
    private static final int ITEM = 0;
    private static final int POLL = 1;

    /**
     * Used only to call retryPageLoad when the user taps a footer's error layout.
     */
    public PaginationAdapterCallback mCallback;
    /**
     * Bind code writes back into these entries: locked becomes "true" or "false" as covers are
     * chosen, and purchased photos get photo_thumb_m and photo_cover copied in from the local
     * purchase record.
     */
    public List<BucketContentsData> contentsList;
    public Context context;

    /**
     * Set only by the second constructor, so it stays null with the first. The poll comment click
     * passes it as the BUCKET_ID extra, while card rows pass the entry's own bucket_id instead.
     */
    public String BUCKET_ID;
    public ClickItemPosition clickItemPosition;

    public Integer likeCount;
    public String TOKEN;

    /**
     * Decides what a footer row (an entry with a null _id) shows: true gives the progress spinner,
     * false gives the retry layout. Change it through updateNoInternet so rows are rebound.
     */
    public boolean isInternet = true;
    /**
     * Label sent with every analytics event from the click handlers. It stays empty until
     * setScreenName is called.
     */
    public String screenName = "";

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Keeps the caller's list object itself rather than copying it, so later add, remove and clear
     * calls change the caller's list as well.
     */
    public ShutterUpAdapter(PaginationAdapterCallback callback, Context context, List<BucketContentsData> contentsList, ClickItemPosition clickItemPosition) {
        mCallback = callback;
        this.context = context;
        this.contentsList = contentsList;
        this.clickItemPosition = clickItemPosition;

        // setHasStableIds throws once the adapter has observers, so it is set here before the
        // adapter can be attached. Ids are positions, so they are not declared stable.
        setHasStableIds(false);
        // One read-more helper per adapter. It is applied only to captions, and only when name is
        // empty.
        readMoreOption = new ReadMoreOption.Builder(context).build();
    }

    /**
     * Starts with a fresh empty list, to be filled through add or addAll, and records the bucket
     * id used by the poll comment screen.
     */
    public ShutterUpAdapter(PaginationAdapterCallback callback, Context context, ClickItemPosition clickItemPosition, String BUCKET_ID) {
        mCallback = callback;
        this.contentsList = new ArrayList<>();
        this.context = context;
        this.BUCKET_ID = BUCKET_ID;
        this.clickItemPosition = clickItemPosition;

        setHasStableIds(false);
        readMoreOption = new ReadMoreOption.Builder(context).build();
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id. A row's id therefore changes whenever an
        // item before it is inserted or removed, and ids stay unique only because positions are.
        return position;
    }

    /**
     * Only an entry whose type equals "poll" exactly (case-sensitive) gets POLL. Null entries,
     * null types and any other type, including footer entries created by addLoadingFooter, get
     * ITEM.
     */
    @Override
    public int getItemViewType(int position) {
        if (contentsList.get(position) != null && contentsList.get(position).type != null) {
            if (contentsList.get(position).type.equals("poll"))
                return POLL;
        }

        return ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type other than POLL inflates the card layout, so an unexpected type still
        // gets a ViewHolder that the ITEM branch of onBindViewHolder can cast.
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType != POLL) {
            View v1 = inflater.inflate(R.layout.item_shutter_up, parent, false);
            holder = new ViewHolder(v1);
        } else {
            View v2 = inflater.inflate(R.layout.layout_item_poll, parent, false);
            holder = new PollViewHolder(v2);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The view type is recomputed from the same position, so the cast below matches the holder
        // class that onCreateViewHolder built for that type.
        if (this.contentsList != null) {
            BucketContentsData result = this.contentsList.get(position);
            int viewType = getItemViewType(position);
            if (viewType != POLL)
                bindData((ViewHolder) holder, position, result);
            else
                bindPollData((PollViewHolder) holder, result);
        }
    }

    /**
     * Caption wins over name when both are non-null. For example, name "Trip" and caption "Day
     * one" give "Day one"; name alone gives "Trip"; neither gives "". The card caption shown in
     * initialiseViewHolder prefers name instead, so shared and displayed text can differ.
     */
    private String getDescription(BucketContentsData contents) {
        String description = "";
        if (contents.name != null) {
            description = contents.name;
        }

        if (contents.caption != null) {
            description = contents.caption;
        }

        return description;
    }

    /**
     * Picks the preview image for the share dialog by type. A paid photo (coins above 0) uses a
     * fixed image address rather than its cover. A video uses video_cover whatever its coins. A
     * poll uses photo_cover, then video_cover, but only when it is free. Any other type gives "".
     * For example, photo with coins "5" gives the fixed address, and photo with coins "0" gives
     * photo_cover. Non-null coins must be integer text, because Integer.parseInt throws
     * NumberFormatException otherwise.
     */
    private String getImageUrl(BucketContentsData contents) {
        String imageUrl = "";
        if (contents.type != null) {
            switch (contents.type) {
                case "photo":
                    if (contents.coins != null && Integer.parseInt(contents.coins) > 0) {
                        imageUrl = "https://cdn.example/artistprofile/xsmall-1561452610.jpg";
                    } else if (contents.photo_cover != null) {
                        imageUrl = contents.photo_cover;
                    }
                    break;

                case "video":
                    if (contents.video_cover != null) {
                        imageUrl = contents.video_cover;
                    }
                    break;

                case "poll":
                    if (contents.coins == null || Integer.parseInt(contents.coins) == 0) {
                        if (contents.photo_cover != null) {
                            imageUrl = contents.photo_cover;
                        } else if (contents.video_cover != null) {
                            imageUrl = contents.video_cover;
                        }
                    }
                    break;
            }
        }

        return imageUrl;
    }

    /**
     * Runs on every poll bind. Each listener set here replaces the one a recycled holder had, and
     * each listener closes over this bind's contents object.
     */
    private void initialisePollData(PollViewHolder holder, BucketContentsData contents) {
        setPollContent(contents, holder);

        if (contents.date_diff_for_human != null) {
            holder.pollTimeline.setText(contents.date_diff_for_human);
        }

        // A name of "null" is treated like a missing name, and the body is cleared.
        if (contents.name != null && !contents.name.equals("null") && contents.name.length() > 0) {
            holder.pollBody.setText(contents.name);
        } else {
            holder.pollBody.setText("");
        }

        // The web link is shown, underlined through TextViewUtils, only for a non-empty label.
        // Tapping it is handled by the webLinkPoll listener further down.
        if (contents.web_label != null && contents.web_label.length() > 0) {
            holder.webLinkPoll.setVisibility(View.VISIBLE);
            holder.webLinkPoll.setText(TextViewUtils.textToUnderlinedURL(contents.web_label));
        } else {
            holder.webLinkPoll.setVisibility(View.GONE);
        }

        // like_count must be all digits to be shown. When the like is saved locally
        // (Utils.saveLikeId), one is added: like_count "41" becomes 42 before Utils.format. Null
        // or non-numeric text shows "0".
        if (contents.like_count == null || !contents.like_count.matches("\\d+")) {
            holder.likesCount.setText("0");
        } else {
            String likeCount = "";
            if (Utils.isContentLiked(contents._id)) {
                holder.likeIcon.setImageResource(R.drawable.ic_like_feed);
                likeCount = Utils.format(Long.parseLong(contents.like_count) + 1);
            } else {
                likeCount = Utils.format(Long.parseLong(contents.like_count));
                holder.likeIcon.setImageResource(R.drawable.ic_unlike_feed);
            }

            holder.likesCount.setText(likeCount);
        }

        // Same digits-only rule as likes, but with no local adjustment. For example, "7" is
        // formatted through Utils.format, and null or "n/a" shows "0".
        if (contents.comment_count != null && contents.comment_count.matches("\\d+")) {
            String commentCount = Utils.format(Long.parseLong(contents.comment_count));
            holder.commentCount.setText(commentCount);
        } else {
            holder.commentCount.setText("0");
        }

        // A new layout manager and option adapter are built on every bind. Options come from
        // SQLite through getPollOptionList, keyed by the poll's _id. Expiry flag, expiry time and
        // total votes are handed to the option adapter before it is attached.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        holder.pollOptionList.setLayoutManager(layoutManager);
        holder.pollOptionList.setNestedScrollingEnabled(false);
        holder.pollOptionList.setHasFixedSize(true);
        SqliteDBHandler db = SqliteDBHandler.getInstance();
        PollOptionListAdapter pollOptionAdapter = new PollOptionListAdapter(context, db.getPollOptionList(contents._id));
        pollOptionAdapter.setExpire(contents.is_expired);
        pollOptionAdapter.setExpireTime(contents.expired_at);
        pollOptionAdapter.setTotalVotes(contents.total_votes);

        holder.pollOptionList.setAdapter(pollOptionAdapter);
        // Refreshes the option adapter created in this bind once more, 1000 ms after binding. The
        // refresh is posted on the option list view itself.
        holder.pollOptionList.postDelayed(new Runnable() {
            @Override
            public void run() {
                pollOptionAdapter.notifyDataSetChanged();
            }
        }, 1000);

        // A like is recorded only when all four gates pass: network available, not a double click,
        // user logged in, and no like already saved locally for this _id. A second tap on an
        // already liked poll does nothing.
        holder.likeInner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Utils.isNetworkAvailable(context)) {
                    if (!Utils.isDoubleClick()) {
                        if (SingletonUserInfo.getInstance().isUserLoggedIn()) {
                            if (!Utils.isContentLiked(contents._id)) {
                                Long likeCount = 0L;
                                String likes = "";
                                if (contents.like_count != null && contents.like_count.matches("\\d+")) {
                                    likeCount = Long.parseLong(contents.like_count);
                                }

                                // The text set here is the stored like_count formatted when it is
                                // above 1, otherwise "1". For example, null or "0" shows "1", and
                                // "25" shows "25".
                                if (likeCount > 1) {
                                    likes = Utils.format(likeCount);
                                } else {
                                    likes = "1";
                                }
                                holder.likesCount.setText(likes);
                                holder.likeIcon.setImageResource(R.drawable.ic_like_feed);

                                // Rebinding happens in a later layout pass, after this handler has
                                // returned and saveLikeId below has run. So initialisePollData
                                // then sees the saved like and shows like_count plus one, for
                                // example "25" becomes "26".
                                notifyDataSetChanged();

                                // A null coins value is sent as 0; any other value must parse as a
                                // long. Calls below that use Long.parseLong directly throw on null
                                // or other text.
                                MoEngageUtil.actionLike(contents._id, contents.code, Utils.coinsOf(contents.coins), "Success", "");

                                //Save Like
                                Utils.saveLikeId(contents._id);

                                // Utils.createLike receives the screen name and true. The
                                // analytics success event is sent only from its completion
                                // callback, while the local like id is saved before the call.
                                Utils.createLike(contents._id, screenName, true, new Utils.Callback() {
                                    @Override
                                    public void onTaskCompleted() {
                                        Utils.sendEventGA(screenName, "Like : " + contents._id, "Success");
                                    }
                                });
                            }
                        } else {
                            // Logged-out path: the analytics event is sent, the login dialog is
                            // shown, and the failure is recorded in MoEngage. The like count and
                            // icon are left unchanged.
                            Utils.sendEventGA(screenName, "Like : " + contents._id, "Not Logged In");
                            Utils.showNotLoggedInDialog(context);
                            MoEngageUtil.actionLike(contents._id, contents.code, Utils.coinsOf(contents.coins), "Failed", "Not Logged In");
                        }
                    }
                } else {
                    // Offline path for polls records only the MoEngage failure; unlike card rows,
                    // no toast is shown.
                    MoEngageUtil.actionLike(contents._id, contents.code, Utils.coinsOf(contents.coins), "Failed", "No Internet");
                }
            }
        });

        // The analytics label prefers the poll's name and falls back to its _id. The comments
        // screen is started directly with CONTENT_ID, BUCKET_CODE and the adapter's BUCKET_ID
        // extras, not through startCommentsActivity.
        holder.commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isDoubleClick()) {
                    if (contents.name != null && contents.name.length() > 0) {
                        Utils.sendEventGA(screenName, "Comment : " + contents.name, "Directed to Comment Screen");
                    } else {
                        Utils.sendEventGA(screenName, "Comment : " + contents._id, "Directed to Comment Screen");
                    }

                    context.startActivity(new Intent(context, CommentsActivity.class).putExtra("CONTENT_ID", contents._id).putExtra("BUCKET_CODE", contents.code).putExtra("BUCKET_ID", BUCKET_ID));
                    ImageUtils.setAnimationPulse(holder.commentIcon);
                }
            }
        });

        // Null code and _id become "" before being passed to BottomShareDialog. The dialog opens
        // only for the types photo, video and poll.
        holder.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isDoubleClick()) {
                    if (contents.name != null && contents.name.length() > 0) {
                        Utils.sendEventGA(screenName, "Share : " + contents.name, "Shared");
                    } else {
                        Utils.sendEventGA(screenName, "Share : " + contents._id, "Shared");
                    }

                    String code = "";
                    String id = "";
                    String description = "";
                    String imageUrl = "";
                    if (contents.code != null) {
                        code = contents.code;
                    }

                    if (contents._id != null) {
                        id = contents._id;
                    }

                    description = getDescription(contents);
                    imageUrl = getImageUrl(contents);

                    try {
                        ImageUtils.setAnimationPulse(holder.shareIcon);
                        if (contents.type != null) {
                            switch (contents.type) {
                                case "photo":
                                case "video":
                                case "poll":
                                    new BottomShareDialog(context, id, code, description, imageUrl, contents.type).show();
                                    break;
                            }
                        }

                        // Long.parseLong throws on null or non-numeric coins. The catch below
                        // prints the error, so the Firebase share event is skipped, but the dialog
                        // has already been shown by then.
                        MoEngageUtil.actionShare(contents._id, contents.code, Long.parseLong(contents.coins));
                        FirebaseAnalyticsUtil.actionShare(contents._id, contents.code);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Tapping the poll image opens a full preview through Utils.showContentImagePreview, after
        // the usual double-click guard and analytics event.
        holder.pollImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isDoubleClick()) {
                    if (contents.name != null && contents.name.length() > 0) {
                        Utils.sendEventGA(screenName, "View Photo : " + contents.name, "Viewed");
                    } else {
                        Utils.sendEventGA(screenName, "View Photo : " + contents._id, "Viewed");
                    }

                    Utils.showContentImagePreview(context, contents);
                }
            }
        });

        // Poll links open through Utils.openWebView. An empty or null web_url shows the generic
        // error toast instead.
        holder.webLinkPoll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contents.web_url != null && contents.web_url.length() > 0) {
                    Utils.openWebView(context, contents.web_url, "");
                } else {
                    Toast.makeText(context, context.getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Reporting needs a non-empty reported_tags list in the app config. Otherwise a
        // single-button error dialog is shown. This tap has no double-click guard.
        holder.reportIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (SingletonUserInfo.getInstance().getAppConfig().reported_tags != null && SingletonUserInfo.getInstance().getAppConfig().reported_tags.size() > 0) {
                    Utils.showReportingDialog(context, contents._id, "Report an issue", holder.reportIcon);
                } else {
                    Utils.singleBtnMsgDialog(context, context.getString(R.string.str_something_wrong));
                }
            }
        });

        // Both the paid lock and the overlay send code 0, the holder's position at click time, and
        // the whole shared list to clickItemPosition.
        holder.paidLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickItemPosition.clickOnItem(0, holder.getAdapterPosition(), contentsList);
            }
        });

        holder.overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickItemPosition.clickOnItem(0, holder.getAdapterPosition(), contentsList);
            }
        });


    }

    /**
     * A null _id marks the footer entry added by addLoadingFooter. Real rows show the card and
     * hide both footer views. A footer hides the card and shows either the spinner or the retry
     * layout, according to isInternet.
     */
    private void bindData(ViewHolder holder, int position, BucketContentsData contents) {
        if (contents._id != null) {
            getFooterProgress(holder).setVisibility(View.GONE);
            getErrorLayout(holder).setVisibility(View.GONE);
            getCardView(holder).setVisibility(View.VISIBLE);

            initialiseViewHolder(holder, position, contents);
        } else {
            if (isInternet) {
                getFooterProgress(holder).setVisibility(View.VISIBLE);
                getErrorLayout(holder).setVisibility(View.GONE);
                getCardView(holder).setVisibility(View.GONE);
            } else {
                getFooterProgress(holder).setVisibility(View.GONE);
                getErrorLayout(holder).setVisibility(View.VISIBLE);
                getCardView(holder).setVisibility(View.GONE);

                // The retry listener is attached only while the error layout is showing. Tapping
                // it asks the pagination callback to reload the page.
                holder.loadmore_errorlayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCallback.retryPageLoad();
                    }
                });

            }
        }
    }

    /**
     * Mirrors bindData for the poll layout. The progress bar and error layout play the footer
     * role, and pollLayout holds the real content.
     */
    private void bindPollData(PollViewHolder holder, BucketContentsData contents) {
        if (contents._id != null) {
            holder.progressBar.setVisibility(View.GONE);
            holder.errorLayout.setVisibility(View.GONE);
            holder.pollLayout.setVisibility(View.VISIBLE);

            initialisePollData(holder, contents);
        } else {
            if (isInternet) {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.errorLayout.setVisibility(View.GONE);
                holder.pollLayout.setVisibility(View.GONE);
            } else {
                holder.progressBar.setVisibility(View.GONE);
                holder.errorLayout.setVisibility(View.VISIBLE);
                holder.pollLayout.setVisibility(View.GONE);

                holder.errorLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCallback.retryPageLoad();
                    }
                });

            }
        }
    }

    /**
     * Type decides which icons show and which cover loader runs. Photo hides the play icon; video
     * hides download and shows play; any other non-null type hides play, download, progress and
     * album icons. Any exception inside the try replaces the image with the launcher icon and
     * skips the rest of the try, but date, counts and listeners below still run.
     */
    private void initialiseViewHolder(ViewHolder holder, int position, BucketContentsData content) {
        try {
            if (content.type != null) {
                switch (content.type) {
                    case "photo":
                        getPlayIcon(holder).setVisibility(View.GONE);
                        setPhotoContent(content, holder);
                        showContentRating(content, holder);
                        break;

                    case "video":
                        getDownloadIcon(holder).setVisibility(View.GONE);
                        getPlayIcon(holder).setVisibility(View.VISIBLE);
                        setVideoContent(content, holder);
                        showContentRating(content, holder);
                        break;

                    default:
                        getDownloadIcon(holder).setVisibility(View.GONE);
                        getPlayIcon(holder).setVisibility(View.GONE);
                        getMainProgress(holder).setVisibility(View.GONE);
                        getAlbumIcon(holder).setVisibility(View.GONE);
                }
            }

            // The card caption prefers name over caption. Read-more truncation is applied only
            // when caption is the text shown.
            if (content.name != null && content.name.length() > 0) {
                getCaption(holder).setVisibility(View.VISIBLE);
                ViewUtils.setText(getCaption(holder), content.name);
            } else if (content.caption != null && content.caption.length() > 0) {
                getCaption(holder).setVisibility(View.VISIBLE);
                ViewUtils.setText(getCaption(holder), content.caption);
                readMoreOption.addReadMoreTo(getCaption(holder), content.caption);
            } else {
                getCaption(holder).setVisibility(View.GONE);
            }

            if (content.web_label != null && content.web_label.length() > 0) {
                getWebLink(holder).setVisibility(View.VISIBLE);
                getWebLink(holder).setText(content.web_label);
            } else {
                getWebLink(holder).setVisibility(View.GONE);
            }

            // is_album must be non-null here. A null makes equalsIgnoreCase throw, and the catch
            // then shows the launcher image. "TRUE" or "true" both show the album icon and count.
            if (content.is_album.equalsIgnoreCase("true")) {
                getAlbumIcon(holder).setVisibility(View.VISIBLE);
                getAlbumCount(holder).setVisibility(View.VISIBLE);
            } else {
                getAlbumIcon(holder).setVisibility(View.GONE);
                getAlbumCount(holder).setVisibility(View.GONE);
            }

            // Album count text is cleared when count is null, so a recycled holder does not keep
            // an older count.
            if (content.count != null) {
                getAlbumCount(holder).setText(content.count);
            } else {
                getAlbumCount(holder).setText("");
            }

        } catch (Exception e) {
            e.printStackTrace();
            getCountryPhoto(holder).setImageResource(R.mipmap.ic_launcher);
        }

        // Null dates become "", so a recycled row's old date text is cleared.
        String dateTime = "";
        if (content.date_diff_for_human != null) {
            dateTime = content.date_diff_for_human;
        }

        ViewUtils.setText(getDateTime(holder), dateTime);

        // Only "false", in any letter case, hides the comment views, and INVISIBLE keeps their
        // layout space. Null or empty values keep comments visible.
        if (content.is_commentbox_enable != null && content.is_commentbox_enable.length() > 0 && content.is_commentbox_enable.equalsIgnoreCase("false")) {
            getCommentCount(holder).setVisibility(View.INVISIBLE);
            getCommentLayout(holder).setVisibility(View.INVISIBLE);
        } else {
            getCommentCount(holder).setVisibility(View.VISIBLE);
            getCommentLayout(holder).setVisibility(View.VISIBLE);
            // comment_count must hold a decimal number, and like_count too unless it is null,
            // which counts as 0. Long.parseLong throws on other text, and these lines sit outside
            // the try block above.
            String commentCount = Utils.format(Long.parseLong(content.comment_count));
            ViewUtils.setText(getCommentCount(holder), "" + commentCount);
        }

        // The like count is shown first from like_count alone and then overwritten when the like
        // is saved locally. For example, "9" shows 9, or 10 if liked.
        String likeCount = Utils.format(Utils.coinsOf(content.like_count));
        ViewUtils.setText(getTotalLikes(holder), "" + likeCount);
        if (Utils.isContentLiked(content._id)) {
            getLikeIcon(holder).setImageResource(R.drawable.ic_like_feed);
            long likeCount2 = Utils.coinsOf(content.like_count);
            likeCount2 = likeCount2 + 1;
            ViewUtils.setText(getTotalLikes(holder), "" + Utils.format(likeCount2));
        } else {
            getLikeIcon(holder).setImageResource(R.drawable.ic_unlike_feed);
        }

        // The position captured here is the one the like, web link and share handlers use to index
        // contentsList. Other handlers read holder.getAdapterPosition() again at click time.
        setListener(holder, holder.getAdapterPosition());
    }

    /**
     * Runs on every card bind, replacing each listener that a recycled holder carried from its
     * previous item.
     */
    private void setListener(ViewHolder holder, int position) {
        getWebLink(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition returns -1 (RecyclerView.NO_POSITION) while the holder is not
                // bound to an item, so clicks made then are ignored.
                if (holder.getAdapterPosition() > -1) {
                    if (contentsList != null && contentsList.get(position).web_url != null && contentsList.get(position).web_url.length() > 0) {

                        Intent webIntent = new Intent(context, WebLinkActivity.class);
                        webIntent.putExtra("webURL", contentsList.get(position).web_url);
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an
                        // Activity. CLEAR_TOP reuses an existing WebLinkActivity in the task by
                        // clearing the activities above it.
                        webIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(webIntent);
                    } else {
                        Toast.makeText(context, context.getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Entry captured at bind time. Handlers that use content keep seeing this entry even if
        // items shift in the list later.
        BucketContentsData content = contentsList.get(holder.getAdapterPosition());

        // Photos go straight to clickItemPosition with code 0. Videos need a logged-in user and
        // are sent with code 1; otherwise the login dialog appears. Other types do nothing.
        getCountryPhoto(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.getAdapterPosition() > -1) {
                    if (content.type != null) {
                        switch (content.type) {
                            case "photo":
                                clickItemPosition.clickOnItem(0, holder.getAdapterPosition(), contentsList);
                                break;

                            case "video":
                                if (!SingletonUserInfo.getInstance().isUserLoggedIn()) {
                                    Utils.showNotLoggedInDialog(context);
                                } else {
                                    clickItemPosition.clickOnItem(1, holder.getAdapterPosition(), contentsList);
                                }
                                break;
                        }
                    }
                }
            }
        });

        // Same routing as the image tap but with no login check, so a logged-out user reaches the
        // video handler through the lock.
        getPaidLock(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.getAdapterPosition() > -1) {
                    if (content.type != null) {
                        switch (content.type) {
                            case "photo":
                                clickItemPosition.clickOnItem(0, holder.getAdapterPosition(), contentsList);
                                break;

                            case "video":
                                clickItemPosition.clickOnItem(1, holder.getAdapterPosition(), contentsList);
                                break;
                        }
                    }
                }
            }
        });

        // Same four gates as the poll like. Here the shown count is the stored one plus one: null
        // or "abc" counts as 0 and shows "1", and "41" shows "42". Only this row is updated; the
        // adapter is not notified.
        getLikeInner(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(context)) {
                    if (!Utils.isDoubleClick()) {
                        if (SingletonUserInfo.getInstance().isUserLoggedIn()) {
                            if (!Utils.isContentLiked(contentsList.get(position)._id)) {
                                Long likeCount = 0L;
                                String likes = "";
                                if (contentsList.get(position).like_count != null && contentsList.get(position).like_count.matches("\\d+")) {
                                    likeCount = Long.parseLong(contentsList.get(position).like_count);
                                }
                                likeCount = likeCount + 1;

                                if (likeCount > 1) {
                                    likes = Utils.format(likeCount);
                                } else {
                                    likes = "1";
                                }
                                getTotalLikes(holder).setText(likes);
                                getLikeIcon(holder).setImageResource(R.drawable.ic_like_feed);

                                // MoEngage gets the bind-time entry's fields, while the saved like
                                // id and the analytics label are read through the captured
                                // position.
                                MoEngageUtil.actionLike(content._id, content.code, Utils.coinsOf(content.coins), "Success", "");

                                //Save Like
                                Utils.saveLikeId(contentsList.get(position)._id);

                                // The pulse animation plays only on a successful like. Offline,
                                // logged-out and already-liked taps do not animate.
                                ImageUtils.setAnimationPulse(getLikeIcon(holder));
                                Utils.createLike(contentsList.get(position)._id, screenName, true, new Utils.Callback() {
                                    @Override
                                    public void onTaskCompleted() {
                                        Utils.sendEventGA(screenName, "Like : " + contentsList.get(position)._id, "Success");
                                    }
                                });
                            }
                        } else {
                            MoEngageUtil.actionLike(content._id, content.code, Utils.coinsOf(content.coins), "Failed", "Not Logged In");
                            Utils.sendEventGA(screenName, "Like : " + contentsList.get(position)._id, "Not Logged In");
                            Utils.showNotLoggedInDialog(context);
                        }
                    }
                } else {
                    // Offline taps on cards record the MoEngage failure and show a connection
                    // toast.
                    MoEngageUtil.actionLike(content._id, content.code, Utils.coinsOf(content.coins), "Failed", "No Internet");
                    Toast.makeText(context, "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Opening comments from the comment layout pulses the icon first, then starts
        // CommentsActivity through startCommentsActivity.
        getCommentLayout(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isDoubleClick()) {
                    if (content.name != null && content.name.length() > 0) {
                        Utils.sendEventGA(screenName, "Comment : " + content.name, "Directed to Comment Screen");
                    } else {
                        Utils.sendEventGA(screenName, "Comment : " + content._id, "Directed to Comment Screen");
                    }
                    ImageUtils.setAnimationPulse(getCommentIcon(holder));
                    startCommentsActivity(content, holder);
                }
            }
        });

        // The shared entry is read at the holder's current position, but the type null-check uses
        // the bind-time position. Everything inside the try is guarded: a parse failure in
        // getImageUrl or Long.parseLong(coins) is printed, and when parseLong fails after the
        // dialog opens, the Firebase event is skipped.
        getShareLayout(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isDoubleClick()) {
                    BucketContentsData data = contentsList.get(holder.getAdapterPosition());

                    if (data.name != null && data.name.length() > 0) {
                        Utils.sendEventGA(screenName, "Share : " + data.name, "Shared");
                    } else {
                        Utils.sendEventGA(screenName, "Share : " + data._id, "Shared");
                    }

                    try {
                        ImageUtils.setAnimationPulse(getShareIcon(holder));
                        if (contentsList.get(position).type != null) {
                            String code = "";
                            String id = "";
                            String description = "";
                            String imageUrl = "";
                            if (data.code != null) {
                                code = data.code;
                            }

                            if (data._id != null) {
                                id = data._id;
                            }

                            description = getDescription(data);
                            imageUrl = getImageUrl(data);

                            new BottomShareDialog(context, id, code, description, imageUrl, data.type).show();
                            MoEngageUtil.actionShare(data._id, data.code, Long.parseLong(data.coins));
                            FirebaseAnalyticsUtil.actionShare(data._id, data.code);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // A double tap runs the like listener through performClick, so the same network, login and
        // duplicate checks apply. A single tap opens the item.
        holder.mDoubleTapLikeView.setOnTapListener(new DoubleTapLikeView.OnTapListener() {
            @Override
            public void onDoubleTap(View view) {
                getLikeInner(holder).performClick();
            }

            @Override
            public void onTap() {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (holder.getAdapterPosition() > -1) {
                            if (content.type != null) {
                                switch (content.type) {
                                    case "photo":
                                        clickItemPosition.clickOnItem(0, holder.getAdapterPosition(), contentsList);
                                        break;

                                    case "video":
                                        // A video opens only when video_url is non-null; otherwise
                                        // the generic error toast is shown.
                                        if (content.video_url != null) {
                                            clickItemPosition.clickOnItem(1, holder.getAdapterPosition(), contentsList);
                                        } else {
                                            Toast.makeText(context, context.getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
                                        }
                                        break;
                                }
                            }
                        }
                    }
                });

            }
        });

        // The comment count is a second way to open comments, with the same analytics event but no
        // pulse animation.
        getCommentCount(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Utils.isDoubleClick()) {
                    if (content.name != null && content.name.length() > 0) {
                        Utils.sendEventGA(screenName, "Comment : " + content.name, "Directed to Comment Screen");
                    } else {
                        Utils.sendEventGA(screenName, "Comment : " + content._id, "Directed to Comment Screen");
                    }
                    startCommentsActivity(content, holder);
                }

            }
        });

        // Same reporting rule as the poll's report icon. The reporting dialog is anchored to the
        // option menu view.
        getOptionMenu(holder).setOnClickListener(view -> {
            if (SingletonUserInfo.getInstance().getAppConfig().reported_tags != null && SingletonUserInfo.getInstance().getAppConfig().reported_tags.size() > 0) {
                Utils.showReportingDialog(context, content._id, "Report an issue", getOptionMenu(holder));
            } else {
                Utils.singleBtnMsgDialog(context, context.getString(R.string.str_something_wrong));
            }
        });
    }

    /**
     * Each static accessor below returns one view field of the card holder, and the binding code
     * reads the card's views through them.
     */
    private static ProgressBar getFooterProgress(ViewHolder holder) {
        return holder.pb_footer;
    }

    private static CardView getCardView(ViewHolder holder) {
        return holder.cardView;
    }

    private static ImageView getDownloadIcon(ViewHolder holder) {
        return holder.ivDownload;
    }

    private static ImageView getPlayIcon(ViewHolder holder) {
        return holder.ivPlayVideo;
    }

    private static ImageView getAlbumIcon(ViewHolder holder) {
        return holder.iv_is_album;
    }

    private static ProgressBar getMainProgress(ViewHolder holder) {
        return holder.main_progress;
    }

    private static TextView getCaption(ViewHolder holder) {
        return holder.tv_caption;
    }

    private static TextView getWebLink(ViewHolder holder) {
        return holder.tvWebLink;
    }

    private static ImageView getCountryPhoto(ViewHolder holder) {
        return holder.iv_country_photo;
    }

    private static TextView getDateTime(ViewHolder holder) {
        return holder.tvDateTime;
    }

    private static TextView getTotalLikes(ViewHolder holder) {
        return holder.tvTotalLikes;
    }

    private static TextView getCommentCount(ViewHolder holder) {
        return holder.tvCommentCount;
    }

    private static ImageView getCommentIcon(ViewHolder holder) {
        return holder.iv_comment;
    }

    private static ImageView getShareIcon(ViewHolder holder) {
        return holder.iv_share;
    }

    private static LinearLayout getLikeInner(ViewHolder holder) {
        return holder.linear_like_inner;
    }

    private static ImageView getLikeIcon(ViewHolder holder) {
        return holder.iv_like;
    }

    private static LinearLayout getErrorLayout(ViewHolder holder) {
        return holder.loadmore_errorlayout;
    }

    private static TextView getViews(ViewHolder holder) {
        return holder.tv_views;
    }

    private static LinearLayout getViewsLayout(ViewHolder holder) {
        return holder.ll_views;
    }

    private static LinearLayout getCommentLayout(ViewHolder holder) {
        return holder.ll_comment;
    }

    private static LinearLayout getShareLayout(ViewHolder holder) {
        return holder.ll_share;
    }

    private static RelativeLayout getPaidLock(ViewHolder holder) {
        return holder.relative_paid_lock;
    }

    private static TextView getTextCost(ViewHolder holder) {
        return holder.tv_cost;
    }

    private static SquareRelativeLayout getRelativeUnlocked(ViewHolder holder) {
        return holder.relative_unlocked;
    }

    private static TextView getAlbumCount(ViewHolder holder) {
        return holder.tvAlbumCount;
    }

    private static TextView getDuration(ViewHolder holder) {
        return holder.tv_duration;
    }

    private static ImageView getOptionMenu(ViewHolder holder) {
        return holder.ivOptionMenu;
    }

    private static TextView getPremiumButton(ViewHolder holder) {
        return holder.tv_premium_button;
    }

    /**
     * Free photo: the lock is removed and the unlocked badge is made INVISIBLE, which keeps its
     * layout space. The option menu is shown, and the cover loads with the main progress bar.
     */
    private void loadFreeImageCover(BucketContentsData content, ViewHolder holder) {
        getRelativeUnlocked(holder).setVisibility(View.INVISIBLE);
        getPaidLock(holder).setVisibility(View.GONE);
        getOptionMenu(holder).setVisibility(View.VISIBLE);
        ImageUtils.loadImageWithProgress(getCountryPhoto(holder), Utils.getPhotoFromContent(content), getMainProgress(holder));
    }

    /**
     * Free video: a null player_type defaults to "internal", and a null cover or embed code
     * becomes "". ImageUtils.loadYouTubeVideoImage then chooses the thumbnail from these three
     * values.
     */
    private void loadFreeVideoCover(BucketContentsData content, ViewHolder holder) {
        getRelativeUnlocked(holder).setVisibility(View.INVISIBLE);
        getOptionMenu(holder).setVisibility(View.VISIBLE);

        String playerType = "internal";
        if (content.player_type != null) {
            playerType = content.player_type;
        }

        String video_cover = "";
        if (content.video_cover != null) {
            video_cover = content.video_cover;
        }

        String embedCode = "";
        if (content.embed_code != null) {
            embedCode = content.embed_code;
        }

        ImageUtils.loadYouTubeVideoImage(getCountryPhoto(holder), playerType, video_cover, embedCode);

        getPaidLock(holder).setVisibility(View.GONE);
        getTextCost(holder).setVisibility(View.GONE);
        getPremiumButton(holder).setVisibility(View.GONE);
    }

    /**
     * Free poll: lock, premium button, unlocked badge and overlay are all hidden. The report icon
     * is made visible only for logged-in users; when logged out its visibility is left as it was.
     */
    private void loadFreePollImageCover(BucketContentsData content, PollViewHolder holder) {
        holder.paidLock.setVisibility(View.GONE);
        holder.premiumButton.setVisibility(View.GONE);
        holder.unlockedLayout.setVisibility(View.GONE);
        holder.overlay.setVisibility(View.GONE);
        if (SingletonUserInfo.getInstance().isUserLoggedIn()) {
            holder.reportIcon.setVisibility(View.VISIBLE);
        }
        ImageUtils.loadImage(holder.pollImage, Utils.getPhotoFromContent(content));
    }

    /**
     * Paid photo without a usable purchase record: shows the lock with "Tap to unlock" and marks
     * the list entry locked "true", so click consumers can tell. The blurred image comes from
     * Utils.getBlurPhotoFromContent.
     */
    private void showBlurImageCover(BucketContentsData content, ViewHolder holder) {
        getRelativeUnlocked(holder).setVisibility(View.INVISIBLE);
        getPaidLock(holder).setVisibility(View.VISIBLE);
        getTextCost(holder).setText("Tap to unlock");
        contentsList.get(holder.getAdapterPosition()).locked = "true";
        getOptionMenu(holder).setVisibility(View.GONE);
        getPremiumButton(holder).setVisibility(View.GONE);

        ImageUtils.loadImageWithProgress(getCountryPhoto(holder), Utils.getBlurPhotoFromContent(content), getMainProgress(holder));
        showContentRating(content, holder);
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so the rating label shows only for real
     * text.
     */
    private void showContentRating(BucketContentsData content, ViewHolder holder) {
        if (!TextUtils.isEmpty(content.age_restriction_label)) {
            holder.tvContentRating.setVisibility(View.VISIBLE);
            ViewUtils.setText(holder.tvContentRating, "" + content.age_restriction_label);
        } else {
            holder.tvContentRating.setVisibility(View.GONE);
        }
    }

    /**
     * Paid video not yet purchased: marks the entry locked "true" and hides the option menu. The
     * premium button appears only when Utils.isContentPurchasedNew is false for this _id.
     */
    private void showLockedVideoCover(BucketContentsData content, ViewHolder holder) {
        getRelativeUnlocked(holder).setVisibility(View.INVISIBLE);
        getOptionMenu(holder).setVisibility(View.GONE);
        contentsList.get(holder.getAdapterPosition()).locked = "true";

        String playerType = "internal";
        if (content.player_type != null) {
            playerType = content.player_type;
        }

        String video_cover = "";
        if (content.video_cover != null) {
            video_cover = content.video_cover;
        }

        String embedCode = "";
        if (content.embed_code != null) {
            embedCode = content.embed_code;
        }

        ImageUtils.loadYouTubeVideoImage(getCountryPhoto(holder), playerType, video_cover, embedCode);

        getPaidLock(holder).setVisibility(View.GONE);
        getTextCost(holder).setText("Tap to unlock");
        if (!Utils.isContentPurchasedNew(content._id)) {
            getPremiumButton(holder).setVisibility(View.VISIBLE);
        } else {
            getPremiumButton(holder).setVisibility(View.GONE);
        }
    }

    /**
     * Locked poll: the overlay and lock cover the image, and logged-in users lose the report icon.
     * The image is blurred with no progress bar attached (null).
     */
    private void showLockedPollImageCover(BucketContentsData content, PollViewHolder holder) {
        holder.overlay.setVisibility(View.VISIBLE);
        holder.paidLock.setVisibility(View.VISIBLE);
        holder.premiumButton.setVisibility(View.GONE);
        holder.unlockedLayout.setVisibility(View.GONE);
        holder.costText.setText("Tap to unlock");
        contentsList.get(holder.getAdapterPosition()).locked = "true";
        if (SingletonUserInfo.getInstance().isUserLoggedIn()) {
            holder.reportIcon.setVisibility(View.GONE);
        }
        ImageUtils.loadBlurImageWithProgress(holder.pollImage, Utils.getPhotoFromContent(content), null);
    }

    private void showLockedImageCover(BucketContentsData content, ViewHolder holder) {
        getRelativeUnlocked(holder).setVisibility(View.INVISIBLE);
        getPaidLock(holder).setVisibility(View.VISIBLE);
        getOptionMenu(holder).setVisibility(View.GONE);
        getTextCost(holder).setText("Tap to unlock");
        contentsList.get(holder.getAdapterPosition()).locked = "true";
        ImageUtils.loadBlurImageWithProgress(getCountryPhoto(holder), Utils.getPhotoFromContent(content), getMainProgress(holder));
    }

    /**
     * Purchased photo: loads the URL taken from the local purchase record instead of the content's
     * own image. It marks the entry unlocked with "false" and shows the unlocked badge and option
     * menu.
     */
    private void showOriginalImage(String imageURL, ViewHolder holder) {
        getPaidLock(holder).setVisibility(View.GONE);
        getRelativeUnlocked(holder).setVisibility(View.VISIBLE);
        contentsList.get(holder.getAdapterPosition()).locked = "false";
        getOptionMenu(holder).setVisibility(View.VISIBLE);
        getPremiumButton(holder).setVisibility(View.GONE);
        ImageUtils.loadImageWithProgress(getCountryPhoto(holder), imageURL, getMainProgress(holder));
    }

    /**
     * Purchased video: the unlocked badge and option menu are shown, and the entry is marked
     * "false". The same player_type, cover and embed defaults as the free video are used.
     */
    private void showUnlockedVideoCover(BucketContentsData content, ViewHolder holder) {
        getRelativeUnlocked(holder).setVisibility(View.VISIBLE);
        getOptionMenu(holder).setVisibility(View.VISIBLE);
        contentsList.get(holder.getAdapterPosition()).locked = "false";

        String playerType = "internal";
        if (content.player_type != null) {
            playerType = content.player_type;
        }

        String video_cover = "";
        if (content.video_cover != null) {
            video_cover = content.video_cover;
        }

        String embedCode = "";
        if (content.embed_code != null) {
            embedCode = content.embed_code;
        }

        ImageUtils.loadYouTubeVideoImage(getCountryPhoto(holder), playerType, video_cover, embedCode);

        getPaidLock(holder).setVisibility(View.GONE);
        getPremiumButton(holder).setVisibility(View.GONE);
    }

    private void showUnlockedImageCover(BucketContentsData content, ViewHolder holder) {
        getPaidLock(holder).setVisibility(View.GONE);
        getRelativeUnlocked(holder).setVisibility(View.VISIBLE);
        getOptionMenu(holder).setVisibility(View.VISIBLE);
        contentsList.get(holder.getAdapterPosition()).locked = "false";
        ImageUtils.loadImageWithProgress(getCountryPhoto(holder), Utils.getPhotoFromContent(content), getMainProgress(holder));
    }

    /**
     * Purchased poll: only the unlocked badge shows over the image, and the entry is marked
     * "false". The report icon reappears for logged-in users.
     */
    private void showUnlockedPollImageCover(BucketContentsData content, PollViewHolder holder) {
        holder.overlay.setVisibility(View.GONE);
        holder.paidLock.setVisibility(View.GONE);
        holder.premiumButton.setVisibility(View.GONE);
        holder.unlockedLayout.setVisibility(View.VISIBLE);
        contentsList.get(holder.getAdapterPosition()).locked = "false";
        if (SingletonUserInfo.getInstance().isUserLoggedIn()) {
            holder.reportIcon.setVisibility(View.VISIBLE);
        }
        ImageUtils.loadImage(holder.pollImage, Utils.getPhotoFromContent(content));
    }


    /**
     * Fills video-only fields, duration and view count, then picks a free, unlocked or locked
     * cover.
     */
    private void setVideoContent(BucketContentsData content, ViewHolder holder) {

        // Duration shows only when non-empty. With no duration, its text is cleared, and it is
        // hidden only if a caption is present.
        if (content.duration != null && content.duration.length() > 0) {
            getDuration(holder).setVisibility(View.VISIBLE);
            ViewUtils.setText(getDuration(holder), content.duration);
        } else {
            getDuration(holder).setText("");
            if (content.caption != null && content.caption.length() > 0) {
                getDuration(holder).setVisibility(View.GONE);
            }
        }

        // views is numeric. The views row is hidden when it is null or 0, and otherwise its value
        // is formatted through Utils.format.
        if (content.views != null && content.views != 0) {
            getViewsLayout(holder).setVisibility(View.VISIBLE);
            ViewUtils.setText(getViews(holder), "" + Utils.format(content.views));
        } else {
            getViewsLayout(holder).setVisibility(View.GONE);
        }

        // Non-null coins must be integer text. For example, null or "0" gives the free cover, and
        // "10" gives unlocked or locked depending on the local purchase record. A parse failure is
        // caught by initialiseViewHolder's try and shows the launcher image.
        if (content.coins == null || Integer.parseInt(content.coins) <= 0) {
            loadFreeVideoCover(content, holder);
        } else {
            if (Utils.isContentPurchasedNew(content._id)) {
                showUnlockedVideoCover(content, holder);
            } else {
                showLockedVideoCover(content, holder);
            }
        }
    }

    /**
     * A purchased photo also needs a local purchase row with a non-empty photo_thumb; without one
     * it still shows blurred. On success the purchase thumb and, when present, the purchase cover
     * are copied into the list entry for later use.
     */
    private void setPhotoContent(BucketContentsData content, ViewHolder holder) {
        if (content.coins == null || Integer.parseInt(content.coins) <= 0) {
            loadFreeImageCover(content, holder);
        } else {
            if (Utils.isContentPurchasedNew(content._id)) {
                PurchaseContent purchaseContent = SqliteDBHandler.getInstance().getContentPurchaseDataById(content._id);
                if (purchaseContent != null && !TextUtils.isEmpty(purchaseContent.photo_thumb)) {
                    showOriginalImage(purchaseContent.photo_thumb, holder);
                    contentsList.get(holder.getAdapterPosition()).photo_thumb_m = purchaseContent.photo_thumb;
                    if (!TextUtils.isEmpty(purchaseContent.photo_cover))
                        contentsList.get(holder.getAdapterPosition()).photo_cover = purchaseContent.photo_cover;
                } else {
                    showBlurImageCover(content, holder);
                }
            } else {
                showBlurImageCover(content, holder);
            }
        }
    }

    /**
     * Same coins rule as photos and videos. This is called from initialisePollData outside any
     * try, so coins that are not integer text make the bind throw.
     */
    private void setPollContent(BucketContentsData content, PollViewHolder holder) {
        if (content.coins == null || Integer.parseInt(content.coins) <= 0) {
            loadFreePollImageCover(content, holder);
        } else {
            if (Utils.isContentPurchasedNew(content._id)) {
                showUnlockedPollImageCover(content, holder);
            } else {
                showLockedPollImageCover(content, holder);
            }
        }
    }

    /**
     * Assigned in both constructors and used only by initialiseViewHolder for caption truncation.
     */
    public ReadMoreOption readMoreOption;


    /**
     * Passes the entry's own bucket_id, the holder's position at click time, and this class's
     * simple name to CommentsActivity.launch.
     */
    private void startCommentsActivity(BucketContentsData content, RecyclerView.ViewHolder pViewHolder) {
        CommentsActivity.launch(context, content._id, content.code, content.bucket_id, pViewHolder.getAdapterPosition(), ShutterUpAdapter.class.getSimpleName());
    }

    @Override
    public int getItemCount() {
        // A null list is reported as empty, matching the null check in onBindViewHolder.
        return contentsList == null ? 0 : contentsList.size();
    }

    /**
     * Every row is rebound so that any footer entry switches between the spinner and the retry
     * layout.
     */
    public void updateNoInternet(boolean pIsInternet) {
        this.isInternet = pIsInternet;
        notifyDataSetChanged();
    }


    /**
     * Views are looked up once per holder. The card and the error layout start hidden, so nothing
     * shows until bindData decides between content and footer.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_caption, tvDateTime, tv_cost, tv_premium_button, tvCommentCount, tvTotalLikes, tv_duration, tvWebLink, tvAlbumCount;
        public ImageView iv_country_photo, ivPlayVideo, iv_like, iv_comment, iv_share, ivDownload, ivOptionMenu, iv_unlocked, iv_is_album;
        public LinearLayout ll_share, linear_like_inner, ll_comment;
        public RelativeLayout relative_paid_lock;
        public SquareRelativeLayout relative_unlocked;
        public ProgressBar main_progress, pb_footer;
        public TextView tv_views;
        public LinearLayout ll_views, loadmore_errorlayout;
        public TextView tvContentRating;
        public CardView cardView;

        public DoubleTapLikeView mDoubleTapLikeView;

        public ViewHolder(View itemView) {
            super(itemView);

            iv_unlocked = itemView.findViewById(R.id.iv_unlocked);
            relative_unlocked = itemView.findViewById(R.id.relative_unlocked);
            cardView = itemView.findViewById(R.id.card_view);
            pb_footer = itemView.findViewById(R.id.pb_footer_loadmore);
            cardView.setVisibility(View.GONE);

            loadmore_errorlayout = itemView.findViewById(R.id.ll_loadmore_error);
            loadmore_errorlayout.setVisibility(View.GONE);

            tv_duration = itemView.findViewById(R.id.tv_duration);
            mDoubleTapLikeView = (DoubleTapLikeView) itemView.findViewById(R.id.layout_double_tap_like);

            ll_comment = itemView.findViewById(R.id.ll_comment);
            linear_like_inner = itemView.findViewById(R.id.ll_like_inner);

            iv_like = itemView.findViewById(R.id.iv_like);
            iv_is_album = itemView.findViewById(R.id.iv_is_album);
            iv_comment = itemView.findViewById(R.id.iv_comment);
            ll_share = itemView.findViewById(R.id.ll_share);
            iv_share = itemView.findViewById(R.id.iv_share);
            tvDateTime = itemView.findViewById(R.id.tvDateTime);
            tv_caption = itemView.findViewById(R.id.tv_caption);
            tvWebLink = itemView.findViewById(R.id.tv_web_link);
            tvTotalLikes = itemView.findViewById(R.id.tvLikesCount);
            tvAlbumCount = itemView.findViewById(R.id.tv_album_count);
            tvCommentCount = itemView.findViewById(R.id.tv_comment_count);
            iv_country_photo = itemView.findViewById(R.id.iv_country_photo);
            main_progress = itemView.findViewById(R.id.main_progress);
            ivPlayVideo = itemView.findViewById(R.id.ivPlayVideo);

            relative_paid_lock = itemView.findViewById(R.id.relative_paid_lock);
            tv_cost = itemView.findViewById(R.id.tv_content_cost);
            ivDownload = itemView.findViewById(R.id.iv_download);

            tv_premium_button = itemView.findViewById(R.id.tv_premium_button);
            // The premium button starts hidden. In the shown code, only showLockedVideoCover can
            // make it visible.
            tv_premium_button.setVisibility(View.GONE);
            ivOptionMenu = itemView.findViewById(R.id.iv_option_menu);
            tvContentRating = itemView.findViewById(R.id.tv_content_rating);

            tv_views = itemView.findViewById(R.id.tvViewsCount);
            ll_views = itemView.findViewById(R.id.ll_views);
        }
    }

    /**
     * Poll row views. The views row is always hidden, and the error layout and poll content start
     * hidden until bindPollData chooses one. The progress bar keeps its layout default.
     */
    public class PollViewHolder extends RecyclerView.ViewHolder {
        public TextView pollTitle, pollBody, costText, pollTimeline, likesCount, commentCount, shareCount, viewsCount, webLinkPoll, premiumButton;
        public CircleImageView profilePic;
        public ImageView pollImage, commentIcon, likeIcon, shareIcon, reportIcon;
        public RecyclerView pollOptionList;
        public RelativeLayout paidLock;
        public SquareRelativeLayout unlockedLayout;
        public View overlay;
        public LinearLayout likeInner, commentLayout, shareLayout, viewsLayout, errorLayout, pollLayout;
        public ProgressBar progressBar;

        public PollViewHolder(@NonNull View itemView) {
            super(itemView);
            costText = itemView.findViewById(R.id.tv_content_cost);
            profilePic = itemView.findViewById(R.id.iv_poll_profile_pic);
            pollImage = itemView.findViewById(R.id.iv_poll_image);
            pollTitle = itemView.findViewById(R.id.tv_poll_title);
            pollTimeline = itemView.findViewById(R.id.tv_poll_timeline);
            pollBody = itemView.findViewById(R.id.tv_poll_body);
            webLinkPoll = itemView.findViewById(R.id.tv_web_link_poll);
            pollOptionList = itemView.findViewById(R.id.rcv_poll_option_list);
            paidLock = itemView.findViewById(R.id.relative_paid_lock);
            premiumButton = itemView.findViewById(R.id.tv_premium_button);
            unlockedLayout = itemView.findViewById(R.id.relative_unlocked);
            overlay = itemView.findViewById(R.id.overlay);
            likesCount = itemView.findViewById(R.id.tvLikesCount);
            likeInner = itemView.findViewById(R.id.ll_like_inner);
            likeIcon = itemView.findViewById(R.id.iv_like);
            commentCount = itemView.findViewById(R.id.tv_comment_count);
            commentLayout = itemView.findViewById(R.id.ll_comment);
            commentIcon = itemView.findViewById(R.id.iv_comment);
            shareLayout = itemView.findViewById(R.id.ll_share);
            shareIcon = itemView.findViewById(R.id.iv_share);
            shareCount = itemView.findViewById(R.id.tv_share_count);
            viewsLayout = itemView.findViewById(R.id.ll_views);
            viewsCount = itemView.findViewById(R.id.tvViewsCount);
            viewsLayout.setVisibility(View.GONE);
            reportIcon = itemView.findViewById(R.id.iv_report_poll);

            errorLayout = itemView.findViewById(R.id.ll_loadmore_error);
            errorLayout.setVisibility(View.GONE);
            pollLayout = itemView.findViewById(R.id.linear_poll);
            pollLayout.setVisibility(View.GONE);

            progressBar = itemView.findViewById(R.id.pb_footer_loadmore);
        }
    }

    /*
    Helpers
    _________________________________________________________________________________________________
     */


    public void add(BucketContentsData r) {
        // Appends at the end and notifies a single insert at the new last index, for example index
        // 4 when the list grows from 4 to 5 items.
        contentsList.add(r);
        notifyItemInserted(contentsList.size() - 1);
    }

    /**
     * Adds items one by one, so observers receive one insert notification per item rather than one
     * range notification.
     */
    public void addAll(List<BucketContentsData> moveResults) {
        for (BucketContentsData result : moveResults) {
            add(result);
        }
    }

    /**
     * indexOf relies on BucketContentsData.equals and removes only the first match. An entry that
     * is not found is ignored.
     */
    public void remove(BucketContentsData r) {
        int position = contentsList.indexOf(r);
        if (position > -1) {
            contentsList.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Each pass removes the current head with its own removal notification, until getItemCount
     * reaches 0.
     */
    public void clear() {
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    public void addLoadingFooter() {
        // An empty BucketContentsData has a null _id, which makes the binders show it as the
        // loading or retry footer.
        add(new BucketContentsData());
    }

    /**
     * Must not be called on an empty list: the position would be -1, and getItem would throw. The
     * last entry is removed only when its _id is null, so a real last item is never dropped.
     */
    public void removeLoadingFooter() {
        int position = contentsList.size() - 1;
        BucketContentsData item = getItem(position);

        if (item != null && item._id == null) {
            contentsList.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Plain List.get with no extra checks, so an out-of-range position throws
     * IndexOutOfBoundsException.
     */
    public BucketContentsData getItem(int position) {
        return contentsList.get(position);
    }

}
