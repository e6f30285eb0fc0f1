/*
 * Shows one content bucket as a paged vertical list. Pages come from a remote API, and the screen
 * falls back to rows cached in SQLite under the bucket code when offline or when the first request
 * fails. onCreateView reads the bucket id and code, inflates once and calls intializeView, which
 * wires the adapter and listeners and loads page one. Scrolling near the end bumps currentPage and
 * posts loadNextPage on the main handler. The scroll listener and both request callbacks share
 * isLoading, isLastPage, currentPage and lastPageIndex. Item taps return through clickOnItem and
 * purchase results through contentPurchaseResponse.
 */
package com.lanbera.anveshijain.fragment;

import android.app.Dialog;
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.RazrApplication;
import com.lanbera.anveshijain.activity.AlbumActivity;
import com.lanbera.anveshijain.adapter.ShutterUpAdapter;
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
import com.lanbera.anveshijain.utils.RunTimePermission;
import com.lanbera.anveshijain.utils.SqliteDBHandler;
import com.lanbera.anveshijain.utils.Utils;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * The adapter receives this fragment as its retry, click and purchase-result callback, so list
 * events, paid-content dialogs and the notification preview all report back to this one object.
 */
public class FragmentShutterUp extends Fragment implements PaginationAdapterCallback, ClickItemPosition, ContentPurchaseResponse {
    private final String TAG = "FragmentShutterUp";
    /**
     * BUCKET_ID goes into every API request and album intent. BUCKET_TYPE is the bucket code that
     * keys the local cache and is stamped on each tapped item.
     */
    private String BUCKET_ID;
    private String BUCKET_TYPE;

    private Button btnRetry;
    private ProgressBar errorProgressBar;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView rcv_list;
    private LinearLayoutManager linearLayout;
    private LinearLayout layoutNoInternet;
    private Context context;
    /**
     * The scroll listener reads both flags before asking for more. isLoading is set when a page is
     * requested and cleared only by a successful next-page response; isLastPage is set once
     * currentPage reaches the server's last page.
     */
    private boolean isLoading = false, isLastPage = false;
    /**
     * lastPageIndex starts at 5 and is replaced by the server's last_page after a successful first
     * load. TOTAL_PAGES is sent unchanged after the page number in each request. currentPage is
     * 1-based and reset to 1 on every first-page request.
     */
    private int lastPageIndex = 5, TOTAL_PAGES = 5, currentPage = 1;
    private ShutterUpAdapter adapter;
    /**
     * The inflated view is kept so onCreateView builds and initialises it only once per fragment
     * instance; later calls return the same tree without reloading page one.
     */
    private View view;

    private ShimmerFrameLayout mShimmerViewContainer;
    /**
     * The runnable runs loadNextPage on the main thread 100 ms after the scroll listener asks for
     * a page, so the request starts outside the scroll callback.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            loadNextPage();
        }
    };

    /**
     * Placeholder only; onCreateView replaces it with a name built from the bucket code before any
     * analytics call uses it.
     */
    private String screenName = "Home" + "   Screen";

    /**
     * Binds the views, attaches the adapter and listeners, starts the shimmer placeholder and
     * requests page one. It then opens any pending notification preview.
     */
    private void intializeView(View _view) {
        mShimmerViewContainer = _view.findViewById(R.id.mShimmerViewContainer);

        mSwipeRefreshLayout = _view.findViewById(R.id.mSwipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimaryLight));

        btnRetry = _view.findViewById(R.id.btn_Retry);
        errorProgressBar = _view.findViewById(R.id.pb_try_again);

        layoutNoInternet = _view.findViewById(R.id.ll_no_internet);
        layoutNoInternet.setVisibility(View.GONE);

        rcv_list = _view.findViewById(R.id.rcv_list);
        rcv_list.setHasFixedSize(true);

        linearLayout = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        rcv_list.setLayoutManager(linearLayout);
        // The adapter is created only when absent, so a repeated call keeps the existing item list
        // instead of replacing it.
        if (adapter == null)
            adapter = new ShutterUpAdapter(FragmentShutterUp.this, context, this, BUCKET_ID);
        rcv_list.setAdapter(adapter);

        setListener();
        // On the first setup currentPage is still 1, so the shimmer runs until either the first
        // response or the offline branch of loadFirstPage hides it.
        if (currentPage == 1) {
            mShimmerViewContainer.setAutoStart(true);
            mShimmerViewContainer.startShimmerAnimation();
            mShimmerViewContainer.setAngle(ShimmerFrameLayout.MaskAngle.CW_180);
            mShimmerViewContainer.setTilt(180);
            mShimmerViewContainer.setMaskShape(ShimmerFrameLayout.MaskShape.LINEAR);
            loadFirstPage();
        }

        // Field_Id holds a pending notification id, with "NA" meaning none. It is reset only when
        // the detail request is actually sent, so an offline start leaves it pending.
        if (Appconstants.Field_Id != null && !Appconstants.Field_Id.equalsIgnoreCase("NA")) {
            if (Utils.isNetworkAvailable(context)) {
                callNotificationDetail(Appconstants.Field_Id);
                Appconstants.Field_Id = "NA";
            }
        }
    }

    /**
     * Online, it delegates to callShutterUpData, which also hides the shimmer when it answers.
     * Offline, it stops the refresh spinner, shows cached rows if any exist or else the
     * no-internet layout, and hides the shimmer itself.
     */
    private void loadFirstPage() {
        if (Utils.isNetworkAvailable(context)) {
            callShutterUpData();
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
            if (!addFromLocalDatabase()) {
                layoutNoInternet.setVisibility(View.VISIBLE);
            }
            mShimmerViewContainer.stopShimmerAnimation();
            mShimmerViewContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Runs from the delayed runnable and from retryPageLoad. The adapter's no-internet state
     * mirrors the connectivity check, and the network branch also hides the full-screen error
     * layout.
     */
    private void loadNextPage() {
        if (Utils.isNetworkAvailable(context)) {
            adapter.updateNoInternet(true);
            layoutNoInternet.setVisibility(View.GONE);
            callNextPageData();
        } else {
            // Offline next page. isLoading stays set so scrolling does not bump currentPage
            // again; retryPageLoad tries again. currentPage keeps its increment, so a retry asks
            // for the same page rather than skipping one.
            adapter.updateNoInternet(false);
            isLoading = true;
            isLastPage = false;
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Wires pull-to-refresh, the retry button and scroll paging. All three lead back to
     * loadFirstPage or loadNextPage.
     */
    private void setListener() {
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Offline, a pull only stops the spinner, so the list already on screen stays as
                // it is.
                if (Utils.isNetworkAvailable(context)) {
                    loadFirstPage();
                } else
                    mSwipeRefreshLayout.setRefreshing(false);
            }
        });

        // The retry button always reloads page one, even after a failed next page.
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadFirstPage();
            }
        });

        // The listener asks for more only when isLoading and isLastPage are false.
        // getTotalPageCount reports lastPageIndex, the server's page count once known.
        rcv_list.addOnScrollListener(new PaginationScrollListener(linearLayout) {

            @Override
            public void loadNextPage() {
                // isLoading is set first so that further scroll events do not request again before
                // the response. currentPage then advances, so after page 1 the posted request asks
                // for page 2.
                isLoading = true;
                currentPage += 1;
                handler.postDelayed(runnable, 100);
            }

            @Override
            public int getTotalPageCount() {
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
     * Builds a new fragment rather than configuring the receiver. The argument keys must match
     * those read in onCreateView.
     */
    public Fragment getInstance(BucketDetails bucketDetails) {
        FragmentShutterUp fragment = new FragmentShutterUp();
        Bundle args = new Bundle();
        args.putString("BUCKET_ID", bucketDetails._id);
        args.putString("BUCKET_TYPE", bucketDetails.code);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity is captured here and used as the context for views, toasts, dialogs
        // and request callbacks.
        context = getActivity();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must have been set, as getInstance does, before the view is created.
        // Otherwise getArguments returns null here.
        BUCKET_ID = getArguments().getString("BUCKET_ID");
        BUCKET_TYPE = getArguments().getString("BUCKET_TYPE");
        // For example, bucket code "photos" gives "Home photos Screen", which is used for
        // analytics and passed to the adapter.
        screenName = "Home " + BUCKET_TYPE + " Screen";
        if (view == null) {
            view = inflater.inflate(R.layout.common_recycleview_two, container, false);
            intializeView(view);
        }
        return view;
    }

    /**
     * Called by the adapter after a failed page. currentPage already holds the failed page number,
     * so the same page is asked for again.
     */
    @Override
    public void retryPageLoad() {
        loadNextPage();
    }

    /**
     * All Api calling
     */
    private void callShutterUpData() {
        // First-page request. currentPage is reset to 1 before the call, so a refresh after
        // scrolling restarts paging from the top.
        errorProgressBar.setVisibility(View.VISIBLE);
        mSwipeRefreshLayout.setRefreshing(true);
        currentPage = 1;
        ApiClient.get().getBucketContentsV1(Appconstants.AGE_RATE, "5cda8e156338905d962b9472", "android", BUCKET_ID, currentPage, TOTAL_PAGES, "3.0.9").enqueue(new RestCallBack<MenuBucket>() {
            @Override
            public void onResponseSuccess(Response<MenuBucket> response) {
                mShimmerViewContainer.stopShimmerAnimation();
                mShimmerViewContainer.setVisibility(View.GONE);
                mSwipeRefreshLayout.setRefreshing(false);
                errorProgressBar.setVisibility(View.GONE);
                if (response.body() != null) {
                    if (response.body().status_code == 200) {
                        layoutNoInternet.setVisibility(View.GONE);
                        errorProgressBar.setVisibility(View.GONE);
                        // The server's last page replaces the default of 5 that the scroll
                        // listener reports.
                        lastPageIndex = response.body().data.paginate_data.last_page;
                        if (response.body().data.list != null) {
                            if (response.body().data.list.size() > 0) {
                                mSwipeRefreshLayout.setRefreshing(false);
                                // Old rows are cleared only when new ones have arrived. An empty
                                // reply therefore leaves the current list and paging flags in
                                // place.
                                if (adapter.getItemCount() > 0) {
                                    adapter.clear();
                                    adapter.notifyDataSetChanged();
                                    isLastPage = false;
                                    isLoading = false;
                                }
                                //Deleting data from database according to bucket type
                                SqliteDBHandler.getInstance().deleteDataByBucketCode(BUCKET_TYPE);

                                for (BucketInnerContent bucketInnerContent : response.body().data.list) {
                                    adapter.add(Utils.getBucketDataObject(context, BUCKET_TYPE, "1", bucketInnerContent));
                                }

                                if (adapter.getItemCount() > 0) {
                                    adapter.setScreenName(screenName);
                                }

                                // For example, with last_page 3 and currentPage 1 a loading footer
                                // is added for scrolling; with last_page 1 isLastPage becomes true
                                // and no more requests follow.
                                if (currentPage < response.body().data.paginate_data.last_page)
                                    adapter.addLoadingFooter();
                                else
                                    isLastPage = true;

                                String msg = " CurrentPage: " + currentPage + " TOTAL_PAGES : " + TOTAL_PAGES;

                            } else {
                                Toast.makeText(context, "No data found", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, context.getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // A body with a status other than 200 shows the error layout, whose retry
                        // button reloads page one.
                        layoutNoInternet.setVisibility(View.VISIBLE);
                    }
                } else {
                    mSwipeRefreshLayout.setRefreshing(false);
                    layoutNoInternet.setVisibility(View.VISIBLE);
                    Toast.makeText(context, context.getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponseFailure(int errorCode, String errorMsg) {
                // On failure the shimmer and spinner are hidden and cached rows are tried. The
                // error toast and no-internet layout appear only when the cache has nothing for
                // this bucket.
                mShimmerViewContainer.stopShimmerAnimation();
                mShimmerViewContainer.setVisibility(View.GONE);
                mSwipeRefreshLayout.setRefreshing(false);
                if (!addFromLocalDatabase()) {
                    layoutNoInternet.setVisibility(View.VISIBLE);
                    Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                }
            }

        });
    }

    /**
     * Requests the page already chosen in currentPage. A non-empty reply appends rows and adds a
     * footer or sets isLastPage. An empty reply adds nothing and leaves isLastPage unchanged.
     */
    private void callNextPageData() {
        ApiClient.get().getBucketContentsV1(Appconstants.AGE_RATE, "5cda8e156338905d962b9472", "android", BUCKET_ID, currentPage, TOTAL_PAGES, "3.0.9").enqueue(new RestCallBack<MenuBucket>() {
            @Override
            public void onResponseSuccess(Response<MenuBucket> response) {
                // The footer is removed and isLoading cleared on any success response, so later
                // scrolling can request again.
                adapter.removeLoadingFooter();
                isLoading = false;
                if (response.body() != null) {
                    if (response.body().status_code == 200) {
                        if (response.body().data.list != null && response.body().data.list.size() > 0) {
                            for (BucketInnerContent bucketInnerContent : response.body().data.list) {
                                adapter.add(Utils.getBucketDataObject(context, BUCKET_TYPE, "1", bucketInnerContent));
                            }

                            if (adapter.getItemCount() > 0) {
                                adapter.setScreenName(screenName);
                            }

                            if (currentPage < response.body().data.paginate_data.last_page)
                                adapter.addLoadingFooter();
                            else
                                isLastPage = true;
                        }
                    } else {
                        Toast.makeText(context, response.body().message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, context.getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponseFailure(int errorCode, String errorMsg) {
                // A failed page leaves isLoading set and currentPage advanced. Only retryPageLoad
                // or a first-page reload gets paging going again, and a retry asks for the same
                // page.
                adapter.updateNoInternet(false);
                Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches one notification's content and shows it in a preview dialog. Any non-null body
     * clears DeepLink and Field_Id, even when the status or data is unusable, so the notification
     * is not offered again.
     */
    private void callNotificationDetail(String notificationId) {
        ApiClient.get().getNotificationDetailV1(notificationId, "5cda8e156338905d962b9472", "android", "3.0.9").enqueue(new RestCallBack<Notification>() {
            @Override
            public void onResponseSuccess(Response<Notification> response) {
                if (response.body() != null) {
                    String msg = response.body().message;
                    Appconstants.DeepLink = "";
                    Appconstants.Field_Id = "NA";

                    if (response.body().status_code == 200) {

                        if (response.body().data != null) {
                            if (response.body().data.content != null) {
                                BucketContentsData bucketContentsData = Utils.getBucketDataObject(null, BUCKET_TYPE, "1", response.body().data.content);
                                // The purchase callback is this fragment, so an unlock from the
                                // preview reaches contentPurchaseResponse.
                                NotificationPreviewDialog dialog = new NotificationPreviewDialog(context, bucketContentsData, contentPurchaseResponse);
                                dialog.show();
                            } else {
                                String error = "error: " + msg;
                            }
                        } else {
                            String error = "error: " + msg;
                        }
                    } else {
                        String error = "error: " + msg;
                    }
                }
            }

            @Override
            public void onResponseFailure(int errorCode, String errorMsg) {
                String msg = "error: " + errorMsg;
            }
        });
    }

    /**
     * data is the adapter's list and position indexes into it. The bucket code is stamped on the
     * tapped item before any branch uses it. Type 0 opens a photo or album, type 1 a video or
     * album, and type 2 saves the photo cover.
     */
    @Override
    public void clickOnItem(int type, int position, Object data) {
        BucketContentsData selectedContent = ((List<BucketContentsData>) data).get(position);
        selectedContent.code = BUCKET_TYPE;
        switch (type) {
            case 0: {
                // The double-tap guard covers only this branch.
                if (!Utils.isDoubleClick()) {
                    // Locked items open the paid-content dialog, whose result arrives in
                    // contentPurchaseResponse with the same position. Albums open AlbumActivity
                    // and anything else opens an image preview that is logged by name, or by id
                    // when the name is empty.
                    if (selectedContent.locked != null && selectedContent.locked.equalsIgnoreCase("true")) {
                        Utils.showPaidContentDialog(context, selectedContent, position, this);
                    } else {
                        if (selectedContent.is_album != null && selectedContent.is_album.equalsIgnoreCase("true")) {
                            Intent intent = new Intent(context, AlbumActivity.class);
                            intent.putExtra("TITLE_ALBUM", selectedContent.name);
                            intent.putExtra("BUCKET_ID", BUCKET_ID);
                            intent.putExtra("BUCKET_CODE", selectedContent.code);
                            intent.putExtra("PARENT_ID", selectedContent._id);
                            intent.putExtra("COINS", selectedContent.coins);
                            startActivity(intent);
                        } else {
                            Utils.showContentImagePreview(context, selectedContent);
                            if (selectedContent.name != null && selectedContent.name.length() > 0)
                                Utils.sendEventGA(screenName, "View Photo : " + selectedContent.name, "Viewed");
                            else
                                Utils.sendEventGA(screenName, "View Photo : " + selectedContent._id, "Viewed");
                        }
                    }
                }
                break;
            }
            case 1: {
                // The player receives two copies of the item: a BucketContentsData and a
                // one-element list of VideoBucketContentsData opened at index 0.
                ArrayList<VideoBucketContentsData> videoBucketContentsDataList = new ArrayList<>();

                VideoBucketContentsData videoBucketContentsData = new VideoBucketContentsData();
                BucketContentsData contentsData = new BucketContentsData();
                contentsData._id = selectedContent._id;
                contentsData.code = BUCKET_TYPE;
                contentsData.video_url = selectedContent.video_url;
                contentsData.video_cover = selectedContent.video_cover;
                contentsData.embed_code = selectedContent.embed_code;
                contentsData.player_type = selectedContent.player_type;
                contentsData.type = selectedContent.type;
                contentsData.commercial_type = selectedContent.commercial_type;
                // The title falls back from name to caption to an empty string. For example, a
                // null name with caption "Beach" gives "Beach".
                contentsData.name = (selectedContent.name != null && selectedContent.name.length() > 0) ? selectedContent.name : (selectedContent.caption != null && selectedContent.caption.length() > 0) ? selectedContent.caption : "";

                contentsData.coins = selectedContent.coins;

                videoBucketContentsData._id = selectedContent._id;
                videoBucketContentsData.video_url = selectedContent.video_url;
                videoBucketContentsData.video_cover = selectedContent.video_cover;
                videoBucketContentsData.embed_code = selectedContent.embed_code;
                videoBucketContentsData.player_type = selectedContent.player_type;
                videoBucketContentsData.name = (selectedContent.name != null && selectedContent.name.length() > 0) ? selectedContent.name : (selectedContent.caption != null && selectedContent.caption.length() > 0) ? selectedContent.caption : "";
                videoBucketContentsData.coins = selectedContent.coins;
                videoBucketContentsData.partial_play_duration = selectedContent.partial_play_duration;
                videoBucketContentsData.type = selectedContent.type;
                videoBucketContentsData.coins = selectedContent.coins;
                videoBucketContentsData.commercial_type = selectedContent.commercial_type;

                videoBucketContentsDataList.add(videoBucketContentsData);

                if (selectedContent.is_album != null && selectedContent.is_album.equalsIgnoreCase("true")) {
                    Intent intent = new Intent(context, AlbumActivity.class);
                    intent.putExtra("TITLE_ALBUM", contentsData.name);
                    intent.putExtra("BUCKET_ID", BUCKET_ID);
                    intent.putExtra("BUCKET_CODE", BUCKET_TYPE);
                    intent.putExtra("COINS", contentsData.coins);
                    intent.putExtra("PARENT_ID", contentsData._id);
                    startActivity(intent);
                } else {
                    // coins is parsed as an integer, so it must hold digits. A positive price with
                    // no logged-in user shows the login dialog instead of opening anything.
                    if (Integer.parseInt(contentsData.coins) > 0 && !SingletonUserInfo.getInstance().isUserLoggedIn()) {
                        Utils.showNotLoggedInDialog(context);
                    } else {
                        if (selectedContent.locked != null && selectedContent.locked.equals("true")) {
                            // A locked video opens the paid dialog only when partial_play_duration
                            // parses to 0. A non-zero value, such as "30", or an empty value opens
                            // the player.
                            if (selectedContent.partial_play_duration != null && selectedContent.partial_play_duration.length() > 0 && Long.parseLong(selectedContent.partial_play_duration) == 0) {
                                Utils.showPaidContentDialog(context, selectedContent, position, this);
                            } else {
                                Utils.openifVideoContent(context, contentsData, videoBucketContentsDataList, 0);
                            }
                        } else {
                            Utils.openifVideoContent(context, contentsData, videoBucketContentsDataList, 0);
                        }
                    }
                }

                break;
            }
            case 2: {
                // A non-empty stored auth_token counts as logged in here. Saving also needs the
                // runtime permission granted and a non-empty photo_cover; locked items go to the
                // paid dialog instead of saving.
                if (PPSharedPreference.getInstance().getSharedPreferences().getString("auth_token", "").length() > 0) {
                    if (RunTimePermission.askForPermission(getActivity())) {
                        if (selectedContent != null && selectedContent.photo_cover != null && selectedContent.photo_cover.length() > 0) {
                            if (selectedContent.locked != null && selectedContent.locked.equals("true")) {
                                Utils.showPaidContentDialog(context, selectedContent, position, FragmentShutterUp.this);
                            } else {
                                Toast.makeText(context, "Saving...", Toast.LENGTH_SHORT).show();
                                Utils.saveImageLocally(getActivity(), selectedContent.photo_cover);
                            }
                        } else
                            Toast.makeText(context, context.getResources().getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Utils.showNotLoggedInDialog(context);
                }
                break;
            }
        }
    }

    /**
     * An unlock marks the row at itemPosition as unlocked and redraws the list. Whether or not it
     * unlocked, a customer of this type without a verified mobile is shown the verification
     * dialog.
     */
    @Override
    public void contentPurchaseResponse(boolean isUnlocked, int itemPosition) {
        if (isUnlocked) {
            adapter.getItem(itemPosition).locked = "false";
            adapter.notifyDataSetChanged();
        }

        if (SingletonUserInfo.getInstance().isCustomerEPU() && !SingletonUserInfo.getInstance().getIsMobileVerified()) {
            Dialog dialog = new Dialog(context, R.style.DialogSlideAnimTwo);
            Utils.showMobileVerifyDialog(context, dialog, false, false, new Utils.CallbackWithMsg() {
                @Override
                public void onTaskCompleted(String msg) {
                    Utils.showCustomToast(context, msg);

                    // After verification the toast shows the returned message and a
                    // "balanceUpdated" broadcast goes to receivers listening for that action.
                    Intent broadcastIntent = new Intent("balanceUpdated");
                    context.sendBroadcast(broadcastIntent);

                }
            });
        }
    }

    /**
     * Alias of this fragment, handed to NotificationPreviewDialog so purchase results from a
     * notification come back here.
     */
    private ContentPurchaseResponse contentPurchaseResponse = this;

    @Override
    public void onStart() {
        super.onStart();
        String msg = "onStart: position comment added -> " + Appconstants.POSITION_COMMENT_ADDED;

        // Refreshes one row's comment count after the comments screen was opened from this adapter
        // type. -1 means no pending update, and the position must be inside the current list.
        if (Appconstants.POSITION_COMMENT_ADDED != -1 && Appconstants.COMMENTS_OPENED_FROM.equals(adapter.getClass().getSimpleName()) && Appconstants.POSITION_COMMENT_ADDED < adapter.getItemCount()) {
            String id = adapter.getItem(Appconstants.POSITION_COMMENT_ADDED)._id;
            // The new count is read from the SQLite cache by bucket code and item id.
            BucketContentsData bucketContentsData = SqliteDBHandler.getInstance().getBucketContentsData(BUCKET_TYPE, id);
            adapter.getItem(Appconstants.POSITION_COMMENT_ADDED).comment_count = bucketContentsData.comment_count;
            adapter.notifyItemChanged(Appconstants.POSITION_COMMENT_ADDED);
            // Both markers are reset so each comment visit updates the row only once.
            Appconstants.POSITION_COMMENT_ADDED = -1;
            Appconstants.COMMENTS_OPENED_FROM = "";
        }
    }

    /**
     * Get data from local database
     */
    private boolean addFromLocalDatabase() {
        // Cached rows are used only when readAllData(5) returns a non-empty list and this bucket
        // code has cached content. The adapter is then cleared and refilled. The return value
        // tells callers whether to show the no-internet layout instead.
        if (SqliteDBHandler.getInstance().readAllData(5) != null && SqliteDBHandler.getInstance().readAllData(5).size() > 0 && SqliteDBHandler.getInstance().getContentListByBucketCode(BUCKET_TYPE).size() > 0) {
            adapter.clear();
            adapter.addAll(SqliteDBHandler.getInstance().getContentListByBucketCode(BUCKET_TYPE));
            adapter.setScreenName(screenName);
            return true;
        } else
            return false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Reporting depends on isVisible() rather than on the isVisibleToUser argument. The name
        // sent is the one built from the bucket code.
        if (isVisible()) {
            Utils.setFirebaseAndGA(screenName);
            RazrApplication.mFirebaseAnalytics.setCurrentScreen(getActivity(), screenName, null);
        }
    }
}
