/*
 * Binds a RecyclerView of BucketContentsData cards, choosing for each card which image URL to load
 * and whether to show its age-rating label. Paid photo items, meaning coins above zero and type
 * "photo", show an image from the local purchase record when one is found and a blurred image
 * otherwise. All other items use the medium thumbnail or the video cover. A tap goes to
 * ClickItemPositionHome together with a callback that redraws just that row.
 */
package com.lanbera.anveshijain.homepage;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.interfaces.ClickItemPositionHome;
import com.lanbera.anveshijain.models.sqlite.BucketContentsData;
import com.lanbera.anveshijain.models.sqlite.PurchaseContent;
import com.lanbera.anveshijain.utils.ImageUtils;
import com.lanbera.anveshijain.utils.SqliteDBHandler;
import com.lanbera.anveshijain.utils.Utils;

import java.util.List;

public class SecondLevelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface Callback {
        void refresh(int position);
    }

    public Context mContext;
    public List<BucketContentsData> contentList;
    public ClickItemPositionHome clickItemPosition;

    public SecondLevelAdapter(Context mContext, List<BucketContentsData> contentList, ClickItemPositionHome clickItemPosition) {
        this.mContext = mContext;
        this.contentList = contentList;
        setHasStableIds(true);
        this.clickItemPosition = clickItemPosition;
    }

    @Override
    public int getItemCount() {
        return contentList.size();
    }


    /**
     * The listener is set again on every bind, so the captured position and data always belong to
     * the row just bound. The lambda passed with the click lets the receiver ask for
     * notifyItemChanged on a position, which rebinds that row.
     */
    private void setListeners(final ContentViewHolder contentViewHolder, final int position, final BucketContentsData data) {
        contentViewHolder.image_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickItemPosition.clickOnItem(0, position, data, position1 -> notifyItemChanged(position1));
            }
        });
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (contentList != null) {
            final BucketContentsData data = contentList.get(position);
            ContentViewHolder contentViewHolder = (ContentViewHolder) holder;

            String portraitImage;

            // A coins value of zero or less is treated as free in every check below.
            int coins = Utils.getInteger(data.coins);

            // Only paid photos go through the purchase lookup. For example, coins 5 with type
            // "photo" checks the purchase, while coins 0 or type "video" takes the final else
            // branch.
            if (coins > 0 && !TextUtils.isEmpty(data.type) && data.type.equals("photo")) {
                // Check is content Purchased Or Not
                if (Utils.isContentPurchasedNew(data._id)) {
                    // When both fields are set, photo_thumb wins over portrait_photo_small because
                    // the second assignment overwrites the first. With neither set, the result is
                    // empty, and the isEmpty check below then shows the launcher icon.
                    PurchaseContent purchaseContent = SqliteDBHandler.getInstance().getContentPurchaseDataById(data._id);
                    if (purchaseContent != null) {
                        if (!TextUtils.isEmpty(purchaseContent.portrait_photo_small)) {
                            portraitImage = purchaseContent.portrait_photo_small;
                        } else
                            portraitImage = "";
                        if (!TextUtils.isEmpty(purchaseContent.photo_thumb)) {
                            portraitImage = purchaseContent.photo_thumb;
                        }
                    } else {
                        // A purchase that Utils reports but that has no stored record falls back
                        // to the blurred image, the same as an unpurchased item.
                        portraitImage = Utils.getBlurPhotoFromContent(data);
                    }
                } else {
                    portraitImage = Utils.getBlurPhotoFromContent(data);
                }
            } else {
                // Free or non-photo items use photo_thumb_m. Only a null value, not an empty one,
                // falls back to the video cover.
                portraitImage = data.photo_thumb_m;
                if (portraitImage == null) {
                    portraitImage = getPortraitImage(data);
                }
            }

            // Every branch hides both lock icons; they differ only in the fallback test. Paid
            // photos treat an empty URL like a missing one, while the other branches fall back to
            // the launcher icon only when the URL is null.
            if ("photo".equals(data.type)) {
                if (coins > 0) {
                    contentViewHolder.ivUnlock.setVisibility(View.GONE);
                    contentViewHolder.ivLock.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(portraitImage)) {
                        ImageUtils.loadImage(contentViewHolder.image_title, portraitImage);
                    } else {
                        contentViewHolder.image_title.setImageResource(R.mipmap.ic_launcher);
                    }
                } else {
                    contentViewHolder.ivUnlock.setVisibility(View.GONE);
                    contentViewHolder.ivLock.setVisibility(View.GONE);
                    if (portraitImage != null) {
                        ImageUtils.loadImage(contentViewHolder.image_title, portraitImage);
                    } else {
                        contentViewHolder.image_title.setImageResource(R.mipmap.ic_launcher);
                    }
                }
            } else {
                contentViewHolder.ivUnlock.setVisibility(View.GONE);
                contentViewHolder.ivLock.setVisibility(View.GONE);
                if (portraitImage != null) {
                    ImageUtils.loadImage(contentViewHolder.image_title, portraitImage);
                } else {
                    contentViewHolder.image_title.setImageResource(R.mipmap.ic_launcher);
                }
            }

            // INVISIBLE keeps the label's space reserved in the card, unlike GONE.
            if (!TextUtils.isEmpty(data.age_restriction_label)) {
                contentViewHolder.tvContentRating.setVisibility(View.VISIBLE);
                contentViewHolder.tvContentRating.setText(data.age_restriction_label);
            } else {
                contentViewHolder.tvContentRating.setVisibility(View.INVISIBLE);
            }
            setListeners(contentViewHolder, position, data);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dashboard_content_adapter, parent, false);
        return new ContentViewHolder(view);
    }

    /**
     * Each row's id equals its index (row 3 has id 3), which is what RecyclerView uses under the
     * stable-id setting made in the constructor.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position counts as its own view type, so RecyclerView reuses a holder only for the
        // same position. onCreateViewHolder ignores viewType and builds the same card either way.
        return position;
    }

    /**
     * Net effect: it returns video_cover whenever that is non-null, including an empty string, and
     * returns an empty string when it is null, so callers never get null back.
     */
    private String getPortraitImage(BucketContentsData data) {
        String portraitImage;
        if (data.video_cover != null && data.video_cover.length() > 0) {
            portraitImage = data.video_cover;
        } else {
            if (data.video_cover == null) {
                portraitImage = "";
            } else {
                portraitImage = data.video_cover;
            }
        }
        return portraitImage;
    }

    /**
     * Looks up the card's child views once, when the holder is created, so binding does not search
     * the layout again for each row.
     */
    public class ContentViewHolder extends RecyclerView.ViewHolder {
        public ImageView image_title;
        public ProgressBar pb_imageLoader;
        public View card_view;
        public ImageView ivUnlock, ivLock;
        public TextView tvContentRating;

        public ContentViewHolder(View view) {
            super(view);
            image_title = view.findViewById(R.id.image_title);
            pb_imageLoader = view.findViewById(R.id.pb_imageLoader);
            card_view = view.findViewById(R.id.card_view);
            ivUnlock = view.findViewById(R.id.iv_unlock_icon);
            ivLock = view.findViewById(R.id.iv_lock_icon);
            tvContentRating = view.findViewById(R.id.tvContentRating);
        }
    }
}
