/*
 * Fills a grid of menu cells from a list of buckets, each cell an image with an optional
 * upper-case name. onBindViewHolder sets each cell's image background and decides whether its name
 * is shown from the bucket's status and code. Tapping the image sends the bucket to the
 * ClickItemPosition callback, with 1 as the first argument.
 */
package com.lanbera.anveshijain.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.interfaces.ClickItemPosition;
import com.lanbera.anveshijain.models.BucketDetails;

import java.util.ArrayList;
import java.util.Locale;

public class MenuGridAdapter extends RecyclerView.Adapter<MenuGridAdapter.ViewHolder> {

    public ClickItemPosition clickItemPosition;
    public ArrayList<String> web;
    public Context context;
    public ArrayList<BucketDetails> bucketList;
    public ArrayList<Integer> imageId;
    /**
     * Highest position animated so far by setAnimation; starting at -1 lets position 0 animate.
     */
    public int lastPosition = -1;

    public MenuGridAdapter(Context context, ArrayList<BucketDetails> bucketList,
                           ArrayList<Integer> imageId, ClickItemPosition clickItemPosition) {
        this.context = context;
        this.bucketList = bucketList;
        this.imageId = imageId;
        this.clickItemPosition = clickItemPosition;
    }

    @Override
    public int getItemCount() {
        return bucketList.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Set on every bind, so each cell's image background is the app bar colour.
        holder.iv_menu.setBackgroundColor(context.getResources().getColor(R.color.app_bar));

        // status is matched ignoring case, code exactly. For a bucket that is not active, the name
        // view is hidden. The ask and favourite cells hide it.
        if (bucketList.get(position).status.equalsIgnoreCase("active")) {
            if (bucketList.get(position).code.equals("ask") || bucketList.get(position).code.equals("favourite")) {
                holder.tv_menu_name.setVisibility(View.GONE);
            } else {
                // Upper-cased with English rules so the result does not depend on the device
                // locale; "music" gives "MUSIC".
                holder.tv_menu_name.setText(bucketList.get(position).name.toUpperCase(Locale.ENGLISH));
                holder.tv_menu_name.setVisibility(View.VISIBLE);
            }
        } else {
            holder.tv_menu_name.setVisibility(View.GONE);
        }

        holder.iv_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bucket comes from the position captured at bind time, while the reported
                // position is read at click time.
                clickItemPosition.clickOnItem(1, holder.getAdapterPosition(), bucketList.get(position));
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // With a null parent, the row root's layout_ attributes are dropped and RecyclerView gives
        // the view default layout params.
        View rowView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_menu_grid_item, null);
        return new ViewHolder(rowView);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_menu_name;
        public ImageView iv_menu;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_menu_name = (TextView) itemView.findViewById(R.id.tv_menu_name);
            iv_menu = (ImageView) itemView.findViewById(R.id.iv_menu);
        }
    }

    /**
     * Animates a position only when it is higher than lastPosition, then raises lastPosition to
     * it. After positions 0 to 4, scrolling back to 2 does not fade, and 5 does.
     */
    private void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }
}
