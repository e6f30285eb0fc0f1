/*
 * Backs a sticker grid from a GridItemsCopy array. Each cell loads the sticker thumbnail with
 * Glide and shows its coin price with a coin icon, or "Free" with the icon hidden. Cell views are
 * recycled through a holder stored in the view tag. setItems only replaces the array, so callers
 * must call notifyDataSetChanged for the grid to change.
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
import android.widget.TextView;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.models.GridItemsCopy;
import com.lanbera.anveshijain.models.sqlite.GoLiveGiftsItem;
import com.bumptech.glide.Glide;

public class FragmentStickerAdapter extends BaseAdapter {
    private GridItemsCopy[] items;
    private LayoutInflater mInflater;
    private Context context;

    /**
     * Caches the sticker image, coin icon and price text for a recycled cell.
     */
    public class ViewHolder {
        ImageView ivSticker;
        ImageView ivArmsCoin;
        TextView txt_coin;
    }

    public FragmentStickerAdapter(final Context context, final GridItemsCopy[] items) {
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
     * Returns the wrapper's id field, or 0 when the position is out of range.
     */
    @Override
    public long getItemId(final int position) {
        if (items != null &&
                position >= 0 && position < getCount()) {
            return items[position].id;
        }
        return 0;
    }



    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Inflates only for a fresh cell; a recycled cell's holder is read back from its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_sticker, parent, false);

            holder = new ViewHolder();

            holder.ivSticker = (ImageView) convertView.findViewById(R.id.iv_sticker);
            holder.ivArmsCoin = (ImageView) convertView.findViewById(R.id.ivArmsCoin);
            holder.txt_coin = (TextView) convertView.findViewById(R.id.txt_coin);

            convertView.setTag(holder);
        } else {
            holder = ((ViewHolder) convertView.getTag());
        }


        if (items[position].item.thumb != null){
            String url=items[position].item.thumb != null?items[position].item.thumb:"";
            Glide.with(context).load(url)
                    .into(holder.ivSticker);
        } else {
            // Loading a null model still starts a Glide request for this ImageView, replacing the
            // request left by the cell's previous sticker.
            Glide.with(context).load((String) null).into(holder.ivSticker);
        }

        // coins becomes a whole-number string, e.g. 10 gives "10" with the coin icon; null or 0
        // gives "0", which the check below shows as "Free".
        String coin = ""+(items[position].item.coins != null?items[position].item.coins.intValue(): 0);
        if(!"0".equals(coin)){
            holder.txt_coin.setText(coin);
            holder.ivArmsCoin.setVisibility(View.VISIBLE);
        } else {
            holder.txt_coin.setText("Free");
            holder.ivArmsCoin.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Does not notify, so the grid changes only after notifyDataSetChanged.
     */
    public void setItems(final GridItemsCopy[] items) {
        this.items = items;
    }
}
