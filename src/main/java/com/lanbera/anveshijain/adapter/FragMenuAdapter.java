/*
 * RecyclerView adapter for the home menu of customer buckets. The constructor filters the buckets
 * once, keeping only those that are active and not one of four excluded codes. Each row shows the
 * bucket name in upper case and gets a minimum height equal to a quarter of the root height minus
 * 56dp. A tap forwards the row's BucketDetails to the ClickItemPosition callback with 0 as the
 * first argument.
 */
package com.lanbera.anveshijain.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.activity.HomeScreen;
import com.lanbera.anveshijain.interfaces.ClickItemPosition;
import com.lanbera.anveshijain.models.BucketDetails;
import com.lanbera.anveshijain.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Locale;

public class FragMenuAdapter extends RecyclerView.Adapter<FragMenuAdapter.ViewHolder> {

    public ArrayList<String> web;
    public ArrayList<Integer> menuImage;
    public Context context;
    public ClickItemPosition clickItemPosition;
    public ArrayList<BucketDetails> bucketList;
    public DisplayImageOptions options;

    public FragMenuAdapter(Context context, ArrayList<BucketDetails> customerBuckets, ArrayList<Integer> menuImage, ClickItemPosition clickItemPosition) {

        this.context = context;
        // Filtered once into a new list, so later changes to customerBuckets are not reflected in
        // the menu.
        this.bucketList = getFilteredBucketList(customerBuckets);
        this.menuImage = menuImage;
        this.clickItemPosition = clickItemPosition;
        setHasStableIds(true);
        initImageDisplayLoader();
    }

    // Keeps active buckets except the ones shown elsewhere (ask, top-fans, music, favourite)
    private ArrayList<BucketDetails> getFilteredBucketList(ArrayList<BucketDetails> customerBuckets) {
        ArrayList<BucketDetails> filteredBucket = new ArrayList<>();
        for (int i=0; i<customerBuckets.size(); i++) {
            BucketDetails bucketDetails = customerBuckets.get(i);
            // Status is compared ignoring case, but codes are case-sensitive: status "ACTIVE" with
            // code "Music" is kept, while code "music" is dropped; a null status or code throws
            // NullPointerException.
            if (bucketDetails.status.equalsIgnoreCase("active") && !bucketDetails.code.equals("ask")
            && !bucketDetails.code.equals("top-fans") && !bucketDetails.code.equals("music")
            && !bucketDetails.code.equals("favourite")) filteredBucket.add(bucketDetails);
        }
        return filteredBucket;
    }

    private void initImageDisplayLoader() {
        // Caches images in memory and on disk, decodes them as RGB_565 at 2 bytes per pixel, fades
        // them in over 100 ms and applies EXIF orientation.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(100))
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    @Override
    public long getItemId(int position) {
        // With stable ids enabled, each id is just the position, so the id follows the row slot
        // rather than the bucket.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is never reused for a row at a
        // different position.
        return position;
    }

    @Override
    public FragMenuAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.frag_home_view_two, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        String menuName = bucketList.get(position).name;
        holder.tv_menuname.setText(menuName.toUpperCase(Locale.ENGLISH));
        // The divider is hidden on every row.
        holder.view_div_line.setVisibility(View.GONE);
        // Each row is at least a quarter of the space left after 56dp: with a rootHeight of 1920
        // and 56dp converting to 168px, the minimum height is (1920 - 168) / 4 = 438.
        holder.tv_menuname.setMinimumHeight((int)((HomeScreen.rootHeight - Utils.dp2px(56, context))/4));
        holder.ll_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the holder's current adapter position, but the bucket is looked up with
                // the position captured at bind time.
                clickItemPosition.clickOnItem(0, holder.getAdapterPosition(), (bucketList.get(position)));
            }
        });
    }

    @Override
    public int getItemCount() {
        return bucketList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_menuname;
        public View view_div_line;
        public LinearLayout ll_layout;
        public ProgressBar main_progress;

        public ViewHolder(View view) {
            super(view);

            tv_menuname = view.findViewById(R.id.tv_menuName);
            ll_layout = view.findViewById(R.id.ll_layout);
            view_div_line = view.findViewById(R.id.view_div_line);

        }
    }

}
