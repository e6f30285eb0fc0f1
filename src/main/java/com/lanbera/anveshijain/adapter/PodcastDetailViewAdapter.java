/*
 * Feeds a RecyclerView with a paged list of MediaMetaData audio items, binding each to a
 * music_list_item row with title, album, date, artwork, a play-state icon, a lock badge, like and
 * comment counts, and like, comment and share handlers. Callers grow the list with add or addAll
 * and mark a page in flight with addLoadingFooter, which appends an empty MediaMetaData. Its null
 * mediaId makes onBindViewHolder show either the footer spinner or, after updateNoInternet(false),
 * a retry layout that calls PaginationAdapterCallback.retryPageLoad. removeLoadingFooter must drop
 * that placeholder before the next page is appended, and notifyPlayState swaps in the item now
 * playing so its row redraws with the new icon.
 */
package com.lanbera.anveshijain.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.activity.CommentsActivity;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;
import com.lanbera.anveshijain.interfaces.PaginationAdapterCallback;
import com.lanbera.anveshijain.utils.ImageUtils;
import com.lanbera.anveshijain.utils.Utils;
import com.lanbera.anveshijain.utils.ViewUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.razrcorp.customui.MontSerratTextView;

import dm.audiostreamer.MediaMetaData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PodcastDetailViewAdapter extends RecyclerView.Adapter<PodcastDetailViewAdapter.ViewHolder> {

    /**
     * Backing list shared by every bind and click handler; an entry with a null mediaId is the
     * pagination placeholder, not a real item.
     */
    public List<MediaMetaData> musicList;
    /**
     * True while addLoadingFooter's placeholder is the last element; reset by removeLoadingFooter
     * and clear.
     */
    public boolean isLoadingAdded = false;
    public boolean retryPageLoad = false;
    public PaginationAdapterCallback mCallback;
    public Context context;
    public DisplayImageOptions options;
    /**
     * Only element 0 is read, by the share handler, for album-level values under keys such as
     * CAPTION_ALBUM and BUCKET_ID.
     */
    public ArrayList<HashMap<String, String>> albumDetails;
    /**
     * When false, the placeholder row shows the retry layout instead of the footer spinner;
     * changed through updateNoInternet.
     */
    public boolean isInternet = true;
    /**
     * Used as the screen label for analytics events and Utils.createLike; stays empty until
     * setScreenName is called.
     */
    public String screenName = "";
    /**
     * Tints for the play-state icon, resolved once in the constructor: white for playing and idle,
     * blue-grey for the paused equalizer.
     */
    public ColorStateList colorPlay, colorPause;
    public ListItemListener listItemListener;

    public PodcastDetailViewAdapter(PaginationAdapterCallback mCallback, Context context, ArrayList<HashMap<String, String>> albumDetails) {
        this.mCallback = mCallback;
        musicList = new ArrayList<>();
        this.context = context;
        this.albumDetails = albumDetails;
        // Ids are just positions (see getItemId), so they are not declared stable.
        setHasStableIds(false);
        colorPlay = ColorStateList.valueOf(context.getResources().getColor(R.color.white));
        colorPause = ColorStateList.valueOf(context.getResources().getColor(R.color.md_blue_grey_500));
    }

    public void setListItemListener(ListItemListener listItemListener) {
        this.listItemListener = listItemListener;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }


    @Override
    public long getItemId(int position) {
        // Returns the position itself; with stable ids off, RecyclerView does not use this to
        // match items across changes.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is only reused for the same position;
        // onCreateViewHolder ignores the value and always inflates the same layout.
        return position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View viewitem = inflater.inflate(R.layout.music_list_item, parent, false);
        return new ViewHolder(viewitem);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // A null entry leaves the holder untouched; a non-null entry with a null mediaId is the
        // footer placeholder from addLoadingFooter.
        MediaMetaData movie = musicList.get(position);
        if (movie != null) {
            if (movie.mediaId != null) {
                // Hide both footer views so a recycled or real row never shows the spinner or
                // retry layout.
                ViewHolder.getPbFooter(holder).setVisibility(View.GONE);
                ViewHolder.getLoadmoreErrorlayout(holder).setVisibility(View.GONE);
                initialiseViewHolder(holder, position, movie);
            } else {
                if (isInternet) {
                    ViewHolder.getPbFooter(holder).setVisibility(View.VISIBLE);
                    ViewHolder.getLoadmoreErrorlayout(holder).setVisibility(View.GONE);
                } else {
                    ViewHolder.getPbFooter(holder).setVisibility(View.GONE);
                    ViewHolder.getLoadmoreErrorlayout(holder).setVisibility(View.VISIBLE);

                    // The retry listener is only attached in the offline state, the only state in
                    // which the error layout is visible.
                    ViewHolder.getLoadmoreErrorlayout(holder).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mCallback.retryPageLoad();

                        }
                    });
                }
            }
        }
    }

    /**
     * Maps a play state to the row icon and also sets main_progress visibility: 3 gives a started,
     * white-tinted equalizer animation, 2 a still equalizer tinted blue-grey, 0 a white play icon,
     * and any other value the play icon with the progress bar shown. For example, state 1 falls to
     * default and leaves main_progress visible.
     */
    private Drawable getDrawableByState(Context context, int state, ViewHolder holder) {
        Drawable drawable;
        switch (state) {
            case 3: {
                ViewHolder.getMainProgress(holder).setVisibility(View.GONE);
                // The cast requires R.drawable.equalizer to inflate as an AnimationDrawable; any
                // other drawable type throws ClassCastException here.
                drawable = (AnimationDrawable) ContextCompat.getDrawable(context, R.drawable.equalizer);
                DrawableCompat.setTintList(drawable, colorPlay);
                ((AnimationDrawable) drawable).start();
                break;
            }
            case 2: {
                ViewHolder.getMainProgress(holder).setVisibility(View.GONE);
                drawable = ContextCompat.getDrawable(context, R.drawable.equalizer);
                DrawableCompat.setTintList(drawable, colorPause);
                break;
            }
            case 0: {
                ViewHolder.getMainProgress(holder).setVisibility(View.GONE);
                drawable = ContextCompat.getDrawable(context, R.drawable.exo_controls_play);
                DrawableCompat.setTintList(drawable, colorPlay);

                break;
            }
            default:
                ViewHolder.getMainProgress(holder).setVisibility(View.VISIBLE);
                drawable = ContextCompat.getDrawable(context, R.drawable.exo_controls_play);
                DrawableCompat.setTintList(drawable, colorPlay);

        }

        return drawable;

    }

    private void initialiseViewHolder(ViewHolder holder, int position, MediaMetaData movie) {
        // Null text fields are bound as empty strings so a row never shows the literal word null.
        ViewUtils.setText(ViewHolder.getTvVideoName(holder), movie.mediaName == null ? "" : movie.mediaName);
        ViewUtils.setText(ViewHolder.getTvVideoCaption(holder), movie.mediaAlbum == null ? "" : movie.mediaAlbum);
        ViewUtils.setText(ViewHolder.getTvDateTime(holder), movie.mediaDateDifference == null ? "" : movie.mediaDateDifference);
        // getDrawableByState, called next, also sets this same progress bar's visibility from the
        // play state.
        ImageUtils.loadImageWithProgress(ViewHolder.getIvVideosThumbnail(holder), movie.mediaArt == null ? "" : movie.mediaArt, ViewHolder.getMainProgress(holder));

        ViewHolder.getImgPlayState(holder).setImageDrawable(getDrawableByState(context, movie.getPlayState(), holder));

        // coins is parsed as an int with no catch, so a non-numeric value throws out of the bind.
        // With "5", a purchased item shows the unlock icon and an unpurchased one the lock; with
        // null or "0", the badge is hidden. islocked is written back onto the list item, so it
        // holds the result of the latest bind.
        if (movie.coins != null && Integer.parseInt(movie.coins) > 0) {
            if (Utils.isContentPurchased(movie.mediaId)) {
                ViewHolder.getIvUnlocked(holder).setVisibility(View.VISIBLE);
                ImageUtils.loadDrawableImage(ViewHolder.getIvUnlocked(holder), R.drawable.ic_unlock_white);
                movie.islocked = "false";
            } else {
                ViewHolder.getIvUnlocked(holder).setVisibility(View.VISIBLE);
                ImageUtils.loadDrawableImage(ViewHolder.getIvUnlocked(holder), R.drawable.contentlock);
                movie.islocked = "true";
            }

        } else {
            ViewHolder.getIvUnlocked(holder).setVisibility(View.GONE);
            movie.islocked = "false";
        }


        // Counts go through String.valueOf then Long.parseLong; a null or non-numeric count throws
        // NumberFormatException, which is caught and printed, leaving that text view's earlier
        // content in place.
        try {
            ViewUtils.setText(ViewHolder.getTvCommentCount(holder), "" + Utils.format(Long.parseLong(String.valueOf(movie.mediaCommentCount))));

            ViewUtils.setText(ViewHolder.getTvLikeCount(holder), "" + Utils.format(Long.parseLong(String.valueOf(movie.mediaLikeCount))));

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The liked icon comes from locally saved like ids, not from the item's own data.
        if (Utils.isContentLiked(movie.mediaId)) {
            ViewHolder.getIvLike(holder).setImageResource(R.drawable.ic_like_feed);
        } else {
            ViewHolder.getIvLike(holder).setImageResource(R.drawable.ic_unlike_feed);
        }

        // The adapter position at bind time is captured by the item, like and share listeners;
        // rebinding replaces all of them.
        setListener(holder, holder.getAdapterPosition());


    }

    /**
     * Installs fresh listeners on every bind. The item, like and share handlers read musicList at
     * the captured position, while the comment handler reads getAdapterPosition again at click
     * time.
     */
    private void setListener(final ViewHolder holder, final int position) {

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listItemListener != null) {
                    listItemListener.onItemClickListener(musicList.get(position), position);
                }
            }
        });

        ViewHolder.getLinearLikeVideo(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks run in order: network, double-click guard, login, then not-already-liked;
                // only then is the row updated and the server call made.
                if (Utils.isNetworkAvailable(context)) {
                    if (!Utils.isDoubleClick()) {

                        if (!SingletonUserInfo.getInstance().isUserLoggedIn()) {
                            Utils.sendEventGA(screenName, "Like : " + musicList.get(position).mediaId, "Not Logged In");
                            Utils.showNotLoggedInDialog(context);
                        } else {
                            if (!Utils.isContentLiked(musicList.get(position).mediaId)) {
                                // The count is bumped in the view before the server call. For
                                // example, mediaLikeCount 0 gives liked 1 and the text "1 Like",
                                // while 4 gives 5 and the text Utils.format(5).
                                Long liked = Long.parseLong(String.valueOf(musicList.get(position).mediaLikeCount));
                                liked = liked + 1;
                                String like = "";
                                if (liked > 1) {
                                    like = like + Utils.format(liked);
                                } else {
                                    like = "1 Like";
                                }
                                ViewHolder.getTvLikeCount(holder).setText(like);
                                ViewHolder.getIvLike(holder).setImageResource(R.drawable.ic_like_feed);
                                // Saving the id first means a rebind shows the liked icon at once
                                // and a second tap fails the isContentLiked check, so it is not
                                // sent again.
                                Utils.saveLikeId(musicList.get(position).mediaId);

                                // The completion callback only logs a success analytics event; the
                                // row was already updated above.
                                Utils.createLike(musicList.get(position).mediaId, screenName, true, new Utils.Callback() {
                                    @Override
                                    public void onTaskCompleted() {
                                        Utils.sendEventGA(screenName, "Like : " + musicList.get(position).mediaId, "Success");
                                    }
                                });
                            }

                        }

                    }
                } else {
                    Toast.makeText(context, "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Here the double-click guard runs before the network check, the reverse of the like
        // handler. CONTENT_ID and BUCKET_ID both carry mediaId, and BUCKET_CODE carries mediaCode.
        ViewHolder.getLlComment(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Utils.isDoubleClick()) {
                    if (Utils.isNetworkAvailable(context)) {
                        context.startActivity(new Intent(context,
                                CommentsActivity.class).putExtra("CONTENT_ID", musicList.get(
                                holder.getAdapterPosition()).mediaId).putExtra("BUCKET_CODE", musicList.get(
                                holder.getAdapterPosition()).mediaCode).putExtra("BUCKET_ID", musicList.get(
                                holder.getAdapterPosition()).mediaId));
                    } else {
                        Toast.makeText(context, "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }
            }

        });

        ViewHolder.getIvShare(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!Utils.isDoubleClick()) {
                    // A null albumDetails makes share do nothing; a non-null list must have an
                    // element 0 or get(0) throws, and missing keys yield null strings.
                    if (albumDetails != null) {
                        String CAPTION_ALBUM = albumDetails.get(0).get("CAPTION_ALBUM");
                        String TITLE_ALBUM = albumDetails.get(0).get("TITLE_ALBUM");
                        String DATE_ALBUM = albumDetails.get(0).get("DATE_ALBUM");
                        String COVER_ALBUM = albumDetails.get(0).get("COVER_ALBUM");
                        String COUNT_ALBUM = albumDetails.get(0).get("COUNT_ALBUM");
                        String BUCKET_CODE = albumDetails.get(0).get("BUCKET_CODE");
                        String PARENT_ID = albumDetails.get(0).get("PARENT_ID");
                        String BUCKET_ID = albumDetails.get(0).get("BUCKET_ID");
                        // The album-level values come from albumDetails, and only the media id
                        // comes from the tapped row.
                        String mediaId = musicList.get(position).mediaId;

                        Utils.shareAudioDynamicLink(context, CAPTION_ALBUM, TITLE_ALBUM, DATE_ALBUM
                                , COVER_ALBUM, COUNT_ALBUM, BUCKET_CODE, PARENT_ID, BUCKET_ID, mediaId);
                    }
                }
            }
        });

        // Setting a listener makes the count view clickable, so taps on it are consumed here and
        // do nothing.
        ViewHolder.getTvLikeCount(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });


    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return musicList == null ? 0 : musicList.size();
    }


    /**
     * Each insert is notified on its own, so addAll issues one notification per element rather
     * than one range change.
     */
    public void add(MediaMetaData r) {
        musicList.add(r);
        notifyItemInserted(musicList.size() - 1);
    }

    public void addAll(List<MediaMetaData> moveList) {
        for (MediaMetaData result : moveList) {
            add(result);
        }
    }

    /**
     * Appends an empty MediaMetaData; its null mediaId is what onBindViewHolder uses to draw the
     * footer.
     */
    public void addLoadingFooter() {
        isLoadingAdded = true;
        add(new MediaMetaData());
    }

    /**
     * Requires a non-empty list, since position is size minus 1 and getItem(-1) throws. It removes
     * the last element whatever it is, relying on the placeholder being last.
     */
    public void removeLoadingFooter() {
        isLoadingAdded = false;

        int position = musicList.size() - 1;
        MediaMetaData result = getItem(position);

        if (result != null) {
            musicList.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Looks up the first element equal to r by MediaMetaData.equals; if none is found, nothing
     * changes.
     */
    public void remove(MediaMetaData r) {
        int position = musicList.indexOf(r);
        if (position > -1) {
            musicList.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Removes items one at a time from the front, sending one removal notification per item.
     */
    public void clear() {
        isLoadingAdded = false;
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }


    public MediaMetaData getItem(int position) {
        return musicList.get(position);
    }


    /**
     * Replaces all contents with a single full refresh; moveList must be non-null. isLoadingAdded
     * is left as it was, so a caller that had a footer must reset it.
     */
    public void refresh(List<MediaMetaData> moveList) {
        if (musicList != null) {
            musicList.clear();
        }
        musicList.addAll(moveList);
        notifyDataSetChanged();

    }

    /**
     * Looks up every row view once at creation; the static accessors below just return these
     * fields.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView iv_videos_thumbnail;
        public ImageView img_playState;

        public TextView tv_videoName;
        public TextView tv_videoCaption;
        public TextView tvDateTime;
        public LinearLayout linearLikeVideo;
        public ImageView ivLike;
        public MontSerratTextView tvLikeCount;

        public LinearLayout llComment;
        public ImageView ivComment;
        public MontSerratTextView tvCommentCount;

        public LinearLayout linearShareVideo;
        public ImageView ivShare;
        public LinearLayout loadmore_errorlayout;
        public ProgressBar main_progress;
        public ProgressBar pb_footer;
        public ImageView iv_unlocked;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_videos_thumbnail = (ImageView) itemView.findViewById(R.id.iv_videos_thumbnail);
            img_playState = (ImageView) itemView.findViewById(R.id.img_playState);
            tv_videoName = (TextView) itemView.findViewById(R.id.tv_videoName);
            tv_videoCaption = (TextView) itemView.findViewById(R.id.tv_videoCaption);
            tvDateTime = (TextView) itemView.findViewById(R.id.tvDateTime);
            linearLikeVideo = (LinearLayout) itemView.findViewById(R.id.linear_like_video);
            ivLike = (ImageView) itemView.findViewById(R.id.iv_like);
            tvLikeCount = (MontSerratTextView) itemView.findViewById(R.id.tv_like_count);

            llComment = (LinearLayout) itemView.findViewById(R.id.ll_comment);
            ivComment = (ImageView) itemView.findViewById(R.id.iv_comment);
            tvCommentCount = (MontSerratTextView) itemView.findViewById(R.id.tv_comment_count);

            linearShareVideo = (LinearLayout) itemView.findViewById(R.id.linear_share_video);
            ivShare = (ImageView) itemView.findViewById(R.id.iv_share);
            main_progress = (ProgressBar) itemView.findViewById(R.id.main_progress);
            pb_footer = (ProgressBar) itemView.findViewById(R.id.pb_footer);
            loadmore_errorlayout = (LinearLayout) itemView.findViewById(R.id.loadmore_errorlayout);
            // Hidden at creation; onBindViewHolder only shows it for a placeholder row while
            // offline.
            loadmore_errorlayout.setVisibility(View.GONE);
            iv_unlocked = (ImageView) itemView.findViewById(R.id.iv_unlocked);
        }

        public static ProgressBar getPbFooter(ViewHolder viewHolder) {
            return viewHolder.pb_footer;
        }

        public static LinearLayout getLoadmoreErrorlayout(ViewHolder viewHolder) {
            return viewHolder.loadmore_errorlayout;
        }

        public static MontSerratTextView getTvCommentCount(ViewHolder viewHolder) {
            return viewHolder.tvCommentCount;
        }

        public static MontSerratTextView getTvLikeCount(ViewHolder viewHolder) {
            return viewHolder.tvLikeCount;
        }

        public static ImageView getIvLike(ViewHolder viewHolder) {
            return viewHolder.ivLike;
        }

        public static LinearLayout getLinearLikeVideo(ViewHolder viewHolder) {
            return viewHolder.linearLikeVideo;
        }

        public static LinearLayout getLlComment(ViewHolder viewHolder) {
            return viewHolder.llComment;
        }

        public static ImageView getIvShare(ViewHolder viewHolder) {
            return viewHolder.ivShare;
        }

        public static TextView getTvVideoName(ViewHolder viewHolder) {
            return viewHolder.tv_videoName;
        }

        public static TextView getTvVideoCaption(ViewHolder viewHolder) {
            return viewHolder.tv_videoCaption;
        }

        public static TextView getTvDateTime(ViewHolder viewHolder) {
            return viewHolder.tvDateTime;
        }

        public static ImageView getIvVideosThumbnail(ViewHolder viewHolder) {
            return viewHolder.iv_videos_thumbnail;
        }

        public static ProgressBar getMainProgress(ViewHolder viewHolder) {
            return viewHolder.main_progress;
        }

        public static ImageView getImgPlayState(ViewHolder viewHolder) {
            return viewHolder.img_playState;
        }

        public static ImageView getIvUnlocked(ViewHolder viewHolder) {
            return viewHolder.iv_unlocked;
        }

    }

    /**
     * Implemented by the host to react to a tap on a whole row; receives the item and its bound
     * position.
     */
    public interface ListItemListener {
        void onItemClickListener(MediaMetaData mediaItem, int position);
    }

    /**
     * Rebinds every row so the placeholder switches between the spinner and the retry layout.
     */
    public void updateNoInternet(boolean isInternet) {
        this.isInternet = isInternet;
        notifyDataSetChanged();
    }

    /**
     * Finds the matching row first by equals, then by case-insensitive mediaId, and replaces it
     * with activePlaying so its getPlayState drives the icon on rebind. The full refresh runs even
     * when nothing matched or an argument is null.
     */
    public void notifyPlayState(MediaMetaData activePlaying) {
        if (musicList != null && activePlaying != null) {
            int index = musicList.indexOf(activePlaying);
            if (index == -1) {
                //check by media id
                for (int i = 0; i < musicList.size(); i++) {
                    // Placeholder rows, which have a null mediaId, are skipped in this search.
                    if (musicList.get(i).mediaId != null && musicList.get(i).mediaId.equalsIgnoreCase(activePlaying.mediaId)) {
                        index = i;
                        break;
                    }
                }
            }
            if (index >= 0 && index < musicList.size()) {
                musicList.set(index, activePlaying);
            }
        }
        notifyDataSetChanged();
    }

}
