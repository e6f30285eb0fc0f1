/*
 * Shows live-stream chat messages, each as a user name, a comment and an avatar. The message text
 * is split on "~" into these parts. An empty message, or one whose parsing or binding throws,
 * hides its row. Picasso loads the avatar from the message's URL when one is present and from a
 * bundled drawable otherwise.
 */
package com.lanbera.anveshijain.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.models.Message;
import com.squareup.picasso.Picasso;

import java.util.List;

public class LiveStreamAdapter extends RecyclerView.Adapter<LiveStreamAdapter.ViewHolder> {
    public List<Message> messages;

    /**
     * The context is not kept. The caller's list is held by reference, so the adapter must be
     * notified after the list changes.
     */
    public LiveStreamAdapter(Context context, List<Message> messages) {
        this.messages = messages;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.user_stream_info, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // Only an exactly empty string is hidden here; whitespace-only text goes on to parsing.
        if (messages.get(i).getMessage().equals("")) {
            viewHolder.layoutRoot.setVisibility(View.GONE);
        } else {
            try {

                // Message format: comment~userName[~imageUrl]
                String msg = messages.get(i).getMessage();
                String userName = "";
                String comment = "";
                if (msg.contains("~")) {
                    // split drops trailing empty parts, so "hi~" gives one part. The read of index
                    // 1 then throws, and the catch skips the rest and hides the row.
                    // "nice~Sam~url" gives comment "nice", user "Sam" and an image URL.
                    String msgHouse[] = msg.split("~");
                    userName = msgHouse[1];
                    comment = msgHouse[0];
                    viewHolder.userNameText.setText(userName);
                    viewHolder.commentText.setText(comment);
                    if (msgHouse.length > 2) {
                        // Both image paths show a transparent placeholder and fit the image within
                        // 1280x960 with its aspect kept, shrinking it but never enlarging it.
                        Picasso.get().load(msgHouse[2])
                                .placeholder(android.R.color.transparent)
                                .resize(1280, 960).onlyScaleDown().centerInside().into(viewHolder.userImage);
                    } else {
                        Picasso.get().load(R.drawable.user_profile)
                                .placeholder(android.R.color.transparent)
                                .resize(1280, 960).onlyScaleDown().centerInside().into(viewHolder.userImage);
                    }
                } else {
                    viewHolder.userNameText.setText(userName);
                    viewHolder.commentText.setText(comment);
                    Picasso.get().load(R.drawable.user_profile)
                            .placeholder(android.R.color.transparent)
                            .resize(1280, 960).onlyScaleDown().centerInside().into(viewHolder.userImage);
                }

                // This is reached for any non-empty text that either parsed or had no "~". Without
                // "~", the name and comment are cleared and the default image is shown.
                viewHolder.layoutRoot.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                // Any exception while parsing or binding hides the row instead of ending the bind
                // with an error.
                viewHolder.layoutRoot.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView userNameText, commentText;
        public ImageView userImage;
        public RelativeLayout layoutRoot;

        public ViewHolder(View view) {
            super(view);

            userNameText = (TextView) view.findViewById(R.id.txtUserName);
            commentText = (TextView) view.findViewById(R.id.txtComment);
            userImage = (ImageView) view.findViewById(R.id.imgUser);
            layoutRoot = (RelativeLayout) view.findViewById(R.id.ll_layout);
        }
    }

}
