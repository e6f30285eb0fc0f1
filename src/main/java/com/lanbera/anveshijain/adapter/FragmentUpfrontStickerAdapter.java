/*
 * Shows a list of stickers built from GridItemsCopy entries, each with a thumbnail loaded by Glide
 * and a price shown as a coin count or "Free". A tap on a row hands that entry's item to the
 * OnGiftSelectedTwo listener given to the constructor, which must not be null.
 */
package com.lanbera.anveshijain.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.interfaces.OnGiftSelectedTwo;
import com.lanbera.anveshijain.models.GridItemsCopy;
import com.bumptech.glide.Glide;

import java.util.List;

public class FragmentUpfrontStickerAdapter extends RecyclerView.Adapter<FragmentUpfrontStickerAdapter.StickerViewHolder> {

    public LayoutInflater mInflater;
    public List<GridItemsCopy> gridItemsCopyList;
    public Context context;
    public OnGiftSelectedTwo onGiftSelectedTwo;

    public FragmentUpfrontStickerAdapter(Context context, List<GridItemsCopy> gridItemsCopyList, OnGiftSelectedTwo onGiftSelectedTwo) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.gridItemsCopyList = gridItemsCopyList;
        this.onGiftSelectedTwo = onGiftSelectedTwo;
    }

    @Override
    public int getItemCount() {
        if (gridItemsCopyList != null) {
            return gridItemsCopyList.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull StickerViewHolder holder, final int position) {


        // The thumbnail is loaded only when item.thumb is non-null; with a null thumb the
        // ImageView keeps its current image.
        String url = "";
        if (gridItemsCopyList.get(position).item.thumb != null) {
            url = (gridItemsCopyList.get(position).item.thumb != null) ? gridItemsCopyList.get(position).item.thumb : "";
            Glide.with(context).load(url).into(holder.ivSticker);
        }

        // The price text comes from coins.intValue(), and null coins counts as 0. Example: coins
        // 25 gives "25" with the coin icon; null or 0 gives "Free" with the icon hidden.
        String strCredits = "" + ((gridItemsCopyList.get(position).item.coins != null) ? gridItemsCopyList.get(position).item.coins.intValue() : 0);
        if (!"0".equals(strCredits)) {
            holder.txt_coin.setText(strCredits);
            holder.ivArmsCoin.setVisibility(View.VISIBLE);
        } else {
            holder.txt_coin.setText("Free");
            holder.ivArmsCoin.setVisibility(View.GONE);

        }

        // The listener captures position at bind time and reports the item at that index when
        // tapped.
        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGiftSelectedTwo.onGiftSelected(gridItemsCopyList.get(position).item);
            }
        });
    }

    @NonNull
    @Override
    public StickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_upfront_sticker, parent, false);
        return new StickerViewHolder(view);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change when items move.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type, so RecyclerView only reuses a holder for the
        // position it was created for.
        return position;
    }

    public class StickerViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivSticker, ivArmsCoin;
        public TextView txt_coin;
        public LinearLayout parentLayout;

        public StickerViewHolder(@NonNull View convertView) {
            super(convertView);
            ivSticker = convertView.findViewById(R.id.iv_sticker);
            txt_coin = convertView.findViewById(R.id.txt_coin);
            parentLayout = convertView.findViewById(R.id.parentLayout);
            ivArmsCoin = convertView.findViewById(R.id.ivArmsCoin);
        }
    }
}
