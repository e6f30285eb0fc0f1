/*
 * Shows a swipeable pager of bucket contents, one page per BucketContentsData, each page a photo
 * or video cover inflated from row_swipe_image. instantiateItem stores the new page's views in the
 * adapter fields, and the cover methods and setListener then work through those fields, so they
 * must run before the next page is instantiated and replaces them. Paid items (coins above zero)
 * show a blurred cover and the lock overlay unless a purchase is found. The cover methods write
 * info.locked, which the play button reads later to choose between the paid-content dialog and
 * starting a player.
 */
package com.lanbera.anveshijain.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.activity.ExoplayerView;
import com.lanbera.anveshijain.activity.YouTubeActivity;
import com.lanbera.anveshijain.interfaces.ClickItemPosition;
import com.lanbera.anveshijain.interfaces.ContentPurchaseResponse;
import com.lanbera.anveshijain.models.sqlite.BucketContentsData;
import com.lanbera.anveshijain.models.sqlite.PurchaseContent;
import com.lanbera.anveshijain.utils.ImageUtils;
import com.lanbera.anveshijain.utils.SqliteDBHandler;
import com.lanbera.anveshijain.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.razrcorp.customui.TouchImageView;

import java.util.ArrayList;

public class FragmentSwipeAdapterCopy extends PagerAdapter {

    // Declare Variables
    public RelativeLayout relative_paid_lock;
    public Context context;
    /**
     * main_progress, tv_cost, imageView, ivPlayVideo and relative_paid_lock hold the views of the
     * page instantiated last; each instantiateItem call overwrites them, so they do not follow the
     * page on screen.
     */
    public ProgressBar main_progress;
    public DisplayImageOptions options;
    public LayoutInflater inflater;
    /**
     * Starts empty and is filled only through add, which drops null items and items without an
     * _id, so positions here can differ from those in the list passed to the constructor.
     */
    public ArrayList<BucketContentsData> contentsList = new ArrayList<>();
    public ArrayList<Integer> arrayList_img;
    public TextView tv_cost;
    public ClickItemPosition clickItemPosition;
    public TouchImageView imageView;
    public ImageView ivPlayVideo;

    public FragmentSwipeAdapterCopy(Context context,
                                    ArrayList<BucketContentsData> contentsList,
                                    ClickItemPosition clickItemPosition) {
        this.context = context;
        // context must be set before this, and each accepted item triggers its own
        // notifyDataSetChanged.
        addAll(contentsList);
        this.clickItemPosition = clickItemPosition;
        inflater = LayoutInflater.from(context);
        initImageDisplayLoader();
    }

    /**
     * Opens the player for the video at pos. Player_type "youtube" starts YouTubeActivity with the
     * embed code, "internal" starts ExoplayerView with URL, cover, name and id (nulls sent as ""),
     * and any other or null player_type does nothing. FLAG_ACTIVITY_NEW_TASK lets context be a
     * non-Activity context.
     */
    private void clickVideoContent(int pos) {
        if (contentsList.get(pos).player_type != null) {
            switch (contentsList.get(pos).player_type) {
                case "youtube":
                    if (contentsList.get(pos).embed_code != null) {
                        Intent youtube_intent = new Intent(context, YouTubeActivity.class);
                        youtube_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        youtube_intent.putExtra("embed", contentsList.get(pos).embed_code);
                        context.startActivity(youtube_intent);
                    } else {
                        Toast.makeText(context, "Currently video this is not available.", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case "internal":
                    if (contentsList.get(pos).video_url != null) {
                        Intent intent = new Intent(context, ExoplayerView.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("VIDEO_URL", contentsList.get(pos).video_url);
                        intent.putExtra("COVER_IMG", (contentsList.get(pos).video_cover != null) ? contentsList.get(pos).video_cover : "");
                        intent.putExtra("VIDEO_NAME", (contentsList.get(pos).name != null) ? contentsList.get(pos).name : "");
                        intent.putExtra("VIDEO_ID", (contentsList.get(pos)._id != null) ? contentsList.get(pos)._id : "");
                        context.startActivity(intent);
                    } else {
                        Toast.makeText(context, "Something wrong", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    /**
     * Fades in over 1000 ms, caches in memory and on disk, decodes as RGB_565 (2 bytes per pixel
     * instead of 4 for ARGB_8888) and honours EXIF orientation.
     */
    private void initImageDisplayLoader() {
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(1000))
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    /**
     * Free photo: hides the lock overlay and marks the item unlocked.
     */
    private void loadFreeImageCover(BucketContentsData info) {
        relative_paid_lock.setVisibility(View.GONE);
        info.locked = "false";
        ImageUtils.loadImageWithProgress(imageView, Utils.getPhotoFromContent(info), main_progress);
    }

    /**
     * Free video: unlike the paid paths, this leaves info.locked as it was and also hides tv_cost.
     * A null player_type is treated as "internal".
     */
    private void loadFreeVideoCover(BucketContentsData info) {
        ImageUtils.loadYouTubeVideoImage(imageView, (info.player_type == null) ? "internal" : info.player_type,
                (info.video_cover == null) ? "" : info.video_cover,
                (info.embed_code != null) ? info.embed_code : "");
        relative_paid_lock.setVisibility(View.GONE);
        tv_cost.setVisibility(View.GONE);
    }

    /**
     * Wires this page's taps and must run right after instantiateItem has set the view fields for
     * this position. The play button reads content.locked at tap time, so the value written by the
     * cover methods decides the action. "true" opens the paid dialog, and clickItemPosition must
     * then implement ContentPurchaseResponse or the cast throws ClassCastException. Any other
     * value, or null, starts the player.
     */
    private void setListener(final int position) {
        final BucketContentsData content = contentsList.get(position);
        // Keep this page's play button; the field is replaced when other pages are created
        final ImageView playButton = ivPlayVideo;

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only video items react to a tap on the image, and they do it by replaying this
                // page's play-button click.
                if (content.type != null && content.type.equals("video")) {
                    playButton.callOnClick();
                }
            }
        });

        ivPlayVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (content.locked != null) {
                    if (content.locked.equals("true")) {
                        Utils.showPaidContentDialog(context, content, position, (ContentPurchaseResponse) clickItemPosition);
                    } else {
                        clickVideoContent(position);
                    }
                } else {
                    clickVideoContent(position);
                }
            }
        });
    }

    /**
     * A paid photo is shown in full only if a purchase is recorded and its stored row has a
     * photo_thumb, which is also copied into info.photo_thumb_m (and photo_cover when present).
     * Otherwise the blurred cover is shown. Example: coins "10" and not purchased gives the blur
     * with "Unlock premium content for 10 coins."; coins null or "0" gives the free path. coins
     * must be numeric, or parseInt throws NumberFormatException.
     */
    private void setPhotoContent(BucketContentsData info) {
        if (info.coins != null && Integer.parseInt(info.coins) > 0) {
            if (Utils.isContentPurchasedNew(info._id)) {
                PurchaseContent purchaseContent = SqliteDBHandler.getInstance().getContentPurchaseDataById(info._id);
                if (purchaseContent != null && !TextUtils.isEmpty(purchaseContent.photo_thumb)) {
                    showOriginalImage(purchaseContent.photo_thumb, info);
                    info.photo_thumb_m = purchaseContent.photo_thumb;
                    if (!TextUtils.isEmpty(purchaseContent.photo_cover)) {
                        info.photo_cover = purchaseContent.photo_cover;
                    }
                } else {
                    showBlurImageCover(info);
                }
            } else {
                showBlurImageCover(info);
            }
        } else {
            loadFreeImageCover(info);
        }
    }

    /**
     * Uses the same coins test as setPhotoContent, but a recorded purchase is enough here; no
     * stored purchase row is read.
     */
    private void setVideoContent(BucketContentsData info) {
        if (info.coins != null && Integer.parseInt(info.coins) > 0) {
            if (Utils.isContentPurchasedNew(info._id)) {
                showUnlockedVideoCover(info);
            } else {
                showLockedVideoCover(info);
            }
        } else {
            loadFreeVideoCover(info);
        }
    }

    /**
     * Loads the URL from Utils.getBlurPhotoFromContent, whereas showLockedImageCover passes the
     * normal photo URL to ImageUtils.loadBlurImageWithProgress.
     */
    private void showBlurImageCover(BucketContentsData info) {
        relative_paid_lock.setVisibility(View.VISIBLE);
        tv_cost.setText("Unlock premium content for " + info.coins + " coins.");
        info.locked = "true";
        ImageUtils.loadImageWithProgress(imageView, Utils.getBlurPhotoFromContent(info), main_progress);
    }

    private void showLockedImageCover(BucketContentsData info) {
        relative_paid_lock.setVisibility(View.VISIBLE);
        tv_cost.setText("Unlock premium content for " + info.coins + " coins.");
        info.locked = "true";
        ImageUtils.loadBlurImageWithProgress(imageView, Utils.getPhotoFromContent(info), main_progress);
    }

    private void showLockedVideoCover(BucketContentsData info) {
        info.locked = "true";
        ImageUtils.loadYouTubeVideoBlurImage(imageView, (info.player_type == null) ? "internal" : info.player_type,
                (info.video_cover == null) ? "" : info.video_cover,
                (info.embed_code != null) ? info.embed_code : "");
        relative_paid_lock.setVisibility(View.VISIBLE);
        tv_cost.setText("Unlock premium content for " + info.coins + " coins.");
    }

    /**
     * Loads the given URL, which is the stored purchase thumb, rather than one derived from info.
     */
    private void showOriginalImage(String photo_url, BucketContentsData info) {
        relative_paid_lock.setVisibility(View.GONE);
        info.locked = "false";
        ImageUtils.loadImageWithProgress(imageView, photo_url, main_progress);
    }

    private void showUnlockedImageCover(BucketContentsData info) {
        relative_paid_lock.setVisibility(View.GONE);
        info.locked = "false";
        ImageUtils.loadImageWithProgress(imageView, Utils.getPhotoFromContent(info), main_progress);
    }

    private void showUnlockedVideoCover(BucketContentsData info) {
        info.locked = "false";
        // Show Unlocked Video Image
        ImageUtils.loadYouTubeVideoImage(imageView, (info.player_type == null) ? "internal" : info.player_type,
                (info.video_cover == null) ? "" : info.video_cover,
                (info.embed_code != null) ? info.embed_code : "");
        relative_paid_lock.setVisibility(View.GONE);
    }

    /**
     * Duplicates are not checked; every non-null item with an _id is appended and the pager is
     * notified.
     */
    public void add(BucketContentsData product) {
        if (product != null && product._id != null) {
            contentsList.add(product);
            this.notifyDataSetChanged();
        }
    }

    public void addAll(ArrayList<BucketContentsData> contentsList) {
        for (BucketContentsData product : contentsList) {
            this.add(product);
        }
    }

    // Destroy the item from the ViewPager
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the root of row_swipe_image to be a RelativeLayout, since
        // instantiateItem returns that root as the page object.
        container.removeView((RelativeLayout) object);
    }

    // Get count from arraylist
    @Override
    public int getCount() {
        return (contentsList == null) ? 0 : contentsList.size();
    }

    public BucketContentsData getItem(int position) {
        return contentsList.get(position);
    }

    // Create the page view for the given position.
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        // Declare Variables
        View itemView = inflater.inflate(R.layout.row_swipe_image, container, false);
        // These assignments replace the shared view fields with this page's views, and everything
        // down to setListener below depends on them.
        imageView = (TouchImageView) itemView.findViewById(R.id.iv_swipe);
        main_progress = (ProgressBar) itemView.findViewById(R.id.main_progress);
        ivPlayVideo = (ImageView) itemView.findViewById(R.id.ivPlayVideo);
        relative_paid_lock = (RelativeLayout) itemView.findViewById(R.id.relative_paid_lock);
        tv_cost = (TextView) itemView.findViewById(R.id.tv_content_cost);
        // The overlay reports the tap with a fixed first argument of 0, the position and the whole
        // list. A null clickItemPosition is skipped here, unlike the play-button path, which casts
        // it.
        relative_paid_lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickItemPosition != null) {
                    clickItemPosition.clickOnItem(0, position, contentsList);
                }
            }
        });
        if (contentsList == null) {
            imageView.setImageResource(R.drawable.gallery_icon);

        } else if (contentsList.get(position).type != null) {
            switch (contentsList.get(position).type) {
                case "photo":
                    ivPlayVideo.setVisibility(View.GONE);
                    setPhotoContent(contentsList.get(position));
                    break;
                case "video":
                    ivPlayVideo.setVisibility(View.VISIBLE);
                    setVideoContent(contentsList.get(position));
                    // Video covers are not loaded against main_progress, so the spinner is hidden
                    // here.
                    main_progress.setVisibility(View.GONE);
                    break;
                default:
                    main_progress.setVisibility(View.GONE);
                    break;
            }
        }

        // Add the item view to the ViewPager
        container.addView(itemView, 0);

        // Set the click listener
        setListener(position);
        return itemView;
    }

    // Check if the object(view) is with the instantiateItem

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are matched by identity because instantiateItem returns the page view itself as
        // the key.
        return view == object;
    }

    /**
     * No adapter state is kept: saveState returns null and restoreState ignores what it receives,
     * so pages are rebuilt from contentsList.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }
}
