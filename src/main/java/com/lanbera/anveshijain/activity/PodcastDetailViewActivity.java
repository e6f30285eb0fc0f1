/*
 * Shows an album header built from the intent extras, then pages its tracks in from the server,
 * PER_PAGE at a time. loadPage fetches currentPage. The scroll listener raises currentPage and
 * calls loadPage again while isLoading is false and pages remain, and retryPageLoad repeats the
 * same page. Each page is appended to two lists kept in step, tracks (the raw content) and the
 * adapter's MediaMetaData rows, so a position means the same track in both. A click either opens
 * the paid-content dialog, whose result comes back in contentPurchaseResponse, or plays the
 * unlocked tracks in the audio player dialog.
 */
package com.lanbera.anveshijain.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.adapter.PodcastDetailViewAdapter;
import com.lanbera.anveshijain.commonclasses.Appconstants;
import com.lanbera.anveshijain.interfaces.ContentPurchaseResponse;
import com.lanbera.anveshijain.interfaces.PaginationAdapterCallback;
import com.lanbera.anveshijain.models.BucketInnerContent;
import com.lanbera.anveshijain.models.MenuBucket;
import com.lanbera.anveshijain.retrofit.ApiClient;
import com.lanbera.anveshijain.retrofit.RestCallBack;
import com.lanbera.anveshijain.utils.BroadCastPlayerPreviewDialog;
import com.lanbera.anveshijain.utils.PaginationScrollListener;
import com.lanbera.anveshijain.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import dm.audiostreamer.MediaMetaData;
import retrofit2.Response;

/**
 * One music album: its header and its tracks, page by page. A tap plays the track in the audio
 * player dialog; a paid track asks to be bought first. Extras: TITLE_ALBUM, CAPTION_ALBUM,
 * DATE_ALBUM, COVER_ALBUM, COUNT_ALBUM, BUCKET_ID, BUCKET_CODE, PARENT_ID, HEADING, and content_id
 * (a track to play once loaded).
 */
public class PodcastDetailViewActivity extends RazrActivity implements PaginationAdapterCallback,
        PodcastDetailViewAdapter.ListItemListener, ContentPurchaseResponse {

    public static final int PER_PAGE = 15;
    public String screenName = "Podcast Album Screen";
    public String bucketId, bucketCode, parentId, contentId;
    public PodcastDetailViewAdapter adapter;
    public ArrayList<BucketInnerContent> tracks = new ArrayList<>();
    public ProgressBar progressBar;
    public TextView tvEmpty;
    /**
     * The page being fetched or last fetched. It is raised before a load and not lowered on
     * failure, so a retry asks for the same page again.
     */
    public int currentPage = 1;
    /**
     * Starts at 1, so nothing more is paged until a response gives last_page. With last_page 3,
     * pages 1 and 2 add a loading footer and page 3 does not.
     */
    public int lastPage = 1;
    /**
     * Set before each scroll-triggered load and cleared on every outcome, so scrolling cannot
     * start a second request in the meantime.
     */
    public boolean isLoading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setStatusBarColor(this);
        setContentView(R.layout.activity_podcast_detail_view);
        bucketId = getIntent().getStringExtra("BUCKET_ID");
        bucketCode = getIntent().getStringExtra("BUCKET_CODE");
        parentId = getIntent().getStringExtra("PARENT_ID");
        contentId = getIntent().getStringExtra("content_id");

        // The header values go into one map, which is wrapped in a single-item list for the
        // adapter.
        HashMap<String, String> album = new HashMap<>();
        for (String key : new String[]{"TITLE_ALBUM", "CAPTION_ALBUM", "DATE_ALBUM", "COVER_ALBUM", "COUNT_ALBUM", "BUCKET_CODE", "PARENT_ID", "BUCKET_ID"}) {
            album.put(key, getIntent().getStringExtra(key));
        }
        ArrayList<HashMap<String, String>> albumDetails = new ArrayList<>();
        albumDetails.add(album);

        ((TextView) findViewById(R.id.tv_podcast_heading)).setText(getIntent().getStringExtra("HEADING"));
        ((TextView) findViewById(R.id.tv_podcast_title)).setText(album.get("TITLE_ALBUM"));
        ((TextView) findViewById(R.id.tv_podcast_caption)).setText(album.get("CAPTION_ALBUM"));
        String count = album.get("COUNT_ALBUM");
        String date = album.get("DATE_ALBUM");
        ((TextView) findViewById(R.id.tv_podcast_info)).setText((TextUtils.isEmpty(count) ? "" : count + " tracks  ") + (date == null ? "" : date));
        Glide.with(this).load(album.get("COVER_ALBUM")).into((ImageView) findViewById(R.id.iv_podcast_cover));
        findViewById(R.id.iv_podcast_back).setOnClickListener(v -> onBackPressed());
        progressBar = findViewById(R.id.pb_podcast_loading);
        tvEmpty = findViewById(R.id.tv_podcast_empty);

        RecyclerView recyclerView = findViewById(R.id.rv_podcast_tracks);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PodcastDetailViewAdapter(this, this, albumDetails);
        adapter.setListItemListener(this);
        adapter.setScreenName(screenName);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new PaginationScrollListener(layoutManager) {
            @Override
            public void loadNextPage() {
                isLoading = true;
                currentPage += 1;
                PodcastDetailViewActivity.this.loadPage();
            }

            @Override
            public int getTotalPageCount() {
                return lastPage;
            }

            @Override
            public boolean isLastPage() {
                // Becomes true once the page fetched reaches last_page, which stops further
                // loadNextPage calls.
                return currentPage >= lastPage;
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });
        loadPage();
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.setFirebaseAndGA(screenName);
    }

    /**
     * Fetches currentPage of the album's tracks; the first page replaces what is shown.
     */
    private void loadPage() {
        if (!Utils.isNetworkAvailable(this)) {
            isLoading = false;
            // Marks the adapter as offline. On page 1 the empty text also explains why nothing
            // loaded.
            adapter.updateNoInternet(false);
            if (currentPage == 1) {
                tvEmpty.setText(R.string.str_network_not_available);
                tvEmpty.setVisibility(View.VISIBLE);
            }
            return;
        }
        adapter.updateNoInternet(true);
        // Only the first page uses the separate progress bar; later pages rely on the list's
        // loading footer.
        if (currentPage == 1) {
            progressBar.setVisibility(View.VISIBLE);
        }
        ApiClient.get().getSecondLevelBucketContentsV1(Appconstants.AGE_RATE, "5cda8e156338905d962b9472", "android",
                bucketId, parentId, currentPage, PER_PAGE, "3.0.9").enqueue(new RestCallBack<MenuBucket>() {
            @Override
            public void onResponseSuccess(Response<MenuBucket> response) {
                progressBar.setVisibility(View.GONE);
                isLoading = false;
                // The footer added for the previous page is removed before new rows are appended,
                // so it always stays at the end.
                if (adapter.isLoadingAdded) {
                    adapter.removeLoadingFooter();
                }
                MenuBucket body = response.body();
                // A non-200 status or a missing list shows a toast and leaves the current rows as
                // they were.
                if (body == null || body.status_code != 200 || body.data == null || body.data.list == null) {
                    Toast.makeText(PodcastDetailViewActivity.this, body != null ? body.message : getString(R.string.txt_something_wrong), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (body.data.paginate_data != null) {
                    lastPage = body.data.paginate_data.last_page;
                }
                // Page 1 clears both lists together, which keeps tracks and the adapter rows
                // aligned by index.
                if (currentPage == 1) {
                    tracks.clear();
                    adapter.clear();
                }
                for (BucketInnerContent content : body.data.list) {
                    tracks.add(content);
                    adapter.add(toMedia(content));
                }
                tvEmpty.setText("No tracks in this album yet.");
                tvEmpty.setVisibility(tracks.isEmpty() ? View.VISIBLE : View.GONE);
                // A footer is added only while more pages remain.
                if (currentPage < lastPage) {
                    adapter.addLoadingFooter();
                }
                // Runs after every page, so a deep-linked track that sits on a later page is found
                // once that page arrives.
                playRequestedTrack();
            }

            @Override
            public void onResponseFailure(int errorCode, String message) {
                progressBar.setVisibility(View.GONE);
                isLoading = false;
                // On later pages the adapter is also marked offline; a failure on page 1 only
                // shows the toast.
                if (currentPage > 1) {
                    adapter.updateNoInternet(false);
                }
                Toast.makeText(PodcastDetailViewActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private MediaMetaData toMedia(BucketInnerContent content) {
        MediaMetaData media = new MediaMetaData();
        media.mediaId = content._id;
        media.mediaName = content.name;
        media.mediaTitle = content.name;
        media.mediaAlbum = content.caption;
        media.mediaArtist = content.caption;
        media.mediaDuration = content.duration;
        media.mediaDateDifference = content.date_diff_for_human;
        media.mediaCode = bucketCode;
        media.coins = content.coins;
        media.islocked = content.locked;
        // The audio object supplies the art and the stream URL. When its cover is empty, the photo
        // cover is used instead.
        if (content.audio != null) {
            media.mediaArt = content.audio.cover;
            media.mediaUrl = content.audio.url;
        }
        if (TextUtils.isEmpty(media.mediaArt) && content.photo != null) {
            media.mediaArt = content.photo.cover;
        }
        if (content.stats != null) {
            // Counts are stored as strings. Without stats, these fields stay unset.
            media.mediaLikeCount = String.valueOf(content.stats.likes);
            media.mediaCommentCount = String.valueOf(content.stats.comments);
        }
        return media;
    }

    /**
     * A track named by the content_id extra (from a deep link) is opened once it has loaded.
     */
    private void playRequestedTrack() {
        if (TextUtils.isEmpty(contentId)) return;
        for (int i = 0; i < tracks.size(); i++) {
            if (contentId.equals(tracks.get(i)._id)) {
                // Cleared before playing, so the track opens only once and not again after later
                // pages load.
                contentId = null;
                onItemClickListener(adapter.getItem(i), i);
                return;
            }
        }
    }

    @Override
    public void onItemClickListener(MediaMetaData mediaItem, int position) {
        // Rows without an id, and rapid repeat taps, are ignored.
        if (mediaItem == null || mediaItem.mediaId == null || Utils.isDoubleClick()) return;
        BucketInnerContent content = tracks.get(position);
        // Locked means the string "true", compared without regard to case; any other value counts
        // as unlocked.
        if ("true".equalsIgnoreCase(mediaItem.islocked)) {
            Utils.showPaidContentDialog(this, Utils.getBucketDataObject(this, bucketCode, parentId, content), position, this);
        } else if (content.audio == null || TextUtils.isEmpty(content.audio.url)) {
            Toast.makeText(this, R.string.txt_something_wrong, Toast.LENGTH_SHORT).show();
        } else {
            // The player gets only unlocked tracks that have a URL, and start is the clicked
            // track's index within that filtered list. For example, tracks [A locked, B, C] with C
            // clicked give [B, C] and start 1.
            ArrayList<BucketInnerContent> playable = new ArrayList<>();
            int start = 0;
            for (BucketInnerContent track : tracks) {
                if (track.audio != null && !TextUtils.isEmpty(track.audio.url) && !"true".equalsIgnoreCase(track.locked)) {
                    // Compared by reference, since content was taken from this same tracks list.
                    if (track == content) start = playable.size();
                    playable.add(track);
                }
            }
            new BroadCastPlayerPreviewDialog(this, playable, start).show();
        }
    }

    @Override
    public void contentPurchaseResponse(boolean isPurchased, int position) {
        // Only a successful purchase at a position inside tracks unlocks anything. The raw track
        // is marked unlocked so the playable filter includes it, and then that row is redrawn.
        if (isPurchased && position >= 0 && position < tracks.size()) {
            tracks.get(position).locked = "false";
            adapter.notifyItemChanged(position);
        }
    }

    @Override
    public void retryPageLoad() {
        loadPage();
    }
}
