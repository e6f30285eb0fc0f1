/*
 * Shows replies in a comment thread as a RecyclerView, one row per CommentList entry with author
 * name, avatar, relative time, an artist badge and either text or a sticker image. Rows are
 * appended through add or addAll and emptied through clear, each step sending its own item
 * notification. onBindViewHolder switches on the comment type, then fills the author block from
 * the comment's user or, when the comment has none, from the signed-in user held by
 * SingletonUserInfo. Both constructors cast the Context to PaginationAdapterCallback, so the
 * hosting context must implement it.
 */
package com.lanbera.anveshijain.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.commonclasses.CircularTextView;
import com.lanbera.anveshijain.commonclasses.ReadMoreOption;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;
import com.lanbera.anveshijain.interfaces.PaginationAdapterCallback;
import com.lanbera.anveshijain.models.CommentList;
import com.lanbera.anveshijain.utils.ImageUtils;
import com.lanbera.anveshijain.utils.TextViewUtils;
import com.lanbera.anveshijain.utils.ViewUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.razrcorp.customui.CircleImageView;
import com.razrcorp.customui.blinkprogress.BlinkingLoader;

import java.util.ArrayList;
import java.util.List;

public class ReplyCommentsAdapter extends RecyclerView.Adapter<ReplyCommentsAdapter.ViewHolder> {
    public final String TAG = "ReplyCommentsAdapter";
    public Context context;
    /**
     * getItemCount and onBindViewHolder tolerate null here, but add, remove and getItem need a
     * real list.
     */
    public List<CommentList> commentsList;
    /**
     * Bind passes every text row through this before display.
     */
    public ReadMoreOption readMoreOption;
    public String errorMsg;
    public boolean isLoadingAdded = false;
    public boolean retryPageLoad = false;
    public PaginationAdapterCallback mCallback;
    /**
     * Holds the comment being bound; each bind overwrites it first, so it only means something
     * during onBindViewHolder.
     */
    public CommentList comment = null;

    /**
     * Starts with an empty list and builds its own ReadMoreOption; the cast throws
     * ClassCastException if the context does not implement PaginationAdapterCallback.
     */
    public ReplyCommentsAdapter(Context context) {
        this.context = context;
        commentsList = new ArrayList<>();
        readMoreOption = new ReadMoreOption.Builder(context)
                .build();
        mCallback = (PaginationAdapterCallback) context;
    }
    /**
     * Keeps the caller's list reference as the backing list, so changes made to it outside show up
     * after the next notify call.
     */
    public ReplyCommentsAdapter(Context context, List<CommentList> commentsList) {
        this.commentsList = commentsList;
        this.context = context;

        mCallback = (PaginationAdapterCallback) context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // Every view type inflates the same layout, which carries the text, sticker and load-more
        // views together.
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_reply_chat_list_item_two, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // With a null list no content is bound and only the avatar border below is set.
        if (commentsList != null) {
            comment = commentsList.get(position);
            holder.itemView.setVisibility(View.VISIBLE);

            // Content rules: a null comment clears the text; a null type is shown as text; an
            // empty type string leaves the content views as they were; "text" and "stickers" get
            // their own layouts; any other type hides the row.
            if (comment.comment != null) {
                if (comment.type != null) {
                    if (comment.type.length() > 0) {
                        switch (comment.type) {
                            case "text":
                                ViewHolder.getDotLoading(holder).setVisibility(View.GONE);
                                ViewHolder.getChatText(holder).setVisibility(View.VISIBLE);
                                ViewHolder.getIvChatImage(holder).setVisibility(View.GONE);
                                // Text rows get the bordered bubble, and the sticker branch clears
                                // it with setBackground(null), so each branch has to set the
                                // background itself.
                                ViewHolder.getLlComment(holder).setBackground(context.getResources().getDrawable(R.drawable.linear_border_comment));
                                // The plain text is set first, then readMoreOption.addReadMoreTo
                                // processes the same string for this view.
                                TextViewUtils.setText(ViewHolder.getChatText(holder), String.valueOf(comment.comment));
                                readMoreOption.addReadMoreTo(ViewHolder.getChatText(holder), comment.comment);
                                break;
                            case "stickers":
                                ViewHolder.getChatText(holder).setVisibility(View.GONE);
                                ViewHolder.getIvChatImage(holder).setVisibility(View.VISIBLE);
                                ViewHolder.getLlComment(holder).setBackground(null);
                                ViewHolder.getDotLoading(holder).setVisibility(View.VISIBLE);
                                // For stickers, comment holds the image source. The dot loader
                                // shows until the image is ready or loading fails. Returning
                                // false lets Glide still apply the result or error to the target.
                                Glide.with(context).load(comment.comment).listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        ViewHolder.getDotLoading(holder).setVisibility(View.GONE);
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        ViewHolder.getDotLoading(holder).setVisibility(View.GONE);
                                        return false;
                                    }
                                }).into(ViewHolder.getIvChatImage(holder));
                                break;
                            default:
                                // Unknown types hide the whole row. Each bind makes the row
                                // visible again first.
                                holder.itemView.setVisibility(View.GONE);
                                break;
                        }
                    }
                } else {
                    // A comment with no type takes the text path but leaves visibility and
                    // background as the last bind set them.
                    TextViewUtils.setText(ViewHolder.getChatText(holder), String.valueOf(comment.comment));
                    readMoreOption.addReadMoreTo(ViewHolder.getChatText(holder), comment.comment);
                }
            } else {
                TextViewUtils.setText(ViewHolder.getChatText(holder), "");
            }
            // Author block: the name falls back to "Anonymous", the time to a single space, and
            // the avatar to a lettered circle when there is no picture.
            if (comment.user != null) {
                ViewUtils.setText(ViewHolder.getTvDateTime(holder), comment.date_diff_for_human != null ? comment.date_diff_for_human : " ");
                if (comment.user.first_name != null && comment.user.first_name.length() > 0) {
                    ViewUtils.setText(ViewHolder.getTxtUserName(holder), comment.user.first_name);
                } else {
                    ViewUtils.setText(ViewHolder.getTxtUserName(holder), "Anonymous");
                }
                if (comment.user.picture != null && comment.user.picture.length() > 0) {
                    ViewHolder.getCircularTextView(holder).setVisibility(View.GONE);
                    ViewHolder.getImgUser(holder).setVisibility(View.VISIBLE);
                    ImageUtils.loadImage(ViewHolder.getImgUser(holder), comment.user.picture);
                } else {
                    ViewHolder.getCircularTextView(holder).setVisibility(View.VISIBLE);
                    ViewHolder.getImgUser(holder).setVisibility(View.GONE);
                    // Without a picture, the avatar becomes the first character of the shown name on a
                    // red circle.
                    String alphabet = comment.user.first_name != null && comment.user.first_name.length() > 0 ? (String) comment.user.first_name.subSequence(0, 1) : "A";
                    // Example: a first name of "Sam" gives "S"; a null or empty name gives "A".
                    ViewHolder.getCircularTextView(holder).setStrokeWidth(1);
                    ViewHolder.getCircularTextView(holder).setStrokeColor("#e30613");
                    ViewHolder.getCircularTextView(holder).setText(alphabet);
                    ViewHolder.getCircularTextView(holder).setSolidColor("#e30613");
                }
            } else if (SingletonUserInfo.getInstance().getUserDetails() != null) {
                ViewUtils.setText(ViewHolder.getTxtUserName(holder), SingletonUserInfo.getInstance().getUserDetails().first_name != null ? SingletonUserInfo.getInstance().getUserDetails().first_name : " ");
                ViewUtils.setText(ViewHolder.getTvDateTime(holder), "1 second ago");
                if (SingletonUserInfo.getInstance().getUserDetails().picture != null && SingletonUserInfo.getInstance().getUserDetails().picture.length() > 0) {
                    ViewHolder.getCircularTextView(holder).setVisibility(View.GONE);
                    ViewHolder.getImgUser(holder).setVisibility(View.VISIBLE);
                    ImageUtils.loadImage(ViewHolder.getImgUser(holder), SingletonUserInfo.getInstance().getUserDetails().picture);
                } else {
                    ViewHolder.getCircularTextView(holder).setVisibility(View.VISIBLE);
                    ViewHolder.getImgUser(holder).setVisibility(View.GONE);
                    // Unlike the branch above, a missing name here gives a blank circle instead of
                    // "A".
                    String alphabet = SingletonUserInfo.getInstance().getUserDetails().first_name != null && SingletonUserInfo.getInstance().getUserDetails().first_name.length() > 0 ? (String) SingletonUserInfo.getInstance().getUserDetails().first_name.subSequence(0, 1) : " ";
                    ViewHolder.getCircularTextView(holder).setStrokeWidth(1);
                    ViewHolder.getCircularTextView(holder).setStrokeColor("#e30613");
                    ViewHolder.getCircularTextView(holder).setText(alphabet);
                    ViewHolder.getCircularTextView(holder).setSolidColor("#e30613");
                }
            }

            // The badge shows when replied_by contains "artist" anywhere, so "artist" and
            // "artist_admin" both match; otherwise it is hidden.
            try {
                if (comment.replied_by != null) {
                    if (comment.replied_by.contains("artist")) {
                        ViewHolder.getIvArtistVerifyPost(holder).setVisibility(View.VISIBLE);
                    } else {
                        ViewHolder.getIvArtistVerifyPost(holder).setVisibility(View.GONE);
                    }
                } else {
                    ViewHolder.getIvArtistVerifyPost(holder).setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Runs even when the list is null, so every bound avatar gets the border colour from
        // colorPrimaryDark.
        ViewHolder.getImgUser(holder).setBorderColor(ViewHolder.getImgUser(holder).getResources().getColor(R.color.colorPrimaryDark));
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return commentsList == null ? 0 : commentsList.size();
    }

    /**
     * Appends and notifies only the new slot: with 2 rows, the item lands at index 2 and
     * notifyItemInserted(2) fires.
     */
    public void add(CommentList mc) {
        commentsList.add(mc);
        notifyItemInserted(commentsList.size() - 1);
    }

    public void addAll(ArrayList<CommentList> mcList) {
        for (CommentList mc : mcList) {
            add(mc);
        }
    }

    /**
     * indexOf finds the first equal entry, so only that one is removed; an item not in the list
     * does nothing.
     */
    public void remove(CommentList city) {
        int pos = commentsList.indexOf(city);
        if (pos > -1) {
            commentsList.remove(pos);
            notifyItemRemoved(pos);
        }
    }

    /**
     * Removes row 0 until the list is empty, with one notifyItemRemoved per row, and resets
     * isLoadingAdded.
     */
    public void clear() {
        isLoadingAdded = false;
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    public CommentList getItem(int position) {
        return commentsList.get(position);
    }

    /**
     * Opens a dialog with no title and a transparent window background showing the author's name,
     * or "NA", and picture; a null argument shows the dialog with its layout defaults, and a
     * non-null one needs a non-null user.
     */
    private void showUserDialog(CommentList commentList) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_user);
        ImageView ivUserPic = dialog.findViewById(R.id.ivUserPic);
        TextView tvUserName = dialog.findViewById(R.id.tvUsrName);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (commentList != null) {
            ViewUtils.setText(tvUserName, commentList.user.first_name != null ? commentList.user.first_name : "NA");
            if (commentList.user.picture != null) {
                ImageUtils.loadImage(ivUserPic, commentList.user.picture);
            }
        }

        dialog.show();
    }


    /**
     * Looks up all row views once so each bind reuses them; besides the content views it keeps
     * references to the layout's load-more progress, retry and error views.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txtUserName;
        public TextView tvDateTime;
        public CircleImageView imgUser;
        public TextView chat_text;
        public LinearLayout errorLayout;
        public LinearLayout ll_chatHeight;
        public ProgressBar mProgressBar;
        public ImageButton mRetryBtn;
        public TextView mErrorTxt;
        public ImageView ivArtistVerifyPost;
        public CircularTextView circularTextView;
        public LinearLayout ll_comment;
        public ImageView ivChatImage;
        public BlinkingLoader dotLoading;

        public ViewHolder(View convertView) {
            super(convertView);
            chat_text = (TextView) convertView.findViewById(R.id.chat_text);
            ll_chatHeight = (LinearLayout) convertView.findViewById(R.id.ll_chatHeight);
            txtUserName = (TextView) convertView.findViewById(R.id.txtUserName);
            tvDateTime = (TextView) convertView.findViewById(R.id.tvDateTime);
            imgUser = (CircleImageView) convertView.findViewById(R.id.imgUser);
            errorLayout = (LinearLayout) convertView.findViewById(R.id.loadmore_errorlayout);
            mProgressBar = (ProgressBar) convertView.findViewById(R.id.pb_loadmore);

            mRetryBtn = (ImageButton) convertView.findViewById(R.id.loadmore_retry);
            ivChatImage = (ImageView) convertView.findViewById(R.id.iv_chat_image);
            mErrorTxt = (TextView) convertView.findViewById(R.id.loadmore_errortxt);
            ivArtistVerifyPost = (ImageView) convertView.findViewById(R.id.ivArtistVerifyPost);
            circularTextView = (CircularTextView) convertView.findViewById(R.id.circularTextView);
            ll_comment = (LinearLayout) convertView.findViewById(R.id.ll_comment);
            dotLoading = (BlinkingLoader) convertView.findViewById(R.id.dotLoading);

        }

        public static BlinkingLoader getDotLoading(ViewHolder holder) {
            return holder.dotLoading;
        }

        public static TextView getChatText(ViewHolder holder) {
            return holder.chat_text;
        }

        public static ImageView getIvChatImage(ViewHolder holder) {
            return holder.ivChatImage;
        }

        public static LinearLayout getLlComment(ViewHolder holder) {
            return holder.ll_comment;
        }

        public static TextView getTvDateTime(ViewHolder holder) {
            return holder.tvDateTime;
        }

        public static TextView getTxtUserName(ViewHolder holder) {
            return holder.txtUserName;
        }

        public static CircularTextView getCircularTextView(ViewHolder holder) {
            return holder.circularTextView;
        }

        public static CircleImageView getImgUser(ViewHolder holder) {
            return holder.imgUser;
        }

        public static ImageView getIvArtistVerifyPost(ViewHolder holder) {
            return holder.ivArtistVerifyPost;
        }

    }
}
