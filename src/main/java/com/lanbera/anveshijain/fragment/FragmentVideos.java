/*
 * Shows a paged vertical list of video items for one bucket. Each page is fetched from the REST
 * client and copied into a local SQLite cache, which is what the list falls back to when the first
 * page fails. onCreateView reads the bucket id and type from the arguments, inflates the view once
 * and calls intializeView, which wires the list and listeners and starts the first load. Scrolling
 * then drives loadNextPage through the shared currentPage, isLoading and isLastPage fields. Item
 * taps lead to a purchase dialog, an album screen, a login prompt or the player, and onStart
 * re-syncs rows changed on other screens through static flags.
 */
package com.lanbera.anveshijain.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.lanbera.anveshijain.activity.AlbumActivity;
import com.lanbera.anveshijain.adapter.VideosAdapter;
import com.lanbera.anveshijain.commonclasses.Appconstants;
import com.lanbera.anveshijain.commonclasses.PPSharedPreference;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;
import com.lanbera.anveshijain.interfaces.ClickItemPosition;
import com.lanbera.anveshijain.interfaces.ContentPurchaseResponse;
import com.lanbera.anveshijain.interfaces.PaginationAdapterCallback;
import com.lanbera.anveshijain.models.BucketDetails;
import com.lanbera.anveshijain.models.BucketInnerContent;
import com.lanbera.anveshijain.models.MenuBucket;
import com.lanbera.anveshijain.models.Notification;
import com.lanbera.anveshijain.models.sqlite.BucketContentsData;
import com.lanbera.anveshijain.models.sqlite.VideoBucketContentsData;
import com.lanbera.anveshijain.retrofit.ApiClient;
import com.lanbera.anveshijain.retrofit.RestCallBack;
import com.lanbera.anveshijain.utils.NotificationPreviewDialog;
import com.lanbera.anveshijain.utils.PaginationScrollListener;
import com.lanbera.anveshijain.utils.SqliteDBHandler;
import com.lanbera.anveshijain.utils.Utils;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * Serves as its own pagination retry callback, item-click handler and purchase-result receiver, so
 * the adapter and dialogs call back into this same instance.
 */
public class FragmentVideos extends Fragment implements PaginationAdapterCallback, ClickItemPosition , ContentPurchaseResponse {


    public final String TAG = "FragmentVideos";

    public Context mContext;
    public RecyclerView rcv_list;
    public LinearLayoutManager layoutManager;
    public VideosAdapter adapter;
    public View view;

    /**
     * The scroll listener reads isLoading and isLastPage to decide whether another page may be
     * requested.
     */
    public boolean isLoading = false;
    public boolean isLastPage = false;
    /**
     * Starts at 5 and is replaced by paginate_data.last_page after each successful first-page
     * response.
     */
    public int lastPageIndex = 5;
    public int ITEMS_PER_PAGE = 5;
    /**
     * A 1-based page number that every request sends; the scroll listener increments it before
     * calling loadNextPage.
     */
    public int currentPage = 1;

    public String BUCKET_TYPE;
    public String BUCKET_ID;

    public LinearLayout layoutNoInternet;
    public Button btnRetry;
    public ProgressBar errorProgressBar;
    public ShimmerFrameLayout mShimmerViewContainer;
    public SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Static, so it is shared by every FragmentVideos instance; onStart consumes it and clears it.
     */
    public static boolean isContentListChanged;
    public String screenName = "Home Videos Screen";

    /**
     * Handed to the notification preview dialog so that a purchase made there reports back to
     * contentPurchaseResponse here.
     */
    public ContentPurchaseResponse contentPurchaseResponse = this;
    public List<VideoBucketContentsData> contentsDataList = null;

    /**
     * Runs once per fragment instance, because onCreateView caches the inflated view and calls
     * this only when view is null.
     */
    private void intializeView(View view) {
        mShimmerViewContainer = (ShimmerFrameLayout) view.findViewById(2131363213);
        btnRetry = (Button) view.findViewById(2131361945);
        errorProgressBar = (ProgressBar) view.findViewById(2131362150);
        layoutNoInternet = (LinearLayout) view.findViewById(2131362615);
        // The no-internet layout stays hidden until a load fails with nothing cached to show.
        layoutNoInternet.setVisibility(View.GONE);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(2131363271);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimaryLight));
        rcv_list = (RecyclerView) view.findViewById(R.id.rcv_list);
        rcv_list.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(mContext);
        rcv_list.setLayoutManager(layoutManager);
        // An existing adapter is reused, so items already loaded survive a call with a fresh view.
        if (adapter == null) {
            adapter = new VideosAdapter(this, mContext, this, BUCKET_TYPE, BUCKET_ID);
        }
        rcv_list.setAdapter(adapter);
        // Must come after rcv_list and layoutManager are assigned, since the scroll listener is
        // built on layoutManager.
        setListener();
        // A new instance has currentPage 1, so the shimmer placeholder and the first request start
        // here.
        if (currentPage == 1) {
            mShimmerViewContainer.setAutoStart(true);
            mShimmerViewContainer.startShimmerAnimation();
            mShimmerViewContainer.setAngle(ShimmerFrameLayout.MaskAngle.CW_180);
            mShimmerViewContainer.setTilt(180.0F);
            mShimmerViewContainer.setMaskShape(ShimmerFrameLayout.MaskShape.LINEAR);
            loadFirstPage();
        }
        // open the notification preview when the app was started from a notification
        String fieldId = Appconstants.Field_Id;
        // "NA" marks that no notification is pending. Resetting it after the call means the
        // preview opens only once.
        if ((fieldId != null && !fieldId.equalsIgnoreCase("NA")) && Utils.isNetworkAvailable(mContext)) {
            callNotificationDetail(Appconstants.Field_Id);
            Appconstants.Field_Id = "NA";
        }
    }

    /**
     * Called on the initial load and on pull-to-refresh, and onRefresh resets currentPage to 1
     * first. A success replaces both the adapter contents and the cache; a failure falls back to
     * cached rows.
     */
    private void loadFirstPage() {
        errorProgressBar.setVisibility(View.VISIBLE);
        mSwipeRefreshLayout.setRefreshing(true);
        ApiClient.get().getBucketContentsV1(Appconstants.AGE_RATE, "5cda8e156338905d962b9472", "android", BUCKET_ID, currentPage, ITEMS_PER_PAGE, "3.0.9").enqueue(new RestCallBack<MenuBucket>() {
            @Override
            public void onResponseFailure(int statusCode, String getErrorMessage) {
                mShimmerViewContainer.stopShimmerAnimation();
                mShimmerViewContainer.setVisibility(View.GONE);
                mSwipeRefreshLayout.setRefreshing(false);
                // Reads the rows that earlier successes stored under the same key passed to
                // insertData. A failed refresh therefore still shows the previous list, and the
                // no-internet layout appears only when that cache is empty.
                if (SqliteDBHandler.getInstance().readAllData(6) != null
                        && SqliteDBHandler.getInstance().readAllData(6).size() > 0) {
                    adapter.clear();
                    adapter.addAll(SqliteDBHandler.getInstance().readAllData(6));
                    adapter.setScreenName(screenName);
                } else {
                    Toast.makeText(mContext, getErrorMessage, Toast.LENGTH_SHORT).show();
                    layoutNoInternet.setVisibility(View.VISIBLE);
                }
                Utils.sendEventGA(screenName, "API Pagination Number " + currentPage, getErrorMessage);
            }

            @Override
            public void onResponseSuccess(Response<MenuBucket> response) {
                mShimmerViewContainer.stopShimmerAnimation();
                mShimmerViewContainer.setVisibility(View.GONE);
                mSwipeRefreshLayout.setRefreshing(false);
                if (response.body() != null && response.body().status_code == 200) {
                    layoutNoInternet.setVisibility(View.GONE);
                    errorProgressBar.setVisibility(View.GONE);
                    // Taken before the list size is checked, so the page count updates even when
                    // the page has no items.
                    lastPageIndex = response.body().data.paginate_data.last_page;
                    ArrayList<BucketInnerContent> contentList = response.body().data.list;
                    if (contentList.size() > 0) {
                        // Clearing the old items makes a refresh replace the list instead of
                        // appending to it. Resetting isLastPage lets scrolling load further pages
                        // again.
                        if (adapter.getItemCount() > 0) {
                            adapter.clear();
                            adapter.notifyDataSetChanged();
                            isLastPage = false;
                        }
                        // The cache is wiped only when page 1 returns at least one item, so an
                        // empty or failed response keeps the old cache intact.
                        SqliteDBHandler.getInstance().deleteAllData(6);
                        for (BucketInnerContent item : contentList) {
                            VideoBucketContentsData bucketContentsData = Utils.getVideoBucketDataObject(item, BUCKET_TYPE, mContext);
                            adapter.add(bucketContentsData);
                            // Save Data to SQLite
                            SqliteDBHandler.getInstance().insertData(6, bucketContentsData);
                        }
                        adapter.setScreenName(screenName);
                        // Example: with last_page 3 and currentPage 1, a loading footer is added
                        // so scrolling can request page 2. When currentPage reaches last_page,
                        // isLastPage stops further requests.
                        if (currentPage < response.body().data.paginate_data.last_page) {
                            adapter.addLoadingFooter();
                        } else {
                            isLastPage = true;
                        }
                        Utils.sendEventGA(screenName, "API Pagination Number " + currentPage, "Success");
                    } else {
                        Toast.makeText(mContext, "No Data Found", Toast.LENGTH_SHORT).show();
                        Utils.sendEventGA(screenName, "API Pagination Number " + currentPage, "No Data Found");
                    }
                } else {
                    layoutNoInternet.setVisibility(View.VISIBLE);
                    Utils.sendEventGA(screenName, "API Pagination Number " + currentPage, "Error : Null or not 200");
                }
            }
        });
    }

    /**
     * Requests whatever currentPage already holds and appends the result to the adapter and the
     * cache. The scroll listener increments the page first, while the retry button and
     * retryPageLoad call this directly, so they re-request the same page.
     */
    private void loadNextPage() {
        if (Utils.isNetworkAvailable(mContext)) {
            // The adapter gets true while a request is in flight and false when it fails or cannot
            // be sent.
            adapter.updateNoInternet(true);
            layoutNoInternet.setVisibility(View.GONE);
            ApiClient.get().getBucketContentsV1(Appconstants.AGE_RATE, "5cda8e156338905d962b9472", "android", BUCKET_ID, currentPage, ITEMS_PER_PAGE, "3.0.9").enqueue(new RestCallBack<MenuBucket>() {
                @Override
                public void onResponseFailure(int statusCode, String getErrorMessage) {
                    // The footer and isLoading are left as they are here and currentPage keeps its
                    // value, so a retry asks for this same page.
                    adapter.updateNoInternet(false);
                    Toast.makeText(mContext, getErrorMessage, Toast.LENGTH_SHORT).show();
                    Utils.sendEventGA(screenName, "API Pagination Number " + currentPage, getErrorMessage);
                }

                @Override
                public void onResponseSuccess(Response<MenuBucket> response) {
                    // The footer is removed before appending, so the new rows follow the existing
                    // ones and any new footer ends up last.
                    adapter.removeLoadingFooter();
                    isLoading = false;
                    if (response.body() != null && response.body().status_code == 200) {
                        ArrayList<BucketInnerContent> contentList = response.body().data.list;
                        if (contentList.size() > 0) {
                            for (BucketInnerContent item : contentList) {
                                VideoBucketContentsData bucketContentsData = Utils.getVideoBucketDataObject(item, BUCKET_TYPE, mContext);
                                adapter.add(bucketContentsData);
                                // Save Data to SQLite
                                SqliteDBHandler.getInstance().insertData(6, bucketContentsData);
                            }

                            adapter.setScreenName(screenName);
                            if (currentPage < response.body().data.paginate_data.last_page) {
                                adapter.addLoadingFooter();
                            } else {
                                isLastPage = true;
                            }

                            Utils.sendEventGA(screenName, "API Pagination Number " + currentPage, "Success");
                        } else {
                            Toast.makeText(mContext, "No Data Found", Toast.LENGTH_SHORT).show();
                            Utils.sendEventGA(screenName, "API Pagination Number " + currentPage, "No Data Found");
                        }
                    } else {
                        Utils.sendEventGA(screenName, "API Pagination Number " + currentPage, "Error : Null or not 200");
                    }

                }
            });
        } else {
            // With no network no request is sent. isLoading stays set so scrolling does not bump
            // currentPage again; the footer's retry asks for this same page.
            adapter.updateNoInternet(false);
            isLoading = true;
            isLastPage = false;
        }

    }

    /**
     * Wires pull-to-refresh, the retry button and scroll pagination; all three share the page and
     * loading fields.
     */
    private void setListener() {
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When offline, a refresh only stops the spinner, and the list and currentPage are
                // kept.
                if (Utils.isNetworkAvailable(mContext)) {
                    // Reset before loadFirstPage, because the request reads currentPage.
                    currentPage = 1;
                    isLoading = false;
                    loadFirstPage();
                } else {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry loads the next page with the current page number rather than reloading
                // page 1.
                FragmentVideos.this.loadNextPage();
            }
        });

        rcv_list.addOnScrollListener(new PaginationScrollListener(layoutManager) {
            @Override
            public void loadNextPage() {
                // isLoading is set before the request so the listener does not fire again while it
                // is in flight. Example: from page 1, this requests page 2.
                isLoading = true;
                currentPage = currentPage + 1;
                FragmentVideos.this.loadNextPage();
            }

            @Override
            public int getTotalPageCount() {
                // Reports 5 until a first page succeeds and sets lastPageIndex.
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
     * Returns false when no wallet balance is stored; otherwise it compares the parsed balance to
     * the price, so a balance of 50 against a price of 50 returns true.
     */
    private boolean isBalanceGreaterThanContentPrice(Long contentPrice) {
        if (SingletonUserInfo.getInstance().getWalletBalance() != null &&
                Long.parseLong(SingletonUserInfo.getInstance().getWalletBalance()) >= contentPrice)
            return true;
        else {
            return false;
        }
    }

    /**
     * obj is the adapter's list cast to ArrayList, and index picks the tapped item from it. The
     * double-click guard and the network check both come before any action.
     */
    @Override
    public void clickOnItem(int position, int index, Object obj) {
        ArrayList contentList = (ArrayList) obj;
        if (!Utils.isDoubleClick()) {
            if (Utils.isNetworkAvailable(mContext)) {
                VideoBucketContentsData content = (VideoBucketContentsData) contentList.get(index);


                // The dialog opens only when locked is exactly "true" and partial_play_duration
                // parses to 0. A missing, empty or non-zero duration falls through to playback;
                // for example, locked "true" with duration "30" plays.
                if (content.locked != null && content.locked.equals("true")
                        && content.partial_play_duration != null && // locked = true & partial_play_duration
                        content.partial_play_duration.length() > 0
                        && Long.parseLong(content.partial_play_duration) == 0) {
                    /*
                     * show purchase dialog if content is not purchased.
                     * partial_play_duration = 0 then show dialog else play content
                     * */
                    BucketContentsData contentsData = new BucketContentsData();

                    contentsData._id = content._id;
                    contentsData.coins = content.coins;
                    // code comes from this fragment's bucket type, not from the item.
                    contentsData.code = BUCKET_TYPE;
                    contentsData.name = content.name;
                    contentsData.bucket_id = content.bucket_id;
                    contentsData.type = content.type;
                    contentsData.caption = content.caption;
                    contentsData.source = content.source;
                    contentsData.created_at = content.created_at;
                    contentsData.updated_at = content.updated_at;
                    contentsData.date_diff_for_human = content.date_diff_for_human;
                    contentsData.is_album = content.is_album;
                    contentsData.commercial_type = content.commercial_type;
                    contentsData.locked = content.locked;
                    contentsData.like_count = content.like_count;
                    contentsData.comment_count = content.comment_count;
                    contentsData.duration = content.duration;

                    Utils.showPaidContentDialog(mContext, contentsData, index, this);

                } else { // content is not locked or can be played partially
                    BucketContentsData contentsData = new BucketContentsData();

                    contentsData._id = content._id;
                    contentsData.code = BUCKET_TYPE;
                    contentsData.video_url = content.video_url;
                    contentsData.video_cover = content.video_cover;

                    contentsData.embed_code = content.embed_code;
                    contentsData.player_type = content.player_type;
                    // The name falls back to the caption, then to an empty string when both are
                    // missing or empty.
                    contentsData.name = content.name != null && content.name.length() > 0 ? content.name
                            : (content.caption != null && content.caption.length() > 0 ? content.caption : "");
                    contentsData.coins = content.coins;

                    // Albums open AlbumActivity with the item as parent, whatever its coins or
                    // login state.
                    if (content.is_album != null && content.is_album.equalsIgnoreCase("true")) {
                        Intent intentAlbum = new Intent(mContext, AlbumActivity.class);
                        intentAlbum.putExtra("TITLE_ALBUM", contentsData.name);
                        intentAlbum.putExtra("BUCKET_ID", BUCKET_ID);
                        intentAlbum.putExtra("BUCKET_CODE", BUCKET_TYPE);
                        intentAlbum.putExtra("PARENT_ID", contentsData._id);
                        intentAlbum.putExtra("COINS", contentsData.coins);
                        startActivity(intentAlbum);
                    } else {
                        // coins is parsed as an int. Paid items need a logged-in user, while free
                        // items or logged-in users go to the player with the full list and index.
                        if (Integer.parseInt(contentsData.coins) > 0 && !SingletonUserInfo.getInstance().isUserLoggedIn()) {
                            Utils.showNotLoggedInDialog(mContext);
                        } else {
                            Utils.openifVideoContent(mContext, contentsData, contentList, index);
                        }
                    }
                }
            } else {
                Toast.makeText(mContext, "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * On success, unlocks the in-memory row at the given index and redraws it; the SQLite cache is
     * not touched here.
     */
    @Override
    public void contentPurchaseResponse(boolean isPurchased, int index) {
        if (isPurchased) {

            VideoBucketContentsData newContent = adapter.getItem(index);

            newContent.locked = "false";
            adapter.notifyDataSetChanged();
        }
        // Runs whether or not the purchase succeeded.
        if (SingletonUserInfo.getInstance().isCustomerEPU() && !SingletonUserInfo.getInstance().getIsMobileVerified()) {
            Dialog verifyMobileDialog = new Dialog(mContext, R.style.DialogSlideAnimTwo);
            Utils.showMobileVerifyDialog(mContext, verifyMobileDialog, false, false, new Utils.CallbackWithMsg() {
                @Override
                public void onTaskCompleted(String msg) {
                    Utils.showCustomToast(mContext, msg);
                    // Sent only after the verification dialog reports completion, so listeners for
                    // "balanceUpdated" can refresh.
                    mContext.sendBroadcast(new Intent("balanceUpdated"));
                }
            });
        }
    }

    /**
     * An instance method that builds a separate new fragment carrying the bucket id and type,
     * which onCreateView reads back.
     */
    public Fragment getInstance(BucketDetails item) {
        Fragment fragment = new FragmentVideos();
        Bundle args = new Bundle();
        args.putString("BUCKET_ID", item._id);
        args.putString("BUCKET_TYPE", item.code);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here so it is available before onCreateView builds the adapter and listeners.
        mContext = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The arguments are re-read on every onCreateView, but the view is inflated only once. For
        // example, BUCKET_TYPE "videos" gives the screen name "Home videos Screen".
        BUCKET_ID = getArguments().getString("BUCKET_ID");
        BUCKET_TYPE = getArguments().getString("BUCKET_TYPE");
        screenName = "Home " + BUCKET_TYPE + " Screen";
        // The cached view is returned as is, keeping the list and its scroll position without a
        // reload.
        if (view == null) {
            view = inflater.inflate(R.layout.layout_recycleview_video, container, false);
            intializeView(view);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The first instance to start clears the shared flag, so other instances skip this block.
        if (isContentListChanged) {
            isContentListChanged = false;

            if (SingletonUserInfo.getInstance().isUserLoggedIn()) {
                // update UI according to purchase details
                List<VideoBucketContentsData> contentList = adapter.getContentsList();
                if (contentList.size() > 0) {
                    for (int i = 0; i < contentList.size(); i++) {
                        // Only rows found in the recent-purchase list are redrawn. The list is
                        // then cleared, so later checks find nothing.
                        if (Utils.isRecentPurchase(contentList.get(i)._id)) {
                            adapter.notifyItemChanged(i);
                        }
                    }
                    PPSharedPreference.getInstance().clearRecentPurchases();
                }
            }
        }
        String logMessage = "onStart: position comment added -> " + Appconstants.POSITION_COMMENT_ADDED;
        // Runs only when the comment screen was opened from this adapter class and the stored
        // position is still in range. The comment count is then re-read from SQLite by item id.
        if (Appconstants.POSITION_COMMENT_ADDED != -1 && Appconstants.COMMENTS_OPENED_FROM.equals(
                adapter.getClass().getSimpleName()) && Appconstants.POSITION_COMMENT_ADDED < adapter.getItemCount()) {
            String id = adapter.getItem(Appconstants.POSITION_COMMENT_ADDED)._id;
            VideoBucketContentsData contentsData = SqliteDBHandler.getInstance().getVideoBucketContentsData(id);
            adapter.getItem(Appconstants.POSITION_COMMENT_ADDED).comment_count = contentsData.comment_count;
            adapter.notifyItemChanged(Appconstants.POSITION_COMMENT_ADDED);
            // Resetting both globals makes the update apply once.
            Appconstants.POSITION_COMMENT_ADDED = -1;
            Appconstants.COMMENTS_OPENED_FROM = "";
        }
    }

    @Override
    public void retryPageLoad() {
        loadNextPage();
    }

    /**
     * Any non-null response body clears DeepLink and Field_Id, while a failure leaves them as they
     * are. The preview dialog opens only for status 200 with non-null data.content.
     */
    private void callNotificationDetail(String fieldId) {
        ApiClient.get().getNotificationDetailV1(fieldId, "5cda8e156338905d962b9472", "android", "3.0.9").enqueue(new RestCallBack<Notification>() {
            @Override
            public void onResponseFailure(int statusCode, String getErrorMessage) {
                String msg = "error: " + getErrorMessage;
            }

            @Override
            public void onResponseSuccess(Response<Notification> response) {
                if (response.body() != null) {
                    String msg = response.body().message;
                    Appconstants.DeepLink="";
                    Appconstants.Field_Id="NA";
                    if (response.body().status_code == 200) {
                        if (response.body().data != null) {
                            if (response.body().data.content != null) {
                                NotificationPreviewDialog notificationDialog = new NotificationPreviewDialog(mContext, Utils.getBucketDataObject(null, BUCKET_TYPE, "1", response.body().data.content), contentPurchaseResponse);
                                notificationDialog.show();
                            } else {
                                String msg1 = "error: " + msg;
                            }
                        } else {
                            String msg1 = "error: " + msg;
                        }
                    } else {
                        String msg1 = "error: " + msg;
                    }
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isFragmentVisible_) {
        if (this.isVisible()) {
            Utils.setFirebaseAndGA(screenName);
            RazrApplication.mFirebaseAnalytics.setCurrentScreen(getActivity(), screenName, null);
        }
    }


}
