/*
 * Shows one album's items as a vertical list loaded page by page from the API, and opens a
 * full-screen ViewPager over the same items for liking, commenting, reading captions and
 * downloading. onCreate reads the intent into albumQuery, bucketCode and parent_id, then attaches
 * listeners and calls loadFirstPage. The first page replaces the list and the SQLite rows cached
 * under bucketCode and parent_id. Scrolling fetches later pages through loadNextPage, coordinated
 * by currentPage, TOTAL_PAGES, isLoading and isLastPage. When the device is offline, or the first
 * request fails, the list is filled from SQLite. After CommentsActivity returns, onStart copies
 * the new comment count from SQLite, using the position and source name held in static
 * Appconstants fields.
 */
package com.lanbera.anveshijain.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.adapter.FragmentSwipeAdapterCopy;
import com.lanbera.anveshijain.adapter.ShutterUpAdapter;
import com.lanbera.anveshijain.commonclasses.Appconstants;
import com.lanbera.anveshijain.commonclasses.PPSharedPreference;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;
import com.lanbera.anveshijain.interfaces.ClickItemPosition;
import com.lanbera.anveshijain.interfaces.ContentPurchaseResponse;
import com.lanbera.anveshijain.interfaces.PaginationAdapterCallback;
import com.lanbera.anveshijain.models.BucketInnerContent;
import com.lanbera.anveshijain.models.MenuBucket;
import com.lanbera.anveshijain.models.sqlite.BucketContentsData;
import com.lanbera.anveshijain.retrofit.ApiClient;
import com.lanbera.anveshijain.retrofit.RestCallBack;
import com.lanbera.anveshijain.utils.BranchUtil;
import com.lanbera.anveshijain.utils.MoEngageUtil;
import com.lanbera.anveshijain.utils.PaginationScrollListener;
import com.lanbera.anveshijain.utils.RunTimePermission;
import com.lanbera.anveshijain.utils.SqliteDBHandler;
import com.lanbera.anveshijain.utils.Utils;
import com.lanbera.anveshijain.utils.ViewUtils;
import com.lanbera.anveshijain.widget.progressbar.CustomProgressBar;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Serves as its own callback in four roles: the list adapter calls clickOnItem and retryPageLoad,
 * the paid-content dialog calls contentPurchaseResponse, and onClick handles the views wired in
 * setListener.
 */
public class AlbumActivity extends RazrActivity implements PaginationAdapterCallback, ClickItemPosition, ContentPurchaseResponse, View.OnClickListener {

    /**
     * First page number. callFirstPageData resets currentPage to it on every first-page load,
     * including pull-to-refresh and retry.
     */
    private static final int PAGE_START = 1;
    /**
     * Read by the scroll listener to suppress further loads. loadMoreItems sets it, and it is
     * cleared by a next-page success response or by the offline branch of loadNextPage.
     */
    private boolean isLoading = false;
    /**
     * Set once currentPage reaches last_page or a later page comes back empty, after which the
     * scroll listener stops asking for more. A first-page reload resets it.
     */
    private boolean isLastPage = false;

    /**
     * Starts at 15 and is overwritten with paginate_data.last_page by every successful first-page
     * response. It is also passed in each request right after the page number, and returned by
     * getTotalPageCount.
     */
    private int TOTAL_PAGES = 15;
    private int currentPage = PAGE_START;
    private ShutterUpAdapter adapter;

    private LinearLayoutManager linearLayoutManager;

    private RecyclerView rcv_list;
    private ProgressBar errorProgressBar;
    private Button btnRetry;
    private LinearLayout layoutNoInternet;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private CustomProgressBar progressBar;
    /**
     * Holds only the most recent request. Each load replaces it, and it is cancelled on back and
     * in onDestroy.
     */
    private Call<MenuBucket> bucketsCall;
    private Context context;
    private String TAG = AlbumActivity.class.getSimpleName();

    /**
     * Holds exactly the keys bucket_id and parent_id, which are sent with every page request.
     */
    private HashMap<String, String> albumQuery = new HashMap<>();
    private String bucketId;
    private String bucketCode;
    private String parent_id;

    private LinearLayout ll_vp_album;
    private ViewPager vp_album;
    private ImageView imgBack, iv_like, iv_comment;
    private TextView tvLikeCount, tvCommentCount, tvImageCaption, tvOption;
    /**
     * caption keeps the full text of the current pager item so that tapping the caption view can
     * switch between the truncated and full forms.
     */
    private String caption = "", TOKEN = "";
    private TextView tv_album_title;
    /**
     * The initial screenName uses the default albumName; onCreate rebuilds it once the real name
     * is known.
     */
    private String albumName = "No ALbum Name", screenName = "Album Screen : " + albumName;
    private LinearLayout ll_image_info, ll_comment_album, ll_like_album;
    private FragmentSwipeAdapterCopy swipe_adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be assigned before initView, which passes context to CustomProgressBar,
        // LinearLayoutManager and ShutterUpAdapter.
        context = AlbumActivity.this;
        Utils.setStatusBarColor(this);

        // For users who are not internal, FLAG_SECURE makes the system block screenshots and the
        // window's content in recents.
        if (!SingletonUserInfo.getInstance().isInternalUser()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_album);
        TOKEN = PPSharedPreference.getInstance().getSharedPreferences().getString("auth_token", "");
        // Views and the list adapter are created here, before setListener, loadFirstPage and
        // onStart, all of which use them.
        initView();

        if (getIntent() != null) {
            bucketId = getIntent().getStringExtra("BUCKET_ID");
            String code = getIntent().getStringExtra("BUCKET_CODE");
            String parentId = getIntent().getStringExtra("PARENT_ID");
            String coins = getIntent().getStringExtra("COINS");
            // Missing extras become "", so albumQuery always holds both keys and the size check in
            // loadFirstPage passes whenever an intent is present.
            initAlbumHash(bucketId == null ? "" : bucketId, parentId == null ? "" : parentId, code == null ? "" : code);
            String albumName1 = getIntent().getStringExtra("ALBUM_NAME");
            // When ALBUM_NAME is missing, the parent_id value is used as the name. If that is also
            // empty, the length check below keeps the default screenName.
            this.albumName = albumName1 == null ? albumQuery.get("parent_id") : albumName1;
            if (albumName.length() > 0) {
                screenName = "Album Screen : " + bucketCode + " : " + albumName;
            }

            // The COINS extra is parsed as a long for the album-view analytics event.
            MoEngageUtil.actionViewAlbum(parentId, Long.parseLong(coins), bucketCode, screenName);
            BranchUtil.getInstance().logViewContentEvent(getApplicationContext(),albumName1,"album",parentId);
        }else {
            Utils.DialogOneButton(context, getString(R.string.str_oops), getString(R.string.str_something_went_wrong), true);
        }

        // Listeners are attached before the first load so that pull-to-refresh and pagination
        // scrolling work as soon as data arrives.
        setListener();
        loadFirstPage();
    }
    @Override
    public void onResume() {
        super.onResume();
        Utils.setFirebaseAndGA(screenName);
    }
    @Override
    public void onStart() {

        super.onStart();

        // Runs only when a comment screen recorded a position that is still inside the list.
        // Example: after commenting on item 3, POSITION_COMMENT_ADDED is 3 and that item's count
        // is re-read from SQLite.
        if (Appconstants.POSITION_COMMENT_ADDED != -1 && Appconstants.POSITION_COMMENT_ADDED < adapter.getItemCount()) {
            String content_id = adapter.getItem(Appconstants.POSITION_COMMENT_ADDED)._id;
            // The count is read from SQLite by bucketCode and content id, on the expectation that
            // the comment flow has already stored it there.
            BucketContentsData bucketContentsData = SqliteDBHandler.getInstance().getBucketContentsData(bucketCode, content_id);
            // The first branch matches a flow opened from the list adapter and updates only the
            // list row. The second matches CommentsActivity launched from this screen's pager,
            // which passes this class's simple name, and also updates the pager item and the
            // visible counter.
            if (Appconstants.COMMENTS_OPENED_FROM.equals(adapter.getClass().getSimpleName())) {
                adapter.getItem(Appconstants.POSITION_COMMENT_ADDED).comment_count = bucketContentsData.comment_count;
                adapter.notifyItemChanged(Appconstants.POSITION_COMMENT_ADDED);
            } else if (Appconstants.COMMENTS_OPENED_FROM.equals(AlbumActivity.class.getSimpleName())) {
                swipe_adapter.getItem(Appconstants.POSITION_COMMENT_ADDED).comment_count = bucketContentsData.comment_count;
                ViewUtils.setText(tvCommentCount, "" + Utils.format(Long.parseLong(String.valueOf(swipe_adapter.getItem(Appconstants.POSITION_COMMENT_ADDED).comment_count))));
                adapter.getItem(Appconstants.POSITION_COMMENT_ADDED).comment_count = bucketContentsData.comment_count;
                adapter.notifyItemChanged(Appconstants.POSITION_COMMENT_ADDED);
            }

            // The shared markers are reset so that the update runs once and is not repeated on the
            // next onStart.
            Appconstants.POSITION_COMMENT_ADDED = -1;
            Appconstants.COMMENTS_OPENED_FROM = "";
        }
    }

    /**
     * Refreshes the pager overlay (like icon, counts, comment visibility, caption) for each
     * selected item. showViewPager also calls onPageSelected directly for the item it opens.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            // The analytics label uses the item's name, or its _id when the name is null or empty.
            if (swipe_adapter.getItem(i).name != null && swipe_adapter.getItem(i).name.length() > 0) {
                Utils.sendEventGA(screenName, "View " + swipe_adapter.getItem(i).type + " : " + swipe_adapter.getItem(i).name, "Viewed");
            } else {
                Utils.sendEventGA(screenName, "View " + swipe_adapter.getItem(i).type + " : " + swipe_adapter.getItem(i)._id, "Viewed");
            }
            showInfo();

            try {
                BucketContentsData s = swipe_adapter.getItem(i);

                // The liked state comes from the locally saved like ids that likeContent records
                // with Utils.saveLikeId, not from the item itself.
                if (Utils.isContentLiked(swipe_adapter.getItem(i)._id)) {
                    iv_like.setImageDrawable(getResources().getDrawable(R.drawable.ic_like_feed));
                } else {
                    iv_like.setImageDrawable(getResources().getDrawable(R.drawable.ic_unlike_feed));
                }

                if (swipe_adapter.getItem(i).like_count != null) {
                    ViewUtils.setText(tvLikeCount, "" + Utils.format(Long.parseLong(String.valueOf(swipe_adapter.getItem(i).like_count))));
                }
                if (swipe_adapter.getItem(i).comment_count != null) {
                    ViewUtils.setText(tvCommentCount, "" + Utils.format(Long.parseLong(String.valueOf(swipe_adapter.getItem(i).comment_count))));
                }
                // Comment controls are hidden only when is_commentbox_enable equals "false",
                // ignoring case. Null, empty or any other value shows them.
                if (s.is_commentbox_enable != null && s.is_commentbox_enable.length() > 0 && s.is_commentbox_enable.equalsIgnoreCase("false")) {
                    tvCommentCount.setVisibility(View.INVISIBLE);
                    iv_comment.setVisibility(View.INVISIBLE);
                } else {
                    tvCommentCount.setVisibility(View.VISIBLE);
                    iv_comment.setVisibility(View.VISIBLE);
                }
                // A null caption hides the view. A caption longer than 150 characters shows its
                // first 150 followed by "... more"; a 200-character caption, for example, shows
                // 150 characters plus the marker. Shorter captions show in full.
                if (swipe_adapter.getItem(i).caption != null) {
                    tvImageCaption.setVisibility(View.VISIBLE);
                    caption = swipe_adapter.getItem(i).caption;
                    if (caption.length() > 0) {
                        if (caption.length() > 150) {
                            tvImageCaption.setText(caption.substring(0, Math.min(caption.length(), 150)) + "... more");
                        } else {
                            tvImageCaption.setText(caption);
                        }
                    } else {
                        tvImageCaption.setText(caption);
                    }
                } else {
                    tvImageCaption.setVisibility(View.INVISIBLE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    /**
     * Clearing the map first keeps exactly two keys. The bucketCode and parent_id stored here are
     * also the SQLite keys for caching, reading and deleting this album's items.
     */
    private void initAlbumHash(String bucketId, String parentId, String bucketCode) {
        albumQuery.clear();
        albumQuery.put("bucket_id", bucketId);
        albumQuery.put("parent_id", parentId);
        this.bucketCode = bucketCode;
        this.parent_id = parentId;
    }

    /**
     * Looks up all views, creates the list adapter with the BUCKET_ID extra, and sets the title
     * from TITLE_ALBUM with a trailing space, or the default album string when that extra is
     * absent.
     */
    private void initView() {
        tv_album_title = findViewById(R.id.tv_album_title);
        if (getIntent() != null) {
            if (getIntent().getStringExtra("TITLE_ALBUM") != null) {
                tv_album_title.setText(getIntent().getStringExtra("TITLE_ALBUM") + " ");
            } else {
                tv_album_title.setText(R.string.str_album);
            }
        } else {
            tv_album_title.setText(R.string.str_album);
        }

        imgBack = findViewById(R.id.imgBack);

        ll_image_info = findViewById(R.id.ll_image_info);

        // This dialog is shown when a first-page request starts and dismissed on its response, or
        // when the device is offline.
        progressBar = new CustomProgressBar(context, "");
        btnRetry = findViewById(R.id.btnRetry);
        errorProgressBar = findViewById(R.id.error_progress);
        layoutNoInternet = findViewById(R.id.layoutNoInternet);
        layoutNoInternet.setVisibility(View.GONE);
        mSwipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimaryLight));
        rcv_list = findViewById(R.id.rcv_list);
        rcv_list.setHasFixedSize(true);
        rcv_list.setNestedScrollingEnabled(false);
        linearLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        rcv_list.setLayoutManager(linearLayoutManager);
        // The activity is passed as both the click callback and the pagination callback, so list
        // taps arrive in clickOnItem and retries in retryPageLoad.
        adapter = new ShutterUpAdapter(this, context, this, getIntent() != null ? getIntent().getStringExtra("BUCKET_ID") : null);
        rcv_list.setAdapter(adapter);

        ll_vp_album = findViewById(R.id.ll_vp_album);
        iv_like = findViewById(R.id.iv_like_album);
        iv_comment = findViewById(R.id.iv_comment_album);

        ll_like_album = findViewById(R.id.ll_like_album);
        ll_comment_album = findViewById(R.id.ll_comment_album);

        vp_album = findViewById(R.id.vp_album);
        tvLikeCount = findViewById(R.id.tvLikeCount);
        tvCommentCount = findViewById(R.id.tvCommentCount);
        tvImageCaption = findViewById(R.id.tvImageCaption);
        tvOption = findViewById(R.id.tv_option);

    }

    /**
     * Ignores double clicks, then requires network and a logged-in user. The counter and icon
     * change at once, before the server call. The count is parsed only when it is all digits, so
     * "12" shows 13, while null or "1.2K" counts as 0 and shows "1 ".
     */
    private void likeContent(BucketContentsData data) {

        if (!Utils.isDoubleClick()) {
            if (Utils.isNetworkAvailable(context)) {
                if (!SingletonUserInfo.getInstance().isUserLoggedIn()) {
                    Utils.sendEventGA(screenName, "Like : " + data._id, "Not Logged In");
                    Utils.showNotLoggedInDialog(context);
                } else {
                    Long likeCount = 0L;
                    String count = data.like_count;
                    if (count != null && count.matches("\\d+")) {
                        likeCount = Long.parseLong(data.like_count);
                    }
                    likeCount++;

                    // Counts above 1 go through Utils.format with a trailing space; a result of 1
                    // is written as "1 " directly.
                    String likeCountUpdated = likeCount > 1 ? Utils.format(likeCount) + " " : "1 ";
                    tvLikeCount.setText(likeCountUpdated);
                    iv_like.setImageResource(R.drawable.ic_like_feed);
                    if (data._id != null) {
                        // Saving the id locally makes onPageSelected show the liked icon the next
                        // time this item is selected.
                        Utils.saveLikeId(data._id);
                        Utils.createLike(data._id, screenName, true, new Utils.Callback() {
                            @Override
                            public void onTaskCompleted() {
                                Utils.sendEventGA(screenName, "Like : " + data._id, "Success");
                            }
                        });
                    } else {
                        Toast.makeText(context, "Oops something went wrong", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Utils.sendEventGA(screenName, "Like : " + data._id, "No Internet");
                Toast.makeText(context, "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void setListener() {

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh reloads from page 1 only when online. Offline, the spinner is stopped at
                // once, since no response would ever stop it.
                if (Utils.isNetworkAvailable(context)) {
                    loadFirstPage();
                } else {
                    mSwipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(context, "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The listener queries these fields on every scroll, so it always sees the current loading
        // and last-page state.
        rcv_list.addOnScrollListener(new PaginationScrollListener(linearLayoutManager) {
            @Override
            public void loadMoreItems() {
                // isLoading is set before the request so further scrolling cannot trigger a second
                // load. currentPage advances here, not in loadNextPage, so a retry asks for the
                // same page again.
                isLoading = true;
                currentPage += 1;
                AlbumActivity.this.loadNextPage();
            }

            @Override
            public int getTotalPageCount() {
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

        vp_album.setOnPageChangeListener(pageChangeListener);
        btnRetry.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        tvImageCaption.setOnClickListener(this);
        ll_like_album.setOnClickListener(this);
        ll_comment_album.setOnClickListener(this);
        tvOption.setOnClickListener(this);

        findViewById(R.id.iv_back_album).setOnClickListener(this);

    }

    /**
     * Online, a first-page request is sent. Offline, the progress and refresh indicators are
     * stopped and cached items are tried; the no-internet layout appears only when there is no
     * cache.
     */
    private void loadFirstPage() {

        if (Utils.isNetworkAvailable(context)) {
            // albumQuery is empty only when onCreate had no intent, and then no request is made.
            if (albumQuery.size() > 0) {
                callFirstPageData();
            }
        } else {
            progressBar.dismiss();
            mSwipeRefreshLayout.setRefreshing(false);
            if (!addFromLocalDatabase()) {
                layoutNoInternet.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Resets currentPage to 1 and requests it. On failure it falls back to the SQLite cache. On
     * success it replaces the list and the cached rows and decides whether more pages exist.
     */
    private void callFirstPageData() {

        progressBar.show();
        errorProgressBar.setVisibility(View.VISIBLE);
        currentPage = PAGE_START;
        // Arguments are the age rating, a fixed identifier string, the platform "android", the two
        // album ids, the page number, TOTAL_PAGES and a fixed version string.
        bucketsCall = ApiClient.get().getSecondLevelBucketContentsV1(Appconstants.AGE_RATE, "5cda8e156338905d962b9472", "android", albumQuery.get("bucket_id"), albumQuery.get("parent_id"), currentPage, TOTAL_PAGES, "3.0.9");
        bucketsCall.enqueue(new RestCallBack<MenuBucket>() {
            @Override
            public void onResponseFailure(int code, String msg) {
                progressBar.dismiss();
                mSwipeRefreshLayout.setRefreshing(false);
                // The error message and its analytics event appear only when no cached items could
                // be shown instead.
                if (!addFromLocalDatabase()) {
                    layoutNoInternet.setVisibility(View.VISIBLE);
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    Utils.sendEventGA(screenName, "API Pagination Number " + currentPage, msg);
                }
            }

            @Override
            public void onResponseSuccess(Response<MenuBucket> response) {

                progressBar.dismiss();
                // Success needs both a non-null body and status_code 200; anything else shows the
                // no-internet layout.
                if (response.body() != null && response.body().status_code == 200) {
                    layoutNoInternet.setVisibility(View.GONE);
                    errorProgressBar.setVisibility(View.GONE);
                    mSwipeRefreshLayout.setRefreshing(false);
                    // last_page is stored before the list is checked, so TOTAL_PAGES is updated
                    // even when the page is empty.
                    TOTAL_PAGES = response.body().data.paginate_data.last_page;
                    if (response.body().data.list.size() > 0) {

                        // Items from an earlier load or from the cache are removed so that a
                        // refresh does not duplicate them, and pagination is re-enabled.
                        if (adapter.getItemCount() > 0) {
                            adapter.clear();
                            adapter.notifyDataSetChanged();
                            isLastPage = false;
                        }

                        // Old cached rows for this album are deleted before the new items are
                        // added. Each item is converted by Utils.getBucketDataObject using the
                        // same bucketCode and parent_id keys.
                        SqliteDBHandler.getInstance().deleteDataByCodeAndParentId(bucketCode, parent_id);

                        for (BucketInnerContent content : response.body().data.list) {
                            adapter.add(Utils.getBucketDataObject(context, bucketCode, parent_id, content));
                        }

                        if (adapter.getItemCount() > 0) {
                            adapter.setScreenName(screenName);
                        }

                        // currentPage is 1 at this point, so the loading footer is added whenever
                        // last_page is above 1. Pagination is marked finished when last_page is 1
                        // or less.
                        if (currentPage < TOTAL_PAGES) {
                            adapter.addLoadingFooter();
                        } else {
                            isLastPage = true;
                        }
                        Utils.sendEventGA(screenName, "API Pagination Number " + currentPage, "Success");

                        String info = " CurrentPage: " + currentPage + " TOTAL_PAGES : " + TOTAL_PAGES;

                    } else {
                        // An empty first page reuses the no-internet layout, with its own
                        // analytics label.
                        layoutNoInternet.setVisibility(View.VISIBLE);
                        mSwipeRefreshLayout.setRefreshing(false);
                        Utils.sendEventGA(screenName, "API Pagination Number " + currentPage, "No data found");
                    }
                } else {
                    layoutNoInternet.setVisibility(View.VISIBLE);
                    mSwipeRefreshLayout.setRefreshing(false);
                    Utils.sendEventGA(screenName, "API Pagination Number " + currentPage, "Error : Null or not 200");
                }

            }
        });
    }

    /**
     * Returns true only after replacing the list with rows cached for this bucketCode and
     * parent_id. It requires readAllData(5) to be non-null, getRowCount(5) to be positive, and at
     * least one matching row. Callers show the no-internet layout when it returns false.
     */
    private boolean addFromLocalDatabase() {
        if (SqliteDBHandler.getInstance().readAllData(5) != null) {
            if (SqliteDBHandler.getInstance().getRowCount(5) > 0) {
                if (SqliteDBHandler.getInstance().getContentListByBucketCodeAndParentId(bucketCode, parent_id).size() > 0) {
                    adapter.clear();
                    adapter.addAll(SqliteDBHandler.getInstance().getContentListByBucketCodeAndParentId(bucketCode, parent_id));
                    adapter.setScreenName(screenName);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Also reached from retryPageLoad. Offline, it tells the adapter to show its no-internet state
     * and clears isLoading and isLastPage so that scrolling or a retry can try the same page
     * number again.
     */
    private void loadNextPage() {

        if (Utils.isNetworkAvailable(context)) {
            adapter.updateNoInternet(true);
            layoutNoInternet.setVisibility(View.GONE);
            callNextPageData();
        } else {
            adapter.updateNoInternet(false);
            isLoading = false;
            isLastPage = false;
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Requests currentPage, which loadMoreItems has already advanced. For example, after page 1
     * loads, the first scroll to the end asks for page 2.
     */
    private void callNextPageData() {
        bucketsCall = ApiClient.get().getSecondLevelBucketContentsV1(Appconstants.AGE_RATE, "5cda8e156338905d962b9472", "android", albumQuery.get("bucket_id"), albumQuery.get("parent_id"), currentPage, TOTAL_PAGES, "3.0.9");
        bucketsCall.enqueue(new RestCallBack<MenuBucket>() {
            @Override
            public void onResponseFailure(int code, String msg) {
                adapter.updateNoInternet(false);
                mSwipeRefreshLayout.setRefreshing(false);
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                Utils.sendEventGA(screenName, "API Pagination Number " + currentPage, msg);
            }

            @Override
            public void onResponseSuccess(Response<MenuBucket> response) {

                // The footer is removed before new items are appended so that they follow the last
                // real item. It is added again at the end if more pages remain.
                adapter.removeLoadingFooter();
                // Cleared for any response, including non-200, so that scrolling can trigger
                // another load.
                isLoading = false;
                if (response.body() != null && response.body().status_code == 200) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    if (response.body().data.list.size() > 0) {
                        for (BucketInnerContent content : response.body().data.list) {
                            adapter.add(Utils.getBucketDataObject(context, bucketCode, parent_id, content));
                        }

                        if (adapter.getItemCount() > 0) {
                            adapter.setScreenName(screenName);
                        }

                        // The end is detected against paginate_data.last_page. The footer is added
                        // again for every page number below last_page, and pagination stops on
                        // reaching it or on an empty page.
                        if (currentPage < response.body().data.paginate_data.last_page) {
                            adapter.addLoadingFooter();
                        } else {
                            isLastPage = true;
                        }
                        String info = " CurrentPage: " + currentPage + " TOTAL_PAGES : " + response.body().data.paginate_data.total;
                        Utils.sendEventGA(screenName, "API Pagination Number " + currentPage, "Success");

                    } else {
                        // An empty later page ends pagination even if last_page is larger.
                        isLastPage = true;
                        Utils.sendEventGA(screenName, "API Pagination Number " + currentPage, "No Data Found");
                    }
                } else {
                    mSwipeRefreshLayout.setRefreshing(false);
                    // A null or non-200 next page shows a dialog, whereas the first page shows the
                    // no-internet layout instead.
                    Utils.DialogOneButton(context, getString(R.string.str_info), "Error : Null or not 200", true);
                    Utils.sendEventGA(screenName, "API Pagination Number " + currentPage, "Error : Null or not 200");
                }
            }
        });
    }


    /**
     * Does nothing for a null or empty list. Otherwise a new pager adapter is built over the list
     * the click came from, the pager jumps without animation to the tapped position, the window
     * goes full screen, and the overlay is filled for that position once the pager has processed
     * the change.
     */
    private void showViewPager(int position, ArrayList<BucketContentsData> contentList) {
        if (contentList != null && contentList.size() > 0) {
            addBucketCodeToList(contentList);
            swipe_adapter = new FragmentSwipeAdapterCopy(context, contentList, this);
            vp_album.setAdapter(swipe_adapter);
            vp_album.setCurrentItem(position, false);
            ll_vp_album.setVisibility(View.VISIBLE);
            toggleFullScreen(true);
            vp_album.post(new Runnable() {
                @Override
                public void run() {
                    pageChangeListener.onPageSelected(position);
                }
            });

        }

    }

    /**
     * Every item receives this album's bucketCode, which the comment action passes on to
     * CommentsActivity.
     */
    private void addBucketCodeToList(ArrayList<BucketContentsData> contentList) {
        for (BucketContentsData data : contentList) {
            data.code = bucketCode;
        }
    }

    /**
     * pos selects the action: 0 opens the viewer, 1 plays video, 2 downloads, 3 toggles the info
     * overlay. object is the adapter's list and position is an index into it. The item is read and
     * stamped with bucketCode before the switch, so position must be in range. In cases 0 to 2, an
     * item whose locked is "true" opens the paid-content dialog instead of the action.
     */
    @Override
    public void clickOnItem(int pos, final int position, Object object) {
        final ArrayList<BucketContentsData> contentList;
        contentList = (ArrayList<BucketContentsData>) object;
        BucketContentsData datum = contentList.get(position);
        datum.code = bucketCode;
        switch (pos) {
            case 0: // click on item: open it in the full-screen viewer
                if (!Utils.isDoubleClick()) {
                    if (contentList != null) {
                        if (contentList.size() > position && datum != null) {
                            if (datum.locked != null) {
                                if (datum.locked.equals("true")) {
                                    Utils.showPaidContentDialog(context, datum, position, AlbumActivity.this);
                                } else {
                                    showViewPager(position, contentList);
                                }
                            } else {
                                showViewPager(position, contentList);
                            }
                        } else {
                            showViewPager(position, contentList);
                        }
                    } else {
                        showViewPager(position, contentList);
                    }
                }
                break;
            case 1:
                //click on video icon
                if (contentList != null) {
                    if (contentList.size() > position && datum != null) {
                        if (datum.locked != null) {
                            if (datum.locked.equals("true")) {
                                Utils.showPaidContentDialog(context, datum, position, AlbumActivity.this);
                            } else {
                                Utils.openifVideoCopy(context, datum);
                            }
                        } else {
                            Utils.openifVideoCopy(context, datum);
                        }
                    } else {
                        Utils.openifVideoCopy(context, datum);
                    }
                } else {
                    Utils.openifVideoCopy(context, datum);
                }
                break;
            case 2:
                //download
                if (PPSharedPreference.getInstance().getSharedPreferences().getString("auth_token", "").length() > 0) {
                    if (RunTimePermission.askForPermission(AlbumActivity.this)) {
                        if (contentList != null) {
                            if (contentList.size() > position && datum != null) {
                                if (datum.photo_cover != null && datum.photo_cover.length() > 0) {
                                    if (datum.locked != null) {
                                        if (datum.locked.equals("true")) {
                                            Utils.showPaidContentDialog(context, datum, position, AlbumActivity.this);
                                        } else {
                                            Toast.makeText(context, "Saving...", Toast.LENGTH_SHORT).show();
                                            Utils.saveImageLocally(AlbumActivity.this, datum.photo_cover);
                                        }
                                    } else {
                                        Toast.makeText(context, "Saving...", Toast.LENGTH_SHORT).show();
                                        Utils.saveImageLocally(AlbumActivity.this, datum.photo_cover);
                                    }
                                } else {
                                    Toast.makeText(context, context.getResources().getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(context, context.getResources().getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, context.getResources().getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Utils.showNotLoggedInDialog(context);
                }
                break;
            case 3:
                //see details
                if (ll_image_info.getAlpha() == 1.0) {
                    hideInfo();
                } else {
                    showInfo();
                }
                break;
            default:
                break;
        }
    }

    private void showInfo() {
        ViewUtils.FadeIn(ll_image_info);
        ViewUtils.FadeIn(imgBack);
    }

    private void hideInfo() {
        ViewUtils.FadeOut(ll_image_info);
        ViewUtils.FadeOut(imgBack);
    }

    /**
     * Called after a purchase attempt. Only a successful one marks the list item unlocked,
     * refreshes the list, rebinds the pager to swipe_adapter and moves to the purchased position.
     */
    @Override
    public void contentPurchaseResponse(boolean isOpen, int position) {
        if (isOpen) {
            adapter.getItem(position).locked = "false";
            adapter.notifyDataSetChanged();
            vp_album.setAdapter(swipe_adapter);
            vp_album.setCurrentItem(position);
        }
    }

    /**
     * The first back press only closes the viewer and leaves full screen. Back with no viewer open
     * cancels the pending request and finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if (ll_vp_album.getVisibility() == View.VISIBLE) {
            toggleFullScreen(false);
            ll_vp_album.setVisibility(View.GONE);
        } else {
            if (bucketsCall != null) {
                bucketsCall.cancel();
            }
            super.onBackPressed();
        }

    }

    /**
     * Cancelling the request stops a pending page load from being processed after the activity is
     * gone.
     */
    @Override
    protected void onDestroy() {
        if (bucketsCall != null) {
            bucketsCall.cancel();
        }
        super.onDestroy();
    }

    /**
     * Each mode sets one flag and clears the opposite one, so FLAG_FULLSCREEN and
     * FLAG_FORCE_NOT_FULLSCREEN are never set together.
     */
    private void toggleFullScreen(boolean isFullScreen) {
        if (isFullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Called by the adapter's retry control. It reloads currentPage without advancing it.
     */
    @Override
    public void retryPageLoad() {
        loadNextPage();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnRetry:
                loadFirstPage();
                break;
            case R.id.imgBack:
            case R.id.iv_back_album:
                onBackPressed();
                break;
            case R.id.ll_like_album:
                // Acts on the pager's current item and is ignored when the viewer has never been
                // opened.
                if (swipe_adapter != null) {
                    likeContent(swipe_adapter.getItem(vp_album.getCurrentItem()));
                }
                break;
            case R.id.ll_comment_album:
                if (!Utils.isDoubleClick()) {
                    try {
                        if (swipe_adapter != null) {
                            BucketContentsData s = swipe_adapter.getItem(vp_album.getCurrentItem());
                            if (Utils.isNetworkAvailable(context)) {
                                if (s.name != null && s.name.length() > 0) {
                                    Utils.sendEventGA(screenName, "Comment : " + s.name, "Directed to Comment Screen");
                                } else {
                                    Utils.sendEventGA(screenName, "Comment : " + s._id, "Directed to Comment Screen");
                                }

                                // Passes the pager position and this class's simple name, which
                                // onStart later matches to update the comment count.
                                CommentsActivity.launch(context,s._id, s.code, s.bucket_id, vp_album.getCurrentItem(), getClass().getSimpleName());
                            } else {
                                Toast.makeText(context, "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.tvImageCaption:
                // Tapping a truncated caption shows the full text. Tapping a full caption longer
                // than 150 characters after trimming truncates it again; shorter captions stay
                // unchanged.
                if (tvImageCaption.getText().toString().trim().contains("... more")) {
                    tvImageCaption.setText(caption);
                } else {
                    if (tvImageCaption.getText().toString().trim().length() > 150) {
                        tvImageCaption.setText(caption.substring(0, Math.min(caption.length(), 150)) + "... more");
                    }
                }
                break;
            case R.id.tv_option:
                // The popup has a download entry that refuses locked items and otherwise passes
                // photo_cover to Utils.openAction. Returning false reports the click as not
                // consumed.
                PopupMenu popupMenu = new PopupMenu(context, tvOption);
                popupMenu.inflate(R.menu.options_download);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.menu_download:
                                if (swipe_adapter != null) {
                                    BucketContentsData s = swipe_adapter.getItem(vp_album.getCurrentItem());
                                    if (s.locked != null && s.locked.equals("true")) {
                                        Toast.makeText(context, "Please unlock the content before download", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Utils.openAction(context, s.photo_cover);
                                    }
                                }
                                break;

                        }
                        return false;
                    }
                });
                popupMenu.show();
                break;
        }
    }
}
