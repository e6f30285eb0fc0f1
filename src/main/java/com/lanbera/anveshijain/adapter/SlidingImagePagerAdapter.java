/*
 * Pages through a list of ImageInfo images as a guide, with a skip button on the last page.
 * instantiateItem inflates a page, loads its image with Picasso, adds the page to the container
 * and returns the page view itself as the key; isViewFromObject compares against that key and
 * destroyItem removes it. Tapping skip stores false under "from_gide", starts HomeScreen, finishes
 * the hosting activity and logs tutorial completion.
 */
package com.lanbera.anveshijain.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.activity.HomeScreen;
import com.lanbera.anveshijain.commonclasses.PPSharedPreference;
import com.lanbera.anveshijain.models.ImageInfo;
import com.lanbera.anveshijain.utils.FirebaseAnalyticsUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SlidingImagePagerAdapter extends PagerAdapter {
    public Context context;
    public List<ImageInfo> imagesList;
    /**
     * These hold the views of the most recently instantiated page only; each call to
     * instantiateItem overwrites them.
     */
    public ImageView imageView;
    public TextView tvSkipGuideScreen;

    public LayoutInflater inflater;

    public SlidingImagePagerAdapter(Context context, List<ImageInfo> images_list) {
        this.context = context;
        this.imagesList = images_list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return imagesList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final View imageLayout = inflater.inflate(R.layout.slidingmages_layout, container, false);
        imageView = imageLayout.findViewById(R.id.image);
        tvSkipGuideScreen = imageLayout.findViewById(R.id.tvSkipGuideScreen);
        // The skip button is shown only on the last page
        if (position == imagesList.size() - 1) {
            tvSkipGuideScreen.setVisibility(View.VISIBLE);
        }

        // Images larger than 1280x960 are scaled down to fit inside that box while keeping their
        // shape; for example, 2560x1440 becomes 1280x720. Smaller images keep their size.
        Picasso.get().load(imagesList.get(position).imageId).placeholder(android.R.color.transparent).resize(1280, 960).onlyScaleDown().centerInside().into(imageView);

        container.addView(imageLayout, 0);


        // The listener is attached on every page but only matters where the button is visible. The
        // context must be an Activity because it is cast before finish is called.
        tvSkipGuideScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                PPSharedPreference.getInstance().getSharedPreferences().edit().putBoolean("from_gide", false).apply();

                Intent intent = new Intent(context, HomeScreen.class);
                context.startActivity(intent);
                ((Activity) context).finish();
                FirebaseAnalyticsUtil.actionTutorialComplete();
            }
        });

        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    /**
     * Nothing is saved, and restoring ignores any state passed in.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }
}
