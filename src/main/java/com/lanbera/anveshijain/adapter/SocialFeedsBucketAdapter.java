/*
 * Drives a RecyclerView of bucket posts, turning each BucketContentsData entry into either a poll
 * card or a social post card, chosen by its type field. An entry whose _id is null is a
 * placeholder row. It shows a spinner while isInternet is true, and a retry layout wired to
 * mCallback.retryPageLoad when it is false. updateNoInternet flips that flag and rebinds every
 * row. Social cards are filled by setters picked from the source string, and like, comment, share,
 * play and report handlers are attached afterwards. Likes are drawn at once, stored with
 * Utils.saveLikeId and sent with Utils.createLike, and later binds read Utils.isContentLiked to
 * add the user's own like.
 */
package com.lanbera.anveshijain.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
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
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.activity.CommentsActivity;
import com.lanbera.anveshijain.activity.ExoplayerView;
import com.lanbera.anveshijain.activity.YouTubeActivity;
import com.lanbera.anveshijain.commonclasses.PPSharedPreference;
import com.lanbera.anveshijain.commonclasses.ReadMoreOption;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;
import com.lanbera.anveshijain.interfaces.PaginationAdapterCallback;
import com.lanbera.anveshijain.models.sqlite.BucketContentsData;
import com.lanbera.anveshijain.utils.BottomShareDialog;
import com.lanbera.anveshijain.utils.ImageUtils;
import com.lanbera.anveshijain.utils.MoEngageUtil;
import com.lanbera.anveshijain.utils.SqliteDBHandler;
import com.lanbera.anveshijain.utils.TextViewUtils;
import com.lanbera.anveshijain.utils.Utils;
import com.lanbera.anveshijain.utils.ViewUtils;
import com.razrcorp.customui.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows live in contents, which starts empty and changes through add, addAll, remove, clear and the
 * loading-footer helpers. Each of these sends the matching item-level notification, so
 * RecyclerView animations stay in step with the list. View type 1 means poll and 0 means
 * everything else, including entries whose type is null.
 */
public class SocialFeedsBucketAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for inflating nothing here; it is the target of every startActivity, Toast, dialog and
     * resource lookup in the click handlers and binders.
     */
    public Context context;
    public List<BucketContentsData> contents;
    /**
     * Called only from the retry layouts of placeholder rows, so the host can request the page
     * that failed to load.
     */
    public PaginationAdapterCallback mCallback;
    /**
     * Passed through to CommentsActivity.launch with the tapped item's id, code and adapter
     * position.
     */
    public String BUCKET_ID;
    /**
     * Null until setScreenName is called. Every Utils.sendEventGA call in the handlers uses it as
     * the screen label.
     */
    public String screenName;
    /**
     * Read once in the constructor from shared preferences with an empty default, so a token
     * stored later is not seen by this adapter instance.
     */
    public String TOKEN;
    /**
     * Starts true, so placeholder rows show the spinner until the host reports a lost connection
     * through updateNoInternet(false).
     */
    public boolean isInternet = true;
    public BucketContentsData content;
    /**
     * Shared by all rows and rebuilt each time a social card with a link in its name is bound.
     * Each row's TextView keeps the SpannableString it was given, so the field only ever holds the
     * most recent one.
     */
    public SpannableString linkText;
    public Integer likeCount;
    /**
     * One instance serves every row. Each bind calls addReadMoreTo on the row's content view with
     * the text it shows.
     */
    public ReadMoreOption readMoreOption;

    /**
     * Only the callback, context and bucket id are taken in; rows are supplied later through add
     * or addAll, and the screen label through setScreenName.
     */
    public SocialFeedsBucketAdapter(PaginationAdapterCallback mCallback, Context context, String BUCKET_ID) {
        this.context = context;
        this.contents = new ArrayList<>();
        this.mCallback = mCallback;
        this.BUCKET_ID = BUCKET_ID;
        // The auth token comes from the app's shared preferences singleton at construction time
        // rather than on each request.
        TOKEN = PPSharedPreference.getInstance().getSharedPreferences().getString("auth_token", "");
        readMoreOption = new ReadMoreOption.Builder(context)
                .build();
        // Stable ids are off, because getItemId hands back the position, so ids follow positions
        // rather than items.
        setHasStableIds(false);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        if (contents.get(position) != null && contents.get(position).type != null && contents.get(position).type.equals("poll")) {
            return 1;
        } else {
            return 0;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only view type 1 gets the poll layout. Every other value falls to the default branch and
        // gets item_social_feed, so a new view type must be added here as well as in
        // getItemViewType.
        switch (viewType) {
            case 1: // poll item
                View v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_poll, parent, false);
                return new PollViewHolder(v2);
            default:
                View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_social_feed, parent, false);
                return new ViewHolder(v1);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // contents is a public field, so this guard keeps binding from failing when it is set to
        // null from outside. getItemCount then reports zero anyway.
        if (contents != null) {
            BucketContentsData content = contents.get(position);
            // The cast depends on getItemViewType giving the same answer here as it gave when the
            // holder was created. If an entry's type changes between "poll" and anything else
            // without a change notification, the holder is of the other class and the cast throws
            // ClassCastException.
            if (getItemViewType(position) != 1) {
                final ViewHolder viewHolder = (ViewHolder) holder;
                bindData(viewHolder, content);
            } else {
                final PollViewHolder viewHolder = (PollViewHolder) holder;
                bindPollData(viewHolder, content);
            }
        }
    }

    /**
     * Picks one of three states for a poll row: a loaded poll when _id is set, a spinner when _id
     * is missing and isInternet is true, or a retry layout when _id is missing and isInternet is
     * false. Exactly one of the three views is made visible in each branch.
     */
    private void bindPollData(PollViewHolder viewHolder, BucketContentsData data) {
        if (data._id != null) {
            viewHolder.pollLoadingProgress.setVisibility(View.GONE);
            viewHolder.pollRetryLayout.setVisibility(View.GONE);
            viewHolder.pollLayout.setVisibility(View.VISIBLE);
            initialisePollData(viewHolder, data);
        } else if (isInternet) {
            viewHolder.pollLoadingProgress.setVisibility(View.VISIBLE);
            viewHolder.pollRetryLayout.setVisibility(View.GONE);
            viewHolder.pollLayout.setVisibility(View.GONE);
        } else {
            viewHolder.pollLoadingProgress.setVisibility(View.GONE);
            viewHolder.pollRetryLayout.setVisibility(View.VISIBLE);
            viewHolder.pollLayout.setVisibility(View.GONE);
            // The retry listener is attached only in the offline branch. A recycled holder keeps
            // it, but the retry layout is GONE in the other two branches, so it cannot be tapped
            // there.
            viewHolder.pollRetryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallback.retryPageLoad();
                }
            });
        }
    }

    /**
     * Same three-way state as bindPollData for social rows. Only the loaded branch calls
     * initialiseViewHolder, so placeholder rows never run the source setters or attach any other
     * click handlers.
     */
    private void bindData(ViewHolder viewHolder, final BucketContentsData data) {
        if (data._id != null) {
            viewHolder.mainProgress.setVisibility(View.GONE);
            viewHolder.errorLayout.setVisibility(View.GONE);
            viewHolder.cardLayout.setVisibility(View.VISIBLE);
            initialiseViewHolder(viewHolder, data);
        } else if (isInternet) {
            viewHolder.mainProgress.setVisibility(View.VISIBLE);
            viewHolder.errorLayout.setVisibility(View.GONE);
            viewHolder.cardLayout.setVisibility(View.GONE);
        } else {
            viewHolder.mainProgress.setVisibility(View.GONE);
            viewHolder.errorLayout.setVisibility(View.VISIBLE);
            viewHolder.cardLayout.setVisibility(View.GONE);
            viewHolder.errorLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallback.retryPageLoad();
                }
            });
        }

    }

    /**
     * Fills a loaded poll card: image, time, body, web link, like and comment counts, the list of
     * options read from the local SQLite store, and the like, comment, share, image and link tap
     * handlers.
     */
    private void initialisePollData(PollViewHolder holder, BucketContentsData data) {
        // The image URL comes from Utils.getPhotoFromContent, which is given the whole entry
        // rather than a single cover field.
        ImageUtils.loadImage(holder.pollImage, Utils.getPhotoFromContent(data));
        if (data.date_diff_for_human != null) {
            holder.pollTimeText.setText(data.date_diff_for_human);
        }
        // The literal text "null" counts as no name. When the check fails, the body view is
        // cleared.
        if (data.name != null && !data.name.equals("null") && data.name.length() > 0) {
            // The body colour follows the poll image's visibility as it stands right after the
            // image load call: primary_color_text when the image is visible, colorPrimaryDark
            // otherwise.
            if (holder.pollImage.getVisibility() == View.VISIBLE)
                holder.pollBodyText.setTextColor(context.getResources().getColor(R.color.primary_color_text));
            else
                holder.pollBodyText.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
            holder.pollBodyText.setText(data.name);
        } else {
            holder.pollBodyText.setText("");
        }
        // A null or empty web_label hides the link view, so its click handler below can only be
        // reached when a label is shown.
        if (data.web_label != null && data.web_label.length() > 0) {
            holder.pollWebLinkText.setVisibility(View.VISIBLE);
            holder.pollWebLinkText.setText(data.web_label);
        } else {
            holder.pollWebLinkText.setVisibility(View.GONE);
        }

        // The count must be one or more ASCII digits, so null, empty, negative or spaced values
        // such as "-3" or " 5" fall to the else branch and show "0". When this device has already
        // liked the poll, one is added for the user's own like, for example "41" shows as
        // Utils.format(42).
        if (data.like_count != null && data.like_count.matches("\\d+")) {
            String formattedLikeCount = "";
            if (Utils.isContentLiked(data._id)) {
                holder.pollLikeIcon.setImageResource(R.drawable.ic_like_feed);
                Long likeCount = Long.parseLong(data.like_count) + 1;
                if (likeCount > 1) {
                    formattedLikeCount = Utils.format(likeCount);
                } else {
                    formattedLikeCount = Utils.format(likeCount);
                }
            } else {
                Long likeCount = Long.parseLong(data.like_count);
                if (likeCount > 1) {
                    formattedLikeCount = Utils.format(likeCount);
                } else {
                    formattedLikeCount = Utils.format(likeCount);
                }
                holder.pollLikeIcon.setImageResource(R.drawable.ic_unlike_feed);
            }
            // Only the text is set here. The like icon is chosen in the two branches above, liked
            // or not liked.
            holder.pollLikesCountText.setText(formattedLikeCount);
        } else {
            holder.pollLikesCountText.setText("0");
        }

        // Without a numeric comment count, the comment text shows "0".
        if (data.comment_count != null && data.comment_count.matches("\\d+")) {
            // Same digit check as the like count. For example "1200" is parsed and passed through
            // Utils.format before display.
            Long commentCount = Long.parseLong(data.comment_count);
            String formattedCommentCount = "";
            if (commentCount > 1) {
                formattedCommentCount = Utils.format(commentCount);
            } else {
                formattedCommentCount = Utils.format(commentCount);
            }
            holder.pollCommentCountText.setText(formattedCommentCount);
        } else {
            holder.pollCommentCountText.setText("0");
        }

        // A fresh layout manager and option adapter are created on every bind, so a recycled poll
        // row never keeps the options of the poll it showed before.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        holder.pollOptionList.setLayoutManager(layoutManager);
        holder.pollOptionList.setNestedScrollingEnabled(false);
        holder.pollOptionList.setHasFixedSize(true);
        // Options are read synchronously from SqliteDBHandler by the poll's _id, on the thread
        // that is binding the row.
        PollOptionListAdapter pollOptionAdapter = new PollOptionListAdapter(context, SqliteDBHandler.getInstance().getPollOptionList(data._id));
        // Expiry flag, expiry time and total vote count go to the option adapter before it is
        // attached, so its first layout already has them.
        pollOptionAdapter.setExpire(data.is_expired);
        pollOptionAdapter.setExpireTime(data.expired_at);
        pollOptionAdapter.setTotalVotes(data.total_votes);
        holder.pollOptionList.setAdapter(pollOptionAdapter);

        // One second after binding, the option adapter is asked to redraw all its rows. The
        // runnable keeps this option adapter alive until it runs, even if the row has been rebound
        // in the meantime.
        holder.pollOptionList.postDelayed(new Runnable() {
            @Override
            public void run() {
                pollOptionAdapter.notifyDataSetChanged();
            }
        }, 1000);

        // Order of checks on a tap: network first, then the double-click guard, then login, then
        // whether this device already liked the poll. A second tap after a successful like passes
        // the first three checks and then does nothing, because isContentLiked is true.
        holder.pollLikeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While offline, a tap on like only logs a failed like and shows no message.
                if(Utils.isNetworkAvailable(context)) {
                    if (!Utils.isDoubleClick()) {
                        if (!SingletonUserInfo.getInstance().isUserLoggedIn()) {
                            Utils.sendEventGA(screenName, "Like : " + data._id, "Not Logged In");
                            Utils.showNotLoggedInDialog(context);
                            MoEngageUtil.actionLike(data._id, data.code, Utils.coinsOf(data.coins), "Failed", "Not Logged In");
                        } else if (!Utils.isContentLiked(data._id)) {
                            // A missing or non-numeric count is treated as 0. The text shows "1"
                            // for counts of 0 and 1 and Utils.format(count) above that; for
                            // example a stored "5" shows Utils.format(5).
                            Long likeCount = 0L;
                            if (data.like_count != null && data.like_count.matches("\\d+")) {
                                likeCount = Long.parseLong(data.like_count);
                            }
                            String formattedLikeCount = "1";
                            if (likeCount > 1) {
                                formattedLikeCount = Utils.format(likeCount);
                            }
                            holder.pollLikesCountText.setText(formattedLikeCount);
                            holder.pollLikeIcon.setImageResource(R.drawable.ic_like_feed);
                            // This rebinds every row in the list. The poll's text and icon are set
                            // again by initialisePollData when that rebind happens.
                            notifyDataSetChanged();
                            // The analytics success event is sent before the like request is made,
                            // so it records the tap rather than the server's reply.
                            MoEngageUtil.actionLike(data._id, data.code, Utils.coinsOf(data.coins), "Success", "");
                            // The id is stored locally before createLike is called, so later binds
                            // and later taps already see the poll as liked while the request is in
                            // flight.
                            Utils.saveLikeId(data._id);
                            // The "Success" analytics event is sent only from the completion
                            // callback of the like request.
                            Utils.createLike(data._id, screenName, true, new Utils.Callback() {
                                @Override
                                public void onTaskCompleted() {
                                    Utils.sendEventGA(screenName, "Like : " + data._id, "Success");
                                }
                            });
                        }
                    }
                } else {
                    // Only the analytics event is sent in this case; the icon and count stay as
                    // they were.
                    MoEngageUtil.actionLike(data._id, data.code, Utils.coinsOf(data.coins), "Failed", "No Internet");
                }
            }
        });

        // The analytics label uses the poll's name when it is non-empty and its _id otherwise. The
        // double-click guard stops a quick second tap from opening two comment screens.
        holder.pollCommentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isDoubleClick()) {
                    if (data.name != null && data.name.length() > 0) {
                        Utils.sendEventGA(screenName, "Comment : " + data.name, "Directed to Comment Screen");
                    } else {
                        Utils.sendEventGA(screenName, "Comment : " + data._id, "Directed to Comment Screen");
                    }
                    // The holder is passed so the comment screen receives the row's current
                    // adapter position.
                    startCommentsActivity(data, holder);
                    ImageUtils.setAnimationPulse(holder.pollCommentIcon);
                }
            }
        });

        // Tapping anywhere on the footer opens the share sheet for this poll. Any exception thrown
        // while building or showing it is caught and printed, so the tap cannot crash the list.
        holder.pollFooterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isDoubleClick()) {
                    if (data.name != null && data.name.length() > 0) {
                        Utils.sendEventGA(screenName, "Share : " + data.name, "Shared");
                    } else {
                        Utils.sendEventGA(screenName, "Share : " + data._id, "Shared");
                    }
                    try {
                        share(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ImageUtils.setAnimationPulse(holder.pollShareIcon);
                }
            }
        });

        // Opens the full image preview with the whole entry. The label rules are the same as for
        // comments: name when non-empty, _id otherwise.
        holder.pollImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isDoubleClick()) {
                    if (data.name != null && data.name.length() > 0) {
                        Utils.sendEventGA(screenName, "View Photo : " + data.name, "Viewed");
                    } else {
                        Utils.sendEventGA(screenName, "View Photo : " + data._id, "Viewed");
                    }
                    Utils.showContentImagePreview(context, data);
                }
            }
        });

        // A null or empty web_url shows the generic error toast instead of opening the web view.
        holder.pollWebLinkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data.web_url != null && data.web_url.length() > 0) {
                    Utils.openWebView(context, data.web_url, "");
                }else {
                    Toast.makeText(context, context.getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Picks the source setters by substring, so one source string can match more than one; for
     * example "facebook,instagram" runs both setters in that order, and the later one decides the
     * shared views. When source is null nothing in the card is set and no click handlers are
     * attached.
     */
    private void initialiseViewHolder(final ViewHolder viewHolder, final BucketContentsData data) {
        if (data.source != null) {
            if (data.source.contains("facebook")) {
                setFacebookData(viewHolder, data);
            }
            if (data.source.contains("twitter")) {
                setTwiterData(viewHolder, data);
            }
            if (data.source.contains("instagram")) {
                setInstagramData(viewHolder, data);
            }
            if (data.source.contains("custom")) {
                setCustomData(viewHolder, data);
            }
            // The web label is handled here, after the source setter, so every source gets the
            // same rule: shown with its text when non-empty, hidden otherwise.
            if (data.web_label != null && data.web_label.length() > 0) {
                viewHolder.webLinkText.setVisibility(View.VISIBLE);
                viewHolder.webLinkText.setText(data.web_label);
            } else {
                viewHolder.webLinkText.setVisibility(View.GONE);
            }
            // Like state is bound before setClick. setClick then replaces the like-count listener
            // with its own, so setLikeCountAnnClick only decides the like layout listener, icon
            // and count text.
            setLikeCountAnnClick(viewHolder, data);
            setClick(viewHolder, data);
        }
    }

    /**
     * Fills a Facebook card. Photo shows photo_cover, video shows video_cover with a play icon and
     * duration, and every other type hides the media. The name is split into body text and a link,
     * and the like and comment counts are formatted.
     */
    public void setFacebookData(final ViewHolder holder, final BucketContentsData data) {
        holder.userImage.setImageResource(R.mipmap.ic_launcher_round);

        if (data.type != null && data.type.length() > 0) {
            switch (data.type) {
                case "photo":
                    holder.playIcon.setVisibility(View.GONE);
                    // Both the play icon and the duration text are hidden through
                    // setPlayIconVisible; the direct playIcon call before it has the same effect
                    // on the icon.
                    setPlayIconVisible(false, holder, "");
                    setViewsVisible(false, holder, 0);
                    // A missing cover hides both the image and its progress bar, so no spinner is
                    // left running on a card with nothing to load.
                    if (data.photo_cover != null && data.photo_cover.length() > 0) {
                        holder.feedImage.setVisibility(View.VISIBLE);
                        ImageUtils.loadImage(holder.feedImage, data.photo_cover);
                    } else {
                        holder.feedProgress.setVisibility(View.GONE);
                        holder.feedImage.setVisibility(View.GONE);
                    }

                    break;
                case "video":
                    if (data.video_cover != null && data.video_cover.length() > 0) {
                        holder.playIcon.setVisibility(View.VISIBLE);
                        // A null duration is passed as an empty string, so the duration text is
                        // shown but blank.
                        setPlayIconVisible(true, holder, data.duration == null ? "" : data.duration);
                        holder.feedImage.setVisibility(View.VISIBLE);
                        ImageUtils.loadImage(holder.feedImage, data.video_cover);
                    } else {
                        holder.feedProgress.setVisibility(View.GONE);
                        holder.playIcon.setVisibility(View.GONE);
                        setPlayIconVisible(false, holder, "");
                        holder.feedImage.setVisibility(View.GONE);
                    }

                    // Views are shown only when the count is present and not zero; otherwise the
                    // views text is hidden.
                    if (data.views != null && data.views != 0) {
                        setViewsVisible(true, holder, data.views);
                    } else {
                        setViewsVisible(false, holder, 0);
                    }
                    break;
                // Any type other than "photo" or "video" hides the play icon, duration, image and
                // its progress bar.
                default:
                    holder.playIcon.setVisibility(View.GONE);
                    setPlayIconVisible(false, holder, "");
                    holder.feedProgress.setVisibility(View.GONE);
                    holder.feedImage.setVisibility(View.GONE);
                    break;
            }


        } else {
            holder.playIcon.setVisibility(View.GONE);
            setPlayIconVisible(false, holder, "");
            holder.feedProgress.setVisibility(View.GONE);
            holder.feedImage.setVisibility(View.GONE);
        }

        // The date line takes the server's relative date string, such as the one shown on poll
        // cards.
        TextViewUtils.setText(holder.dateText, data.date_diff_for_human);
        if (data.name != null) {
            if (data.name.contains("http")) {
                holder.httpLinkText.setVisibility(View.VISIBLE);
                String[] arrOfStr = data.name.split("http");
                // A name that ends in "http" with nothing after it, such as "go http", splits into
                // a single piece because trailing empty strings are dropped. It then takes the
                // else branch: the link view is hidden and the full name is shown.
                if (arrOfStr.length > 1) {
                    TextViewUtils.setText(holder.contentText, arrOfStr[0]);
                    readMoreOption.addReadMoreTo(holder.contentText, arrOfStr[0]);
                    linkText = new SpannableString("http" + arrOfStr[1]);
                    // The blue colour and underline cover the whole link text. They are set by
                    // hand, because no URL span exists for the TextView's link colour to apply to.
                    linkText.setSpan(new ForegroundColorSpan(Color.BLUE), 0, linkText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    linkText.setSpan(new UnderlineSpan(), 0, linkText.length(), 0);
                    holder.httpLinkText.setText(linkText);
                    // No URL span is set, so tapping this text is handled by the listener from
                    // setClick, which opens the link text split out of name.
                    holder.httpLinkText.setMovementMethod(LinkMovementMethod.getInstance());
                    holder.httpLinkText.setHighlightColor(Color.TRANSPARENT);
                    holder.httpLinkText.setLinkTextColor(ContextCompat.getColor(context, R.color.blue_color));
                } else {
                    holder.httpLinkText.setVisibility(View.GONE);
                    TextViewUtils.setText(holder.contentText, String.valueOf(data.name));
                    readMoreOption.addReadMoreTo(holder.contentText, data.name);
                }
            } else {
                holder.httpLinkText.setVisibility(View.GONE);
                TextViewUtils.setText(holder.contentText, String.valueOf(data.name));
                readMoreOption.addReadMoreTo(holder.contentText, data.name);
            }
        } else
            TextViewUtils.setText(holder.contentText, "");

        // Both counts sit in one try, so a comment_count that is not a number throws
        // NumberFormatException before like_count is reached, and both texts keep what the
        // recycled row showed. For non-Twitter sources the like text set here is replaced right
        // after by setLikeCountAnnClick.
        try {
            if (data.comment_count != null) {
                ViewUtils.setText(holder.commentCountText, "" + Utils.format(Long.parseLong(String.valueOf(data.comment_count))));
            }
            if (data.like_count != null) {
                ViewUtils.setText(holder.likesCountText, "" + Utils.format(Long.parseLong(String.valueOf(data.like_count))));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Facebook cards show both the like and the comment layouts.
        holder.logoView.setImageResource(R.drawable.facebook_logo);
        holder.likeLayout.setVisibility(View.VISIBLE);
        holder.commentLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Same media, text and count rules as setFacebookData, with the Twitter logo. The like layout
     * is hidden, and setLikeCountAnnClick skips Twitter entries, so the like count set below is
     * not changed after this setter.
     */
    public void setTwiterData(final ViewHolder holder, final BucketContentsData data) {
        holder.userImage.setImageResource(R.mipmap.ic_launcher_round);

        if (data.type != null && data.type.length() > 0) {
            switch (data.type) {
                case "photo":
                    holder.playIcon.setVisibility(View.GONE);
                    setPlayIconVisible(false, holder, "");
                    setViewsVisible(false, holder, 0);
                    if (data.photo_cover != null && data.photo_cover.length() > 0) {
                        holder.feedImage.setVisibility(View.VISIBLE);
                        ImageUtils.loadImage(holder.feedImage, data.photo_cover);
                    } else {
                        holder.feedProgress.setVisibility(View.GONE);
                        holder.feedImage.setVisibility(View.GONE);
                    }
                    break;
                case "video":
                    if (data.video_cover != null && data.video_cover.length() > 0) {
                        holder.playIcon.setVisibility(View.VISIBLE);
                        setPlayIconVisible(true, holder, data.duration == null ? "" : data.duration);
                        holder.feedImage.setVisibility(View.VISIBLE);
                        ImageUtils.loadImage(holder.feedImage, data.video_cover);
                    } else {
                        holder.feedProgress.setVisibility(View.GONE);
                        holder.playIcon.setVisibility(View.GONE);
                        setPlayIconVisible(false, holder, "");
                        holder.feedImage.setVisibility(View.GONE);
                    }

                    if (data.views != null && data.views != 0) {
                        setViewsVisible(true, holder, data.views);
                    } else {
                        setViewsVisible(false, holder, 0);
                    }
                    break;
                default:
                    holder.playIcon.setVisibility(View.GONE);
                    setPlayIconVisible(false, holder, "");
                    holder.feedProgress.setVisibility(View.GONE);
                    holder.feedImage.setVisibility(View.GONE);
                    break;
            }


        } else {
            holder.playIcon.setVisibility(View.GONE);
            setPlayIconVisible(false, holder, "");
            holder.feedProgress.setVisibility(View.GONE);
            holder.feedImage.setVisibility(View.GONE);
        }

        TextViewUtils.setText(holder.dateText, data.date_diff_for_human);

        if (data.name != null) {
            if (data.name.contains("http")) {
                holder.httpLinkText.setVisibility(View.VISIBLE);
                String[] arrOfStr = data.name.split("http");
                if (arrOfStr.length > 1) {
                    TextViewUtils.setText(holder.contentText, arrOfStr[0]);
                    readMoreOption.addReadMoreTo(holder.contentText, arrOfStr[0]);
                    linkText = new SpannableString("http" + arrOfStr[1]);
                    linkText.setSpan(new ForegroundColorSpan(Color.BLUE), 0, linkText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    linkText.setSpan(new UnderlineSpan(), 0, linkText.length(), 0);
                    holder.httpLinkText.setText(linkText);
                    holder.httpLinkText.setMovementMethod(LinkMovementMethod.getInstance());
                    holder.httpLinkText.setHighlightColor(Color.TRANSPARENT);
                    holder.httpLinkText.setLinkTextColor(ContextCompat.getColor(context, R.color.blue_color));
                } else {
                    holder.httpLinkText.setVisibility(View.GONE);
                    TextViewUtils.setText(holder.contentText, String.valueOf(data.name));
                    readMoreOption.addReadMoreTo(holder.contentText, data.name);
                }
            } else {
                holder.httpLinkText.setVisibility(View.GONE);
                TextViewUtils.setText(holder.contentText, String.valueOf(data.name));
                readMoreOption.addReadMoreTo(holder.contentText, data.name);
            }
        } else
            TextViewUtils.setText(holder.contentText, "");

        // As with the other sources, a non-numeric comment count skips the like count too, because
        // both parses share one try.
        try {
            if (data.comment_count != null) {
                ViewUtils.setText(holder.commentCountText, "" + Utils.format(Long.parseLong(String.valueOf(data.comment_count))));
            }
            if (data.like_count != null) {
                ViewUtils.setText(holder.likesCountText, "" + Utils.format(Long.parseLong(String.valueOf(data.like_count))));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // like_icon is set even though the like layout is hidden on Twitter cards.
        holder.logoView.setImageResource(R.drawable.twitter);
        holder.likeIcon.setImageResource(R.drawable.like_icon);
        holder.likeLayout.setVisibility(View.GONE);
    }

    /**
     * Same media and text rules as the Facebook card, with the custom logo. This setter also makes
     * the like and comment count texts visible before writing them, so a recycled row that had
     * them hidden shows them again.
     */
    public void setCustomData(final ViewHolder holder, final BucketContentsData data) {
        holder.userImage.setImageResource(R.mipmap.ic_launcher_round);

        if (data.type != null && data.type.length() > 0) {
            switch (data.type) {
                case "photo":
                    holder.playIcon.setVisibility(View.GONE);
                    setPlayIconVisible(false, holder, "");
                    setViewsVisible(false, holder, 0);
                    if (data.photo_cover != null && data.photo_cover.length() > 0) {
                        holder.feedImage.setVisibility(View.VISIBLE);
                        ImageUtils.loadImage(holder.feedImage, data.photo_cover);
                    } else {
                        holder.feedProgress.setVisibility(View.GONE);
                        holder.feedImage.setVisibility(View.GONE);
                    }
                    break;
                case "video":
                    if (data.video_cover != null && data.video_cover.length() > 0) {
                        holder.playIcon.setVisibility(View.VISIBLE);
                        setPlayIconVisible(true, holder, data.duration == null ? "" : data.duration);
                        holder.feedImage.setVisibility(View.VISIBLE);
                        ImageUtils.loadImage(holder.feedImage, data.video_cover);
                    } else {
                        holder.feedProgress.setVisibility(View.GONE);
                        holder.playIcon.setVisibility(View.GONE);
                        setPlayIconVisible(false, holder, "");
                        holder.feedImage.setVisibility(View.GONE);
                    }

                    if (data.views != null && data.views != 0) {
                        setViewsVisible(true, holder, data.views);
                    } else {
                        setViewsVisible(false, holder, 0);
                    }
                    break;
                default:
                    holder.playIcon.setVisibility(View.GONE);
                    setPlayIconVisible(false, holder, "");
                    holder.feedProgress.setVisibility(View.GONE);
                    holder.feedImage.setVisibility(View.GONE);
                    break;
            }
        } else {
            holder.playIcon.setVisibility(View.GONE);
            setPlayIconVisible(false, holder, "");
            holder.feedProgress.setVisibility(View.GONE);
            holder.feedImage.setVisibility(View.GONE);
        }

        TextViewUtils.setText(holder.dateText, data.date_diff_for_human);

        if (data.name != null) {
            if (data.name.contains("http")) {
                holder.httpLinkText.setVisibility(View.VISIBLE);
                String[] arrOfStr = data.name.split("http");
                if (arrOfStr.length > 1) {
                    TextViewUtils.setText(holder.contentText, arrOfStr[0]);
                    readMoreOption.addReadMoreTo(holder.contentText, arrOfStr[0]);
                    linkText = new SpannableString("http" + arrOfStr[1]);
                    linkText.setSpan(new ForegroundColorSpan(Color.BLUE), 0, linkText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    linkText.setSpan(new UnderlineSpan(), 0, linkText.length(), 0);
                    holder.httpLinkText.setText(linkText);
                    holder.httpLinkText.setMovementMethod(LinkMovementMethod.getInstance());
                    holder.httpLinkText.setHighlightColor(Color.TRANSPARENT);
                    holder.httpLinkText.setLinkTextColor(ContextCompat.getColor(context, R.color.blue_color));
                } else {
                    holder.httpLinkText.setVisibility(View.GONE);
                    TextViewUtils.setText(holder.contentText, String.valueOf(data.name));
                    readMoreOption.addReadMoreTo(holder.contentText, data.name);
                }
            } else {
                holder.httpLinkText.setVisibility(View.GONE);
                TextViewUtils.setText(holder.contentText, String.valueOf(data.name));
                readMoreOption.addReadMoreTo(holder.contentText, data.name);
            }
        } else
            TextViewUtils.setText(holder.contentText, "");

        // Only custom cards set these two texts visible explicitly.
        holder.likesCountText.setVisibility(View.VISIBLE);
        holder.commentCountText.setVisibility(View.VISIBLE);
        try {
            if (data.comment_count != null) {
                ViewUtils.setText(holder.commentCountText, "" + Utils.format(Long.parseLong(String.valueOf(data.comment_count))));
            }
            if (data.like_count != null) {
                ViewUtils.setText(holder.likesCountText, "" + Utils.format(Long.parseLong(String.valueOf(data.like_count))));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The like layout is shown, so the listener chosen in setLikeCountAnnClick can be reached.
        holder.likeLayout.setVisibility(View.VISIBLE);
        holder.logoView.setImageResource(R.drawable.custom_logo);
    }

    /**
     * Same media rules as the other sources. The link view is hidden first, so it stays hidden
     * unless the name contains a split-able "http".
     */
    public void setInstagramData(final ViewHolder viewHolder, final BucketContentsData data) {
        viewHolder.httpLinkText.setVisibility(View.GONE);
        viewHolder.userImage.setImageResource(R.mipmap.ic_launcher_round);
        if (data.type != null && data.type.length() > 0) {
            switch (data.type) {
                case "photo":
                    viewHolder.playIcon.setVisibility(View.GONE);
                    setPlayIconVisible(false, viewHolder, "");
                    setViewsVisible(false, viewHolder, 0);
                    if (data.photo_cover != null && data.photo_cover.length() > 0) {
                        viewHolder.feedImage.setVisibility(View.VISIBLE);
                        ImageUtils.loadImage(viewHolder.feedImage, data.photo_cover);
                    } else {
                        viewHolder.feedProgress.setVisibility(View.GONE);
                        viewHolder.feedImage.setVisibility(View.GONE);
                    }
                    break;
                case "video":
                    if (data.video_cover != null && data.video_cover.length() > 0) {
                        viewHolder.playIcon.setVisibility(View.VISIBLE);
                        setPlayIconVisible(true, viewHolder, data.duration == null ? "" : data.duration);
                        viewHolder.feedImage.setVisibility(View.VISIBLE);
                        ImageUtils.loadImage(viewHolder.feedImage, data.video_cover);
                    } else {
                        viewHolder.feedProgress.setVisibility(View.GONE);
                        viewHolder.playIcon.setVisibility(View.GONE);
                        setPlayIconVisible(false, viewHolder, "");
                        viewHolder.feedImage.setVisibility(View.GONE);
                    }

                    if (data.views != null && data.views != 0) {
                        setViewsVisible(true, viewHolder, data.views);
                    } else {
                        setViewsVisible(false, viewHolder, 0);
                    }
                    break;
                default:
                    viewHolder.playIcon.setVisibility(View.GONE);
                    setPlayIconVisible(false, viewHolder, "");
                    viewHolder.feedProgress.setVisibility(View.GONE);
                    viewHolder.feedImage.setVisibility(View.GONE);
                    break;
            }
        } else {
            viewHolder.playIcon.setVisibility(View.GONE);
            setPlayIconVisible(false, viewHolder, "");
            viewHolder.feedProgress.setVisibility(View.GONE);
            viewHolder.feedImage.setVisibility(View.GONE);
        }

        TextViewUtils.setText(viewHolder.dateText, data.date_diff_for_human);

        // The link split matches the other sources, except that the link colour set below is white
        // instead of blue_color.
        if (data.name != null) {
            if (data.name.contains("http")) {
                viewHolder.httpLinkText.setVisibility(View.VISIBLE);
                String[] arrOfStr = data.name.split("http");
                if (arrOfStr.length > 1) {
                    TextViewUtils.setText(viewHolder.contentText, arrOfStr[0]);
                    readMoreOption.addReadMoreTo(viewHolder.contentText, arrOfStr[0]);
                    linkText = new SpannableString("http" + arrOfStr[1]);
                    linkText.setSpan(new ForegroundColorSpan(Color.BLUE), 0, linkText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    linkText.setSpan(new UnderlineSpan(), 0, linkText.length(), 0);
                    viewHolder.httpLinkText.setText(linkText);
                    viewHolder.httpLinkText.setMovementMethod(LinkMovementMethod.getInstance());
                    viewHolder.httpLinkText.setHighlightColor(Color.TRANSPARENT);
                    // Instagram is the only source whose link colour is set to white here.
                    viewHolder.httpLinkText.setLinkTextColor(ContextCompat.getColor(context, R.color.white));
                } else {
                    viewHolder.httpLinkText.setVisibility(View.GONE);
                    TextViewUtils.setText(viewHolder.contentText, String.valueOf(data.name));
                    readMoreOption.addReadMoreTo(viewHolder.contentText, data.name);
                }
            } else {
                viewHolder.httpLinkText.setVisibility(View.GONE);
                TextViewUtils.setText(viewHolder.contentText, String.valueOf(data.name));
                readMoreOption.addReadMoreTo(viewHolder.contentText, data.name);
            }
        } else
            TextViewUtils.setText(viewHolder.contentText, "");

        // Count parsing matches the other sources: one try for both counts, and a parse failure
        // leaves the earlier text in place.
        try {
            if (data.comment_count != null) {
                ViewUtils.setText(viewHolder.commentCountText, "" + Utils.format(Long.parseLong(String.valueOf(data.comment_count))));
            }
            if (data.like_count != null) {
                ViewUtils.setText(viewHolder.likesCountText, "" + Utils.format(Long.parseLong(String.valueOf(data.like_count))));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Instagram cards show the like layout and use like_icon until setLikeCountAnnClick picks
        // the liked or not-liked icon.
        viewHolder.likeLayout.setVisibility(View.VISIBLE);
        viewHolder.logoView.setImageResource(R.drawable.iv_instagram);
        viewHolder.likeIcon.setImageResource(R.drawable.like_icon);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, which matches the guard in onBindViewHolder.
        return contents == null ? 0 : contents.size();
    }

    /**
     * No bounds check is made; an index outside the list throws IndexOutOfBoundsException.
     */
    public BucketContentsData getItem(int position) {
        return contents.get(position);
    }

    /**
     * Appends at the end and notifies that single index, for example the fifth item is reported at
     * index 4.
     */
    public void add(BucketContentsData mc) {
        contents.add(mc);
        notifyItemInserted(contents.size() - 1);
    }

    /**
     * firstIndex is taken before the append. With 10 rows and 5 new ones, rows 10 to 14 are
     * reported as inserted.
     */
    public void addAll(List<BucketContentsData> mcList) {
        int firstIndex = contents.size();
        int length = mcList.size();
        contents.addAll(mcList);
        notifyItemRangeInserted(firstIndex, length);
    }

    /**
     * indexOf uses equals, so only the first matching entry is removed. An entry not in the list
     * is ignored and no notification is sent.
     */
    public void remove(BucketContentsData r) {
        int position = contents.indexOf(r);
        if (position > -1) {
            contents.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Removes from the front one at a time, sending a removal notification for index 0 each time.
     * This lets RecyclerView animate every removal instead of reloading the whole list.
     */
    public void clear() {
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    /**
     * The footer is an entry built with the no-arg constructor. Binding treats an entry with a
     * null _id as a placeholder and shows a spinner or retry layout for it.
     */
    public void addLoadingFooter() {
        add(new BucketContentsData());
    }

    /**
     * Call only when the list is non-empty: on an empty list position is -1 and getItem throws
     * IndexOutOfBoundsException.
     */
    public void removeLoadingFooter() {
        int position = contents.size() - 1;
        BucketContentsData item = getItem(position);
        // The last entry is removed only when it is a placeholder with a null _id; a real item in
        // the last position is left alone.
        if (item != null && item._id == null) {
            contents.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Sets the label every analytics event from this adapter uses. It does not rebind rows, but
     * the click handlers read the field when they fire, so a later call still takes effect.
     */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Shows or hides the play icon and the duration text together. The duration is written only
     * when shown; when hidden, the old text stays but is not visible.
     */
    public void setPlayIconVisible(Boolean isPlay, ViewHolder holder, String time) {
        if (isPlay) {
            holder.playIcon.setVisibility(View.VISIBLE);
            holder.durationText.setVisibility(View.VISIBLE);
            ViewUtils.setText(holder.durationText, time);
        } else {
            holder.playIcon.setVisibility(View.GONE);
            holder.durationText.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the formatted view count, or hides it.
     */
    public void setViewsVisible(Boolean visible, ViewHolder holder, long views) {
        // The count passes through Utils.format before display. Callers pass 0 with false, and
        // that value is not written.
        if (visible) {
            holder.viewsText.setVisibility(View.VISIBLE);
            ViewUtils.setText(holder.viewsText, "" + Utils.format(views));
        } else {
            holder.viewsText.setVisibility(View.GONE);
        }
    }

    /**
     * Skipped entirely for Twitter entries, whose like layout is hidden. source is never null
     * here, because initialiseViewHolder only calls this after checking it.
     */
    private void setLikeCountAnnClick(final ViewHolder holder, final BucketContentsData content) {
        if (!content.source.contains("twitter")) {
            View.OnClickListener mCLickLikeCount = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    likeContent(holder, content);
                }
            };
            Long likeCount = 0L;
            if (content.like_count != null && content.like_count.matches("\\d+")) {
                likeCount = Long.parseLong(content.like_count);
            }

            // When this device already liked the item, one is added to the shown count and the
            // like layout loses its listener. For example "12" shows as Utils.format(13) and
            // tapping the layout does nothing.
            if (Utils.isContentLiked(content._id)) {
                likeCount = likeCount + 1;
                holder.likeIcon.setImageResource(R.drawable.ic_like_feed);
                holder.likeLayout.setOnClickListener(null);
            } else {
                holder.likeLayout.setOnClickListener(mCLickLikeCount);
                holder.likeIcon.setImageResource(R.drawable.ic_unlike_feed);
            }
            // Counts of 0 and 1 show as they are. Only 2 and above go through Utils.format.
            String formattedLikeCount = String.valueOf(likeCount);
            if (likeCount > 1) {
                formattedLikeCount = Utils.format(likeCount);
            }

            // This listener is replaced by the one setClick attaches to the same view right after.
            if (likeCount > 0) {
                holder.likesCountText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the like count does nothing.
                    }
                });
            }
            holder.likesCountText.setText(formattedLikeCount);
        }
    }

    private void setEmojiLayout(ViewHolder holder) {
        if (holder.emojiLayout.getVisibility() == View.VISIBLE) {
            holder.emojiLayout.setVisibility(View.GONE);
        } else {
            holder.emojiLayout.setVisibility(View.VISIBLE);
            ImageUtils.setAnimationPulseEmojis(holder.redLikeIcon, 310);
            ImageUtils.setAnimationPulseEmojis(holder.thumbsUpIcon, 320);
        }
    }

    /**
     * Attaches every tap handler of a social card except the like layout's, which
     * setLikeCountAnnClick sets. It is called on every bind, so each handler reads the entry of
     * the current bind, not of an earlier one.
     */
    public void setClick(final ViewHolder holder, final BucketContentsData content) {
        holder.webLinkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (content.web_url != null && content.web_url.length() > 0) {
                    Utils.openWebView(context, content.web_url, "");
                }else {
                    Toast.makeText(context, context.getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        });

        holder.likesCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the like count does nothing.
            }
        });

        // The link is read back from the view at tap time, so it is the "http" piece that the
        // source setter wrote into this row.
        holder.httpLinkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the link shown in this text. Unlike webLinkText, there is no
                // empty check here.
                Utils.openWebView(context, holder.httpLinkText.getText().toString(), "");
            }
        });

        // The comment layout and the comment count text run the same steps: analytics label from
        // name or _id, then the comment screen, then a pulse on the comment icon.
        holder.commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isDoubleClick()) {
                    if (content.name != null && content.name.length() > 0) {
                        Utils.sendEventGA(screenName, "Comment : " + content.name, "Directed to Comment Screen");
                    } else {
                        Utils.sendEventGA(screenName, "Comment : " + content._id, "Directed to Comment Screen");
                    }

                    startCommentsActivity(content, holder);
                    ImageUtils.setAnimationPulse(holder.commentIcon);
                }
            }
        });

        holder.commentCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isDoubleClick()) {
                    if (content.name != null && content.name.length() > 0) {
                        Utils.sendEventGA(screenName, "Comment : " + content.name, "Directed to Comment Screen");
                    } else {
                        Utils.sendEventGA(screenName, "Comment : " + content._id, "Directed to Comment Screen");
                    }
                    startCommentsActivity(content, holder);
                    ImageUtils.setAnimationPulse(holder.commentIcon);
                }
            }
        });

        // Footer taps share the item. share errors are caught and printed, and the share icon
        // pulses either way.
        holder.footerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isDoubleClick()) {
                    if (content.name != null && content.name.length() > 0) {
                        Utils.sendEventGA(screenName, "Share : " + content.name, "Shared");
                    } else {
                        Utils.sendEventGA(screenName, "Share : " + content._id, "Shared");
                    }

                    try {
                        share(content);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ImageUtils.setAnimationPulse(holder.shareIcon);
                }
            }
        });

        // Checks run in this order: login, then network, then player_type. A null or empty
        // player_type does nothing at all, with no toast.
        holder.playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!SingletonUserInfo.getInstance().isUserLoggedIn()) {
                    Utils.showNotLoggedInDialog(context);
                } else if (Utils.isNetworkAvailable(context)) {
                    if (content.player_type != null && content.player_type.length() > 0) {
                        switch (content.player_type) {
                            // A YouTube item opens YouTubeActivity with the embed code. Without
                            // one, it opens the item's Facebook page when facebook_id is set, and
                            // otherwise shows a toast.
                            case "youtube":
                                if (content.embed_code != null && !content.embed_code.isEmpty()) {
                                    Intent in = new Intent(context, YouTubeActivity.class);
                                    in.putExtra("embed", content.embed_code);
                                    context.startActivity(in);
                                } else {
                                    if (content.facebook_id != null && content.facebook_id.length() > 0) {
                                        Utils.openWebView(context, "https://www.facebook.com/" + content.facebook_id, "");
                                    } else {
                                        Toast.makeText(context, "Currently this video is not available.", Toast.LENGTH_SHORT).show();
                                    }
                                }
                                break;
                            case "internal":
                                // Internal videos need video_url. Cover, name and id are sent as
                                // extras alongside it; with no URL the generic error toast is
                                // shown instead.
                                Intent intent = new Intent(context, ExoplayerView.class);
                                if (content.video_url != null && content.video_url.length() > 0) {
                                    intent.putExtra("VIDEO_URL", content.video_url);
                                    intent.putExtra("COVER_IMG", content.video_cover);
                                    intent.putExtra("VIDEO_NAME", content.name);
                                    intent.putExtra("VIDEO_ID", content._id);
                                    context.startActivity(intent);
                                } else {
                                    Toast.makeText(context, context.getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
                                }
                                break;
                            // Any other player_type, for example "vimeo", shows the generic error
                            // toast.
                            default:
                                Toast.makeText(context, context.getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                } else {
                    Toast.makeText(context, "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // For a video entry the tap is forwarded to the play icon's listener through callOnClick,
        // which runs the listener even when the icon is hidden. Every other type opens the image
        // preview.
        holder.feedImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isDoubleClick()) {
                    if (content.name != null && content.name.length() > 0) {
                        Utils.sendEventGA(screenName, "View Photo : " + content.name, "Viewed");
                    } else {
                        Utils.sendEventGA(screenName, "View Photo : " + content._id, "Viewed");
                    }
                    if (content.type != null && content.type.equals("video")) {
                        holder.playIcon.callOnClick();
                    } else {
                        if (content.source.contains("facebook") ||
                                content.source.contains("custom") || content.source.contains("instagram")) {
                            Utils.showContentImagePreview(context, content);
                        } else {
                            Utils.showContentImagePreview(context, content);
                        }
                    }
                }
            }
        });

        // The report dialog opens only when the app config lists at least one report tag; with a
        // null or empty list a single-button error dialog is shown instead.
        holder.optionMenu.setOnClickListener(view -> {
            if (SingletonUserInfo.getInstance().getAppConfig().reported_tags!=null &&
                    SingletonUserInfo.getInstance().getAppConfig().reported_tags.size()>0){
                Utils.showReportingDialog(context, content._id, "Report an issue", holder.optionMenu );
            }
            else {
                Utils.singleBtnMsgDialog(context, context.getString(R.string.str_something_wrong));
            }
        });
    }

    /**
     * Runs from the like layout's listener. The double-click guard comes first, then login, then
     * the check that this device has not already liked the item.
     */
    private void likeContent(ViewHolder viewHolder, BucketContentsData content) {
        if (!Utils.isDoubleClick()) {
            if (!SingletonUserInfo.getInstance().isUserLoggedIn()) {
                MoEngageUtil.actionLike(content._id, content.code, Utils.coinsOf(content.coins), "Failed", "Not Logged In");
                Utils.sendEventGA(screenName, "Like : " + content._id, "Not Logged In");
                Utils.showNotLoggedInDialog(context);
            } else if (!Utils.isContentLiked(content._id)) {
                // The view is updated before the request is sent. A missing or non-numeric count
                // counts as 0, so it shows "1"; a stored "7" shows Utils.format(8).
                Long likeCount = 0L;
                if (content.like_count != null && content.like_count.matches("\\d+")) {
                    likeCount = Long.parseLong(content.like_count);
                }
                likeCount = likeCount + 1;
                String formattedLikeCount = "1";
                if (likeCount > 1) {
                    formattedLikeCount = Utils.format(likeCount);
                }
                viewHolder.likesCountText.setText(formattedLikeCount);
                // Only the icon and count change here; the like layout keeps its listener until
                // the next bind removes it. A repeat tap is stopped by the isContentLiked check
                // above.
                viewHolder.likeIcon.setImageResource(R.drawable.ic_like_feed);
                MoEngageUtil.actionLike(content._id, content.code, Utils.coinsOf(content.coins), "Success", "");
                // The id is saved before the request, so the liked state survives a rebind even
                // while the request is still running.
                Utils.saveLikeId(content._id);
                Utils.createLike(content._id, screenName, true, new Utils.Callback() {
                    @Override
                    public void onTaskCompleted() {
                        Utils.sendEventGA(screenName, "Like : " + content._id, "Success");
                    }
                });

            }
        }
    }


    /**
     * A null code or id is passed to the share sheet as an empty string. The text and image come
     * from getDescription and getImageUrl.
     */
    private void share(BucketContentsData feeds) {
        String vCode = "";
        String vId = "";
        if (feeds.code != null) {
            vCode = feeds.code;
        }

        if (feeds._id != null) {
            vId = feeds._id;
        }

        String name = getDescription(feeds);
        String imageUrl = getImageUrl(feeds);
        new BottomShareDialog(context, vId, vCode, name, imageUrl, feeds.type).show();

    }

    /**
     * Photos share photo_cover and videos share video_cover. Any other type, a null type or a null
     * cover gives an empty string. The null check on type is needed because a switch on a null
     * String throws NullPointerException.
     */
    private String getImageUrl(BucketContentsData feeds) {
        if(feeds.type != null){
            switch (feeds.type){
                case "photo":
                    if(feeds.photo_cover!=null)
                        return feeds.photo_cover;
                    break;
                case "video":
                    if(feeds.video_cover!=null)
                        return feeds.video_cover;
                    break;
            }
        }
        return "";
    }


    /**
     * Writes the bitmap as a PNG named with the current time in milliseconds, inside the app's
     * external Pictures folder. It returns a file Uri, or null when opening or writing the file
     * throws IOException.
     */
    public Uri getLocalBitmapUri(Bitmap bmp) {
        Uri bmpUri = null;
        try {
            File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            bmpUri = Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

    /**
     * caption is checked last, so it wins when both fields are set; for example name "Trip" and
     * caption "Beach day" give "Beach day". If both are null the result is empty.
     */
    private String getDescription(BucketContentsData feeds) {
        String description = "";
        if (feeds.name != null) {
            description = feeds.name;
        }
        if (feeds.caption != null) {
            description = feeds.caption;
        }
        return description;
    }

    /**
     * getAdapterPosition is RecyclerView.NO_POSITION (-1) when the holder has no current position.
     */
    private void startCommentsActivity(BucketContentsData content, RecyclerView.ViewHolder holder) {
        // The adapter's simple class name is passed along with the id, code, bucket id and the
        // row's position.
        CommentsActivity.launch(context, content._id, content.code, BUCKET_ID, holder.getAdapterPosition(), SocialFeedsBucketAdapter.class.getSimpleName());
    }

    /**
     * Looks up every view of the social layout once per holder. The card, error layout and link
     * view start hidden, and bindData and the source setters decide what to show on each bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout emojiLayout, errorLayout;
        public CardView cardLayout;
        public ProgressBar mainProgress;
        public ProgressBar feedProgress;
        public RelativeLayout videoLayout, lifeLayout;
        public ImageView logoView, feedImage, playIcon, redLikeIcon, thumbsUpIcon, optionMenu, commentIcon, shareIcon, likeIcon;
        public CircleImageView userImage;
        public TextView viewsText, likesCountText, dateText, contentText, commentText, commentCountText, shareText,
                likeCountLabel, webLinkText, durationText, headerText, httpLinkText;
        public LinearLayout likeLayout, commentLayout, footerLayout;

        public ViewHolder(View itemView) {
            super(itemView);

            // The card is found and hidden before the error layout, so a newly inflated row shows
            // neither until it is bound.
            cardLayout = (CardView) itemView.findViewById(R.id.mycard);
            mainProgress = (ProgressBar) itemView.findViewById(R.id.main_progress);

            cardLayout.setVisibility(View.GONE);
            errorLayout = (LinearLayout) itemView.findViewById(R.id.loadmore_errorlayout);
            errorLayout.setVisibility(View.GONE);

            feedProgress = (ProgressBar) itemView.findViewById(R.id.feed_progress);
            lifeLayout = (RelativeLayout) itemView.findViewById(R.id.ll_mylife);
            videoLayout = (RelativeLayout) itemView.findViewById(R.id.rl_video);
            logoView = (ImageView) itemView.findViewById(R.id.iv_logo);
            userImage = (CircleImageView) itemView.findViewById(R.id.imgUser);
            feedImage = (ImageView) itemView.findViewById(R.id.iv_feedsimage);
            playIcon = (ImageView) itemView.findViewById(R.id.iv_play_video);
            headerText = (TextView) itemView.findViewById(R.id.tvHeader);
            dateText = (TextView) itemView.findViewById(R.id.tv_date);
            contentText = (TextView) itemView.findViewById(R.id.tv_content);
            shareText = (TextView) itemView.findViewById(R.id.tv_share);
            commentText = (TextView) itemView.findViewById(R.id.tv_comment);

            // The link view starts hidden and is shown only by a source setter whose name contains
            // a split-able "http".
            httpLinkText = (TextView) itemView.findViewById(R.id.tvHttpLink);
            httpLinkText.setVisibility(View.GONE);
            likeCountLabel = (TextView) itemView.findViewById(R.id.tv_like_count);
            redLikeIcon = (ImageView) itemView.findViewById(R.id.iv_red_like);
            thumbsUpIcon = (ImageView) itemView.findViewById(R.id.iv_thumbs_up);

            webLinkText = (TextView) itemView.findViewById(R.id.tv_web_link);
            optionMenu = (ImageView) itemView.findViewById(R.id.iv_option_menu);
            durationText = (TextView) itemView.findViewById(R.id.tvDuration);
            viewsText = (TextView) itemView.findViewById(R.id.tv_views);
            likesCountText = (TextView) itemView.findViewById(R.id.tvLikesCount);
            likeLayout = (LinearLayout) itemView.findViewById(R.id.ll_like_inner);
            likeIcon = (ImageView) itemView.findViewById(R.id.iv_like);
            commentIcon = (ImageView) itemView.findViewById(R.id.iv_comment);
            commentCountText = (TextView) itemView.findViewById(R.id.tv_comment_count);
            commentLayout = (LinearLayout) itemView.findViewById(R.id.ll_comment);
            shareIcon = (ImageView) itemView.findViewById(R.id.iv_share);
            footerLayout = (LinearLayout) itemView.findViewById(R.id.llfooter);

        }
    }

    /**
     * Holds the poll layout's views. The like, comment and footer views use the same ids as the
     * social layout, so both layouts must keep those ids.
     */
    public class PollViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout pollRetryLayout, pollLayout;
        public ProgressBar pollLoadingProgress;
        public CircleImageView pollUserImage;
        public ImageView pollImage, pollLikeIcon, pollCommentIcon, pollShareIcon;
        public TextView pollTitleText, pollTimeText, pollBodyText, pollWebLinkText,
                pollLikesCountText, pollCommentCountText, pollShareCountText;
        public LinearLayout pollLikeLayout, pollCommentLayout, pollFooterLayout;
        public RecyclerView pollOptionList;

        public PollViewHolder(View itemView) {
            super(itemView);

            pollUserImage = (CircleImageView) itemView.findViewById(R.id.iv_poll_profile_pic);
            pollImage = (ImageView) itemView.findViewById(R.id.iv_poll_image);
            pollTitleText = (TextView) itemView.findViewById(R.id.tv_poll_title);
            pollTimeText = (TextView) itemView.findViewById(R.id.tv_poll_timeline);
            pollBodyText = (TextView) itemView.findViewById(R.id.tv_poll_body);
            pollWebLinkText = (TextView) itemView.findViewById(R.id.tv_web_link_poll);
            pollOptionList = (RecyclerView) itemView.findViewById(R.id.rcv_poll_option_list);

            pollLikesCountText = (TextView) itemView.findViewById(R.id.tvLikesCount);
            pollLikeLayout = (LinearLayout) itemView.findViewById(R.id.ll_like_inner);
            pollLikeIcon = (ImageView) itemView.findViewById(R.id.iv_like);

            pollCommentCountText = (TextView) itemView.findViewById(R.id.tv_comment_count);
            pollCommentLayout = (LinearLayout) itemView.findViewById(R.id.ll_comment);
            pollCommentIcon = (ImageView) itemView.findViewById(R.id.iv_comment);

            pollFooterLayout = (LinearLayout) itemView.findViewById(R.id.llfooter);
            pollShareIcon = (ImageView) itemView.findViewById(R.id.iv_share);
            pollShareCountText = (TextView) itemView.findViewById(R.id.tv_share_count);


            // The retry layout and the poll body start hidden. The spinner is left as the layout
            // defines it until bindPollData chooses a state.
            pollRetryLayout = (LinearLayout) itemView.findViewById(R.id.loadmore_errorlayout);
            pollRetryLayout.setVisibility(View.GONE);
            pollLayout = (LinearLayout) itemView.findViewById(R.id.linear_poll);
            pollLayout.setVisibility(View.GONE);

            pollLoadingProgress = (ProgressBar) itemView.findViewById(R.id.main_progress);

        }
    }

    /**
     * Rebinds every row, so each placeholder switches between spinner and retry layout at once.
     * Rows that have an _id are redrawn unchanged.
     */
    public void updateNoInternet(boolean isInternet) {
        this.isInternet = isInternet;
        notifyDataSetChanged();
    }
}
