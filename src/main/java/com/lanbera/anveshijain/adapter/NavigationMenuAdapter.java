/*
 * Shows the bucket list in two row layouts, chosen per position by the bucket's code: a plain row,
 * or a collapsible group. One adapter-wide flag, greetingOptionsExpanded, holds whether the group
 * is open. Binding reads that flag. The header tap flips it and expandGreetingOptions sets it;
 * both then rebind the group row through notifyItemChanged. Each tap first asks a HomeScreen host
 * to highlight a view id, then reports to the ClickItemPosition listener with the bucket bound to
 * that row.
 */
package com.lanbera.anveshijain.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.activity.HomeScreen;
import com.lanbera.anveshijain.interfaces.ClickItemPosition;
import com.lanbera.anveshijain.models.BucketDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawer's list of buckets. A row tap reports clickOnItem(0, position, bucket). The
 * "shoutout" bucket is a group that expands into Request Greeting (type 0) and My Greetings
 * (type 1).
 */
public class NavigationMenuAdapter extends RecyclerView.Adapter<NavigationMenuAdapter.ViewHolder> {

    /**
     * View types returned by getItemViewType; onCreateViewHolder inflates
     * item_navigation_greetings for TYPE_GREETINGS and item_navigation_menu otherwise.
     */
    private static final int TYPE_MENU = 0;
    private static final int TYPE_GREETINGS = 1;

    public Context context;
    public ArrayList<BucketDetails> list;
    public ClickItemPosition clickItemPosition;
    /**
     * Shared by every greeting row; true shows the options and turns the arrow 180 degrees, false
     * hides them with the arrow at 0.
     */
    public boolean greetingOptionsExpanded;
    /**
     * One generated view id per list position, made once here. A plain row's itemView takes the id
     * of its position, so highlight(v.getId()) tells the HomeScreen which row was tapped.
     */
    private final int[] rowIds;

    public NavigationMenuAdapter(Context context, ArrayList<BucketDetails> list, ClickItemPosition clickItemPosition) {
        this.context = context;
        this.list = list;
        this.clickItemPosition = clickItemPosition;
        // Sized to the list as passed in: a list of 5 buckets gets 5 ids, each from
        // View.generateViewId.
        rowIds = new int[list.size()];
        for (int i = 0; i < rowIds.length; i++) {
            rowIds[i] = View.generateViewId();
        }
    }

    public List<BucketDetails> getList() {
        return list;
    }

    /**
     * Opens the greeting group, showing its two options.
     */
    public void expandGreetingOptions() {
        greetingOptionsExpanded = true;
        // Scans every position because the group row can sit anywhere; if several buckets have the
        // shoutout code, each is rebound.
        for (int i = 0; i < list.size(); i++) {
            if (isGreetings(list.get(i))) {
                notifyItemChanged(i);
            }
        }
    }

    private boolean isGreetings(BucketDetails bucket) {
        // The literal is the receiver, so a null code gives false instead of throwing; "Shoutout"
        // and "SHOUTOUT" both match.
        return "shoutout".equalsIgnoreCase(bucket.code);
    }

    @Override
    public int getItemViewType(int position) {
        return isGreetings(list.get(position)) ? TYPE_GREETINGS : TYPE_MENU;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_GREETINGS ? R.layout.item_navigation_greetings : R.layout.item_navigation_menu;
        return new ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BucketDetails bucket = list.get(position);
        // A bucket without a photo hands Glide a null to load.
        String icon = bucket.photo != null ? bucket.photo.thumb : null;
        if (getItemViewType(position) == TYPE_GREETINGS) {
            holder.tvName.setText(bucket.name);
            Glide.with(context).load(icon).into(holder.ivIcon);
            holder.options.setVisibility(greetingOptionsExpanded ? View.VISIBLE : View.GONE);
            holder.ivArrow.setRotation(greetingOptionsExpanded ? 180 : 0);
            // Listeners are set again on every bind because holders are recycled between rows.
            holder.greetingHeader.setOnClickListener(v -> {
                greetingOptionsExpanded = !greetingOptionsExpanded;
                highlight(R.id.nav_ll_greeting);
                // The position is read when tapped, not captured at bind time, so it stays current
                // after the list shifts.
                notifyItemChanged(holder.getAdapterPosition());
            });
            holder.tvRequestGreeting.setOnClickListener(v -> {
                highlight(R.id.menu_nav_tv_request_greeting);
                clickItemPosition.clickOnItem(0, holder.getAdapterPosition(), bucket);
            });
            holder.tvMyGreetings.setOnClickListener(v -> {
                highlight(R.id.menu_nav_tv_my_greetings);
                clickItemPosition.clickOnItem(1, holder.getAdapterPosition(), bucket);
            });
        } else {
            // The id is set by position on every bind, so a recycled holder takes the id of its
            // new row.
            holder.itemView.setId(rowIds[position]);
            holder.tvName.setText(bucket.name);
            Glide.with(context).load(icon).into(holder.ivIcon);
            holder.itemView.setOnClickListener(v -> {
                highlight(v.getId());
                clickItemPosition.clickOnItem(0, holder.getAdapterPosition(), bucket);
            });
        }
    }

    private void highlight(int viewId) {
        // Any other host gets no highlight, but the tap is still reported to the listener.
        if (context instanceof HomeScreen) {
            ((HomeScreen) context).ifItemIsNotSelected(viewId);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName, tvRequestGreeting, tvMyGreetings;
        public ImageView ivIcon, ivArrow;
        public View greetingHeader, options;

        public ViewHolder(View itemView) {
            super(itemView);
            // The holder tells its layout apart by whether the greeting header id is present;
            // plain-row holders leave the greeting fields null.
            if (itemView.findViewById(R.id.nav_ll_greeting) != null) {
                greetingHeader = itemView.findViewById(R.id.nav_ll_greeting);
                tvName = itemView.findViewById(R.id.nav_tv_label_greeting);
                ivIcon = itemView.findViewById(R.id.nav_iv_greeting_icon);
                ivArrow = itemView.findViewById(R.id.nav_iv_greeting);
                options = itemView.findViewById(R.id.ll_greeting_options);
                tvRequestGreeting = itemView.findViewById(R.id.menu_nav_tv_request_greeting);
                tvMyGreetings = itemView.findViewById(R.id.menu_nav_tv_my_greetings);
            } else {
                tvName = itemView.findViewById(R.id.tv_menu_name);
                ivIcon = itemView.findViewById(R.id.ivMenu);
            }
        }
    }
}
