/*
 * Shows one content bucket as a two-column grid that fills page by page from the server, and falls
 * back to rows cached in the local database when offline or when the first request fails.
 * onCreateView reads the bucket id and type from the arguments and builds the view once, then
 * loadFirstPage starts a refresh through callShutterUpData. That refresh resets currentPage to 1,
 * replaces the adapter contents and records the last page number. Scrolling near the end sets
 * isLoading, advances currentPage and posts loadNextPage, whose callNextPageData appends results
 * and then either adds a loading footer or sets isLastPage. Item clicks open a paid-content
 * dialog, an album screen, an image preview or a video, and a successful purchase unlocks the item
 * in place.
 */
package com.lanbera.anveshijain.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.RazrApplication;
import com.lanbera.anveshijain.activity.AlbumActivity;
import com.lanbera.anveshijain.adapter.ShowsAdapter;
import com.lanbera.anveshijain.commonclasses.Appconstants;
import com.lanbera.anveshijain.interfaces.ClickItemPosition;
import com.lanbera.anveshijain.interfaces.ContentPurchaseResponse;
import com.lanbera.anveshijain.interfaces.PaginationAdapterCallback;
import com.lanbera.anveshijain.models.BucketDetails;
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
import com.facebook.shimmer.ShimmerFrameLayout;
import com.razrcorp.customui.GridSpacingItemDecoration;

import java.util.List;

import retrofit2.Response;

/**
 * Acts as its own pagination callback, item click listener and purchase result listener; the
 * adapter receives this fragment in its constructor.
 */
public class FragmentShows extends Fragment implements PaginationAdapterCallback, ClickItemPosition, ContentPurchaseResponse {

    public final String TAG = "FragmentShows";

    /**
     * Kept across onCreateView calls so the layout and adapter are built only once per fragment
     * instance, which keeps loaded items when the view is recreated.
     */
    public View view;
    public Button btnRetry;
    public ProgressBar errorProgressBar;

    public RecyclerView rcv_list;
    public ShowsAdapter adapter;
    public LinearLayout layoutNoInternet;
    /**
     * isLoading and isLastPage are read by the scroll listener to decide whether another page may
     * be requested.
     */
    public boolean isLoading = false;
    public boolean isLastPage = false;
    /**
     * Starts at 5 and is overwritten with the server's last page number after each successful
     * refresh; the scroll listener reports it as the total page count.
     */
    public int lastPageIndex = 5;
    /**
     * Sent as a request argument alongside currentPage in both page calls and not changed in this
     * class.
     */
    public int TOTAL_PAGES = 5;
    /**
     * Starts at 1, is reset to 1 by each refresh, and is incremented by the scroll listener only
     * when the network is available.
     */
    public int currentPage = 1;
    public GridLayoutManager gridLayoutManager;
    public SwipeRefreshLayout mSwipeRefreshLayout;
    public Context mContext;
    public ShimmerFrameLayout mShimmerViewContainer;
    public String screenName;

    public String BUCKET_ID;
    public String BUCKET_TYPE;

    /**
     * Bound to the main looper so the delayed loadNextPage updates views on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public Runnable runnable = () -> loadNextPage();

    /**
     * Replaces the adapter contents with cached rows for this bucket type and returns true, or
     * leaves the adapter untouched and returns false. It requires readAllData(5) to be non-null
     * and non-empty and the bucket-code list to be non-empty; getContentListByBucketCode is called
     * once to check and once to load.
     */
    private boolean addFromLocalDatabase() {
        if (SqliteDBHandler.getInstance().readAllData(5) != null && SqliteDBHandler.getInstance().readAllData(5).size() > 0 && SqliteDBHandler.getInstance().getContentListByBucketCode(BUCKET_TYPE).size() > 0) {
            adapter.clear();
            adapter.addAll(SqliteDBHandler.getInstance().getContentListByBucketCode(BUCKET_TYPE));
            adapter.setScreenName(screenName);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Requests currentPage and appends each returned item after converting it with
     * getBucketDataObject; unlike the refresh, it never clears the adapter.
     */
    private void callNextPageData() {
        ApiClient.get().getBucketContents("YOUR_ARTIST_ID", "android", BUCKET_ID, currentPage, TOTAL_PAGES, "3.0.9").enqueue(new RestCallBack<MenuBucket>() {
            @Override
            public void onResponseFailure(int errorCode, String errorMessage) {
                // isLoading stays true on failure, so scrolling requests nothing more until
                // retryPageLoad calls loadNextPage again with the same currentPage, or a refresh
                // succeeds.
                adapter.updateNoInternet(false);
                Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
                Utils.sendEventGA(screenName, "API Pagination Number " + currentPage, errorMessage);
            }

            @Override
            public void onResponseSuccess(Response<MenuBucket> resp) {
                // The footer is removed before new items are added so it does not sit between old
                // and new rows; a new footer is appended below them when more pages remain.
                adapter.removeLoadingFooter();
                isLoading = false;
                if (resp.body() != null && resp.body().status_code == 200) {
                    if (resp.body().data.list != null && resp.body().data.list.size() > 0) {
                        for (BucketInnerContent dat : resp.body().data.list) {
                            adapter.add(Utils.getBucketDataObject(mContext, BUCKET_TYPE, "1", dat));
                        }
                        if (adapter.getItemCount() > 0) {
                            adapter.setScreenName(screenName);
                        }
                        // Example: with currentPage 3 and last_page 3 no footer is added and
                        // isLastPage becomes true, so the scroll listener stops requesting pages.
                        if (currentPage < resp.body().data.paginate_data.last_page) {
                            adapter.addLoadingFooter();
                        } else {
                            isLastPage = true;
                        }
                        Utils.sendEventGA(screenName, "API Pagination Number " + currentPage, "Success");
                    } else {
                        // An empty page leaves the footer removed and isLastPage false, so no
                        // footer shows but further scrolling can still trigger a request.
                        Utils.sendEventGA(screenName, "API Pagination Number " + currentPage, "No data found");
                    }
                } else {
                    Toast.makeText(mContext, "Error : Null or not 200", Toast.LENGTH_SHORT).show();
                    Utils.sendEventGA(screenName, "API Pagination Number " + currentPage, "Error : Null or not 200");
                }
            }
        });
    }

    /**
     * Fetches one notification by id and, when the status is 200 and content is present, shows
     * that content in a preview dialog whose purchase result returns to contentPurchaseResponse.
     * Failures and any other responses show nothing.
     */
    private void callNotificationDetail(String id) {
        ApiClient.get().getNotificationDetail(id, "YOUR_ARTIST_ID", "android", "3.0.9").enqueue(new RestCallBack<Notification>() {

            @Override
            public void onResponseFailure(int errorCode, String errorMessage) {
            }

            @Override
            public void onResponseSuccess(Response<Notification> resp) {
                if (resp.body() != null) {
                    if (resp.body().status_code == 200) {
                        if (resp.body().data != null) {
                            if (resp.body().data.content != null) {
                                NotificationPreviewDialog dialog = new NotificationPreviewDialog(mContext, Utils.getBucketDataObject(null, BUCKET_TYPE, "1", resp.body().data.content), contentPurchaseResponse);
                                dialog.show();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Reloads from page 1 with the progress indicators shown. On success it records last_page,
     * clears the adapter, deletes the cached rows for this bucket type and fills the adapter from
     * the response. On failure it falls back to the cached rows and shows the no-internet layout
     * only if none exist.
     */
    private void callShutterUpData() {
        errorProgressBar.setVisibility(View.VISIBLE);
        mSwipeRefreshLayout.setRefreshing(true);
        // Reset before the request so both the call and the footer check afterwards use page 1.
        currentPage = 1;
        ApiClient.get().getBucketContents("YOUR_ARTIST_ID", "android", BUCKET_ID, currentPage, TOTAL_PAGES, "3.0.9").enqueue(new RestCallBack<MenuBucket>() {
            @Override
            public void onResponseFailure(int errorCode, String errorMessage) {
                mSwipeRefreshLayout.setRefreshing(false);
                if (!addFromLocalDatabase()) {
                    layoutNoInternet.setVisibility(View.VISIBLE);
                    Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
                }
                Utils.sendEventGA(screenName, "API Pagination Number " + currentPage, errorMessage);
            }

            @Override
            public void onResponseSuccess(Response<MenuBucket> resp) {
                mSwipeRefreshLayout.setRefreshing(false);
                if (resp.body() != null && resp.body().status_code == 200) {
                    layoutNoInternet.setVisibility(View.GONE);
                    errorProgressBar.setVisibility(View.GONE);
                    lastPageIndex = resp.body().data.paginate_data.last_page;
                    isLoading = false;
                    if (resp.body().data.list != null && resp.body().data.list.size() > 0) {
                        // isLastPage is reset only when old items existed; the footer check below
                        // sets it again when the response is the last page.
                        if (adapter.getItemCount() > 0) {
                            adapter.clear();
                            adapter.notifyDataSetChanged();
                            isLastPage = false;
                        }

                        // Cached rows are deleted only once the server has returned a non-empty
                        // list, so an empty or failed response keeps the offline copy.
                        SqliteDBHandler.getInstance().deleteDataByBucketCode(BUCKET_TYPE);
                        for (BucketInnerContent dat : resp.body().data.list) {
                            adapter.add(Utils.getBucketDataObject(mContext, BUCKET_TYPE, "1", dat));
                        }
                        if (adapter.getItemCount() > 0) {
                            adapter.setScreenName(screenName);
                        }
                        // currentPage is 1 here, so a footer is added whenever last_page is above
                        // 1; for example, last_page 4 gives a footer and isLastPage stays false.
                        if (currentPage < resp.body().data.paginate_data.last_page) {
                            adapter.addLoadingFooter();
                        } else {
                            isLastPage = true;
                        }
                        Utils.sendEventGA(screenName, "API Pagination Number " + currentPage, "Success");
                    } else {
                        // A successful but empty first page is reported as an error and leaves the
                        // previous adapter contents in place.
                        Toast.makeText(mContext, mContext.getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
                        Utils.sendEventGA(screenName, "API Pagination Number " + currentPage, "No data found");
                    }
                } else {
                    // A null body or non-200 status shows the no-internet layout, plus the server
                    // message when a body exists.
                    layoutNoInternet.setVisibility(View.VISIBLE);
                    Toast.makeText(mContext, resp.body() != null ? resp.body().message : "Error : Null or not 200", Toast.LENGTH_SHORT).show();
                    Utils.sendEventGA(screenName, "API Pagination Number " + currentPage, "Error : Null or not 200");
                }
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken from the hosting activity at creation and reused by all requests, toasts and
        // dialogs.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Requires the arguments set by getInstance; both keys are read again on every view
        // creation.
        BUCKET_ID = getArguments().getString("BUCKET_ID");
        BUCKET_TYPE = getArguments().getString("BUCKET_TYPE");
        screenName = "Home " + BUCKET_TYPE + " Screen";
        // The inflated view is reused when the fragment's view is recreated, so initialisation and
        // the first load run once per instance.
        if (view == null) {
            view = inflater.inflate(R.layout.common_recycleview_two, container, false);
            intializeView(view);
        }
        return view;
    }

    private void intializeView(View view) {
        mShimmerViewContainer = view.findViewById(R.id.shimmer_view_container);
        mShimmerViewContainer.setVisibility(View.GONE);
        mSwipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimaryLight));
        btnRetry = view.findViewById(R.id.btn_retry);
        errorProgressBar = view.findViewById(R.id.error_progress_bar);
        layoutNoInternet = view.findViewById(R.id.layoutNoInternet);
        layoutNoInternet.setVisibility(View.GONE);
        rcv_list = view.findViewById(R.id.rcv_list);
        rcv_list.setHasFixedSize(true);
        rcv_list.setNestedScrollingEnabled(false);
        // The span of 2 matches the column count of the grid layout manager below.
        rcv_list.addItemDecoration(new GridSpacingItemDecoration(2, 1, false));
        gridLayoutManager = new GridLayoutManager(mContext, 2, GridLayoutManager.VERTICAL, false);
        rcv_list.setLayoutManager(gridLayoutManager);

        // The adapter lives as long as the fragment instance; creating it only when absent keeps
        // items that were already loaded.
        if (adapter == null) {
            adapter = new ShowsAdapter(mContext, this);
        }
        rcv_list.setAdapter(adapter);
        setListener();
        // Runs the first-page load only while no later page has been requested.
        if (currentPage == 1) {
            loadFirstPage();
        }
        // A pending notification id in the shared Appconstants field is consumed once: it is set
        // to NA after the request is sent, and left in place when offline so a later view can try
        // again.
        if (Appconstants.Field_Id != null && !Appconstants.Field_Id.equalsIgnoreCase("NA")) {
            if (Utils.isNetworkAvailable(mContext)) {
                callNotificationDetail(Appconstants.Field_Id);
                Appconstants.Field_Id = "NA";
            }
        }
    }

    /**
     * Offline, stops the refresh spinner and shows cached rows or, when there are none, the
     * no-internet layout.
     */
    private void loadFirstPage() {
        if (Utils.isNetworkAvailable(mContext)) {
            callShutterUpData();
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
            if (!addFromLocalDatabase()) {
                layoutNoInternet.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Called after the scroll listener's 100 ms delay and from retryPageLoad. Offline, isLoading
     * and isLastPage are cleared so a later scroll can request again; currentPage was not advanced
     * in that case, so the same page is asked for.
     */
    private void loadNextPage() {
        if (Utils.isNetworkAvailable(mContext)) {
            adapter.updateNoInternet(true);
            layoutNoInternet.setVisibility(View.GONE);
            callNextPageData();
        } else {
            adapter.updateNoInternet(false);
            isLoading = false;
            isLastPage = false;
        }
    }

    private void setListener() {
        // Pull-to-refresh reloads from page 1; offline it only stops the spinner and keeps the
        // current items.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            if (Utils.isNetworkAvailable(mContext)) {
                loadFirstPage();
            } else {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });

        // The retry button reruns the same first-page load, online or offline.
        btnRetry.setOnClickListener(view -> loadFirstPage());

        rcv_list.addOnScrollListener(new PaginationGridScrollListener(gridLayoutManager) {
            @Override
            public void loadNextPage() {
                // isLoading is set before the delayed post so the scroll listener cannot request
                // another page during the 100 ms wait. currentPage is advanced first, when online,
                // because callNextPageData sends whatever value it holds.
                isLoading = true;
                if (Utils.isNetworkAvailable(mContext)) {
                    currentPage += 1;
                }
                handler.postDelayed(runnable, 100);
            }

            @Override
            public int getTotalPageCount() {
                // Returns the last page number from the most recent successful refresh, or 5
                // before one completes.
                return lastPageIndex;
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
     * The object must be the adapter's List of BucketContentsData and position an index into it.
     * Type 0, guarded against double clicks, sends locked items to the paid-content dialog, albums
     * to AlbumActivity and other items to an image preview; type 1 sends locked items to the
     * dialog and opens the rest through openifVideoCopy.
     */
    @Override
    public void clickOnItem(int type, int position, Object object) {
        List<BucketContentsData> newList = (List<BucketContentsData>) object;
        BucketContentsData data = newList.get(position);

        // Writes the fragment's bucket type onto the item so the dialog, album screen and previews
        // receive it in data.code.
        data.code = BUCKET_TYPE;

        switch (type) {
            case 0:
                if (!Utils.isDoubleClick()) {
                    if (data.locked != null && data.locked.equalsIgnoreCase("true")) {
                        Utils.showPaidContentDialog(mContext, data, position, this);
                    } else {
                        if (data.is_album != null && data.is_album.equalsIgnoreCase("true")) {
                            Intent intent = new Intent(mContext, AlbumActivity.class);
                            intent.putExtra("TITLE_ALBUM", data.name);
                            intent.putExtra("BUCKET_ID", BUCKET_ID);
                            intent.putExtra("BUCKET_CODE", data.code);
                            intent.putExtra("PARENT_ID", data._id);
                            intent.putExtra("COINS", data.coins);
                            startActivity(intent);
                        } else {
                            Utils.showContentImagePreview(mContext, data);
                            if (data.name != null && data.name.length() > 0) {
                                Utils.sendEventGA(screenName, "View Photo : " + data.name, "Viewed");
                            } else {
                                Utils.sendEventGA(screenName, "View Photo : " + data._id, "Viewed");
                            }
                        }
                    }
                }
                break;
            case 1:
                // A null locked value is treated as unlocked and opened directly.
                if (data.locked != null) {
                    if (data.locked.equals("true")) {
                        Utils.showPaidContentDialog(mContext, data, position, this);
                    } else {
                        Utils.openifVideoCopy(mContext, data);
                    }
                } else {
                    Utils.openifVideoCopy(mContext, data);
                }
                break;
        }
    }

    @Override
    public void retryPageLoad() {
        loadNextPage();
    }

    /**
     * Holds this fragment as a ContentPurchaseResponse for the anonymous callback in
     * callNotificationDetail, where this refers to the callback instead.
     */
    public ContentPurchaseResponse contentPurchaseResponse = this;

    @Override
    public void contentPurchaseResponse(boolean type, int position) {
        if (type) {
            adapter.getItem(position).locked = "false";
            adapter.notifyDataSetChanged();
        }
    }

    public FragmentShows() {
    }

    /**
     * Builds a new fragment that carries the bucket's id and code as the BUCKET_ID and BUCKET_TYPE
     * arguments read in onCreateView; it uses none of the state of the instance it is called on.
     */
    public Fragment getInstance(BucketDetails data) {
        Fragment fragmentShows = new FragmentShows();
        Bundle args = new Bundle();
        args.putString("BUCKET_ID", data._id);
        args.putString("BUCKET_TYPE", data.code);
        fragmentShows.setArguments(args);
        return fragmentShows;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Screen reporting depends only on whether the fragment is currently visible, not on the
        // hint value passed in.
        if (this.isVisible()) {
            Utils.setFirebaseAndGA(screenName);
            RazrApplication.mFirebaseAnalytics.setCurrentScreen(getActivity(), screenName, null);
        }
    }

}
