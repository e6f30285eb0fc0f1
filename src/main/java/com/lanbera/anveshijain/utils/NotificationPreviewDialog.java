/*
 * Full-screen dialog that previews one content item: cover image or video thumbnail, the name with
 * a read-more link, like and comment counts, and a lock panel for content that costs coins.
 * onCreate inflates the layout and calls initialiseViews, which finds the views, wires them to
 * onClick and fills them through initContentInfo. initContentInfo branches by type into the video
 * or photo cover setup. Clicks route through onClick to playback, comments, liking, reporting or
 * the paid-content dialog, whose result comes back through contentPurchaseResponse to swap the
 * cover and notify the caller's listener. The static comment view and isShown flag are set in
 * onStart and cleared in onStop so other code can reach the started dialog.
 */
package com.lanbera.anveshijain.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.activity.CommentsActivity;
import com.lanbera.anveshijain.activity.ExoplayerView;
import com.lanbera.anveshijain.activity.YouTubeActivity;
import com.lanbera.anveshijain.commonclasses.ReadMoreOption;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;
import com.lanbera.anveshijain.interfaces.ContentPurchaseResponse;
import com.lanbera.anveshijain.models.sqlite.BucketContentsData;
import com.lanbera.anveshijain.models.sqlite.PurchaseContent;
import com.razrcorp.customui.TouchImageView;

public class NotificationPreviewDialog extends Dialog implements View.OnClickListener, ContentPurchaseResponse {

    /**
     * Static so that updateCommentCount can update it from outside. It holds the view of the most
     * recently shown dialog and is cleared when that dialog stops.
     */
    public static TextView tvCommentCount;
    public TextView tvLikeCount;
    /**
     * Shared by every instance: set true in onStart and false in onStop, so it reflects the last
     * start or stop of any preview dialog.
     */
    public static boolean isShown;
    public ProgressBar main_progress;
    public TouchImageView imageView;

    public ContentPurchaseResponse contentPurchaseResponse;
    /**
     * Label sent with every analytics event from this dialog; the full constructor appends the
     * content id after a colon.
     */
    public String screenName = "Notification View Screen";
    public ImageView ivPlay;
    public ImageView ivAlbum;
    public ImageView ivBack;
    public BucketContentsData data;
    public ReadMoreOption readMoreOption;
    public TextView tvOption;
    public TextView tvDetailsPreview;

    public Context context;
    public TextView tv_duration;

    public TextView tvContentCost, tvUnlockBtn;
    public LinearLayout linearContentCost;
    public RelativeLayout relativePaidLock;
    public ImageView ivLock;

    /**
     * The data object is kept by reference, so the locked flag written by the cover methods also
     * changes the caller's BucketContentsData.
     */
    public NotificationPreviewDialog(@NonNull Context context,
                                     BucketContentsData data,
                                     ContentPurchaseResponse contentPurchaseResponse) {
        super(context);
        this.context = context;
        this.data = data;
        this.contentPurchaseResponse = contentPurchaseResponse;
        screenName = "Notification View Screen : " + this.data._id;
    }

    /**
     * Leaves data and the purchase listener null; initContentInfo then fills nothing because it
     * checks data first.
     */
    public NotificationPreviewDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Starts playback only when both video_url and player_type are set; a player type other than
     * youtube or internal does nothing. FLAG_ACTIVITY_NEW_TASK lets the activity start from a
     * context that is not an Activity.
     */
    private void clickVideoContent() {
        if (data.video_url != null && data.player_type != null) {
            switch (data.player_type) {
                case "youtube":
                    if (data.embed_code != null) {
                        Intent intent = new Intent(context, YouTubeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The YouTube player receives embed_code under both extras, not video_url.
                        intent.putExtra("video_url", data.embed_code);
                        intent.putExtra("embed", data.embed_code);
                        context.startActivity(intent);
                    } else {
                        Toast.makeText(context, "Currently this video is not available.", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case "internal":
                    if (data.video_url != null) {
                        Intent intent = new Intent(context, ExoplayerView.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("VIDEO_URL", data.video_url);
                        String cover_url = data.video_cover;
                        // A null cover or name is sent as an empty string so the player always
                        // gets a non-null extra.
                        intent.putExtra("COVER_IMG", cover_url == null ? "" : cover_url);
                        String name = data.name;
                        intent.putExtra("VIDEO_NAME", name != null ? name : "");
                        context.startActivity(intent);
                    } else {
                        Toast.makeText(context, context.getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    /**
     * The double-click guard runs before the network check, so a rapid second tap is dropped
     * silently; any exception from launching is printed and swallowed.
     */
    private void contentActionComment() {
        try {
            if (!Utils.isDoubleClick()) {
                if (Utils.isNetworkAvailable(context)) {
                    CommentsActivity.launch(context, data._id,
                            data.code, data.bucket_id, -1, "");
                } else {
                    Toast.makeText(context, context.getString(R.string.msg_internet_connection), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks run in the order network, double-click, login; only the offline branch shows a toast,
     * and a logged-out user gets the login prompt instead of a like.
     */
    private void contentActionLike() {
        if (Utils.isNetworkAvailable(context)) {
            if (!Utils.isDoubleClick()) {
                if (!SingletonUserInfo.getInstance().isUserLoggedIn()) {
                    Utils.sendEventGA(screenName, "Like : " +
                            data._id, "Not Logged In");
                    Utils.showNotLoggedInDialog(context);
                } else {
                    // The count is shown before the server call returns. A like_count that is null
                    // or not all digits counts as zero, so the text becomes "1"; "41" becomes 42
                    // and is shown through Utils.format.
                    long likeCount = 0;
                    if (data.like_count != null && data.like_count.matches("\\d+")) {
                        likeCount = Long.parseLong(data.like_count);
                    }
                    ++likeCount;

                    String newLikeCount = "";
                    if (likeCount > 1) {
                        newLikeCount += Utils.format(likeCount);
                    } else {
                        newLikeCount += "1";
                    }

                    tvLikeCount.setText(newLikeCount);
                    tvLikeCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_like_feed, 0, 0, 0);
                    Utils.saveLikeId(data._id);

                    // The success event is logged only from the callback, after createLike
                    // finishes.
                    Utils.createLike(data._id, screenName, true, new Utils.Callback() {
                        @Override
                        public void onTaskCompleted() {
                            Utils.sendEventGA(screenName, "Like : " + data._id, "Success");
                        }
                    });
                }
            }
        } else {
            // Offline events are labelled with the name when there is one, otherwise with the id.
            if (data.name != null && data.name.length() > 0) {
                Utils.sendEventGA(screenName, "Like : " + data.name, "No Internet");
            } else {
                Utils.sendEventGA(screenName, "Like : " + data._id, "No Internet");
            }
            Toast.makeText(context, context.getString(R.string.msg_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets the name text first, then lets readMoreOption replace it with a shortened version when
     * a name exists. The type picks the cover path: video and photo or poll call their setup
     * methods, any other type hides both overlay icons, and a null type leaves them as laid out.
     */
    private void initContentInfo() {
        if (data != null) {

            String name = data.name;
            ViewUtils.setText(tvDetailsPreview, name == null ? "" : name);

            if (data.name != null) {
                readMoreOption.addReadMoreTo(tvDetailsPreview, data.name);
            }

            if (data.type != null) {
                switch (data.type) {
                    case "video":
                        ivPlay.setVisibility(View.VISIBLE);
                        ivAlbum.setVisibility(View.GONE);
                        setVideoContent();
                        break;

                    case "photo":
                    case "poll":
                        ivPlay.setVisibility(View.GONE);
                        if (data.is_album != null && data.is_album.equalsIgnoreCase("true")) {
                            ivAlbum.setVisibility(View.VISIBLE);
                        } else {
                            ivAlbum.setVisibility(View.GONE);
                        }
                        setPhotoContentNew();
                        break;

                    default:
                        ivAlbum.setVisibility(View.GONE);
                        ivPlay.setVisibility(View.GONE);
                        break;
                }
            }

            try {
                // Liked state picks the filled or empty icon; an exception only leaves the icon
                // unchanged.
                if (Utils.isContentLiked(data._id)) {
                    tvLikeCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_like_feed, 0, 0, 0);
                } else {
                    tvLikeCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_unlike_feed, 0, 0, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Counts are shown only when they are plain digit strings; otherwise the layout's text
            // stays.
            if (data.like_count != null && data.like_count.matches("\\d+")) {
                ViewUtils.setText(tvLikeCount, "" + Utils.format(Long.parseLong(String.valueOf(data.like_count))));
            }

            if (data.comment_count != null && data.comment_count.matches("\\d+")) {
                ViewUtils.setText(tvCommentCount, "" + Utils.format(Long.parseLong(String.valueOf(data.comment_count))));
            }

            // Only the literal "false", in any case, hides the comment count; INVISIBLE keeps its
            // space in the layout. Null or empty shows it.
            if (data.is_commentbox_enable != null && data.is_commentbox_enable.length() > 0) {
                if (data.is_commentbox_enable.equalsIgnoreCase("false")) {
                    tvCommentCount.setVisibility(View.INVISIBLE);
                } else {
                    tvCommentCount.setVisibility(View.VISIBLE);
                }
            } else {
                tvCommentCount.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Must run after setContentView because every findViewById here reads the inflated layout.
     * readMoreOption and all views are assigned before initContentInfo uses them; the
     * tvCommentCount lookup also sets the static field.
     */
    private void initialiseViews() {
        tvOption = findViewById(R.id.tv_option);
        readMoreOption = new ReadMoreOption.Builder(context).build();

        imageView = findViewById(R.id.iv_preview);

        tvLikeCount = findViewById(R.id.tvLikeCount);
        tvCommentCount = findViewById(R.id.tvCommentCount);
        ivPlay = findViewById(R.id.ivPlayVideo);
        ivAlbum = findViewById(R.id.iv_album_icon);
        tvDetailsPreview = findViewById(R.id.tv_details_preview);
        main_progress = findViewById(R.id.pb_preview);

        relativePaidLock = findViewById(R.id.relative_paid_lock);
        linearContentCost = findViewById(R.id.linear_content_cost);
        tvContentCost = findViewById(R.id.tv_content_cost);
        tvUnlockBtn = findViewById(R.id.tv_unlock_btn);
        ivLock = findViewById(R.id.iv_lock);

        tv_duration = findViewById(R.id.tv_duration);

        setListeners();

        initContentInfo();
    }

    /**
     * Returns the flag shared by all instances, not the state of one dialog.
     */
    public static boolean isShown() {
        return isShown;
    }

    /**
     * Free photo: no lock panel, full image loaded while the progress bar shows.
     */
    private void loadFreeImageCover() {
        relativePaidLock.setVisibility(View.GONE);
        ImageUtils.loadImageWithProgress(imageView, Utils.getPhotoFromContent(data), main_progress);
    }

    /**
     * A null cover or embed code is passed as an empty string.
     */
    private void loadFreeVideoCover() {
        ImageUtils.loadYouTubeVideoImage(imageView, data.player_type,
                data.video_cover == null ? "" : data.video_cover,
                data.embed_code == null ? "" : data.embed_code);

        relativePaidLock.setVisibility(View.GONE);
        tvContentCost.setVisibility(View.GONE);
    }

    /**
     * The back view is looked up here; every other view must already be assigned, which
     * initialiseViews does before calling this.
     */
    private void setListeners() {
        findViewById(R.id.back).setOnClickListener(this);
        tvCommentCount.setOnClickListener(this);
        tvLikeCount.setOnClickListener(this);
        ivPlay.setOnClickListener(this);
        tvOption.setOnClickListener(this);
        relativePaidLock.setOnClickListener(this);
    }

    /**
     * Uses isContentPurchased, and its locked cover blurs the full photo while loading rather than
     * fetching a blurred URL. A non-null coins value must parse as an int or parseInt throws
     * NumberFormatException.
     */
    private void setPhotoContent() {
        if (data.coins != null && Integer.parseInt(data.coins) > 0) {
            if (Utils.isContentPurchased(data._id)) {
                showUnlockedImageCover();
            } else {
                showLockedImageCover();
            }
        } else {
            loadFreeImageCover();
        }
    }

    /**
     * A cost above zero means paid. A purchased item gets the clear image only when its stored
     * purchase record has a photo_thumb; without one it keeps the blurred cover. The report option
     * is visible only for free or purchased items, and a non-numeric coins value throws
     * NumberFormatException.
     */
    private void setPhotoContentNew() {
        if (data.coins != null && Integer.parseInt(data.coins) > 0) {
            if (Utils.isContentPurchasedNew(data._id)) {
                tvOption.setVisibility(View.VISIBLE);
                PurchaseContent content = SqliteDBHandler.getInstance().getContentPurchaseDataById(data._id);

                if (content != null && !TextUtils.isEmpty(content.photo_thumb)) {
                    showPurchasedImageCover();
                } else {
                    showBlurImageCover();
                }
            } else {
                tvOption.setVisibility(View.INVISIBLE);
                // Not Purchased Yet
                showBlurImageCover();
            }
        } else {
            tvOption.setVisibility(View.VISIBLE);
            // No Content cost
            loadFreeImageCover();
        }
    }

    /**
     * The duration is shown when present; with no duration it is hidden only if a caption exists,
     * and with neither its visibility stays as laid out.
     */
    private void setVideoContent() {
        if (data.duration != null && data.duration.length() > 0) {
            tv_duration.setVisibility(View.VISIBLE);

            ViewUtils.setText(tv_duration, data.duration);
        } else {
            if (data.caption != null && data.caption.length() > 0) {
                tv_duration.setVisibility(View.GONE);
            }
        }

        // Coins "0" or null count as free; above zero, the purchase check picks the clear or
        // blurred thumbnail and the report option follows it.
        if (data.coins != null && Integer.parseInt(data.coins) > 0) {
            if (Utils.isContentPurchasedNew(data._id)) {
                tvOption.setVisibility(View.VISIBLE);
                showUnlockedVideoCover();
            } else {
                tvOption.setVisibility(View.INVISIBLE);
                showLockedVideoCover();
            }
        } else {
            tvOption.setVisibility(View.VISIBLE);
            loadFreeVideoCover();
        }
    }

    /**
     * Marks the shared data as locked and loads the separate blurred photo URL; for coins "10" the
     * text reads "Unlock premium content for 10 coins."
     */
    private void showBlurImageCover() {
        relativePaidLock.setVisibility(View.VISIBLE);
        tvContentCost.setText("Unlock premium content for " + data.coins + " coins.");

        data.locked = "true";
        ImageUtils.loadImageWithProgress(imageView, Utils.getBlurPhotoFromContent(data), main_progress);
    }

    private void showLockedImageCover() {
        relativePaidLock.setVisibility(View.VISIBLE);
        tvContentCost.setText("Unlock premium content for " + data.coins + " coins.");

        data.locked = "true";
        ImageUtils.loadBlurImageWithProgress(imageView, Utils.getPhotoFromContent(data), main_progress);
    }

    private void showLockedVideoCover() {
        data.locked = "true";
        ImageUtils.loadYouTubeVideoBlurImage(imageView, data.player_type,
                data.video_cover == null ? "" : data.video_cover,
                data.embed_code == null ? "" : data.embed_code);
        relativePaidLock.setVisibility(View.VISIBLE);
        tvContentCost.setText("Unlock premium content for " + data.coins + " coins.");
    }

    /**
     * Gives the same result as showUnlockedImageCover: the lock is cleared and the full photo
     * loaded.
     */
    private void showPurchasedImageCover() {
        relativePaidLock.setVisibility(View.GONE);
        data.locked = "false";
        ImageUtils.loadImageWithProgress(imageView, Utils.getPhotoFromContent(data), main_progress);
    }

    private void showUnlockedImageCover() {
        relativePaidLock.setVisibility(View.GONE);
        data.locked = "false";
        ImageUtils.loadImageWithProgress(imageView, Utils.getPhotoFromContent(data), main_progress);
    }

    private void showUnlockedVideoCover() {
        data.locked = "false";
        ImageUtils.loadYouTubeVideoImage(imageView, data.player_type,
                data.video_cover == null ? "" : data.video_cover,
                data.embed_code == null ? "" : data.embed_code);

        relativePaidLock.setVisibility(View.GONE);
    }

    /**
     * Does nothing when no started dialog holds the static view or the count is null. A non-null
     * count must be a decimal integer string, or parseLong throws NumberFormatException to the
     * caller.
     */
    public static void updateCommentCount(String comment_count) {
        if (tvCommentCount != null) {
            if (comment_count != null) {
                ViewUtils.setText(tvCommentCount, "" + Utils.format(Long.parseLong(String.valueOf(comment_count))));
            }
        }
    }

    /**
     * Handles the result of the paid-content dialog opened from the lock panel; on failure nothing
     * changes. On success a purchased photo uses the stored record's photo_small, a photo not yet
     * recorded keeps the blurred URL, and any other type uses video_cover if set, else
     * photo_cover, loading nothing when both are empty.
     */
    @Override
    public void contentPurchaseResponse(boolean success, int position) {
        if (success) {
            if (Utils.isContentPurchasedNew(data._id) && !TextUtils.isEmpty(data.type) && data.type.equals("photo")) {
                PurchaseContent content = SqliteDBHandler.getInstance().getContentPurchaseDataById(data._id);
                // When a record exists, its type must be non-null, since equals is called on it.
                if (content != null && content.type.equals("photo") && !TextUtils.isEmpty(content.photo_small)) {
                    String url_photo = content.photo_small;
                    ImageUtils.loadImageWithProgress(imageView, url_photo, main_progress);
                }
            } else if (!TextUtils.isEmpty(data.type) && data.type.equals("photo")) {
                ImageUtils.loadImageWithProgress(imageView, Utils.getBlurPhotoFromContent(data), main_progress);
            } else {
                String url = "";
                String photo_cover = data.photo_cover;
                if (photo_cover != null && !photo_cover.isEmpty()) {
                    url = data.photo_cover;
                }
                String video_cover = data.video_cover;
                // Checked after photo_cover, so a non-empty video_cover wins when both are set.
                if (video_cover != null && !video_cover.isEmpty()) {
                    url = data.video_cover;
                }
                if (url.length() > 0) {
                    ImageUtils.loadImageWithProgress(imageView, url, main_progress);
                }
            }

            relativePaidLock.setVisibility(View.GONE);

            // Forwarded after the cover and lock change, with the position received from the
            // paid-content dialog.
            contentPurchaseResponse.contentPurchaseResponse(true, position);

            // When isCustomerEPU is true and the mobile number is unverified, a verify dialog
            // opens right after the purchase; on completion a toast shows the returned message and
            // a "balanceUpdated" broadcast goes out.
            if (SingletonUserInfo.getInstance().isCustomerEPU() &&
                    !SingletonUserInfo.getInstance().getIsMobileVerified()) {
                final Dialog dialog = new Dialog(context, R.style.DialogSlideAnimTwo);
                Utils.showMobileVerifyDialog(context, dialog, false,
                        false, new Utils.CallbackWithMsg() {
                            @Override
                            public void onTaskCompleted(String str) {
                                Utils.showCustomToast(context, str);
                                context.sendBroadcast(new Intent("balanceUpdated"));
                            }
                        });
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                dismiss();
                break;

            case R.id.ivPlayVideo:
                clickVideoContent();
                break;

            case R.id.tvCommentCount:
                contentActionComment();
                break;

            case R.id.relative_paid_lock:
                // This dialog is passed as the purchase listener with position 0, which
                // contentPurchaseResponse later forwards unchanged.
                Utils.showPaidContentDialog(context, data, 0, this);
                break;

            case R.id.tvLikeCount:
                contentActionLike();
                break;

            case R.id.tv_option:
                Utils.showReportingDialog(context, data._id, "Report an issue", v);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setStatusBarColor(context);
        setContentView(R.layout.dialog_preview_notification);
        // A transparent window background and MATCH_PARENT size make the dialog fill the screen
        // with only the layout drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        initialiseViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        isShown = true;
        // Reassigned on each start because onStop may have cleared it, so a dialog shown again is
        // reachable through updateCommentCount.
        tvCommentCount = findViewById(R.id.tvCommentCount);
    }

    @Override
    public void onStop() {
        super.onStop();
        isShown = false;
        // Clears the static view only if it still points at this dialog's view, so a newer dialog
        // that took it over keeps it.
        if (tvCommentCount == findViewById(R.id.tvCommentCount)) {
            tvCommentCount = null;
        }
    }

    @Override
    public void show() {
        super.show();
        // Logs the screen under screenName each time the dialog is shown.
        Utils.setFirebaseAndGA(screenName);
    }
}
