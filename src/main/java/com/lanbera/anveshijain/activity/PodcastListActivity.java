/*
 * Shows a two-column, paginated grid of podcast items for one bucket named in the intent extras,
 * loading pages from the bucket-contents API and copying each page into the SQLite cache, so the
 * grid can be filled from the cache when offline or when the first request fails.
 * callShutterUpData fetches page 1 and replaces both the grid and the cached rows for BUCKET_TYPE;
 * the scroll listener then raises currentPage and, through the handler, loadNextPage and
 * callNextPageData append later pages until the server's last_page is reached. currentPage,
 * isLoading and isLastPage are the state shared by the scroll listener and the request callbacks.
 * When Appconstants.Field_Id holds a notification id, the notified content is also fetched and
 * shown in a preview dialog. Taps open album details, image previews, video or the paid-content
 * dialog, and a successful purchase unlocks the tapped item in place.
 */
package com.lanbera.anveshijain.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.adapter.PodcastAdapter;
import com.lanbera.anveshijain.commonclasses.Appconstants;
import com.lanbera.anveshijain.interfaces.ClickItemPosition;
import com.lanbera.anveshijain.interfaces.ContentPurchaseResponse;
import com.lanbera.anveshijain.interfaces.PaginationAdapterCallback;
import com.lanbera.anveshijain.models.BucketInnerContent;
import com.lanbera.anveshijain.models.MenuBucket;
import com.lanbera.anveshijain.models.Notification;
import com.lanbera.anveshijain.models.sqlite.BucketContentsData;
import com.lanbera.anveshijain.retrofit.ApiClient;
import com.lanbera.anveshijain.retrofit.RestCallBack;
import com.lanbera.anveshijain.utils.NotificationPreviewDialog;
import com.lanbera.anveshijain.utils.PaginationGridScrollListener;
import com.lanbera.anveshijain.utils.SqliteDBHandler;
import com.lanbera.anveshijain.utils.Utils;
import com.razrcorp.customui.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

/**
 * Serves as the pagination retry callback (retryPageLoad), the item tap handler (clickOnItem) and
 * the purchase result listener (contentPurchaseResponse) for this screen.
 */
public class PodcastListActivity extends RazrActivity implements PaginationAdapterCallback, ClickItemPosition,
        ContentPurchaseResponse {

    public final String TAG = "PodcastListActivity";
    /**
     * Raw items of the most recent successful response; each page replaces it, so after scrolling
     * it holds only the latest page, not the whole grid.
     */
    public ArrayList<BucketInnerContent> contents = null;
    /**
     * Cache rows built from the first page only; callNextPageData declares a local list with the
     * same name, so later pages never reach this field.
     */
    public List<BucketContentsData> contentsDataList = null;
    public ImageView iv_back_arrow;
    public SwipeRefreshLayout mSwipeRefreshLayout;
    public LinearLayout layoutNoInternet;
    public Button btnRetry;
    public ProgressBar errorProgressBar;
    /**
     * The list handed to the last clickOnItem call; purchase results and intents read from it by
     * position.
     */
    public List<BucketContentsData> mFirstLevelList;

    public RecyclerView rcv_list;
    public TextView txt_albName;
    public GridLayoutManager gridLayoutManager;
    /**
     * Read from intent extras in onCreate and null when an extra is missing. BUCKET_ID is sent to
     * the API and to the detail screen, BUCKET_TYPE is the code under which rows are cached and
     * looked up, and ALBUM_NAME is the header text.
     */
    public String BUCKET_ID;
    public String BUCKET_TYPE;
    public String ALBUM_NAME;

    /**
     * Index of the last tapped item within mFirstLevelList.
     */
    public int mPosition;
    public Context mContext;
    /**
     * Set once an online first-page load has been started.
     */
    public boolean isViewShown = false;
    public PodcastAdapter adapter;
    /**
     * Cleared and given the current bucket_id before each page request.
     */
    public HashMap<String, String> TravelHash = new HashMap<>();

    //Paginations
    public final int PAGE_START = 1;
    /**
     * isLoading and isLastPage are reported to the scroll listener. isLoading is set by
     * loadMoreItems and by an offline loadNextPage, and cleared only when callShutterUpData starts
     * over or a later page response arrives.
     */
    public boolean isLoading = false;
    public boolean isLastPage = false;
    /**
     * Reported to the scroll listener as the page count and sent as the fifth request argument.
     * Later pages end on the server's last_page instead.
     */
    public int TOTAL_PAGES = 5;
    /**
     * Page number of the most recent request: reset to 1 by callShutterUpData and raised by one in
     * loadMoreItems before the next request is sent.
     */
    public int currentPage = PAGE_START;
    /**
     * Bound to the main looper, so the posted runnable runs loadNextPage on the UI thread after
     * the scroll callback has returned.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public Runnable runnable = () -> loadNextPage();

    /**
     * Label sent with every analytics call from this screen and given to the adapter in the
     * offline branch.
     */
    public String screenName = "Podcast Albums Screen";

    /**
     * mContext is assigned before intializeView because the views, adapter, network checks and
     * toasts all use it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        Utils.setStatusBarColor(this);
        setContentView(R.layout.album_musiclist_recycleview);
        // Extras are read before intializeView, which sets the header from ALBUM_NAME and looks up
        // cached rows by BUCKET_TYPE.
        if (getIntent() != null) {
            BUCKET_ID = getIntent().getStringExtra("BUCKET_ID");
            BUCKET_TYPE = getIntent().getStringExtra("BUCKET_TYPE");
            ALBUM_NAME = getIntent().getStringExtra("Album_Name");
        }
        intializeView();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs the screen view each time the activity returns to the foreground, not only on
        // creation.
        Utils.setFirebaseAndGA(screenName);
    }

    /**
     * Finds the views, builds the grid and listeners, then picks the first data source: the cache
     * when offline, page 1 from the API when online, and for a notification launch both page 1 and
     * the notification detail.
     */
    private void intializeView() {
        txt_albName = findViewById(R.id.txt_albName);
        iv_back_arrow = findViewById(R.id.iv_back_arrow);
        mSwipeRefreshLayout = findViewById(R.id.main_swiperefresh);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimaryLight));
        btnRetry = findViewById(R.id.btnRetry);
        errorProgressBar = findViewById(R.id.error_progressbar);
        layoutNoInternet = findViewById(R.id.layout_no_internet);
        layoutNoInternet.setVisibility(View.GONE);
        rcv_list = findViewById(R.id.rcv_list);
        rcv_list.setHasFixedSize(true);
        rcv_list.setNestedScrollingEnabled(false);
        rcv_list.addItemDecoration(new GridSpacingItemDecoration(2, 1, false));
        // Two vertical spans; the same manager is passed to the scroll listener, so it must exist
        // before setListener runs.
        gridLayoutManager = new GridLayoutManager(mContext, 2, RecyclerView.VERTICAL, false);
        rcv_list.setLayoutManager(gridLayoutManager);
        // The activity itself is handed to the adapter as its callback object.
        adapter = new PodcastAdapter(mContext, this);
        rcv_list.setAdapter(adapter);
        // setListener relies on the views, gridLayoutManager and adapter set up above.
        setListener();
        txt_albName.setText(ALBUM_NAME);
        String fieldId = Appconstants.Field_Id;
        // A null or "NA" Field_Id means the screen was not opened for a notification.
        if (fieldId == null || fieldId.equalsIgnoreCase("NA")) {
            // Offline: show cached rows for BUCKET_TYPE when the cache has any; otherwise show the
            // no-internet layout with its retry button.
            if (!Utils.isNetworkAvailable(mContext)) {
                if (SqliteDBHandler.getInstance().readAllData(5) != null && SqliteDBHandler.getInstance().readAllData(5).size() > 0) {
                    if (SqliteDBHandler.getInstance().getContentListByBucketCode(BUCKET_TYPE).size() > 0) {
                        adapter.addAll(SqliteDBHandler.getInstance().getContentListByBucketCode(BUCKET_TYPE));
                        // Only this offline branch passes screenName to the adapter.
                        adapter.setScreenName(screenName);
                    } else {
                        layoutNoInternet.setVisibility(View.VISIBLE);
                    }
                } else {
                    layoutNoInternet.setVisibility(View.VISIBLE);
                }
            } else {
                if (contents == null) {
                    loadFirstPage();
                } else {
                    if (contentsDataList != null) {
                        adapter.addAll(contentsDataList);
                        if (currentPage <= TOTAL_PAGES) {
                            adapter.addLoadingFooter();
                        }
                        isLastPage = false;
                    }
                }
            }
        } else {
            // Opened from a notification: load the list and show the notified content
            loadFirstPage();
            // The detail request needs the network; Field_Id is reset to "NA" only after it is
            // sent, so an offline launch leaves it set for the next time this branch runs.
            if (Utils.isNetworkAvailable(mContext)) {

                callNotificationDetail(Appconstants.Field_Id);
                Appconstants.Field_Id = "NA";
            }
        }

        iv_back_arrow.setOnClickListener(v -> onBackPressed());
    }

    /**
     * Online, starts a fresh page-1 load; offline, stops the refresh spinner and appends cached
     * rows for BUCKET_TYPE, or shows the no-internet layout when there are none. Called on first
     * open, swipe refresh and the retry button.
     */
    private void loadFirstPage() {
        if (Utils.isNetworkAvailable(mContext)) {
            TravelHash.clear();
            TravelHash.put("bucket_id", BUCKET_ID);
            callShutterUpData();
            isViewShown = true;
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
            if (SqliteDBHandler.getInstance().readAllData(5) != null && SqliteDBHandler.getInstance().readAllData(5).size() > 0) {
                if (SqliteDBHandler.getInstance().getContentListByBucketCode(BUCKET_TYPE).size() > 0) {
                    adapter.addAll(SqliteDBHandler.getInstance().getContentListByBucketCode(BUCKET_TYPE));
                } else {
                    layoutNoInternet.setVisibility(View.VISIBLE);
                }
            } else {
                layoutNoInternet.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Runs from the handler after loadMoreItems has already raised currentPage and set isLoading,
     * so it requests that raised page without changing the number.
     */
    private void loadNextPage() {
        if (Utils.isNetworkAvailable(mContext)) {
            // The adapter's no-internet flag is true while an online request is being made and
            // false when offline or after a failed request.
            adapter.updateNoInternet(true);
            layoutNoInternet.setVisibility(View.GONE);
            TravelHash.clear();
            TravelHash.put("bucket_id", BUCKET_ID);
            callNextPageData();
        } else {
            // Offline, isLoading stays set so only a retry loads this page again.
            // currentPage keeps the value loadMoreItems gave it.
            adapter.updateNoInternet(false);
            isLoading = true;
            isLastPage = false;
        }
    }

    /**
     * Fetches page 1 and, on success, replaces the grid and the cached rows for BUCKET_TYPE.
     * Resetting currentPage and isLoading before the request lets a swipe refresh or retry restart
     * pagination from the top, even after a later-page request failed and left isLoading set.
     */
    private void callShutterUpData() {
        // The progress bar stays visible until the response hides it.
        errorProgressBar.setVisibility(View.VISIBLE);
        mSwipeRefreshLayout.setRefreshing(true);
        currentPage = 1;
        isLoading = false;
        // The request carries the bucket, the page number and TOTAL_PAGES; the remaining arguments
        // are fixed values.
        ApiClient.get().getBucketContents("5cda8e156338905d962b9472", "android", BUCKET_ID, currentPage,
                TOTAL_PAGES, "3.0.9").enqueue(new RestCallBack<MenuBucket>() {
            @Override
            public void onResponseFailure(int statusCode, String message) {
                // On failure the spinner and progress bar are hidden and the event is logged with
                // the failing page number.
                mSwipeRefreshLayout.setRefreshing(false);
                errorProgressBar.setVisibility(View.GONE);
                Utils.sendEventGA(screenName, "API Pagination Number " + currentPage, message);
                // Cached rows replace whatever is shown; clear() first keeps rows from an earlier
                // load from being doubled. With no cached rows the error layout and the server
                // message are shown.
                if (SqliteDBHandler.getInstance().readAllData(5) != null && SqliteDBHandler.getInstance().readAllData(5).size() > 0) {
                    if (SqliteDBHandler.getInstance().getContentListByBucketCode(BUCKET_TYPE).size() > 0) {
                        adapter.clear();
                        adapter.addAll(SqliteDBHandler.getInstance().getContentListByBucketCode(BUCKET_TYPE));
                    } else {
                        layoutNoInternet.setVisibility(View.VISIBLE);
                        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    layoutNoInternet.setVisibility(View.VISIBLE);
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponseSuccess(Response<MenuBucket> response) {
                if (response.body() != null) {
                    // A body with a status other than 200 ends in the no-internet layout so the
                    // user can retry.
                    if (response.body().status_code == 200) {
                        layoutNoInternet.setVisibility(View.GONE);
                        errorProgressBar.setVisibility(View.GONE);
                        mSwipeRefreshLayout.setRefreshing(false);
                        // Progress and spinner are already hidden here, so an empty list ends with
                        // the "No data found" toast and a null list with the generic error toast.
                        if (response.body().data.list != null) {
                            if (response.body().data.list.size() > 0) {
                                mSwipeRefreshLayout.setRefreshing(false);
                                // A refresh while items are shown wipes the grid and contents
                                // before the new page is added, and pagination is reopened.
                                if (adapter.getItemCount() > 0) {
                                    if (contents != null) {
                                        contents.clear();
                                    }
                                    adapter.clear();
                                    adapter.notifyDataSetChanged();
                                    isLastPage = false;
                                }
                                contents = response.body().data.list;
                                // Cached rows for this bucket code are deleted before the new page
                                // is inserted, so the cache holds page 1 plus any later pages that
                                // callNextPageData appends.
                                SqliteDBHandler.getInstance().deleteDataByBucketCode(BUCKET_TYPE);
                                contentsDataList = new ArrayList<>();

                                for (int i = 0; i < contents.size(); i++) {

                                    // Each item is flattened into a cache row that is both shown
                                    // and stored; parent_id is fixed to "1".
                                    BucketContentsData mInsertFirstLevelData = new BucketContentsData();
                                    mInsertFirstLevelData.code = BUCKET_TYPE;
                                    mInsertFirstLevelData._id = contents.get(i)._id;
                                    mInsertFirstLevelData.parent_id = "1";
                                    mInsertFirstLevelData.artist_id = contents.get(i).artist_id;
                                    mInsertFirstLevelData.bucket_id = contents.get(i).bucket_id;
                                    mInsertFirstLevelData.type = contents.get(i).type;
                                    mInsertFirstLevelData.level = contents.get(i).level;
                                    mInsertFirstLevelData.name = contents.get(i).name;
                                    mInsertFirstLevelData.caption = contents.get(i).caption;
                                    mInsertFirstLevelData.ordering = contents.get(i).ordering;
                                    mInsertFirstLevelData.status = contents.get(i).status;
                                    mInsertFirstLevelData.source = contents.get(i).source;
                                    mInsertFirstLevelData.created_at = contents.get(i).created_at;
                                    mInsertFirstLevelData.updated_at = contents.get(i).updated_at;
                                    mInsertFirstLevelData.date_diff_for_human = contents.get(i).date_diff_for_human;
                                    mInsertFirstLevelData.is_album = contents.get(i).is_album;
                                    mInsertFirstLevelData.coins = contents.get(i).coins;
                                    mInsertFirstLevelData.commercial_type = contents.get(i).commercial_type;
                                    mInsertFirstLevelData.locked = contents.get(i).locked;
                                    if (contents.get(i).stats != null) {
                                        // count holds stats.childrens and is later passed on as
                                        // COUNT_ALBUM when an album is opened.
                                        mInsertFirstLevelData.count = String.valueOf(contents.get(i).stats.childrens);
                                    }
                                    if (contents.get(i).photo != null) {
                                        if (contents.get(i).photo.cover != null) {
                                            mInsertFirstLevelData.photo_cover = contents.get(i).photo.cover;
                                        }
                                    }
                                    if (contents.get(i).video != null) {
                                        mInsertFirstLevelData.video_cover = contents.get(i).video.cover;
                                        mInsertFirstLevelData.player_type = contents.get(i).video.player_type;
                                        mInsertFirstLevelData.video_url = contents.get(i).video.url;
                                        mInsertFirstLevelData.embed_code = contents.get(i).video.embed_code;
                                    }
                                    // The audio cover is checked after the photo cover, so when
                                    // both exist photo_cover ends up holding the audio cover.
                                    if (contents.get(i).audio != null) {
                                        if (contents.get(i).audio.cover != null) {
                                            mInsertFirstLevelData.photo_cover = contents.get(i).audio.cover;
                                        }
                                    }
                                    if (contents.get(i).stats != null) {
                                        mInsertFirstLevelData.like_count = contents.get(i).stats.likes + "";
                                        mInsertFirstLevelData.comment_count = contents.get(i).stats.comments + "";
                                    }
                                    contentsDataList.add(mInsertFirstLevelData);
                                    // Rows are written to the cache one by one while the list is
                                    // built, so a crash part-way leaves a partial page cached.
                                    SqliteDBHandler.getInstance().insertData(5, mInsertFirstLevelData);
                                }
                                if (contentsDataList.size() > 0) {
                                    adapter.addAll(contentsDataList);
                                }
                                // currentPage was just reset to 1, so with TOTAL_PAGES at 5 the
                                // check 1 <= 5 holds, page 1 gets a loading footer and isLastPage
                                // stays false; only the last_page check in callNextPageData can
                                // end pagination.
                                if (currentPage <= TOTAL_PAGES) {
                                    adapter.addLoadingFooter();
                                } else {
                                    isLastPage = true;
                                }
                                String mPaginate = " CurrentPage: " + currentPage + " TOTAL_PAGES : " + TOTAL_PAGES;
                                Utils.sendEventGA(screenName, "API Pagination Number " + currentPage, "Success");
                            } else {
                                Toast.makeText(mContext, "No data found", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        mSwipeRefreshLayout.setRefreshing(false);
                        errorProgressBar.setVisibility(View.GONE);
                        layoutNoInternet.setVisibility(View.VISIBLE);
                    }
                } else {
                    mSwipeRefreshLayout.setRefreshing(false);
                    errorProgressBar.setVisibility(View.GONE);
                    layoutNoInternet.setVisibility(View.VISIBLE);
                    Toast.makeText(mContext, mContext.getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Fetches currentPage and appends it. Unlike callShutterUpData it neither clears the adapter
     * nor deletes cached rows, and leaves the progress bar and spinner alone.
     */
    private void callNextPageData() {
        ApiClient.get().getBucketContents("5cda8e156338905d962b9472", "android", BUCKET_ID, currentPage,
                TOTAL_PAGES, "3.0.9").enqueue(new RestCallBack<MenuBucket>() {
            @Override
            public void onResponseFailure(int statusCode, String message) {
                // On failure isLoading is left true, so the scroll listener is told a load is
                // still running; only retryPageLoad sends the same currentPage again.
                Utils.sendEventGA(screenName, "API Pagination Number " + currentPage, message);
                adapter.updateNoInternet(false);
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponseSuccess(Response<MenuBucket> response) {
                // The footer is removed and isLoading cleared for every successful HTTP response,
                // including one whose body status is not 200.
                adapter.removeLoadingFooter();
                isLoading = false;
                if (response.body() != null) {
                    if (response.body().status_code == 200) {
                        if (response.body().data.list != null && response.body().data.list.size() > 0) {
                            contents = response.body().data.list;
                            // This local list shadows the field of the same name, so the field
                            // keeps the first page only.
                            List<BucketContentsData> contentsDataList = new ArrayList<>();
                            for (int i = 0; i < contents.size(); i++) {
                                BucketContentsData mInsertFirstLevelData = new BucketContentsData();
                                mInsertFirstLevelData.code = BUCKET_TYPE;
                                mInsertFirstLevelData._id = contents.get(i)._id;
                                mInsertFirstLevelData.artist_id = contents.get(i).artist_id;
                                mInsertFirstLevelData.bucket_id = contents.get(i).bucket_id;
                                mInsertFirstLevelData.type = contents.get(i).type;
                                mInsertFirstLevelData.parent_id = "1";
                                mInsertFirstLevelData.level = contents.get(i).level;
                                mInsertFirstLevelData.name = contents.get(i).name;
                                mInsertFirstLevelData.caption = contents.get(i).caption;
                                mInsertFirstLevelData.ordering = contents.get(i).ordering;
                                mInsertFirstLevelData.status = contents.get(i).status;
                                mInsertFirstLevelData.source = contents.get(i).source;
                                mInsertFirstLevelData.created_at = contents.get(i).created_at;
                                mInsertFirstLevelData.updated_at = contents.get(i).updated_at;
                                mInsertFirstLevelData.date_diff_for_human = contents.get(i).date_diff_for_human;
                                mInsertFirstLevelData.is_album = contents.get(i).is_album;
                                mInsertFirstLevelData.coins = contents.get(i).coins;
                                mInsertFirstLevelData.commercial_type = contents.get(i).commercial_type;
                                mInsertFirstLevelData.locked = contents.get(i).locked;
                                if (contents.get(i).stats != null) {
                                    mInsertFirstLevelData.count = String.valueOf(contents.get(i).stats.childrens);
                                }

                                if (contents.get(i).photo != null) {
                                    if (contents.get(i).photo.cover != null) {
                                        mInsertFirstLevelData.photo_cover = contents.get(i).photo.cover;
                                    }
                                }
                                if (contents.get(i).video != null) {
                                    mInsertFirstLevelData.video_cover = contents.get(i).video.cover;
                                    mInsertFirstLevelData.player_type = contents.get(i).video.player_type;
                                    mInsertFirstLevelData.video_url = contents.get(i).video.url;
                                    mInsertFirstLevelData.embed_code = contents.get(i).video.embed_code;
                                }
                                if (contents.get(i).audio != null) {
                                    if (contents.get(i).audio.cover != null) {
                                        mInsertFirstLevelData.photo_cover = contents.get(i).audio.cover;
                                    }
                                }
                                if (contents.get(i).stats != null) {
                                    mInsertFirstLevelData.like_count = contents.get(i).stats.likes + "";
                                    mInsertFirstLevelData.comment_count = contents.get(i).stats.comments + "";
                                }
                                contentsDataList.add(mInsertFirstLevelData);
                                SqliteDBHandler.getInstance().insertData(5, mInsertFirstLevelData);

                            }
                            // New rows are appended, then the server's last_page decides the
                            // footer. Example with last_page 3: page 2 arrives, 2 < 3 adds a
                            // footer; page 3 arrives, 3 < 3 fails and isLastPage becomes true.
                            if (contentsDataList.size() > 0)
                                adapter.addAll(contentsDataList);
                            // check whether it is the last page or not
                            if (currentPage < response.body().data.paginate_data.last_page) {
                                adapter.addLoadingFooter();
                            } else {
                                isLastPage = true;
                            }
                            String mPaginate = " CurrentPage: " + currentPage + " TOTAL_PAGES : " + response.body().data.paginate_data.total;
                            Utils.sendEventGA(screenName, "API Pagination Number " + currentPage, "Success");
                        } else {
                            // An empty or missing list on a later page also ends pagination,
                            // without a footer.
                            isLastPage = true;
                        }
                    }
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Wires the three triggers: swipe refresh and the retry button restart from page 1, and the
     * grid scroll listener asks for the next page.
     */
    private void setListener() {
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // An offline refresh only stops the spinner and keeps the current grid.
                if (Utils.isNetworkAvailable(mContext)) {
                    loadFirstPage();
                } else {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadFirstPage();
            }
        });
        // The overrides below report the activity's pagination state to the listener, and
        // loadMoreItems is how it asks for another page.
        rcv_list.addOnScrollListener(new PaginationGridScrollListener(gridLayoutManager) {
            @Override
            public void loadMoreItems() {
                // isLoading is set at once, before the 100 ms delay, and currentPage is raised
                // here, so loadNextPage and any later retry both use the new number; after page 1
                // the next request is for page 2.
                isLoading = true;
                currentPage += 1;
                handler.postDelayed(runnable, 100);
            }

            @Override
            public int getTotalPageCount() {
                // Reports TOTAL_PAGES, not the last_page that callNextPageData uses to stop.
                return TOTAL_PAGES;
            }

            @Override
            public boolean isLastPage() {
                return isLastPage;
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });
    }

    /**
     * Fetches one notification and, when it carries content, shows it in a
     * NotificationPreviewDialog after converting it with Utils.getBucketDataObject using
     * BUCKET_TYPE and parent id "1"; purchase results from the dialog return to
     * contentPurchaseResponse. A failure, non-200 status, missing data or missing content each end
     * in a toast with the server's message or the generic error.
     */
    private void callNotificationDetail(String notification_id) {
        ApiClient.get().getNotificationDetail(notification_id, "5cda8e156338905d962b9472", "android", "3.0.9").enqueue(new RestCallBack<Notification>() {
            @Override
            public void onResponseFailure(int statusCode, String message) {
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponseSuccess(Response<Notification> response) {
                if (response.body() != null) {
                    if (response.body().status_code == 200) {
                        if (response.body().data != null) {
                            if (response.body().data.content != null) {
                                new NotificationPreviewDialog(mContext, Utils.getBucketDataObject(null, BUCKET_TYPE, "1", response.body().data.content), contentPurchaseResponse).show();
                            } else {
                                Toast.makeText(mContext, response.body().message, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(mContext, response.body().message, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mContext, response.body().message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Resends the page in currentPage; loadMoreItems already raised it, so nothing is incremented
     * here.
     */
    @Override
    public void retryPageLoad() {
        loadNextPage();
    }


    /**
     * Handles item taps: object must be a List<BucketContentsData> and position an index into it,
     * since the cast is unchecked. Type 0 opens locked items in the paid dialog, albums in
     * PodcastDetailViewActivity and anything else as an image preview; type 1 goes to the paid
     * dialog or Utils.openifVideoCopy; other types do nothing.
     */
    @Override
    public void clickOnItem(int type, int position, Object object) {
        mPosition = position;
        mFirstLevelList = (List<BucketContentsData>) object;
        // The tapped row's code is overwritten with BUCKET_TYPE before it is passed on, which also
        // changes that object inside the caller's list.
        mFirstLevelList.get(position).code = BUCKET_TYPE;
        switch (type) {
            case 0:
                // Only type 0 taps pass through the double-click guard.
                if (!Utils.isDoubleClick()) {
                    // locked is a string; here "true" in any letter case marks paid content, while
                    // type 1 below uses case-sensitive equals.
                    if (mFirstLevelList.get(position).locked != null && mFirstLevelList.get(position).locked.equalsIgnoreCase("true")) {
                        Utils.showPaidContentDialog(mContext, mFirstLevelList.get(position), position, this);
                    } else {
                        if (mFirstLevelList.get(position).is_album != null && mFirstLevelList.get(position).is_album.equalsIgnoreCase("true")) {
                            Intent intent = new Intent(mContext, PodcastDetailViewActivity.class);
                            intent.putExtra("TITLE_ALBUM", mFirstLevelList.get(position).name);
                            intent.putExtra("CAPTION_ALBUM", mFirstLevelList.get(position).caption);
                            intent.putExtra("DATE_ALBUM", mFirstLevelList.get(position).date_diff_for_human);
                            intent.putExtra("COVER_ALBUM", mFirstLevelList.get(position).photo_cover);
                            intent.putExtra("BUCKET_ID", BUCKET_ID);
                            intent.putExtra("BUCKET_CODE", mFirstLevelList.get(position).code);
                            intent.putExtra("PARENT_ID", mFirstLevelList.get(position)._id);
                            intent.putExtra("COUNT_ALBUM", mFirstLevelList.get(position).count);
                            intent.putExtra("HEADING", ALBUM_NAME);
                            // The album screen gets the row's id as PARENT_ID and this screen's
                            // title as HEADING, and is launched as a new task with single-top.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                        } else {
                            Utils.showContentImagePreview(mContext, mFirstLevelList.get(position));
                            // Analytics use the item name, or its _id when the name is null or
                            // empty.
                            if (mFirstLevelList.get(position).name != null && mFirstLevelList.get(position).name.length() > 0) {
                                Utils.sendEventGA(screenName, "View Photo : " + mFirstLevelList.get(position).name, "Viewed");
                            } else {
                                Utils.sendEventGA(screenName, "View Photo : " + mFirstLevelList.get(position)._id, "Viewed");
                            }

                        }
                    }

                }
                break;
            case 1:
                // A null locked value is treated as unlocked and the content opens directly.
                if (mFirstLevelList.get(position).locked != null) {
                    if (mFirstLevelList.get(position).locked.equals("true")) {
                        Utils.showPaidContentDialog(mContext, mFirstLevelList.get(position), position, this);
                    } else {
                        Utils.openifVideoCopy(mContext, mFirstLevelList.get(position));
                    }
                } else {
                    Utils.openifVideoCopy(mContext, mFirstLevelList.get(position));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handed to NotificationPreviewDialog; it is the activity itself, so dialog purchase results
     * reach the method below.
     */
    public ContentPurchaseResponse contentPurchaseResponse = this;

    @Override
    public void contentPurchaseResponse(boolean response, int position) {
        // Only a successful purchase acts: the adapter item at that position is marked "false" and
        // the whole grid redrawn, so a later tap on it skips the paid-content branch; the cached
        // SQLite row keeps its old locked value.
        if (response) {
            adapter.getItem(position).locked = "false";
            adapter.notifyDataSetChanged();
        }
    }
}
