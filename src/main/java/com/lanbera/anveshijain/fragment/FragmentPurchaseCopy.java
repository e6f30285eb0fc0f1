/*
 * Shows the signed-in user's coin-package purchase history as a paged list that falls back to
 * locally stored rows when offline. The first load and pull-to-refresh request page 1 with the
 * stored auth token. Each returned item is copied into a CoinPkgPurchaseHistoryData row, shown
 * through the adapter and inserted into SqliteDBHandler under key 9. Scrolling through
 * PaginationScrollListener raises currentPage and, after a short delay on the main thread, fetches
 * the next page; the footer's retry asks for the same page again. The fields currentPage,
 * isLoading and isLastPage are shared by the listener, both response callbacks and the retry path,
 * and tapping a row opens TransactionDetailsActivity with that row.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.activity.TransactionDetailsActivity;
import com.lanbera.anveshijain.adapter.PurchaseHistoryCoinAdapterCopy;
import com.lanbera.anveshijain.commonclasses.PPSharedPreference;
import com.lanbera.anveshijain.interfaces.ClickItemPosition;
import com.lanbera.anveshijain.interfaces.PaginationAdapterCallback;
import com.lanbera.anveshijain.models.coinpackages.Coins;
import com.lanbera.anveshijain.models.coinpackages.CoinsPackItem;
import com.lanbera.anveshijain.models.sqlite.CoinPkgPurchaseHistoryData;
import com.lanbera.anveshijain.retrofit.PostApiClient;
import com.lanbera.anveshijain.retrofit.RestCallBack;
import com.lanbera.anveshijain.utils.PaginationScrollListener;
import com.lanbera.anveshijain.utils.SqliteDBHandler;
import com.lanbera.anveshijain.utils.Utils;

import java.util.ArrayList;

import retrofit2.Response;

/**
 * Receives row taps through ClickItemPosition and footer retries through
 * PaginationAdapterCallback; the adapter is given this fragment for both.
 */
public class FragmentPurchaseCopy extends Fragment implements ClickItemPosition, PaginationAdapterCallback {

    public RecyclerView rvPurchaseCoins;
    public LinearLayoutManager linearLayout;
    public Context mContext;
    public PurchaseHistoryCoinAdapterCopy coinHistoryAdapter;
    /**
     * currentPage is the page last requested, or the one before it after a next page failed with
     * a non-200 status. isLoading and isLastPage are read by the scroll listener to decide
     * whether scrolling may ask for another page.
     */
    public final int PAGE_START = 1;
    public boolean isLoading = false;
    public boolean isLastPage = false;
    /**
     * Sent as the third argument of every getPurchaseHistory call and returned to the scroll
     * listener as the total page count; on the first page it is compared with currentPage to
     * decide whether to add the loading footer.
     */
    public int TOTAL_PAGES = 5;
    public int currentPage = PAGE_START;
    public ArrayList<CoinsPackItem> historyDataList;
    public SwipeRefreshLayout swipe_history;
    public TextView tvEmptyHistory;
    public LinearLayout layoutNoInternet;
    /**
     * Bound to the main looper, so the delayed runnable that loads the next page runs on the UI
     * thread and can touch the adapter and views.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public final String TAG = "FragPurchaseHistory";
    /**
     * Read once per view creation; while it is empty, loadFirstPage makes no network call and only
     * stops the refresh spinner.
     */
    public String TOKEN = "";
    /**
     * Rebuilt on every successful response, so it holds only the rows of the latest page, not the
     * whole list.
     */
    public ArrayList<CoinPkgPurchaseHistoryData> coinPackPurchaseHistoryList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_purchase, container, false);
        mContext = getActivity();
        TOKEN = PPSharedPreference.getInstance().getSharedPreferences().getString("auth_token", "");
        initViews(view);
        return view;
    }

    /**
     * Runs after onCreateView, so the views and layout manager that setListener and loadFirstPage
     * use have already been created by initViews.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setListener();
        loadFirstPage();
    }

    private void initViews(View view) {
        tvEmptyHistory = view.findViewById(R.id.tv_empty_history);
        layoutNoInternet = view.findViewById(R.id.layout_no_internet);
        // Both the no-internet layout and the empty-history text start hidden; only the load paths
        // and their callbacks make them visible.
        layoutNoInternet.setVisibility(View.GONE);
        tvEmptyHistory.setVisibility(View.GONE);
        rvPurchaseCoins = view.findViewById(R.id.rvPurchaseCoins);
        swipe_history = view.findViewById(R.id.swipe_history);
        swipe_history.setColorSchemeColors(getResources().getColor(R.color.orange_color));


        linearLayout = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        rvPurchaseCoins.setLayoutManager(linearLayout);
        coinHistoryAdapter = new PurchaseHistoryCoinAdapterCopy(this, mContext, this);
        rvPurchaseCoins.setAdapter(coinHistoryAdapter);
        // The spinner is shown before the first load, and each branch of loadFirstPage turns it
        // off, either directly or in both API callbacks.
        swipe_history.setRefreshing(true);
    }


    private void setListener() {
        swipe_history.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Offline, a pull only stops the spinner; the rows already shown stay as they are.
                if (Utils.isNetworkAvailable(getActivity())) {
                    loadFirstPage();
                } else {
                    swipe_history.setRefreshing(false);
                }
            }
        });
        rvPurchaseCoins.addOnScrollListener(new PaginationScrollListener(linearLayout) {
            @Override
            public void loadNextPage() {
                // Set before currentPage is raised, so isLoading() reports true until a successful
                // response, or a first-page refresh that clears the list, sets it back to false.
                isLoading = true;
                currentPage += 1;
                // The next page is not fetched here; the runnable calls loadNextPage after 100 ms.
                handler.postDelayed(runnable, 100);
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
    }

    /**
     * currentPage is not changed here, so a retry asks again for the page whose load failed or was
     * skipped while offline.
     */
    @Override
    public void retryPageLoad() {
        loadNextPage();
    }

    /**
     * Online with a token, it hides the no-internet layout and requests page 1. Offline, it shows
     * rows cached in SQLite, or the no-internet layout and a toast when the cache is empty.
     */
    private void loadFirstPage() {
        if (Utils.isNetworkAvailable(getActivity())) {
            layoutNoInternet.setVisibility(View.GONE);
            if (TOKEN.length() > 0) {
                callPurchaseHistoryApi();
            } else {
                swipe_history.setRefreshing(false);
            }
        } else {

            swipe_history.setRefreshing(false);
            if ((SqliteDBHandler.getInstance().readAllData(9) != null) && (SqliteDBHandler.getInstance().readAllData(9).size() > 0)) {
                // Cached rows are appended only when the adapter count differs from the cache
                // size: with 0 rows shown and 10 cached, all 10 are added; with 10 shown and 10
                // cached, nothing changes.
                if (coinHistoryAdapter.getItemCount() != SqliteDBHandler.getInstance().readAllData(9).size()) {
                    coinHistoryAdapter.addAll(SqliteDBHandler.getInstance().readAllData(9));
                }
            } else {
                layoutNoInternet.setVisibility(View.VISIBLE);
                Toast.makeText(mContext, "Please check your Internet connection", Toast.LENGTH_SHORT).show();
            }
        }
    }


    public Runnable runnable = new Runnable() {
        @Override
        public void run() {
            loadNextPage();
        }
    };

    private void loadNextPage() {

        // Online, the footer is switched to its loading state before the request; offline, it is
        // switched to its no-internet state so the user can retry.
        if (Utils.isNetworkAvailable(mContext)) {
            coinHistoryAdapter.updateNoInternet(true);
            callNextPageData();
        } else {
            coinHistoryAdapter.updateNoInternet(false);
            // Offline, isLoading stays set so scrolling does not raise currentPage again; the
            // footer's retry asks for this same page.
            isLoading = true;
            isLastPage = false;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisible()) {
            Utils.setFirebaseAndGA(screenName);
        }
    }

    /**
     * Used as the screen label for the screen-view call and for every analytics event this
     * fragment sends.
     */
    public String screenName = "History Purchase Screen";



    @Override
    public void clickOnItem(int clickAction, int drawable_res_id, Object detailAllBean) {
        // Rows come from the adapter as plain objects; a null row shows a toast instead of opening
        // the details screen.
        CoinPkgPurchaseHistoryData obj = (CoinPkgPurchaseHistoryData) detailAllBean;
        if (obj != null) {
            Intent intent = new Intent(mContext, TransactionDetailsActivity.class);
            intent.putExtra("ITEM_OBJ", obj); //send item obj to next screen
            startActivity(intent);
        } else {
            Toast.makeText(mContext, "Couldn't open the details. Please try again", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests currentPage with the stored token, the page-count value and a fixed version string.
     * A failure switches the footer to its no-internet state and leaves currentPage and isLoading
     * as they were, so the footer's retry asks for the same page.
     */
    private void callNextPageData() {
        PostApiClient.get().getPurchaseHistory(TOKEN, currentPage, TOTAL_PAGES, "3.0.9").enqueue(new RestCallBack<Coins>() {
            @Override
            public void onResponseFailure(int code, String message) {
                coinHistoryAdapter.updateNoInternet(false);
                swipe_history.setRefreshing(false);
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                Utils.sendEventGA(screenName, "API Pagination Number " + currentPage, message);
            }

            @Override
            public void onResponseSuccess(Response<Coins> response) {
                // The footer is removed before new rows are added, so they follow the last real
                // row; it is added back below only when more pages remain.
                coinHistoryAdapter.removeLoadingFooter();
                swipe_history.setRefreshing(false);
                // Cleared on any response that has a body or not, so scrolling can trigger another
                // request after a non-200 or empty result.
                isLoading = false;
                if (response.body() != null) {

                    if (response.body().status_code == 200) {
                        // A null data object or an empty list ends pagination through the else
                        // branch, which sets isLastPage.
                        if (response.body().data != null && response.body().data.list.size() > 0) {
                            historyDataList = response.body().data.list;
                            coinPackPurchaseHistoryList = new ArrayList<>();

                            for (CoinsPackItem item : historyDataList) {
                                CoinPkgPurchaseHistoryData coinPurchaseHistoryData = new CoinPkgPurchaseHistoryData();
                                coinPurchaseHistoryData._id = item._id;
                                coinPurchaseHistoryData.name = item.name;
                                coinPurchaseHistoryData.updated_at = item.updated_at;
                                // Appending an empty string turns the numeric field into its
                                // string form, because the stored row keeps these values as text.
                                coinPurchaseHistoryData.transaction_price = item.transaction_price + "";
                                coinPurchaseHistoryData.package_coins = item.package_coins + "";
                                coinPurchaseHistoryData.order_status = item.order_status;
                                coinPurchaseHistoryData.xp = item.xp + "";
                                coinPurchaseHistoryData.vendor = item.vendor;
                                coinPurchaseHistoryData.vendor_order_id = item.vendor_order_id;
                                coinPurchaseHistoryData.currency_code = item.currency_code;
                                coinPurchaseHistoryData.previous_wallet_balance = item.coins_before_purchase;
                                coinPurchaseHistoryData.current_wallet_balance = item.coins_after_purchase;
                                coinPurchaseHistoryData.platform = item.platform;
                                // Artist fields are copied only when present; any that are missing
                                // keep the value the new row object was created with.
                                if (item.artist != null) {
                                    if (item.artist.first_name != null)
                                        coinPurchaseHistoryData.artist_first_name = item.artist.first_name;
                                    if (item.artist.last_name != null)
                                        coinPurchaseHistoryData.artist_last_name = item.artist.last_name;
                                    if (item.artist.cover != null && item.artist.cover.thumb != null)
                                        coinPurchaseHistoryData.artist_photo = item.artist.cover.thumb;
                                }
                                coinPackPurchaseHistoryList.add(coinPurchaseHistoryData);
                                // Each row is written to the SQLite cache as it is built, so the
                                // cache grows with every page loaded after the first and can serve
                                // the offline path later.
                                SqliteDBHandler.getInstance().insertData(9, coinPurchaseHistoryData);

                            }

                            if (coinPackPurchaseHistoryList.size() > 0) {
                                coinHistoryAdapter.addAll(coinPackPurchaseHistoryList);
                            }
                            // Pagination ends when the page just loaded equals the server's
                            // paginate_data.total. With a total of 3, page 2 adds the footer and
                            // page 3 sets isLastPage instead.
                            if (currentPage != response.body().data.paginate_data.total)
                                coinHistoryAdapter.addLoadingFooter();
                            else
                                isLastPage = true;
                            Utils.sendEventGA(screenName, "API Pagination Number " + currentPage, "Success");
                        } else {
                            isLastPage = true;
                            Utils.sendEventGA(screenName, "API Pagination Number " + currentPage, "No data found");
                        }
                    } else {
                        Utils.sendEventGA(screenName, "API Pagination Number " + currentPage, "Error : Null or not 200");
                        // Stepped back, so further scrolling requests this page again.
                        currentPage -= 1;
                    }
                } else {
                    // With a null body currentPage is not stepped back, unlike the non-200 case,
                    // and the HTTP response message is shown as a toast.
                    Utils.sendEventGA(screenName, "API Pagination Number " + currentPage, "Error : Null or not 200");
                    Toast.makeText(mContext, response.message(), Toast.LENGTH_SHORT).show();
                }
            }

        });

    }

    /**
     * Fetches page 1 for the first load and for pull-to-refresh. On failure it shows the cached
     * rows under the same count check as the offline path in loadFirstPage, or the no-internet
     * layout when nothing is cached.
     */
    private void callPurchaseHistoryApi() {

        currentPage = 1;                                  // start again from the first page
        PostApiClient.get().getPurchaseHistory(TOKEN, currentPage, TOTAL_PAGES, "3.0.9").enqueue(new RestCallBack<Coins>() {
            @Override
            public void onResponseFailure(int code, String message) {
                swipe_history.setRefreshing(false);
                Utils.sendEventGA(screenName, "API Pagination Number " + currentPage, message);
                if (SqliteDBHandler.getInstance().readAllData(9) != null && SqliteDBHandler.getInstance().readAllData(9).size() > 0) {
                    if (coinHistoryAdapter.getItemCount() != SqliteDBHandler.getInstance().readAllData(9).size()) {
                        coinHistoryAdapter.addAll(SqliteDBHandler.getInstance().readAllData(9));
                    }
                } else {
                    layoutNoInternet.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onResponseSuccess(Response<Coins> response) {
                swipe_history.setRefreshing(false);

                if (response.body() != null) {
                    if (response.body().status_code == 200) {

                        if (response.body().data != null) {
                            if (response.body().data.list.size() > 0) {

                                rvPurchaseCoins.setVisibility(View.VISIBLE);
                                // On refresh the shown rows are dropped and isLastPage and
                                // isLoading are reset, so pagination can run again from page 1.
                                if (coinHistoryAdapter.getItemCount() > 0) {
                                    // historyDataList still refers to the previous response's list
                                    // here; it is cleared along with the adapter before the new
                                    // page replaces it.
                                    if (historyDataList != null) {
                                        historyDataList.clear();
                                    }
                                    coinHistoryAdapter.clear();
                                    coinHistoryAdapter.notifyDataSetChanged();
                                    isLastPage = false;
                                    isLoading = false;
                                }
                                historyDataList = response.body().data.list;
                                // The cache is emptied only when page 1 returns rows, so it then
                                // mirrors the fresh first page, and later pages append to it; an
                                // empty or failed response leaves the old cache in place.
                                SqliteDBHandler.getInstance().deleteAllData(9);

                                coinPackPurchaseHistoryList = new ArrayList<>();

                                for (CoinsPackItem item : historyDataList) {
                                    CoinPkgPurchaseHistoryData coinPurchaseHistoryData = new CoinPkgPurchaseHistoryData();
                                    coinPurchaseHistoryData._id = item._id;
                                    coinPurchaseHistoryData.name = item.name;
                                    coinPurchaseHistoryData.updated_at = item.updated_at;
                                    coinPurchaseHistoryData.transaction_price = item.transaction_price + "";
                                    coinPurchaseHistoryData.package_coins = item.package_coins + "";
                                    coinPurchaseHistoryData.order_status = item.order_status;
                                    coinPurchaseHistoryData.xp = item.xp + "";
                                    coinPurchaseHistoryData.vendor = item.vendor;
                                    coinPurchaseHistoryData.vendor_order_id = item.vendor_order_id;
                                    coinPurchaseHistoryData.currency_code = item.currency_code;
                                    coinPurchaseHistoryData.previous_wallet_balance = item.coins_before_purchase;
                                    coinPurchaseHistoryData.current_wallet_balance = item.coins_after_purchase;
                                    coinPurchaseHistoryData.platform = item.platform;
                                    if (item.artist != null) {
                                        if (item.artist.first_name != null)
                                            coinPurchaseHistoryData.artist_first_name = item.artist.first_name;
                                        if (item.artist.last_name != null)
                                            coinPurchaseHistoryData.artist_last_name = item.artist.last_name;
                                        if (item.artist.cover != null && item.artist.cover.thumb != null)
                                            coinPurchaseHistoryData.artist_photo = item.artist.cover.thumb;

                                    }
                                    coinPackPurchaseHistoryList.add(coinPurchaseHistoryData);
                                    SqliteDBHandler.getInstance().insertData(9, coinPurchaseHistoryData);

                                }
                                if (coinPackPurchaseHistoryList.size() > 0) {
                                    coinHistoryAdapter.addAll(coinPackPurchaseHistoryList);
                                }
                                // currentPage was set to 1 before the request and TOTAL_PAGES is
                                // 5, so 1 <= 5 holds and the footer is added after the first page.
                                // Later pages use paginate_data.total instead.
                                if (currentPage <= TOTAL_PAGES)
                                    coinHistoryAdapter.addLoadingFooter();
                                else
                                    isLastPage = true;
                                Utils.sendEventGA(screenName, "API Pagination Number " + currentPage, "Success");
                            } else {
                                // An empty first page shows the empty-history text; the adapter,
                                // the cache and the pagination flags are left as they were.
                                tvEmptyHistory.setVisibility(View.VISIBLE);
                                Utils.sendEventGA(screenName, "API Pagination Number " + currentPage, "No data found");
                            }
                        } else {
                            // A 200 response without a data object is treated like a connection
                            // problem: the no-internet layout is shown along with the server's
                            // message.
                            layoutNoInternet.setVisibility(View.VISIBLE);
                            Utils.sendEventGA(screenName, "API Pagination Number " + currentPage, "No data found");
                            Toast.makeText(mContext, response.body().message, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // A non-200 status shows the no-internet layout without a toast;
                        // currentPage stays at 1.
                        layoutNoInternet.setVisibility(View.VISIBLE);
                        Utils.sendEventGA(screenName, "API Pagination Number " + currentPage, "Error : Null or not 200");
                    }
                } else {
                    // A missing body also shows the no-internet layout, plus a toast with the HTTP
                    // response message.
                    layoutNoInternet.setVisibility(View.VISIBLE);
                    Utils.sendEventGA(screenName, "API Pagination Number " + currentPage, "Error : Null or not 200");
                    Toast.makeText(mContext, response.message(), Toast.LENGTH_SHORT).show();

                }
            }
        });
    }
}
