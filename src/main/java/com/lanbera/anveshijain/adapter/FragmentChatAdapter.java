/*
 * Binds a paged list of comments to rows that show either a sticker image loaded with Glide or
 * text with a read-more toggle, plus the author's name or avatar, a reply count, a date and an
 * artist badge. Rows are appended through add/addAll or prepended through addItemOnTop.
 * addLoadingFooter appends an empty placeholder and sets isLoadingAdded, and while that flag is
 * set the last position renders as a progress bar, or as a retry row after showRetry(true, ...).
 * The retry button calls back into the context, which must implement PaginationAdapterCallback.
 * Tapping the reply label or the comment body opens ReplyCommentsActivity with that comment as an
 * extra.
 */
package com.lanbera.anveshijain.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.activity.ReplyCommentsActivity;
import com.lanbera.anveshijain.commonclasses.CircularTextView;
import com.lanbera.anveshijain.commonclasses.ReadMoreOption;
import com.lanbera.anveshijain.interfaces.PaginationAdapterCallback;
import com.lanbera.anveshijain.models.sqlite.CommentsListInfo;
import com.lanbera.anveshijain.utils.TextViewUtils;
import com.lanbera.anveshijain.utils.ViewUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.razrcorp.customui.CircleImageView;
import com.razrcorp.customui.blinkprogress.BlinkingLoader;

import java.util.ArrayList;
import java.util.List;

public class FragmentChatAdapter extends RecyclerView.Adapter<FragmentChatAdapter.ViewHolder> {
    private Context context;
    private List<CommentsListInfo> commentsList;
    private ReadMoreOption readMoreOption;
    private final String TAG = "DataBaseCommentsAdapter";
    private String contentId;
    private boolean isLoadingAdded = false;
    private boolean retryPageLoad = false;

    /**
     * Holds the comment of the row being bound; onBindViewHolder overwrites it for every
     * non-footer row, so it only means something during a single bind.
     */
    CommentsListInfo comment = null;


    private String errorMsg;

    private PaginationAdapterCallback mCallback;

    /**
     * Inserts one at a time, so a batch of N items produces N separate notifyItemInserted calls.
     */
    public void addAll(List<CommentsListInfo> commentslist) {
        for (CommentsListInfo comments : commentslist) {
            add(comments);
        }
    }

    /**
     * Appends and notifies the new last index; with 3 rows present, the new row lands at index 3.
     */
    public void add(CommentsListInfo r) {
        commentsList.add(r);
        notifyItemInserted(commentsList.size() - 1);
    }

    /**
     * Index 0 shifts every existing row down by one, which is why click handlers look up items by
     * adapter position at click time.
     */
    public void addItemOnTop(CommentsListInfo commentslist) {
        commentsList.add(0, commentslist);
        notifyItemInserted(0);
    }

    /*
    Helpers -------------------------------------------------------------------------------------------------
     */



    public void addLoadingFooter() {
        // The empty CommentsListInfo only occupies the last position; the flag is what makes
        // onBindViewHolder draw that position as the footer.
        isLoadingAdded = true;
        add(new CommentsListInfo());
    }

    /**
     * Removes from the front until empty, and each remove sends its own removal notification.
     */
    public void clear() {
        isLoadingAdded = false;
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }


    public CommentsListInfo getItem(int position) {
        return commentsList.get(position);
    }

    public FragmentChatAdapter(Context context, String contentId) {
        this.context = context;
        this.contentId = contentId;
        commentsList = new ArrayList<>();
        readMoreOption = new ReadMoreOption.Builder(context).build();
        // The context is cast up front, so a context that does not implement
        // PaginationAdapterCallback fails with ClassCastException at construction.
        mCallback = (PaginationAdapterCallback) context;

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_item_comment_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // The loading footer shows the progress bar, or the retry row after showRetry, and no
        // comment.
        boolean isFooter = isLoadingAdded && position == commentsList.size() - 1;
        ((View) holder.ll_comment.getParent()).setVisibility(isFooter ? View.GONE : View.VISIBLE);
        // On the footer, exactly one of the progress bar and the error layout shows, chosen by
        // retryPageLoad; ordinary rows hide both because holders are recycled between footer and
        // comment rows.
        holder.mProgressBar.setVisibility(isFooter && !retryPageLoad ? View.VISIBLE : View.GONE);
        holder.errorLayout.setVisibility(isFooter && retryPageLoad ? View.VISIBLE : View.GONE);
        if (isFooter) {
            // errorMsg keeps the last non-null message passed to showRetry; while it is null, the
            // layout's own text stays.
            if (errorMsg != null) holder.mErrorTxt.setText(errorMsg);
            holder.mRetryBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The retry row is switched back to the progress bar before the callback is
                    // asked to reload the page.
                    showRetry(false, null);
                    mCallback.retryPageLoad();
                }
            });
            // Stops here so the footer never reads fields from the empty placeholder.
            return;
        }
        if ( commentsList != null ) {
            comment = commentsList.get(holder.getAdapterPosition());
            holder.itemView.setVisibility(View.VISIBLE);
            if (comment.comment != null) {
                // A null or empty type falls through to the plain text branch below.
                if (comment.type != null && comment.type.length() > 0) {
                    if ( comment.type.length() > 0 ) {
                        switch (comment.type) {
                            case "stickers":
                                holder.chat_text.setVisibility(View.GONE);
                                holder.ivChatImage.setVisibility(View.VISIBLE);

                                // Stickers drop the bubble background that text rows set, so a
                                // recycled text holder does not leave a border around the image.
                                holder.ll_comment.setBackground(null);

                                // The blinking loader stays visible until Glide reports either
                                // success or failure.
                                holder.dotLoading.setVisibility(View.VISIBLE);
                                Glide.with(context).load( comment.comment ).listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        holder.dotLoading.setVisibility(View.GONE);
                                        // Returning false lets Glide handle the failure itself.
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        holder.dotLoading.setVisibility(View.GONE);
                                        // Returning false lets Glide place the drawable into
                                        // ivChatImage as usual.
                                        return false;
                                    }
                                }).into( holder.ivChatImage );
                                break;
                            case "text":
                                holder.dotLoading.setVisibility(View.GONE);
                                holder.chat_text.setVisibility(View.VISIBLE);
                                holder.ivChatImage.setVisibility(View.GONE);
                                holder.ll_comment.setBackground(context.getResources().getDrawable(R.drawable.linear_border_comment));

                                TextViewUtils.setText(holder.chat_text, String.valueOf(comment.comment));
                                // The full text is set first and then read-more is applied to it,
                                // so long comments are shortened with a toggle.
                                readMoreOption.addReadMoreTo(holder.chat_text, comment.comment);
                                break;
                            default:
                                // Unknown comment types are hidden
                                holder.itemView.setVisibility(View.GONE);
                                break;
                        }
                    }
                } else {
                    // Same binding as the "text" case, for comments whose type is missing.
                    holder.dotLoading.setVisibility(View.GONE);
                    holder.chat_text.setVisibility(View.VISIBLE);
                    holder.ivChatImage.setVisibility(View.GONE);
                    holder.ll_comment.setBackground(context.getResources().getDrawable(R.drawable.linear_border_comment));
                    TextViewUtils.setText(holder.chat_text, String.valueOf(comment.comment));
                    readMoreOption.addReadMoreTo(holder.chat_text, comment.comment);
                }
            }else {
                TextViewUtils.setText(holder.chat_text, "");
            }
            // The name falls back to "Anonymous" when first_name is null or empty.
            if (comment.first_name != null && comment.first_name.length() > 0) {
                ViewUtils.setText(holder.txtUserName, comment.first_name);
            } else {
                ViewUtils.setText(holder.txtUserName, "Anonymous");
            }
            // Either the remote avatar or the initial-letter circle is shown, never both, since
            // the holder may keep visibility from a previous row.
            if (comment.picture != null && comment.picture.length() > 0) {
                holder.circularTextView.setVisibility(View.GONE);
                holder.imgUser.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(comment.picture, holder.imgUser);
            } else {
                holder.circularTextView.setVisibility(View.VISIBLE);
                holder.imgUser.setVisibility(View.GONE);
                // The first character of first_name is used, e.g. "Ravi" gives "R"; a missing name
                // gives "A".
                String letter = comment.first_name != null && comment.first_name.length() > 0
                        ? (String) comment.first_name.subSequence(0, 1) : "A";
                holder.circularTextView.setStrokeWidth(1);
                holder.circularTextView.setStrokeColor("#e30613");
                holder.circularTextView.setText(letter);
                holder.circularTextView.setSolidColor("#e30613");
            }
            // Labels the reply count, e.g. 1 gives "1 Reply" and 3 gives "3 Replies"; zero or less
            // gives "Reply".
            if(comment.replies>0){
                if(comment.replies==1) {
                    ViewUtils.setText(holder.tvMoreComments, comment.replies + " Reply");
                }else {
                    ViewUtils.setText(holder.tvMoreComments, comment.replies + " Replies");
                }
            } else {
                ViewUtils.setText(holder.tvMoreComments,"Reply");
            }

            // A single space replaces a null date so the field never shows stale text from a
            // recycled row.
            ViewUtils.setText(holder.tvDateTime, comment.date_diff_for_human == null ? " " : comment.date_diff_for_human);
            try {

                if (comment.commented_by != null) {
                    // Artist commenters get their full name, which overrides the name set above,
                    // plus a verified badge; e.g. "Anu" and "J" give "Anu J", while an empty first
                    // name gives "NA".
                    if (comment.commented_by.contains("artist")) {
                        ViewUtils.setText( holder.txtUserName,
                                comment.first_name != null && comment.first_name.length() > 0
                                        ? comment.first_name.concat(comment.last_name != null && comment.last_name.length() > 0
                                        ? " " + comment.last_name : "")
                                        : "NA");
                        holder.ivArtistVerifyPost.setVisibility(View.VISIBLE);
                    } else {
                        holder.ivArtistVerifyPost.setVisibility(View.GONE);
                    }
                } else {
                    holder.ivArtistVerifyPost.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        holder.imgUser.setBorderColor( holder.imgUser.getResources().getColor(R.color.colorPrimaryDark));

        // The reply link and the row click are only active for comments with a non-empty _id.
        if(commentsList.get(position)._id!=null && commentsList.get(position)._id.length()>0) {
            holder.tvMoreComments.setVisibility(View.VISIBLE);
            holder.tvMoreComments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The item is read at click time by adapter position, so it matches the row
                    // even after insertions above it.
                    context.startActivity(new Intent(context, ReplyCommentsActivity.class)
                            .putExtra("CHAT_OBJECT", commentsList.get(holder.getAdapterPosition())));
                }
            });
            // A tap on the comment body delegates to the reply label, so both open the same reply
            // screen.
            holder.ll_chatHeight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.tvMoreComments.callOnClick();
                }
            });
        } else {
            holder.tvMoreComments.setVisibility(View.GONE);
            // Clears the row listener so a recycled holder cannot open the replies of an earlier
            // comment.
            holder.ll_chatHeight.setOnClickListener(null);
        }

    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public long getItemId(int id) {
        // Ids equal positions, so they change whenever rows are inserted above or removed.
        return id;
    }

    @Override
    public int getItemCount() {
        String sizeMessage = "CommentListSize : " + commentsList.size();
        return commentsList == null ? 0 : commentsList.size();
    }



    /**
     * indexOf matches with equals; an item that is not in the list changes nothing.
     */
    public void remove(CommentsListInfo r) {
        int position = commentsList.indexOf(r);
        if (position > -1) {
            commentsList.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Requires a non-empty list with the footer as its last item, because it removes whatever sits
     * at the last index.
     */
    public void removeLoadingFooter() {
        isLoadingAdded = false;
        int position = commentsList.size() - 1;
        CommentsListInfo result = getItem(position);
        if (result != null) {
            commentsList.remove(position);
            notifyItemRemoved(position);
        }
    }


    /**
     * Sets the flag, then rebinds the last row. A null message keeps the earlier one, so
     * showRetry(false, null) does not erase it.
     */
    public void showRetry(boolean show, @Nullable String errorMsg) {
        retryPageLoad = show;
        notifyItemChanged(commentsList.size() - 1);

        if (errorMsg != null) this.errorMsg = errorMsg;
    }

    /**
     * Looks up every view once. The same holder serves comment rows and the footer.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView txtUserName;
        private TextView chat_text;
        private CircleImageView imgUser;
        private TextView tvMoreComments, tvReply;
        private TextView tvDateTime;
        private ProgressBar mProgressBar;
        private ImageButton mRetryBtn;
        private TextView mErrorTxt;
        private LinearLayout errorLayout,ll_chatHeight,ll_comment;
        private ImageView ivChatImage,ivArtistVerifyPost;
        private CircularTextView circularTextView;
        private BlinkingLoader dotLoading;


        public ViewHolder(@NonNull final View view) {
            super(view);

            tvMoreComments = (TextView) view.findViewById(R.id.tvMoreComments);
            tvDateTime = (TextView) view.findViewById(R.id.tvDateTime);
            tvReply= (TextView) view.findViewById(R.id.tvReply);
            chat_text= (TextView) view.findViewById(R.id.chat_text);
            ll_chatHeight= view.findViewById(R.id.ll_chatHeight);
            txtUserName = (TextView) view.findViewById(R.id.txtUserName);
            imgUser = view.findViewById(R.id.imgUser);
            errorLayout = (LinearLayout) view.findViewById(R.id.loadmore_errorlayout);
            mProgressBar = (ProgressBar) view.findViewById(R.id.loadmore_progress);
            mRetryBtn = (ImageButton) view.findViewById(R.id.loadmore_retry);
            mErrorTxt = (TextView) view.findViewById(R.id.loadmore_errortxt);
            ivChatImage = (ImageView) view.findViewById(R.id.iv_chat_image);
            ivArtistVerifyPost = (ImageView) view.findViewById(R.id.ivArtistVerifyPost);
            circularTextView = (CircularTextView) view.findViewById(R.id.circularTextView);
            ll_comment = (LinearLayout) view.findViewById(R.id.ll_comment);
            dotLoading = (BlinkingLoader) view.findViewById(R.id.dotLoading);
        }
    }

}
