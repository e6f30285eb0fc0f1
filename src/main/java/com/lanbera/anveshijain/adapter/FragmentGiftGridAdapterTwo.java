/*
 * Backs a grid of gift cells from a GridItemsCopy array, showing each gift's thumbnail and coin
 * cost. When the grid's context is ActivityGoLiveAgora or LiveRoomActivity, the cell holding the
 * exact object stored in that activity's static giftsPackItem gets a border and all other cells
 * lose it. Cell views are recycled through a holder kept in the view tag. setItems only swaps the
 * array, so callers must call notifyDataSetChanged afterwards.
 */
package com.lanbera.anveshijain.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.activity.ActivityGoLiveAgora;
import com.lanbera.anveshijain.livestreaming.activity.LiveRoomActivity;
import com.lanbera.anveshijain.models.GridItemsCopy;
import com.lanbera.anveshijain.models.sqlite.GoLiveGiftsItem;
import com.lanbera.anveshijain.utils.ImageUtils;
import com.lanbera.anveshijain.utils.ViewUtils;

public class FragmentGiftGridAdapterTwo extends BaseAdapter {
    private GridItemsCopy[] items;
    private LayoutInflater mInflater;
    private Context context;

    /**
     * Caches the cell's child views so recycled cells skip findViewById.
     */
    public class ViewHolder {
        ImageView imageView;
        TextView textCost;
        TextView textTitle;
        LinearLayout linear_outline;
    }

    public FragmentGiftGridAdapterTwo(final Context context, final GridItemsCopy[] items) {
        mInflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        if (items != null) {
            return items.length;
        }
        return 0;
    }

    @Override
    public GoLiveGiftsItem getItem(final int position) {
        if (items != null &&
                position >= 0 && position < getCount()) {
            return items[position].item;
        }
        return null;
    }

    public GridItemsCopy[] getItems() {
        return items;
    }

    /**
     * Uses the wrapper's own id field and falls back to 0 for out-of-range positions.
     */
    @Override
    public long getItemId(final int position) {
        if (items != null &&
                position >= 0 && position < getCount()) {
            return items[position].id;
        }
        return 0;
    }



    /**
     * context.getDrawable(int) needs API 21, which the annotation declares.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Inflates only when there is no recycled view; otherwise the holder comes back from the
        // tag set here.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_grid_gift, parent, false);

            holder = new ViewHolder();

            holder.imageView = (ImageView) convertView.findViewById(R.id.item_grid_image);
            holder.textTitle = (TextView) convertView.findViewById(R.id.item_grid_title);
            holder.textCost = (TextView) convertView.findViewById(R.id.item_grid_cost);
            holder.linear_outline = (LinearLayout) convertView.findViewById(R.id.linear_outline);

            convertView.setTag(holder);
        } else {
            holder = ((ViewHolder) convertView.getTag());
        }


        // A missing thumb still calls loadImage, with null, rather than skipping the call for this
        // cell.
        if (items[position].item.thumb != null)
            ImageUtils.loadImage(holder.imageView, items[position].item.thumb != null?items[position].item.thumb:"");
        else
            ImageUtils.loadImage(holder.imageView, null);

        // A null coin value shows an empty cost instead of "null".
        ViewUtils.setText(holder.textCost, items[position].item.coins != null ? "" + items[position].item.coins : "");

        if(context instanceof  ActivityGoLiveAgora){
            // Compares by reference, so only the very object held in giftsPackItem is outlined,
            // not an equal copy.
            if(items[position].item == ActivityGoLiveAgora.giftsPackItem){
                holder.linear_outline.setBackground(context.getDrawable(R.drawable.grid_border));
            } else {
                // The border is cleared explicitly because a recycled cell may still carry it from
                // the selected gift.
                holder.linear_outline.setBackground(null);
            }
        } else if(context instanceof LiveRoomActivity){
            if(items[position].item == LiveRoomActivity.giftsPackItem){
                holder.linear_outline.setBackground(context.getDrawable(R.drawable.grid_border));
            } else {
                holder.linear_outline.setBackground(null);
            }
        }

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Does not notify; the grid keeps showing the old cells until notifyDataSetChanged is called.
     */
    public void setItems(final GridItemsCopy[] items) {
        this.items = items;
    }
}
