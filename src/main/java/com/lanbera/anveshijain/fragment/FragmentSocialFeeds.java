/*
 * Shows one content bucket as a paged, scrollable feed and keeps a local SQLite copy of its first
 * page for offline use. When the view is first created, loadFirstPage fetches page 1, replaces the
 * adapter's items and the cached rows for the bucket code. Scrolling near the end makes the scroll
 * listener raise currentPage and post loadNextPage, which appends items and a loading footer until
 * the server's last page is reached. currentPage, isLoading and isLastPage are the state shared
 * between the listener and both loaders. Static values in Appconstants carry a pending
 * notification id and a comment-count refresh request in from other screens.
 */
package com.lanbera.anveshijain.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.RazrApplication;
import com.lanbera.anveshijain.adapter.SocialFeedsBucketAdapter;
import com.lanbera.anveshijain.commonclasses.Appconstants;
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
import com.lanbera.anveshijain.utils.PaginationScrollListener;
import com.lanbera.anveshijain.utils.SqliteDBHandler;
import com.lanbera.anveshijain.utils.Utils;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The adapter calls retryPageLoad from its footer, and the notification preview dialog reports a
 * purchase through contentPurchaseResponse.
 */
public class FragmentSocialFeeds extends Fragment implements PaginationAdapterCallback, ContentPurchaseResponse {

    public final String TAG = "FragmentMyLife";
    public View view;
    public Context mContext;

    public boolean isViewShown = false;
    /**
     * BUCKET_ID is what the API and adapter receive; BUCKET_TYPE is the key for cached SQLite rows
     * and part of the analytics screen name.
     */
    public String BUCKET_ID, BUCKET_TYPE;
    //region Variables
    public SocialFeedsBucketAdapter adapter;
    public LinearLayoutManager layoutManager;
    /**
     * isLoading and isLastPage are what the scroll listener reads to decide whether it may ask for
     * another page.
     */
    public boolean isLoading = false;
    public boolean isLastPage = false;
    /**
     * Sent with every bucket request right after currentPage and reported as the listener's total
     * page count; when the list ends is decided by paginate_data.last_page, not by this value.
     */
    public int TOTAL_PAGES = 5;
    /**
     * One-based; loadFirstPage resets it to 1 and loadMoreItems raises it before loadNextPage
     * runs, so loadNextPage always asks for the current value.
     */
    public int currentPage = 1;

    public Animation animFadein;

    //Handler
    public Handler handler = new Handler(Looper.getMainLooper());

    //region Offline available list of contents
    public String screenName = "Home Social Screen";
    public ArrayList<BucketInnerContent> contents = null;
    public List<BucketContentsData> contentsDataList = null;
    /**
     * Inside anonymous Retrofit callbacks "this" is the callback, so this field hands the fragment
     * itself to the preview dialog.
     */
    public ContentPurchaseResponse contentPurchaseResponse = this;
    //endregion

    public Fragment getInstance(BucketDetails bucketDetails) {
        Fragment fragment = new FragmentSocialFeeds();
        Bundle bundle = new Bundle();
        bundle.putString("BUCKET_ID", bucketDetails._id);
        bundle.putString("BUCKET_TYPE", bucketDetails.code);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void contentPurchaseResponse(boolean purchased, int position) {
        // Marks the item at position as unlocked with the string "false" and rebinds the whole
        // list; position must be a valid adapter index.
        if(purchased){
            adapter.getItem(position).locked = "false";
            adapter.notifyDataSetChanged();
        }
    }


    //endregion

    //region Recycle View Vars
    public RecyclerView rcv_list;
    //endregion

    //region Shimmer Effect
    public ShimmerFrameLayout mShimmerViewContainer;
    //endregion

    //region SwipeLayout
    public SwipeRefreshLayout mSwipeRefreshLayout;
    //endregion

    //region Error
    public Button btnRetry;
    public ProgressBar errorProgressBar;
    public LinearLayout layoutNoInternet;
    public LinearLayout linear_blink;
    //endregion

    //region Overrides

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken in onCreate, so every later load and toast uses this activity reference.
        mContext = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getArguments() is null unless the fragment was built through getInstance, and these
        // reads would then throw.
        BUCKET_ID = getArguments().getString("BUCKET_ID");
        BUCKET_TYPE = getArguments().getString("BUCKET_TYPE");
        // For a bucket code X the name becomes "Home X Screen", replacing the field's initial
        // value before any analytics event is sent.
        screenName = "Home " + BUCKET_TYPE + " Screen";

        // The inflated view is kept in a field, so when the fragment's view is recreated the same
        // list, adapter and listeners are returned and intializeView runs only once per instance.
        if (view == null) {
            view = inflater.inflate(R.layout.layout_recycleview_newsfeed, container, false);
            intializeView(view);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        String msg = "onStart: position comment added -> " + Appconstants.POSITION_COMMENT_ADDED;
        // Another screen sets this position and COMMENTS_OPENED_FROM after a comment is added; the
        // count is refreshed only if that screen was opened from this adapter class and the index
        // is still in range.
        if (Appconstants.POSITION_COMMENT_ADDED != -1) {
            if (Appconstants.COMMENTS_OPENED_FROM.equals(adapter.getClass().getSimpleName())){
                if(Appconstants.POSITION_COMMENT_ADDED < adapter.getItemCount()){
                    String id = adapter.getItem(Appconstants.POSITION_COMMENT_ADDED)._id;
                    // The new count is read from the SQLite rows for this bucket code and item id,
                    // then both globals are reset so the refresh happens once.
                    BucketContentsData contentsData = SqliteDBHandler.getInstance().getBucketContentsData(BUCKET_TYPE,id);
                    adapter.getItem(Appconstants.POSITION_COMMENT_ADDED).comment_count = contentsData.comment_count;
                    adapter.notifyItemChanged(Appconstants.POSITION_COMMENT_ADDED);
                    Appconstants.POSITION_COMMENT_ADDED = -1;
                    Appconstants.COMMENTS_OPENED_FROM = "";
                }
            }
        }
    }

    @Override
    public void retryPageLoad() {
        // Retries the same currentPage, since a failed or offline load never advances or rolls it
        // back.
        loadNextPage();
    }
    //endregion

    //region Init View

    private void intializeView(View view) {
        mShimmerViewContainer = view.findViewById(R.id.shimmer_view_container);
        mSwipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimaryLight));

        //region Empty Screen
        btnRetry = view.findViewById(R.id.error_btn_retry);
        errorProgressBar = view.findViewById(R.id.main_progress);
        layoutNoInternet = view.findViewById(R.id.layout_NoInternet);
        linear_blink = view.findViewById(R.id.linear_blink);
        layoutNoInternet.setVisibility(View.GONE);
        //endregion
        rcv_list = view.findViewById(R.id.rcv_list);

        // To ensure each row in recycler view has a fixed size
        rcv_list.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(mContext);
        rcv_list.setLayoutManager(layoutManager);
        rcv_list.setNestedScrollingEnabled(true);

        // An adapter that already exists is kept, so its items survive a second initialisation.
        if(adapter == null ) adapter = new SocialFeedsBucketAdapter(this, mContext, BUCKET_ID);

        animFadein = AnimationUtils.loadAnimation(
                mContext.getApplicationContext(), R.anim.blink);

        rcv_list.setAdapter(adapter);

        setListener();
        // Only while still on the first page does the blink animation start and the first load
        // run.
        if(currentPage == 1) {
            linear_blink.startAnimation(animFadein);
            loadFirstPage();
        }

        // A notification id left in Appconstants opens its preview once; it is reset to "NA" right
        // after the call, and when offline it stays set for a later view.
        if((Appconstants.Field_Id != null && !Appconstants.Field_Id.equalsIgnoreCase("NA")) && Utils.isNetworkAvailable(mContext)){
            callNotificationDetail(Appconstants.Field_Id);
            Appconstants.Field_Id = "NA";
        }
    }

    private void callNotificationDetail(String id){
        // On a 200 status with content, the item is turned into a row with a null context and
        // shown in a preview dialog; other results show nothing to the user.
        Call<Notification> call = ApiClient.get().getNotificationDetailV1(id, "YOUR_ARTIST_ID", "android", "3.0.9");
        call.enqueue(new RestCallBack<Notification>() {
            @Override
            public void onResponseFailure(int status, String errorBody) {
                String msg = "error: "+errorBody;
            }

            @Override
            public void onResponseSuccess(Response<Notification> result) {
                if (result.body() != null) {
                    String status_message = result.body().message;
                    if(result.body().status_code==200){
                        if(result.body().data != null){
                            if(result.body().data.content != null){
                                new NotificationPreviewDialog(mContext, Utils.getBucketDataObject(null,BUCKET_TYPE,"1",result.body().data.content), contentPurchaseResponse).show();
                            }else{
                                String msg = "error: "+status_message;
                            }
                        }else{
                            String msg = "error: "+status_message;
                        }
                    }else{
                        String msg = "error: "+status_message;
                    }
                }
            }
        });
    }

    private void loadFirstPage() {
        // The refresh spinner is turned on before the network check, and every path below turns it
        // off again.
        mSwipeRefreshLayout.setRefreshing(true);
        if (Utils.isNetworkAvailable(mContext)) {
            errorProgressBar.setVisibility(View.VISIBLE);
            // A first-page load always restarts from page 1, whether from startup, swipe or retry.
            currentPage = 1;
            Call<MenuBucket> call = ApiClient.get().getBucketContentsV1(Appconstants.AGE_RATE, "YOUR_ARTIST_ID", "android", BUCKET_ID,currentPage,TOTAL_PAGES, "3.0.9");
            call.enqueue(new RestCallBack<MenuBucket>() {
                @Override
                public void onResponseFailure(int status, String errorBody) {
                    linear_blink.clearAnimation();
                    mShimmerViewContainer.setVisibility(View.GONE);
                    mSwipeRefreshLayout.setRefreshing(false);
                    // Cached rows for this bucket code are shown only when readAllData(5) is
                    // non-null and the bucket has at least one row; otherwise the no-internet
                    // layout appears with the server's error text.
                    if (SqliteDBHandler.getInstance().readAllData(5) != null && SqliteDBHandler.getInstance().getContentListByBucketCode(BUCKET_TYPE).size() > 0) {
                        adapter.clear();
                        adapter.addAll(SqliteDBHandler.getInstance().getContentListByBucketCode(BUCKET_TYPE));
                        adapter.setScreenName(screenName);
                    } else {
                        layoutNoInternet.setVisibility(View.VISIBLE);
                        Toast.makeText(mContext, errorBody, Toast.LENGTH_SHORT).show();
                    }
                    Utils.sendEventGA(screenName, "API Pagination Number " + currentPage, errorBody);
                }

                @Override
                public void onResponseSuccess(Response<MenuBucket> result) {
                    linear_blink.clearAnimation();
                    mShimmerViewContainer.setVisibility(View.GONE);
                    mSwipeRefreshLayout.setRefreshing(false);
                    // A missing body or any status other than 200 shows the error layout and, when
                    // a body exists, its message.
                    if (result == null || result.body() == null || result.body().status_code != 200) {
                        layoutNoInternet.setVisibility(View.VISIBLE);
                        if (result != null && result.body() != null) {
                            Toast.makeText(mContext, result.body().message, Toast.LENGTH_SHORT).show();
                        }
                        Utils.sendEventGA(screenName, "API Pagination Number " + currentPage, "Error : Null or not 200");
                        return;
                    }
                    layoutNoInternet.setVisibility(View.GONE);
                    errorProgressBar.setVisibility(View.GONE);
                    // An empty list leaves the current items and cache in place and shows the
                    // error layout instead.
                    if (result.body().data.list!= null && result.body().data.list.size() > 0) {
                        // Clearing old items and both flags lets a swipe refresh start paging over
                        // from page 1.
                        if(adapter.getItemCount() > 0){
                            adapter.clear();
                            adapter.notifyDataSetChanged();
                            isLastPage = false;
                            isLoading = false;
                        }
                        // Cached rows for this bucket code are deleted before the fresh page is
                        // converted, so the cache and list hold the same first page.
                        SqliteDBHandler.getInstance().deleteDataByBucketCode(BUCKET_TYPE);
                        List<BucketContentsData> contentsDataList = new ArrayList<>();
                        for(BucketInnerContent page: result.body().data.list){
                            contentsDataList.add((Utils.getBucketDataObject(mContext,BUCKET_TYPE,"1",page )));
                        }
                        if (contentsDataList.size() > 0) {
                            adapter.addAll(contentsDataList);
                            adapter.setScreenName(screenName);
                        }
                        // With last_page 3 after page 1, a footer is added and scrolling can
                        // continue; with last_page 1, isLastPage is set and no footer appears.
                        if (currentPage < result.body().data.paginate_data.last_page) {
                            adapter.addLoadingFooter();
                        } else {
                            isLastPage = true;
                        }
                        Utils.sendEventGA(screenName, "API Pagination Number " + currentPage, "Success");
                    }else{
                        layoutNoInternet.setVisibility(View.VISIBLE);
                        Utils.sendEventGA(screenName, "API Pagination Number " + currentPage, "No data found");
                    }
                }
            });
        } else {
            // Offline, the same cache fallback runs, but without a toast.
            linear_blink.clearAnimation();
            mShimmerViewContainer.setVisibility(View.GONE);
            mSwipeRefreshLayout.setRefreshing(false);
            if (SqliteDBHandler.getInstance().readAllData(5) != null && SqliteDBHandler.getInstance().getContentListByBucketCode(BUCKET_TYPE).size() > 0) {
                adapter.clear();
                adapter.addAll(SqliteDBHandler.getInstance().getContentListByBucketCode(BUCKET_TYPE));
                adapter.setScreenName(screenName);
            }else layoutNoInternet.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posted by the scroll listener with a 100 ms delay instead of loading directly from the
     * scroll callback.
     */
    public Runnable runnable = new Runnable() {
        @Override
        public void run() {
            loadNextPage();
        }
    };

    private void loadNextPage() {
        // Paging errors are shown on the footer and in toasts, so the full-screen error layout is
        // hidden first.
        layoutNoInternet.setVisibility(View.GONE);
        if (Utils.isNetworkAvailable(mContext)) {
            // The footer's no-internet flag is set before the request and cleared on failure, so
            // the footer can offer a retry.
            adapter.updateNoInternet(true);
            Call<MenuBucket> call = ApiClient.get().getBucketContentsV1(Appconstants.AGE_RATE, "YOUR_ARTIST_ID", "android", BUCKET_ID,currentPage,TOTAL_PAGES, "3.0.9");
            call.enqueue(new RestCallBack<MenuBucket>() {
                @Override
                public void onResponseFailure(int status, String errorBody) {
                    // The footer stays and isLoading stays true, so only the footer retry, which
                    // requests the same page again, continues paging.
                    adapter.updateNoInternet(false);
                    Utils.sendEventGA(screenName, "API Pagination Number " + currentPage, errorBody);
                    Toast.makeText(mContext, errorBody, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponseSuccess(Response<MenuBucket> result) {
                    // The footer is removed before appending and isLoading is cleared so the
                    // listener can fire again; a new footer is added below if pages remain.
                    adapter.removeLoadingFooter();
                    isLoading = false;
                    if (result.body() == null || result.body().status_code != 200) {
                        Utils.DialogOneButton(mContext, FragmentSocialFeeds.this.getString(R.string.str_info), "Error : Null or not 200", true);
                        Utils.sendEventGA(screenName, "API Pagination Number " + currentPage, "Error : Null or not 200");
                        return;
                    }
                    if (result.body().data.list!= null && result.body().data.list.size() > 0) {
                        List<BucketContentsData> contentsDataList = new ArrayList<>();
                        for(BucketInnerContent page: result.body().data.list){
                            contentsDataList.add((Utils.getBucketDataObject(mContext,BUCKET_TYPE,"1",page )));
                        }
                        if (contentsDataList.size() > 0) {
                            adapter.addAll(contentsDataList);
                            adapter.setScreenName(screenName);
                        }
                        // With currentPage 3 and last_page 3, isLastPage becomes true and the
                        // listener stops asking for pages.
                        if (currentPage < result.body().data.paginate_data.last_page) {
                            adapter.addLoadingFooter();
                        } else {
                            isLastPage = true;
                        }
                        Utils.sendEventGA(screenName, "API Pagination Number " + currentPage, "Success");
                    }else{
                        // An empty page adds no footer and leaves isLastPage unchanged.
                        Utils.sendEventGA(screenName, "API Pagination Number " + currentPage, "No Data Found");
                    }
                }


            });
        } else {
            // Offline, isLoading stays set so scrolling does not bump currentPage again; the
            // footer's retry asks for this same page.
            adapter.updateNoInternet(false);
            isLoading = true;
            // Clearing isLastPage keeps the footer retry able to request this page again.
            isLastPage = false;
            Toast.makeText(mContext, "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    private void setListener() {
        // Offline, the spinner is simply stopped and the shown items are kept; online the list is
        // rebuilt from page 1.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (Utils.isNetworkAvailable(mContext)) {
                    loadFirstPage();
                } else mSwipeRefreshLayout.setRefreshing(false);
            }
        });

        //empty screen retry button click
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // loadFirstPage does its own network check, so the button also works as a way to
                // reload cached rows.
                loadFirstPage();
            }
        });

        rcv_list.addOnScrollListener(new PaginationScrollListener(layoutManager) {
            @Override
            public void loadMoreItems() {
                // isLoading is set before the delayed load so the listener cannot trigger a second
                // page during the 100 ms wait.
                isLoading = true;
                currentPage++;
                handler.postDelayed(runnable,100);
            }

            @Override
            public int getTotalPageCount() {
                // The listener gets the fixed TOTAL_PAGES value; the server's last page is tracked
                // only through isLastPage.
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
    //endregion

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The isVisibleToUser argument is not used; the screen is logged to analytics only when
        // isVisible() is true at that moment.
        if (isVisible()) {
            Utils.setFirebaseAndGA(screenName);
            RazrApplication.mFirebaseAnalytics.setCurrentScreen(getActivity(), screenName, null);
        }
    }
}
