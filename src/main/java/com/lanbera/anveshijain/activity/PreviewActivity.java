/*
 * Shows one bucket content item full-screen in a drag-to-dismiss screen, reading it as a
 * parcelable from the launching intent under the key "DATA". onCreateContent loads the cover image
 * with a progress bar and puts the name into an expandable text view. For items whose source is
 * not twitter or instagram, it also shows like and comment counts and marks the item as liked when
 * its id is in the stored like ids. onClick routes taps to closing, a download menu, the comments
 * screen, or an immediate like that bumps the shown count. The data field set at creation is read
 * by every click branch except close.
 */
package com.lanbera.anveshijain.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.commonclasses.ReadMoreOption;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;
import com.lanbera.anveshijain.models.sqlite.BucketContentsData;
import com.lanbera.anveshijain.models.sqlite.Likes;
import com.lanbera.anveshijain.utils.ImageUtils;
import com.lanbera.anveshijain.utils.SqliteDBHandler;
import com.lanbera.anveshijain.utils.Utils;
import com.lanbera.anveshijain.utils.ViewUtils;
import com.razrcorp.customui.TouchImageView;

import java.util.List;

import xyz.klinker.android.drag_dismiss.activity.DragDismissActivity;

public class PreviewActivity extends DragDismissActivity implements View.OnClickListener {

    /**
     * Root of the inflated content; onCreateContent returns it as the screen's body.
     */
    private View view;
    private Context context;
    private TouchImageView imageView;
    private BucketContentsData data;
    private TextView tvDetailsPreview;
    private TextView tvLikeCount;
    private TextView tvCommentCount;
    private TextView tvOption;

    public PreviewActivity() {

    }

    /**
     * Builds the content view inside the given parent without attaching it (attachToRoot false)
     * and returns it. All view lookups happen here, so onClick relies on this having run first.
     */
    @Override
    protected View onCreateContent(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // inflate your view into the parent view here
        view = inflater.inflate(R.layout.activity_preview, parent, false);
        context = this;
        view.findViewById(R.id.linear_like_comment).setVisibility(View.GONE);

        ReadMoreOption readMoreOption = new ReadMoreOption.Builder(context)
                .build();
        imageView = view.findViewById(R.id.iv_preview);
        tvLikeCount = view.findViewById(R.id.tvLikeCount);
        tvCommentCount = view.findViewById(R.id.tvCommentCount);
        tvDetailsPreview = view.findViewById(R.id.tv_details_preview);
        tvOption = view.findViewById(R.id.tv_option);
        // The like/comment row is made visible again here, so the source check below is the only
        // step that hides it once data is present.
        view.findViewById(R.id.linear_like_comment).setVisibility(View.VISIBLE);
        data = getIntent().getParcelableExtra("DATA");

        if (data != null) {
            String ActivityScreenName = "Home " + data.code + " Screen";

            // A null name is shown as empty text rather than passed through as null.
            readMoreOption.addReadMoreTo(tvDetailsPreview, data.name == null ? "" : data.name);

            // A null or zero-length cover URL is passed as "", so the loader never gets null.
            ImageUtils.loadImageWithProgress(imageView, (data.photo_cover != null && data.photo_cover.length() > 0) ? data.photo_cover : "", (ProgressBar) view.findViewById(R.id.pb_preview));

            // Items whose source string contains "twitter" or "instagram" get no counts and no
            // like, comment or option listeners; only the close button responds for them.
            if (data.source.contains("twitter") || data.source.contains("instagram")) {
                view.findViewById(R.id.linear_like_comment).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.linear_like_comment).setVisibility(View.VISIBLE);

                // Counts arrive as strings. A null, empty or non-digit value leaves the layout's
                // default text in place.
                if (data.like_count != null && data.like_count.matches("\\d+"))
                    ViewUtils.setText(tvLikeCount, "" + Utils.format(Long.parseLong(String.valueOf(data.like_count))));

                if (data.comment_count != null && data.comment_count.matches("\\d+"))
                    ViewUtils.setText(tvCommentCount, "" + Utils.format(Long.parseLong(String.valueOf(data.comment_count))));

                // The comment count is hidden only when the flag equals "false", ignoring case;
                // null, empty or any other value keeps it visible.
                if (data.is_commentbox_enable != null && data.is_commentbox_enable.length() > 0) {
                    if (data.is_commentbox_enable.equalsIgnoreCase("false"))
                        tvCommentCount.setVisibility(View.GONE);
                    else
                        tvCommentCount.setVisibility(View.VISIBLE);
                } else
                    tvCommentCount.setVisibility(View.VISIBLE);

                try {
                    // Only the first returned row is used; its liked ids are one string, and the
                    // item counts as liked when that string contains this item's id.
                    List<Likes> likesRows = SqliteDBHandler.getInstance().readAllData(1);

                    if (likesRows.size() > 0) {
                        String likedIds = likesRows.get(0).getLike_content_ids();
                        if (likedIds != null && likedIds.length() > 0) {
                            if (likedIds.contains(data._id)) {
                                tvLikeCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_like_feed, 0, 0, 0);
                                // Adds one to the server count for a liked item, e.g. a like_count
                                // of "41" is shown as the formatted value of 42. If like_count is
                                // null or not numeric, parseLong throws, the catch below takes
                                // over, and the liked icon stays with the earlier text.
                                Long mLL_item_like_cnt = Long.parseLong(String.valueOf(data.like_count));
                                mLL_item_like_cnt += 1;
                                ViewUtils.setText(tvLikeCount, "" + Utils.format(mLL_item_like_cnt));
                            } else {
                                tvLikeCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_unlike_feed, 0, 0, 0);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The listeners are wired only in this branch, after the views they touch have
                // been found.
                tvCommentCount.setOnClickListener(this);
                tvOption.setOnClickListener(this);
                tvLikeCount.setOnClickListener(this);
            }
        }
        view.findViewById(R.id.ivClose).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivClose:
                onBackPressed();
                break;
            case R.id.tv_option:
                // The popup is anchored to the option label; choosing download hands the cover URL
                // to Utils.openAction. Returning false leaves the click unconsumed by the
                // listener.
                PopupMenu popup = new PopupMenu(context, tvOption);
                popup.inflate(R.menu.options_download);

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.menu_download:
                                Utils.openAction(context, data.photo_cover);
                                break;
                        }
                        return false;
                    }
                });
                popup.show();//showing popup menu
                break;
            case R.id.tvCommentCount:
                try {
                    // Here the double-click guard runs before the network check; the like branch
                    // checks the network first.
                    if (!Utils.isDoubleClick()) {
                        if (Utils.isNetworkAvailable(context)) {
                            CommentsActivity.launch(context, data._id, data.code, data.bucket_id, -1, "");
                        } else {
                            Toast.makeText(context, context.getString(R.string.msg_internet_connection), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tvLikeCount:
                if (Utils.isNetworkAvailable(context)) {
                    if (!Utils.isDoubleClick()) {
                        if (SingletonUserInfo.getInstance().isUserLoggedIn()) {
                            // The like is shown at once, without waiting for the server. A
                            // like_count of "41" becomes 42 and shows as the formatted 42 plus a
                            // space; a null or non-numeric count starts from 0 and shows "1 ".
                            Long mLikeCount = 0L;
                            if (data.like_count != null && data.like_count.matches("\\d+")) {
                                mLikeCount = Long.parseLong(data.like_count);
                            }
                            mLikeCount += 1;
                            // A total of exactly 1 skips Utils.format and uses the literal "1 ".
                            String mBucketTitle = (mLikeCount > 1) ? Utils.format(mLikeCount) + " " : "1 ";
                            tvLikeCount.setText(String.valueOf(mBucketTitle));
                            tvLikeCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_like_feed, 0, 0, 0);
                            // The id is saved before the server call, and the success event is
                            // sent only once createLike reports completion.
                            Utils.saveLikeId(data._id);
                            Utils.createLike(data._id, "Image " + "Preview Screen", true, new Utils.Callback() {
                                @Override
                                public void onTaskCompleted() {
                                    Utils.sendEventGA("Image " + "Preview Screen", "Like : " + data._id, "Success");
                                }
                            });
                        } else {
                            // A logged-out user leaves the count and icon unchanged; the event is
                            // logged and a login prompt is shown.
                            Utils.sendEventGA("Image " + "Preview Screen", "Like : " + data._id, "Not Logged In");
                            Utils.showNotLoggedInDialog(context);
                        }
                    }
                } else {
                    Toast.makeText(context, context.getString(R.string.msg_internet_connection), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

}
