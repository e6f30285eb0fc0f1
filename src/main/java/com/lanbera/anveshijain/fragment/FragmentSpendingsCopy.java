/*
 * Shows the user's spending history in a paged RecyclerView, loaded from a REST endpoint and
 * copied into a local SQLite cache so it can still be shown offline. A swipe refresh, or
 * setUserVisibleHint while the fragment is visible, runs loadFirstPage. With a network and a token
 * it fetches page 1, replaces the cache with that page and fills the adapter; without a network it
 * fills the adapter from the cache. Later pages come from PaginationScrollListener: it bumps
 * currentPage_Content and posts a runnable that fetches and appends that page. The loading and
 * last-page flags are shared by the listener, both API callbacks and retryPageLoad. Views must
 * exist from onCreateView before setListener runs in onActivityCreated.
 */
package com.lanbera.anveshijain.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.adapter.PurchaseHistoryContentAdapterCopy;
import com.lanbera.anveshijain.commonclasses.PPSharedPreference;
import com.lanbera.anveshijain.interfaces.ClickItemPosition;
import com.lanbera.anveshijain.interfaces.PaginationAdapterCallback;
import com.lanbera.anveshijain.models.PurchaseContentHistory;
import com.lanbera.anveshijain.models.PurchaseContentHistoryItem;
import com.lanbera.anveshijain.models.sqlite.ContentPurchaseHistoryData;
import com.lanbera.anveshijain.retrofit.PostApiClient;
import com.lanbera.anveshijain.retrofit.RestCallBack;
import com.lanbera.anveshijain.utils.PaginationScrollListener;
import com.lanbera.anveshijain.utils.SqliteDBHandler;
import com.lanbera.anveshijain.utils.Utils;

import java.util.ArrayList;

import retrofit2.Response;

/**
 * Implements ClickItemPosition for row taps and PaginationAdapterCallback so the adapter's footer
 * can call retryPageLoad; initViews passes this fragment to the adapter for both roles.
 */
public class FragmentSpendingsCopy extends Fragment implements ClickItemPosition, PaginationAdapterCallback {


    public Context mContext;
    public PurchaseHistoryContentAdapterCopy contentHistoryAdapter;
    public RecyclerView rvPurchaseContents;
    public LinearLayoutManager linearLayoutContents;
    public SwipeRefreshLayout swipe_history;
    public TextView tvEmptyHistory;
    public LinearLayout layoutNoInternet;
    /**
     * Holds only the raw items of the most recently fetched page; each successful response
     * replaces the reference.
     */
    public ArrayList<PurchaseContentHistoryItem> historyContentList;
    /**
     * Rows built from the latest page; the same rows are handed to the adapter and inserted into
     * the cache.
     */
    public ArrayList<ContentPurchaseHistoryData> contentPurchaseHistoryList;

    public String screenName="History Spending Screen";

    /**
     * Set true after any successful first-page response and false after a failed one;
     * setUserVisibleHint only loads while it is false, so a successful load is not repeated on
     * every visibility change.
     */
    public boolean isViewShown = false;

    public final int PAGE_START_CONTENT = 1;

    public boolean isLoadingContent = false;
    public boolean isLastPageContent = false;
    /**
     * Sent as the third argument of every history request and returned by getTotalPageCount; the
     * first-page footer check also compares against it.
     */
    public int TOTAL_PAGES_CONTENT = 5;
    /**
     * Starts at 1 and is incremented by the scroll listener before a next-page request is made, so
     * the request reads the already advanced value.
     */
    public int currentPage_Content = PAGE_START_CONTENT;


    public final String TAG = "FragmentPurchaseContentHistory";

    /**
     * Empty until onCreateView reads it from shared preferences; while it stays empty
     * loadFirstPage makes no API call.
     */
    public String TOKEN = "";

    /**
     * The object must be a PurchaseContentHistoryItem; any other type throws ClassCastException at
     * the cast.
     */
    @Override
    public void clickOnItem(int position, int subPosition, Object object) {
        PurchaseContentHistoryItem contentHistoryItem = (PurchaseContentHistoryItem) object;

        if (contentHistoryItem.content != null && contentHistoryItem.content.type != null) {
            // Items of type photo open a preview with the photo cover; any other non-null type is
            // handed to Utils.openifVideo.
            if (contentHistoryItem.content.type.equals("photo")) {
                String images = contentHistoryItem.content.photo.cover;
                Utils.showContentPreview(getActivity(), images, contentHistoryItem);
            } else {
                Utils.openifVideo(getActivity(), contentHistoryItem.content);
            }

        } else if (contentHistoryItem.gift != null) {
            if (contentHistoryItem.gift.photo != null) {
                String images = contentHistoryItem.gift.photo.thumb;
            }
        }
    }

    /**
     * Dereferences swipe_history, rvPurchaseContents and linearLayoutContents, so initViews must
     * have run first.
     */
    private void setListener() {
        swipe_history.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When offline a pull only stops the spinner; the rows already shown stay in
                // place.
                if (Utils.isNetworkAvailable(getActivity()))
                    loadFirstPage();
                else
                    swipe_history.setRefreshing(false);
            }
        });

        rvPurchaseContents.addOnScrollListener(new PaginationScrollListener(linearLayoutContents) {
            @Override
            public void loadNextPage() {
                // The flag is set before the increment so the listener does not fire again while
                // this page is pending; for example page 1 becomes 2 and the request asks for page
                // 2.
                isLoadingContent = true;
                currentPage_Content += 1;
                // The fetch starts from the main-looper handler after 100 ms rather than inside
                // the scroll callback.
                handler.postDelayed(runnable, 100);
            }

            @Override
            public int getTotalPageCount() {
                return TOTAL_PAGES_CONTENT;
            }

            @Override
            public boolean isLastPage() {
                return isLastPageContent;
            }

            @Override
            public boolean isLoading() {
                return isLoadingContent;
            }
        });
    }

    /**
     * Three outcomes: online with a token turns the spinner on and calls the API; online without a
     * token only turns the spinner off; offline turns it off and falls back to the cache.
     */
    private void loadFirstPage() {
        if (Utils.isNetworkAvailable(getActivity())) {
            if (TOKEN.length() > 0) {
                swipe_history.setRefreshing(true);
                callPurchaseContentHistoryApi();
            } else {
                swipe_history.setRefreshing(false);
            }
        } else {
            swipe_history.setRefreshing(false);
            // Cached rows are added only when their count differs from the adapter's count. For
            // example, 12 cached rows with 12 rows shown adds nothing, and 12 cached rows with an
            // empty adapter adds all 12. With no cached rows the no-internet layout is shown.
            if (SqliteDBHandler.getInstance().readAllData(10) != null && SqliteDBHandler.getInstance().readAllData(10).size() > 0) {
                if (contentHistoryAdapter.getItemCount() != SqliteDBHandler.getInstance().readAllData(10).size()) {
                    contentHistoryAdapter.addAll(SqliteDBHandler.getInstance().readAllData(10));
                }
            } else
                layoutNoInternet.setVisibility(View.VISIBLE);
        }
    }

    private void callPurchaseContentHistoryApi() {
        // Each first-page call restarts paging at 1, so a refresh after scrolling to page 4 asks
        // for page 1 again.
        currentPage_Content = PAGE_START_CONTENT;

        PostApiClient.get().getPurchaseContentHistory(TOKEN, currentPage_Content, TOTAL_PAGES_CONTENT, "3.0.9").enqueue(new RestCallBack<PurchaseContentHistory>() {

            @Override
            public void onResponseSuccess(Response<PurchaseContentHistory> response) {

                // Set on any successful response, including bodies with an error status or no
                // data.
                isViewShown = true;
                swipe_history.setRefreshing(false);
                if (response.body() != null) {
                    // Only status_code 200 is treated as data; any other code shows the
                    // no-internet layout.
                    if (response.body().status_code == 200) {
                        if (response.body().data != null) {
                            // data.list is dereferenced here, so it must not be null when data is
                            // present.
                            if (response.body().data.list.size() > 0) {
                                layoutNoInternet.setVisibility(View.GONE);
                                // On a refresh the adapter already holds rows. The old list and
                                // adapter are cleared and the paging flags are reset before page
                                // 1 is added, otherwise page 1 would be appended after the old
                                // pages.
                                if (contentHistoryAdapter.getItemCount() > 0) {
                                    if (historyContentList != null) historyContentList.clear();
                                    contentHistoryAdapter.clear();
                                    contentHistoryAdapter.notifyDataSetChanged();
                                    isLastPageContent = false;
                                    isLoadingContent = false;
                                }
                                historyContentList = response.body().data.list;
                                // The cache is emptied before page 1 rows are inserted, so after a
                                // first-page load it holds this page plus any later pages appended
                                // by callNextPageDataContent.
                                SqliteDBHandler.getInstance().deleteAllData(10);
                                contentPurchaseHistoryList = new ArrayList<ContentPurchaseHistoryData>();
                                // Each API item is flattened into a ContentPurchaseHistoryData
                                // row. txn_timestamp reuses updated_at, and is_album defaults to
                                // the string "false" unless content supplies a value.
                                for (PurchaseContentHistoryItem contentHistoryItem : historyContentList) {
                                    ContentPurchaseHistoryData purchaseHistoryData = new ContentPurchaseHistoryData();
                                    purchaseHistoryData.coins_before_purchase = contentHistoryItem.coins_before_purchase;
                                    purchaseHistoryData.coins_after_purchase = contentHistoryItem.coins_after_purchase;
                                    purchaseHistoryData.updated_at = contentHistoryItem.updated_at;
                                    purchaseHistoryData.txn_timestamp = contentHistoryItem.updated_at;
                                    purchaseHistoryData.coins = contentHistoryItem.coins;
                                    purchaseHistoryData.is_album = "false";
                                    purchaseHistoryData._id = contentHistoryItem._id;

                                    if (contentHistoryItem.artist != null) {
                                        purchaseHistoryData.artist_first_name = contentHistoryItem.artist.first_name;
                                        purchaseHistoryData.artist_last_name = contentHistoryItem.artist.last_name;

                                    }

                                    // Type and cover are taken first from content, then from gift,
                                    // then from entity; only the first non-null source is used.
                                    if (contentHistoryItem.content != null) {
                                        purchaseHistoryData.name = contentHistoryItem.content.slug;
                                        purchaseHistoryData.type = contentHistoryItem.content.type;
                                        purchaseHistoryData.is_album = contentHistoryItem.content.is_album;

                                        if (contentHistoryItem.content.photo != null && contentHistoryItem.content.photo.cover != null) {
                                            purchaseHistoryData.photo_cover = contentHistoryItem.content.photo.cover;

                                        }

                                        // When an item has both a photo and an audio cover, the
                                        // audio cover overwrites the photo cover.
                                        if (contentHistoryItem.content.audio != null && contentHistoryItem.content.audio.cover != null) {
                                            purchaseHistoryData.photo_cover = contentHistoryItem.content.audio.cover;

                                        }

                                        if (contentHistoryItem.content.video != null) {
                                            if (contentHistoryItem.content.video.cover != null)
                                                purchaseHistoryData.video_cover = contentHistoryItem.content.video.cover;

                                            if (contentHistoryItem.content.video.embed_code != null)
                                                purchaseHistoryData.embed_code = contentHistoryItem.content.video.embed_code;

                                            if (contentHistoryItem.content.video.player_type != null)
                                                purchaseHistoryData.player_type = contentHistoryItem.content.video.player_type;

                                            if (contentHistoryItem.content.video.url != null)
                                                purchaseHistoryData.video_url = contentHistoryItem.content.video.url;
                                        }

                                    } else if (contentHistoryItem.gift != null) {
                                        // A gift whose type contains stickers is labelled
                                        // "stickers", otherwise "Gift"; both use the gift photo
                                        // thumb as the cover when present.
                                        if (contentHistoryItem.type != null && contentHistoryItem.type.contains("stickers")) {
                                            purchaseHistoryData.type = "stickers";
                                            if (contentHistoryItem.gift.photo != null) {
                                                if (contentHistoryItem.gift.photo.thumb != null) {
                                                    purchaseHistoryData.photo_cover = contentHistoryItem.gift.photo.thumb;
                                                }
                                            }

                                        } else {
                                            purchaseHistoryData.type = "Gift";
                                            if (contentHistoryItem.gift.photo != null) {
                                                if (contentHistoryItem.gift.photo.thumb != null) {
                                                    purchaseHistoryData.photo_cover = contentHistoryItem.gift.photo.thumb;
                                                }
                                            }
                                        }
                                    } else if (contentHistoryItem.entity.contains("stickers")) {
                                        purchaseHistoryData.type = "stickers";
                                        if (contentHistoryItem.artist != null) {
                                            if (contentHistoryItem.artist.cover != null)
                                                purchaseHistoryData.photo_cover = contentHistoryItem.artist.cover.thumb;
                                        }
                                    }
                                    contentPurchaseHistoryList.add(purchaseHistoryData);
                                    SqliteDBHandler.getInstance().insertData(10, purchaseHistoryData);
                                }
                                if (contentPurchaseHistoryList.size() > 0) {
                                    // addAll runs only after the old rows were cleared above, so
                                    // on a refresh page 1 replaces the list rather than following
                                    // it.
                                    contentHistoryAdapter.addAll(contentPurchaseHistoryList);
                                }

                                //check weather is last page or not
                                if (currentPage_Content <= TOTAL_PAGES_CONTENT)
                                    contentHistoryAdapter.addLoadingFooter();
                                else isLastPageContent = true;
                                // Each outcome is logged as an analytics event that includes the
                                // page number.
                                Utils.sendEventGA(screenName,  "API Pagination Number "+currentPage_Content,  "Success");
                            } else {
                                // An empty first page shows the empty-history text; the adapter is
                                // not cleared in this branch.
                                tvEmptyHistory.setVisibility(View.VISIBLE);
                                Utils.sendEventGA(screenName,  "API Pagination Number "+currentPage_Content, "No data found");
                            }
                        } else {
                            // A 200 response without data shows the no-internet layout and the
                            // server message as a toast.
                            layoutNoInternet.setVisibility(View.VISIBLE);
                            Toast.makeText(mContext, response.body().message, Toast.LENGTH_SHORT).show();
                            Utils.sendEventGA(screenName,  "API Pagination Number "+currentPage_Content, "No data found");
                        }

                    } else {
                        layoutNoInternet.setVisibility(View.VISIBLE);
                        Utils.sendEventGA(screenName,  "API Pagination Number "+currentPage_Content, "Error : Null or not 200");
                    }
                } else {
                    layoutNoInternet.setVisibility(View.VISIBLE);
                    Utils.sendEventGA(screenName,  "API Pagination Number "+currentPage_Content, "Error : Null or not 200");
                    Toast.makeText(mContext, response.message(), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onResponseFailure(int errorCode, String errorMessage) {
                // Clearing isViewShown lets the next setUserVisibleHint try the first page again.
                // The cache fallback below uses the same count comparison as loadFirstPage.
                isViewShown = false;
                swipe_history.setRefreshing(false);
                Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();

                Utils.sendEventGA(screenName,  "API Pagination Number "+currentPage_Content, errorMessage);

                if (SqliteDBHandler.getInstance().readAllData(10) != null && SqliteDBHandler.getInstance().readAllData(10).size() > 0) {
                    if (contentHistoryAdapter.getItemCount() != SqliteDBHandler.getInstance().readAllData(10).size()) {
                        contentHistoryAdapter.addAll(SqliteDBHandler.getInstance().readAllData(10));
                    }
                } else
                    layoutNoInternet.setVisibility(View.VISIBLE);

            }
        });
    }

    /**
     * Both fields are created on the main looper; loadNextPage posts the runnable, and the
     * runnable fetches whatever page currentPage_Content holds when it runs.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public Runnable runnable = new Runnable() {
        public void run() {
            loadNextPageContent();
        }
    };

    /**
     * Online, the adapter is told the network is up and the page is fetched; offline, it is told
     * the network is down and no request is made.
     */
    private void loadNextPageContent() {
        if (Utils.isNetworkAvailable(mContext)) {
            contentHistoryAdapter.updateNoInternet(true);
            callNextPageDataContent();
        } else {
            contentHistoryAdapter.updateNoInternet(false);
            // With no network isLoadingContent stays set, so scrolling does not increment the page
            // number again; the footer's retry requests this same page.
            isLastPageContent = false;
            isLoadingContent = true;
        }
    }

    /**
     * Requests the page already set by the scroll listener, or the same page again when called
     * through retryPageLoad.
     */
    private void callNextPageDataContent() {
        PostApiClient.get().getPurchaseContentHistory(TOKEN, currentPage_Content, TOTAL_PAGES_CONTENT, "3.0.9").enqueue(new RestCallBack<PurchaseContentHistory>() {

            @Override
            public void onResponseSuccess(Response<PurchaseContentHistory> response) {
                // The loading flag and footer are cleared before the new rows are appended, so the
                // footer of the previous page never sits between pages.
                isLoadingContent = false;
                contentHistoryAdapter.removeLoadingFooter();
                swipe_history.setRefreshing(false);

                if (response.body() != null) {
                    if (response.body().status_code == 200) {
                        if (response.body().data != null && response.body().data.list.size() > 0) {
                            // Unlike the first page, the cache is not emptied here; these rows are
                            // appended to it.
                            historyContentList = response.body().data.list;
                            contentPurchaseHistoryList = new ArrayList<ContentPurchaseHistoryData>();
                            for (PurchaseContentHistoryItem contentHistoryItem : historyContentList) {
                                ContentPurchaseHistoryData purchaseHistoryData = new ContentPurchaseHistoryData();
                                purchaseHistoryData.coins_before_purchase = contentHistoryItem.coins_before_purchase;
                                purchaseHistoryData.coins_after_purchase = contentHistoryItem.coins_after_purchase;
                                purchaseHistoryData.updated_at = contentHistoryItem.updated_at;
                                purchaseHistoryData.txn_timestamp = contentHistoryItem.updated_at;
                                purchaseHistoryData.coins = contentHistoryItem.coins;
                                purchaseHistoryData.is_album = "false";
                                purchaseHistoryData._id = contentHistoryItem._id;

                                if (contentHistoryItem.artist != null) {
                                    purchaseHistoryData.artist_first_name = contentHistoryItem.artist.first_name;
                                    purchaseHistoryData.artist_last_name = contentHistoryItem.artist.last_name;

                                }

                                if (contentHistoryItem.content != null) {
                                    purchaseHistoryData.name = contentHistoryItem.content.slug;
                                    purchaseHistoryData.type = contentHistoryItem.content.type;
                                    purchaseHistoryData.is_album = contentHistoryItem.content.is_album;

                                    if (contentHistoryItem.content.photo != null && contentHistoryItem.content.photo.cover != null) {
                                        purchaseHistoryData.photo_cover = contentHistoryItem.content.photo.cover;

                                    }

                                    if (contentHistoryItem.content.audio != null && contentHistoryItem.content.audio.cover != null) {
                                        purchaseHistoryData.photo_cover = contentHistoryItem.content.audio.cover;

                                    }

                                    if (contentHistoryItem.content.video != null) {
                                        if (contentHistoryItem.content.video.cover != null)
                                            purchaseHistoryData.video_cover = contentHistoryItem.content.video.cover;

                                        if (contentHistoryItem.content.video.embed_code != null)
                                            purchaseHistoryData.embed_code = contentHistoryItem.content.video.embed_code;

                                        if (contentHistoryItem.content.video.player_type != null)
                                            purchaseHistoryData.player_type = contentHistoryItem.content.video.player_type;

                                        if (contentHistoryItem.content.video.url != null)
                                            purchaseHistoryData.video_url = contentHistoryItem.content.video.url;
                                    }

                                } else if (contentHistoryItem.gift != null) {
                                    if (contentHistoryItem.type != null && contentHistoryItem.type.contains("stickers")) {
                                        purchaseHistoryData.type = "stickers";
                                        if (contentHistoryItem.gift.photo != null) {
                                            if (contentHistoryItem.gift.photo.thumb != null) {
                                                purchaseHistoryData.photo_cover = contentHistoryItem.gift.photo.thumb;
                                            }
                                        }

                                    } else {
                                        purchaseHistoryData.type = "Gift";
                                        if (contentHistoryItem.gift.photo != null) {
                                            if (contentHistoryItem.gift.photo.thumb != null) {
                                                purchaseHistoryData.photo_cover = contentHistoryItem.gift.photo.thumb;
                                            }
                                        }
                                    }
                                } else if (contentHistoryItem.entity.contains("sticker")) {
                                    purchaseHistoryData.type = "stickers";
                                    if (contentHistoryItem.artist != null) {
                                        if (contentHistoryItem.artist.cover != null)
                                            purchaseHistoryData.photo_cover = contentHistoryItem.artist.cover.thumb;
                                    }
                                }
                                contentPurchaseHistoryList.add(purchaseHistoryData);
                                SqliteDBHandler.getInstance().insertData(10, purchaseHistoryData);
                            }

                            if (contentPurchaseHistoryList.size() > 0) {
                                contentHistoryAdapter.addAll(contentPurchaseHistoryList);
                            }
                            // The last page is found by equality with paginate_data.total. For
                            // example, with a total of 3, page 2 gets a footer and page 3 sets
                            // isLastPageContent.
                            if (currentPage_Content != response.body().data.paginate_data.total)
                                contentHistoryAdapter.addLoadingFooter();
                            else isLastPageContent = true;
                            Utils.sendEventGA(screenName,  "API Pagination Number "+currentPage_Content, "Success");
                        } else {
                            // An empty next page, or one without data, ends pagination. The
                            // scroll listener reads this flag through isLastPage.
                            isLastPageContent = true;
                            Utils.sendEventGA(screenName,  "API Pagination Number "+currentPage_Content,  "No data found");
                        }
                    } else {
                        Utils.sendEventGA(screenName,  "API Pagination Number "+currentPage_Content,  "Error : Null or not 200");
                        // Stepped back, so further scrolling requests this page again.
                        currentPage_Content -= 1;
                    }
                } else {
                    // With no body the page number is left unchanged and isLoadingContent is
                    // already false, so further scrolling asks for the next number.
                    Utils.sendEventGA(screenName,  "API Pagination Number "+currentPage_Content,  "Error : Null or not 200");
                    Toast.makeText(mContext, response.message(), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onResponseFailure(int errorCode, final String errorMessage) {
                Utils.sendEventGA(screenName,  "API Pagination Number "+currentPage_Content,  errorMessage);
                contentHistoryAdapter.updateNoInternet(false);
                Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
                swipe_history.setRefreshing(false);
            }
        });

    }

    /**
     * Acts only while the fragment is visible. It records the screen for analytics each time and
     * loads the first page when the user can see it and no successful load has happened yet.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisible()) {
            Utils.setFirebaseAndGA(screenName);
            if (isVisibleToUser && !isViewShown) {
                loadFirstPage();
            }
        }
    }

    /**
     * Both status views start hidden, and callers show them as needed. The adapter receives this
     * fragment as its click listener and its retry callback.
     */
    private void initViews(View inflatedView) {
        tvEmptyHistory = (TextView) inflatedView.findViewById(R.id.tv_empty_history);
        tvEmptyHistory.setVisibility(View.GONE);

        layoutNoInternet = (LinearLayout) inflatedView.findViewById(R.id.layout_no_internet);
        layoutNoInternet.setVisibility(View.GONE);

        linearLayoutContents = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);

        rvPurchaseContents = (RecyclerView) inflatedView.findViewById(R.id.rvPurchaseContents);
        rvPurchaseContents.setLayoutManager(linearLayoutContents);

        contentHistoryAdapter = new PurchaseHistoryContentAdapterCopy(this, mContext, this);
        rvPurchaseContents.setAdapter(contentHistoryAdapter);

        swipe_history = (SwipeRefreshLayout) inflatedView.findViewById(R.id.swipe_history);
        swipe_history.setColorSchemeColors(getResources().getColor(R.color.orange_color));

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the views and the layout manager that the listeners use
        // already exist.
        setListener();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflatedView = inflater.inflate(R.layout.fragment_spendings, container, false);
        // mContext is used for toasts, network checks and the adapter, and holds the activity from
        // this point on.
        mContext = getActivity();
        // Re-read each time the view is created and defaults to an empty string, which blocks
        // first-page requests.
        TOKEN = PPSharedPreference.getInstance().getSharedPreferences().getString("auth_token", "");

        //initiate views
        initViews(inflatedView);

        return inflatedView;

    }

    @Override
    public void retryPageLoad() {
        loadNextPageContent();
    }
}
