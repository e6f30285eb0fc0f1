/*
 * Supplies a ViewPager with one page per BucketContentsData item, each page showing a single image
 * taken from the item's thumbnail or cover URL. instantiateItem inflates each page on demand, adds
 * it to the container and returns the view itself as the page key, so isViewFromObject and
 * destroyItem both work on that same view object. Tapping a page's image hands that page's item to
 * the ClickItemPosition callback.
 */
package com.lanbera.anveshijain.homepage;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.interfaces.ClickItemPosition;
import com.lanbera.anveshijain.models.sqlite.BucketContentsData;
import com.lanbera.anveshijain.utils.ImageUtils;

import java.util.List;

public class MultiPhotoAdapter extends PagerAdapter {
    public Context mContext;

    public List<BucketContentsData> contentsList;
    public ClickItemPosition clickItemPosition;

    /**
     * Leaves every field null; getCount and instantiateItem dereference contentsList, so the
     * fields must be assigned before a pager uses this adapter.
     */
    public MultiPhotoAdapter() {
    }

    public MultiPhotoAdapter(Context mContext,
                             List<BucketContentsData> contentsList,
                             ClickItemPosition clickItemPosition) {
        this.mContext = mContext;
        this.contentsList = contentsList;
        this.clickItemPosition = clickItemPosition;
    }

    @Override
    public int getCount() {
        return contentsList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The object is the view that instantiateItem returned, so comparing identity is enough to
        // match a page to its key.
        return view == ((RelativeLayout) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        final View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_pager_multi_photo, container, false);
        final ImageView mainImageView = view.findViewById(R.id.iv_item_multi_photo);
        final ProgressBar pb_imageLoader = view.findViewById(R.id.pb_imageLoader);

        // Uses the first non-empty URL, photo_thumb_m first and then photo_cover; an item with an
        // empty thumbnail but a cover URL shows the cover. With neither, the image view is hidden
        // and the page stays blank.
        if (contentsList.get(position).photo_thumb_m != null && contentsList.get(position).photo_thumb_m.length() > 0) {
            ImageUtils.loadImage(mainImageView, contentsList.get(position).photo_thumb_m);
            mainImageView.setVisibility(View.VISIBLE);
        } else if (contentsList.get(position).photo_cover != null && contentsList.get(position).photo_cover.length() > 0) {
            ImageUtils.loadImage(mainImageView, contentsList.get(position).photo_cover);
            mainImageView.setVisibility(View.VISIBLE);
        } else {
            mainImageView.setVisibility(View.GONE);
        }

        (mainImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two leading arguments are fixed at 0 here, so the listener tells items apart
                // only by the item captured from this page's position.
                clickItemPosition.clickOnItem(0, 0, contentsList.get(position));
            }
        });

        // The page is attached to the container before it is returned, because PagerAdapter
        // expects instantiateItem to add the view itself.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    /**
     * Returning null keeps no adapter state, which matches the empty restoreState above.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }
}
