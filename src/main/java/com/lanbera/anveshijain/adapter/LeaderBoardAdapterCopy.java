/*
 * Renders a leaderboard of TopFansLeaderboard entries, one row_leader_board_items row each, with
 * name, picture, login-method icon and rank label. onBindViewHolder derives the rank from the
 * position through the shared TAG field and picks the icon from the identity string. It also
 * highlights any row whose first name matches the signed-in user's, as read from
 * SingletonUserInfo. getItemCount, getItem and removeItem treat a null or empty list as zero
 * items. showUserDialog builds a separate profile dialog for a FansList entry.
 */
package com.lanbera.anveshijain.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;
import com.lanbera.anveshijain.models.FanBadges;
import com.lanbera.anveshijain.models.FansList;
import com.lanbera.anveshijain.models.sqlite.TopFansLeaderboard;
import com.lanbera.anveshijain.utils.ImageUtils;
import com.lanbera.anveshijain.utils.ViewUtils;
import com.razrcorp.customui.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LeaderBoardAdapterCopy extends RecyclerView.Adapter<LeaderBoardAdapterCopy.ViewHolder> {
    /**
     * Held as an ArrayList because the constructor casts the incoming List. A caller must pass an
     * ArrayList or null, or the cast throws ClassCastException.
     */
    public ArrayList<TopFansLeaderboard> fansList;
    /**
     * Scratch value that holds the 1-based rank during onBindViewHolder and is reset to 0 after
     * each use.
     */
    public int TAG = 0;
    public Context mContext;

    public LeaderBoardAdapterCopy(Context context, List<TopFansLeaderboard> postItems) {
        this.mContext = context;
        this.fansList = (ArrayList<TopFansLeaderboard>) postItems;
    }

    /**
     * The parameter shadows the fansList field. The dialog drops its title bar and gets a
     * transparent window background, so only the dialog_user layout shows. The name is upper-cased
     * with the English locale ("abc" becomes "ABC") or shows "NA" when missing, and the picture
     * and badge icon load only when present.
     */
    private void showUserDialog(FansList fansList) {
        Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_user);
        ImageView ivUserPic = (ImageView) dialog.findViewById(R.id.ivUserPic);
        ImageView ivBadgeIcon = (ImageView) dialog.findViewById(R.id.ivBadgeIcon);
        TextView tvUsrName = (TextView) dialog.findViewById(R.id.tvUsrName);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        if (fansList != null) {
            ViewUtils.setText(tvUsrName, fansList.first_name != null ? fansList.first_name.toUpperCase(Locale.ENGLISH) : "NA");
            if (fansList.picture != null)
                ImageUtils.loadImage(ivUserPic, fansList.picture);
            FanBadges badge = fansList.badge;
            if (badge != null) {
                if (badge.icon != null)
                    ImageUtils.loadImage(ivBadgeIcon, badge.icon);
            }
        }
        dialog.show();
    }

    /**
     * Returns null for a null or empty list instead of throwing; an out-of-range position on a
     * non-empty list still throws.
     */
    public TopFansLeaderboard getItem(int position) {
        return (getItemCount() > 0) ? fansList.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return ((fansList != null) && (fansList.size() > 0)) ? fansList.size() : 0;
    }

    /**
     * Does nothing on an empty list. Otherwise it removes the item and rebinds the whole list, so
     * every rank label is recomputed.
     */
    public void removeItem(int position) {
        if (getItemCount() > 0) {
            fansList.remove(position);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        TopFansLeaderboard topFansLeaderboard = fansList.get(i);
        // Rank is position plus one: position 0 shows #1, position 9 shows #10.
        TAG = i;
        TAG++;
        if (topFansLeaderboard != null) {

            // Falls back to an empty name if setting the text throws.
            try {
                ViewUtils.setText(viewHolder.txtFanName, topFansLeaderboard.first_name != null ? topFansLeaderboard.first_name : "");
            } catch (Exception e) {
                ViewUtils.setText(viewHolder.txtFanName, "");
                e.printStackTrace();
            }

            // With no picture, the default user drawable is loaded so a recycled holder does not
            // keep another fan's photo.
            if (topFansLeaderboard.picture != null)
                ImageUtils.loadImage(viewHolder.ivFan, topFansLeaderboard.picture);
            else
                ImageUtils.loadDrawableImage(viewHolder.ivFan, R.drawable.default_user);
            // Cleared first so a null identity, or one matching no known method, leaves no icon
            // from an earlier binding.
            viewHolder.ivLoginVia.setImageDrawable(null);
            if (topFansLeaderboard.identity != null) {
                // Substrings are checked in order: google, then email, then facebook. An identity
                // matching none of them shows no icon.
                if (topFansLeaderboard.identity.contains("google")) {
                    viewHolder.ivLoginVia.setImageResource(R.drawable.gplus);
                } else if (topFansLeaderboard.identity.contains("email")) {
                    viewHolder.ivLoginVia.setImageResource(R.drawable.email_icon);
                } else if (topFansLeaderboard.identity.contains("facebook")) {
                    viewHolder.ivLoginVia.setImageResource(R.drawable.img_fb);
                }
            }
            ViewUtils.setText(viewHolder.tvHashTag, "#" + TAG);
            TAG = 0;
            // Matches on first name only, so every row sharing the signed-in user's first name is
            // highlighted. Any exception, for example from missing user details, is printed and
            // leaves the background as it was.
            try {
                if (SingletonUserInfo.getInstance().getUserDetails().first_name.equals(topFansLeaderboard.first_name)) {
                    viewHolder.rowLayout.setBackgroundResource(R.color.top_fan_leader_board);
                } else {
                    viewHolder.rowLayout.setBackgroundResource(R.color.transparent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            viewHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
    }

    @Override
    public LeaderBoardAdapterCopy.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_leader_board_items, parent, false);
        return new LeaderBoardAdapterCopy.ViewHolder(v);
    }

    /**
     * ivFan and ivLoginVia are cast to CircleImageView, so the layout must declare them with that
     * type.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView txtFanName, tvFanLabel, tvHashTag;
        public CircleImageView ivFan, ivLoginVia;
        public ImageView ivFanIcon;
        public RelativeLayout rowLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            tvHashTag = (TextView) itemView.findViewById(R.id.tvHashTagId);
            txtFanName = (TextView) itemView.findViewById(R.id.txtFanName);
            tvFanLabel = (TextView) itemView.findViewById(R.id.tvFanLabel);
            ivFan = (CircleImageView) itemView.findViewById(R.id.ivFan);
            ivLoginVia = (CircleImageView) itemView.findViewById(R.id.ivLoginVia);
            rowLayout = (RelativeLayout) itemView.findViewById(R.id.rowLayout);
            ivFanIcon = (ImageView) itemView.findViewById(R.id.ivFanIcon);
        }
    }
}
