package com.lanbera.anveshijain.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.utils.ImageUtils;
import com.lanbera.anveshijain.utils.Utils;
import com.lanbera.anveshijain.utils.ViewUtils;
import com.pubnub.api.models.consumer.history.PNHistoryItemResult;
import com.razrcorp.customui.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PubNubCommentAdapter extends RecyclerView.Adapter<PubNubCommentAdapter.ChatViewHolder> {
    public final String NAME = "userName";
    public final String COMMENT = "userComment";
    public final String PROFILEPIC = "userProfilePic";
    public final String UID = "userUid";
    public final String TIMESTAMP = "userTimeStamp";

    public Context context;
    public List<Map<String, String>> commentList = new ArrayList<>();
    /**
     * This id marks this device's own messages. History entries that carry it are skipped in
     * add(PNHistoryItemResult).
     */
    public final String myUid = "uid_" + Utils.getDeviceId();
    public Long lastTimeToken = 0L;

    /**
     * Adding the first message sends no insert notification; only later additions call
     * notifyItemInserted. Any exception from the notify call is caught and printed.
     */
    public void add(Map<String, String> message) {
        commentList.add(message);
        if (commentList.size() > 1) {
            try {
                notifyItemInserted(commentList.size() - 1);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public Long getLastTimeToken() {
        return lastTimeToken;
    }

    public void setLastTimeToken(Long lastTimeToken) {
        this.lastTimeToken = lastTimeToken;
    }

    public void add(PNHistoryItemResult message) {
        try {
            // The entry's string form is parsed as JSON, and an entry that fails to parse is
            // dropped. Keys that are missing become "" through optString.
            JSONObject jsonObject = new JSONObject(message.getEntry().toString());
            if (!jsonObject.optString(UID).equals(myUid)) {
                Map<String, String> mapMessage = new HashMap<>();
                mapMessage.put(NAME, jsonObject.optString(NAME));
                mapMessage.put(UID, jsonObject.optString(UID));
                mapMessage.put(COMMENT, jsonObject.optString(COMMENT));
                mapMessage.put(PROFILEPIC, jsonObject.optString(PROFILEPIC));
                mapMessage.put(TIMESTAMP, jsonObject.optString(TIMESTAMP));
                add(mapMessage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public PubNubCommentAdapter(Context context) {
        this.context = context;
    }

    /**
     * The given list is kept as it is, so add() appends to the caller's list.
     */
    public PubNubCommentAdapter(List<Map<String, String>> messages, Context context) {
        this.commentList = messages;
        this.context = context;
    }

    @Override
    public PubNubCommentAdapter.ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live_comment_recycle_list, parent, false);
        return new ChatViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ChatViewHolder holder, int position) {
        Map<String, String> mapMessage = commentList.get(position);
        // A name of "$C-Guidelines$" with a non-empty comment shows that comment in the welcome
        // view instead of a normal comment row.
        if (!TextUtils.isEmpty(mapMessage.get(NAME)) && mapMessage.get(NAME).equals("$C-Guidelines$") && !TextUtils.isEmpty(mapMessage.get(COMMENT))) {
            ViewUtils.setText(holder.tvWelcomeMsg, mapMessage.get(COMMENT));
            holder.tvWelcomeMsg.setVisibility(View.VISIBLE);
            holder.linearItemLayout.setVisibility(View.GONE);
        } else {
            holder.tvWelcomeMsg.setVisibility(View.GONE);
            holder.linearItemLayout.setVisibility(View.VISIBLE);

            if (mapMessage.get(NAME) != null && mapMessage.get(COMMENT) != null && mapMessage.get(NAME).length() > 0 && mapMessage.get(COMMENT).length() > 0) {
                holder.tvLiveUserName.setText(mapMessage.get(NAME));
                holder.tvLiveUserComment.setText(mapMessage.get(COMMENT));
                ImageUtils.loadLowResImage(holder.ivLiveUserProfilePic,mapMessage.get(PROFILEPIC),R.drawable.user_profile,null);
            } else {
                // A row missing either the name or the comment hides its whole item view.
                holder.itemView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return commentList.size();
    }

    public class ChatViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout linearItemLayout;
        public TextView tvWelcomeMsg;
        public CircleImageView ivLiveUserProfilePic;
        public TextView tvLiveUserName;
        public TextView tvLiveUserComment;

        public ChatViewHolder(View v) {
            super(v);
            linearItemLayout = (LinearLayout) v.findViewById(R.id.linearItemLayout);
            tvWelcomeMsg = (TextView) v.findViewById(R.id.tvWelcomeMsg);
            ivLiveUserProfilePic = v.findViewById(R.id.iv_live_user_profile_pic);
            tvLiveUserName = v.findViewById(R.id.tv_live_user_name);
            tvLiveUserComment = v.findViewById(R.id.tv_live_user_comment);
            tvLiveUserComment.setText("");
            tvLiveUserName.setText("");

        }
    }
}
