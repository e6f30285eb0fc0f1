/*
 * Shows live comments as rows of user name, picture and text, parsing each string in comments at
 * bind time. Strings with ':' carry a name and text, optionally in a '~' separated form with a
 * picture URL. Strings without ':' are shown whole or cut at the first '_' or '~'. The uName field
 * only keeps the name last shown by the plain name:text path.
 */
package com.lanbera.anveshijain.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.utils.ImageUtils;
import com.razrcorp.customui.CircleImageView;

import java.util.ArrayList;

public class GoLiveCommentAdapter extends RecyclerView.Adapter<GoLiveCommentAdapter.ChatViewHolder> {

    public Context context;
    public ArrayList<String> comments;
    public String uName = "";

    public GoLiveCommentAdapter(ArrayList<String> comments, Context context) {
        this.comments = comments;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // comments must not be null.
        return comments.size();
    }

    @Override
    public void onBindViewHolder(ChatViewHolder holder, int position) {
        String text;
        // The row is reset first because holders are reused and each parse path below sets only
        // some of these views.
        holder.tvLiveUserName.setText("");
        holder.tvLiveUserComment.setText("");
        ImageUtils.loadImage(holder.ivLiveUserProfilePic, null);
        // The form with '~' is "x:text~y~Name~picUrl": field 2 is the name, field 3 the picture,
        // and the text follows ':' in field 0. With fewer than three '~' fields the row is read as
        // plain name:text; it needs a ':' before the first '~', otherwise indexing throws.
        if (comments.get(position).contains(":")) {
            String str = comments.get(position);
            String[] userMessage = str.split("~");
            if (comments.get(position).contains("~") && userMessage.length > 2) {
                holder.tvLiveUserName.setText(userMessage[2]);
                if (userMessage.length > 3) {
                    if (userMessage[3].length() > 0) {
                        ImageUtils.loadLowResImage(holder.ivLiveUserProfilePic, userMessage[3], R.drawable.user_profile, null);
                    } else {
                        ImageUtils.loadDrawableImage(holder.ivLiveUserProfilePic, R.drawable.user);
                    }

                }
                // Only field 1 of the ':' split is shown, so in "x:a:b" the text after the second
                // ':' is dropped.
                String[] comment = userMessage[0].split(":");
                holder.tvLiveUserComment.setText(comment[1]);
            } else {
                String[] comment = comments.get(position).split(":");
                // split drops trailing empty parts, so "name:" gives one part and the row is
                // left blank.
                if (comment.length > 1) {
                    // An '_' suffix on the name is cut off and the first letter capitalized:
                    // "user_12:hello" shows the name "User" and the text "hello". The name part
                    // must be non-empty, since substring(0, 1) throws on ":hello".
                    if (comment[0].contains("_")) {
                        String[] arr = comment[0].split("_");
                        comment[0] = arr[0];
                    }
                    if (uName.length() > 0) {
                        uName = comment[0].substring(0, 1).toUpperCase() + comment[0].substring(1);
                    } else {
                        uName = comment[0].substring(0, 1).toUpperCase() + comment[0].substring(1);
                    }

                    holder.tvLiveUserName.setText(uName);

                    text = comment[1];
                    holder.tvLiveUserComment.setText(text);
                }
            }
        } else {
            // Without ':', a string with '_' shows only the text before the first '_', and in the
            // name view rather than the comment view. A string with '~' shows the text before the
            // first '~' as the comment.
            if (comments.get(position).contains("_")) {
                text = comments.get(position).split("_")[0];
                holder.tvLiveUserName.setText(text);
            } else if (comments.get(position).contains("~")) {
                text = comments.get(position).split("~")[0];
                holder.tvLiveUserComment.setText(text);
            } else {
                text = comments.get(position);
                holder.tvLiveUserComment.setText(text);
            }
        }

    }

    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live_comment_recycle_list, parent, false);
        return new ChatViewHolder(view);
    }

    public class ChatViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView ivLiveUserProfilePic;
        public TextView tvLiveUserName, tvLiveUserComment;

        public ChatViewHolder(View convertView) {
            super(convertView);

            ivLiveUserProfilePic = convertView.findViewById(R.id.iv_live_user_profile_pic);
            // These views are blanked when the holder is created and again on each bind.
            ivLiveUserProfilePic.setImageResource(android.R.color.transparent);
            tvLiveUserName = convertView.findViewById(R.id.tv_live_user_name);
            tvLiveUserComment = convertView.findViewById(R.id.tv_live_user_comment);
            tvLiveUserComment.setText("");
            tvLiveUserName.setText("");

        }
    }
}
