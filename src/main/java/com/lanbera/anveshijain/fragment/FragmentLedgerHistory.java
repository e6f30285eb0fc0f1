/*
 * Shows the signed-in user's ledger transactions in a paged RecyclerView, with swipe-to-refresh, a
 * transaction-type filter and a fallback to cached rows when offline. onCreateView reads the auth
 * token, builds the views, wires the listeners and calls loadFirstPage, which either fetches page
 * 1 through callPurchaseHistoryApi or, with no network, fills the adapter from the SQLite cache.
 * Scrolling to the end goes through the PaginationScrollListener hook, which advances currentPage
 * and posts runnable, which then runs loadNextPage and callNextPageData to append the next page.
 * The scroll listener and both API callbacks share isLoading, isLastPage, TOTAL_PAGES and
 * currentPage. Every converted row is also inserted into the cache, so the cache grows as pages
 * arrive.
 */
package com.lanbera.anveshijain.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.adapter.LedgerHistoryAdapter;
import com.lanbera.anveshijain.commonclasses.PPSharedPreference;
import com.lanbera.anveshijain.interfaces.PaginationAdapterCallback;
import com.lanbera.anveshijain.models.ledger.Ledger;
import com.lanbera.anveshijain.models.ledger.LedgerInnerObject;
import com.lanbera.anveshijain.models.sqlite.LedgerInnerObjectData;
import com.lanbera.anveshijain.retrofit.PostApiClient;
import com.lanbera.anveshijain.retrofit.RestCallBack;
import com.lanbera.anveshijain.utils.MoEngageUtil;
import com.lanbera.anveshijain.utils.PaginationScrollListener;
import com.lanbera.anveshijain.utils.SqliteDBHandler;
import com.lanbera.anveshijain.utils.Utils;
import com.lanbera.anveshijain.widget.progressbar.CustomProgressBar;

import java.util.ArrayList;

import retrofit2.Response;

/**
 * The adapter is built with this fragment as its PaginationAdapterCallback, and retryPageLoad is
 * the callback method implemented here.
 */
public class FragmentLedgerHistory extends Fragment implements PaginationAdapterCallback {
    /**
     * Pages are numbered from 1; callPurchaseHistoryApi also resets currentPage to the literal 1.
     */
    public final int PAGE_START = 1;

    public String TAG = FragmentLedgerHistory.class.getSimpleName();
    public RecyclerView rvPurchaseCoins;
    public LedgerHistoryAdapter ledgerHistoryAdapter;
    public Context mContext;
    public View view;
    public ImageView iv_filter;
    public ProgressBar pBCoins;
    public CustomProgressBar customProgressBar;
    public LinearLayoutManager linearLayout;
    public SwipeRefreshLayout swipe_history;
    public TextView tvEmptyHistory;
    public LinearLayout layoutNoInternet;

    /**
     * The scroll hook sets isLoading to true, and the next-page success callback or the offline
     * branch of loadNextPage sets it back to false.
     */
    public boolean isLoading = false;
    /**
     * isLastPage is true once a response shows no further page or returns an empty list; the
     * first-page response and the offline branch reset it.
     */
    public boolean isLastPage = false;
    /**
     * Only the first-page response sets TOTAL_PAGES, from paginate_data.last_page.
     */
    public int TOTAL_PAGES = 0;
    public int currentPage = PAGE_START;
    public String TOKEN;
    public String coins;
    /**
     * Bound to the main looper, so the delayed page load runs on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public String transType = "all";

    /**
     * One shared instance is posted for every scroll-triggered load.
     */
    public Runnable runnable = new Runnable() {
        @Override
        public void run() {
            loadNextPage();
        }
    };
    public String screenName = "Passbook Ledger History Screen";

    /**
     * FragmentLedgerHistoryChangeFlagRunnable sets this to true.
     */
    public Boolean changeFlag = true;


    public FragmentLedgerHistory() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_purchase, container, false);
        mContext = getActivity();
        // Defaults to an empty string when no token is stored, and loadFirstPage then shows the
        // empty state instead of calling the API.
        TOKEN = PPSharedPreference.getInstance().
                getSharedPreferences().getString("auth_token", "");

        // The order matters: initViews creates the adapter, views and layout manager that
        // setListener and loadFirstPage use.
        initViews(view);
        setListener();
        loadFirstPage();

        return view;
    }

    private void setListener() {
        iv_filter.setOnClickListener(v -> onFilterClicked());
        // A pull only reloads when the network is up; otherwise the spinner is stopped at once so
        // it does not keep spinning.
        swipe_history.setOnRefreshListener(() -> {
            if (Utils.isNetworkAvailable(getActivity()))
                loadFirstPage();
            else
                swipe_history.setRefreshing(false);
        });
        // The overridden hooks expose the fragment's paging fields to the listener; its
        // loadNextPage is separate from the fragment's private loadNextPage, which runs through
        // runnable.
        rvPurchaseCoins.addOnScrollListener(new PaginationScrollListener(linearLayout) {
            @Override
            public void loadNextPage() {
                // The page number is advanced before the request is posted, so after page 1 is
                // shown the request asks for page 2.
                isLoading = true;
                currentPage += 1;
                // Delays the request by 100 ms on the main thread.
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

    private void loadNextPage() {
        // With network, the adapter's no-internet state is set to true before requesting. Offline,
        // it is set to false, and isLoading and isLastPage are reset so that a later scroll or
        // retryPageLoad can try again.
        if (Utils.isNetworkAvailable(mContext)) {
            ledgerHistoryAdapter.updateNoInternet(true);
            callNextPageData();
        } else {
            ledgerHistoryAdapter.updateNoInternet(false);
            isLoading = false;
            isLastPage = false;
        }
    }

    private void callNextPageData() {

        // Same endpoint as the first page, using the already-advanced currentPage and the current
        // transType filter.
        PostApiClient.get().getLedgerPassbook(TOKEN, "YOUR_ARTIST_ID", currentPage, "android", "3.0.9", transType).
                enqueue(new RestCallBack<Ledger>() {
                    @Override
                    public void onResponseFailure(int errorCode, String errorMessage) {
                        // On failure the adapter's no-internet state is set to false, the refresh
                        // spinner stops and the server message is shown.
                        ledgerHistoryAdapter.updateNoInternet(false);
                        swipe_history.setRefreshing(false);
                        Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
                        Utils.sendEventGA(screenName, "API Pagination Number " + currentPage + "TransType = " + transType, errorMessage);
                    }

                    @Override
                    public void onResponseSuccess(Response<Ledger> response) {
                        // The footer is removed first and added back below only if more pages
                        // remain, so it never stacks.
                        ledgerHistoryAdapter.removeLoadingFooter();
                        swipe_history.setRefreshing(false);
                        isLoading = false;
                        if (response.body() != null) {
                            if (response.body().status_code == 200) {
                                // A missing data object or an empty list ends paging in the else
                                // branch.
                                if (response.body().data != null && response.body().data.list.size() > 0) {
                                    tvEmptyHistory.setVisibility(View.GONE);
                                    // The conversion also writes each kept row to the cache.
                                    ArrayList<LedgerInnerObjectData> arrayList = getLedgerInnerObjectData(response.body().data.list);
                                    if (arrayList.size() > 0)
                                        ledgerHistoryAdapter.addAll(arrayList);

                                    // Compares against last_page from this response: with
                                    // currentPage 3 and last_page 3, the footer is removed and
                                    // isLastPage becomes true.
                                    if (currentPage < response.body().data.paginate_data.last_page)
                                        ledgerHistoryAdapter.addLoadingFooter();
                                    else {
                                        ledgerHistoryAdapter.removeLoadingFooter();
                                        isLastPage = true;
                                    }

                                    Utils.sendEventGA(screenName, "API Pagination Number " +
                                            currentPage + "TransType = " + transType, "Success");
                                } else {
                                    ledgerHistoryAdapter.removeLoadingFooter();
                                    isLastPage = true;
                                    Utils.sendEventGA(screenName, "API Pagination Number " + currentPage
                                            + "TransType = " + transType, "No data found");
                                }
                            } else {
                                // A non-200 status is only logged; isLoading was already cleared
                                // above.
                                Utils.sendEventGA(screenName, "API Pagination Number " + currentPage
                                        + "TransType = " + transType, "Error : Null or not 200");
                            }

                        } else {
                            Utils.sendEventGA(screenName, "API Pagination Number " + currentPage
                                    + "TransType = " + transType, "Error : Null or not 200");
                            // With no body, the HTTP status message from the response is shown.
                            Toast.makeText(mContext, response.message(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Also called by the filter popup to reload from page 1 with the new transType.
     */
    public void loadFirstPage() {
        if (Utils.isNetworkAvailable(getActivity())) {
            layoutNoInternet.setVisibility(View.GONE);
            // With an empty token no request is made; the list is hidden and the empty-history
            // text is shown.
            if (TOKEN.length() > 0) {
                callPurchaseHistoryApi();
            } else {
                rvPurchaseCoins.setVisibility(View.GONE);
                tvEmptyHistory.setVisibility(View.VISIBLE);
                swipe_history.setRefreshing(false);
            }
        } else {
            swipe_history.setRefreshing(false);
            // Offline, cached rows stored under table 15 are used. They are added only when the
            // adapter's count differs from the cache size: with 0 items and 20 cached, all 20 are
            // appended; with 20 already shown, nothing changes.
            if (SqliteDBHandler.getInstance().readAllData(15)!= null
            && SqliteDBHandler.getInstance().readAllData(15).size() > 0) {
                if (ledgerHistoryAdapter.getItemCount() !=
                        SqliteDBHandler.getInstance().readAllData(15).size()) {
                    ledgerHistoryAdapter.addAll(SqliteDBHandler.getInstance().readAllData(15));
                }

            } else {
                // With no network and no cache, the no-internet layout and a toast are shown.
                layoutNoInternet.setVisibility(View.VISIBLE);
                Toast.makeText(mContext, getString(R.string.msg_internet_connection), Toast.LENGTH_SHORT).show();
            }


        }
    }

    /**
     * Always restarts at page 1, whatever page was loaded before, and shows a blocking progress
     * dialog until a callback cancels it.
     */
    private void callPurchaseHistoryApi() {
        customProgressBar.show();
        currentPage = 1;
        PostApiClient.get().getLedgerPassbook(TOKEN, "YOUR_ARTIST_ID", currentPage, "android", "3.0.9", transType).
                enqueue(new RestCallBack<Ledger>() {
                    @Override
                    public void onResponseFailure(int errorCode, String errorMessage) {
                        swipe_history.setRefreshing(false);
                        customProgressBar.cancel();
                        Utils.sendEventGA(screenName, "API Pagination Number " + currentPage + "TransType = " + transType, errorMessage);
                        // On failure it falls back to the cache with the same count check used in
                        // the offline branch of loadFirstPage.
                        if (SqliteDBHandler.getInstance().readAllData(15)!= null &&
                        SqliteDBHandler.getInstance().readAllData(15).size()>0){
                            if (ledgerHistoryAdapter.getItemCount() !=
                                    SqliteDBHandler.getInstance().readAllData(15).size()){
                                ledgerHistoryAdapter.addAll(SqliteDBHandler.getInstance().readAllData(15));
                            }

                        }else {
                          layoutNoInternet.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onResponseSuccess(Response<Ledger> response) {
                        customProgressBar.cancel();
                        swipe_history.setRefreshing(false);
                        if (response.body() != null) {
                            if (response.body().status_code == 200) {
                                if (response.body().data != null) {
                                    if (response.body().data.list.size() > 0) {
                                        tvEmptyHistory.setVisibility(View.GONE);
                                        customProgressBar.cancel();
                                        rvPurchaseCoins.setVisibility(View.VISIBLE);
                                        // The adapter is cleared and the cache deleted before the
                                        // new page 1 rows are added, so both start again from this
                                        // response.
                                        if (ledgerHistoryAdapter.getItemCount() > 0) {
                                            ledgerHistoryAdapter.clear();
                                        }
                                        // This must come before getLedgerInnerObjectData, which
                                        // inserts the new rows; in the reverse order the fresh
                                        // rows would be deleted.
                                        SqliteDBHandler.getInstance().deleteAllData(15);

                                        ArrayList<LedgerInnerObjectData> arrayList = getLedgerInnerObjectData(response.body().data.list);
                                        if (arrayList.size() > 0)
                                            ledgerHistoryAdapter.addAll(arrayList);

                                        // With last_page 4, the footer is added and paging stays
                                        // open; with last_page 1, the footer is removed and
                                        // isLastPage becomes true.
                                        TOTAL_PAGES = response.body().data.paginate_data.last_page;
                                        if (currentPage < TOTAL_PAGES) {
                                            ledgerHistoryAdapter.addLoadingFooter();
                                            isLastPage = false;
                                        } else {
                                            ledgerHistoryAdapter.removeLoadingFooter();
                                            isLastPage = true;
                                        }

                                        Utils.sendEventGA(screenName, "API Pagination Number " + currentPage
                                                + "TransType = " + transType, "Success");
                                    } else {
                                        // An empty first page clears the adapter and shows the
                                        // empty text. The cache is not deleted on this path, so a
                                        // later offline load can still show the earlier rows.
                                        if (ledgerHistoryAdapter.getItemCount() > 0) {
                                            ledgerHistoryAdapter.clear();
                                        }
                                        isLastPage = true;
                                        customProgressBar.cancel();
                                        tvEmptyHistory.setVisibility(View.VISIBLE);

                                        Utils.sendEventGA(screenName, "API Pagination Number " + currentPage
                                                + "TransType = " + transType, "No data found");
                                    }
                                } else {
                                    // When data is null, the no-internet layout is shown along
                                    // with the server's message.
                                    customProgressBar.cancel();
                                    layoutNoInternet.setVisibility(View.VISIBLE);
                                    Utils.sendEventGA(screenName, "API Pagination Number " + currentPage +
                                            "TransType = " + transType, "No data found");
                                    Toast.makeText(mContext, response.body().message, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                customProgressBar.cancel();
                                layoutNoInternet.setVisibility(View.VISIBLE);
                                Utils.sendEventGA(screenName, "API Pagination Number " + currentPage +
                                        "TransType = " + transType, "Error : Null or not 200");
                            }
                        } else {
                            customProgressBar.cancel();
                            layoutNoInternet.setVisibility(View.VISIBLE);
                            Utils.sendEventGA(screenName, "API Pagination Number " + currentPage +
                                    "TransType = " + transType, "Error : Null or not 200");
                            Toast.makeText(mContext, response.message(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }

    /**
     * Flattens each response item into a cache row. It copies the scalar fields, then the
     * meta_info and artist fields only when those objects are present. Only items with a non-null
     * id and coins are kept and inserted into table 15, so 10 items with one null coins value give
     * 9 rows.
     */
    private ArrayList<LedgerInnerObjectData> getLedgerInnerObjectData(ArrayList<LedgerInnerObject> tempList) {
        // Sized to the input, but the result can be smaller after filtering.
        ArrayList<LedgerInnerObjectData> arrayList = new ArrayList<>(tempList.size());
        for (LedgerInnerObject ledgerInnerObject : tempList) {
            LedgerInnerObjectData ledgerInnerObjectData = new LedgerInnerObjectData();
            ledgerInnerObjectData.set_id(ledgerInnerObject._id);
            ledgerInnerObjectData.setEntity_type(ledgerInnerObject.entity);
            ledgerInnerObjectData.setEntity_id(ledgerInnerObject.entity_id);
            ledgerInnerObjectData.setPlatform(ledgerInnerObject.platform);
            ledgerInnerObjectData.setPlatform_version(ledgerInnerObject.platform_version);
            ledgerInnerObjectData.setXp(ledgerInnerObject.xp);
            ledgerInnerObjectData.setCoins(ledgerInnerObject.coins);
            ledgerInnerObjectData.setTotal_coins(ledgerInnerObject.total_coins);
            ledgerInnerObjectData.setQuantity(ledgerInnerObject.quantity);
            ledgerInnerObjectData.setAmount(ledgerInnerObject.amount);
            ledgerInnerObjectData.setCoins_before_txn(ledgerInnerObject.coins_before_txn);
            ledgerInnerObjectData.setCoins_after_txn(ledgerInnerObject.coins_after_txn);
            ledgerInnerObjectData.setTxn_type(ledgerInnerObject.txn_type);
            ledgerInnerObjectData.setStatus(ledgerInnerObject.status);
            ledgerInnerObjectData.setCreated_at(ledgerInnerObject.created_at);
            ledgerInnerObjectData.setUpdated_at(ledgerInnerObject.updated_at);
            ledgerInnerObjectData.setPassbook_applied(ledgerInnerObject.passbook_applied);

            // When meta_info is null, those row fields stay at their defaults.
            if (ledgerInnerObject.meta_info != null) {
                ledgerInnerObjectData.setMeta_info_type(ledgerInnerObject.meta_info.type);
                ledgerInnerObjectData.setMeta_info_name(ledgerInnerObject.meta_info.name);
                ledgerInnerObjectData.setMeta_info_caption(ledgerInnerObject.meta_info.caption);
                ledgerInnerObjectData.setMeta_info_thumb(ledgerInnerObject.meta_info.thumb);
                ledgerInnerObjectData.setMeta_info_video(ledgerInnerObject.meta_info.video);
                ledgerInnerObjectData.setMeta_info_audio(ledgerInnerObject.meta_info.audio);
                ledgerInnerObjectData.setMeta_info_description(ledgerInnerObject.meta_info.description);
                ledgerInnerObjectData.setMeta_info_remark(ledgerInnerObject.meta_info.remark);
                ledgerInnerObjectData.setMeta_info_vendor(ledgerInnerObject.meta_info.vendor);
                ledgerInnerObjectData.setMeta_info_vendor_txn_id(ledgerInnerObject.meta_info.vendor_txn_id);
                ledgerInnerObjectData.setMeta_info_currency_code(ledgerInnerObject.meta_info.currency_code);
                ledgerInnerObjectData.setMeta_info_transaction_price(ledgerInnerObject.meta_info.transaction_price);
            }

            // When artist is null, the artist fields on the row stay at their defaults.
            if (ledgerInnerObject.artist != null) {
                ledgerInnerObjectData.setArtist_info_id(ledgerInnerObject.artist._id);
                ledgerInnerObjectData.setArtist_info_first_name(ledgerInnerObject.artist.first_name);
                ledgerInnerObjectData.setArtist_info_last_name(ledgerInnerObject.artist.last_name);
                ledgerInnerObjectData.setArtist_info_email(ledgerInnerObject.artist.email);
            }

            // The filter checks the copied row, which here equals the source item's _id and coins.
            if (ledgerInnerObjectData.get_id() != null && ledgerInnerObjectData.getCoins() != null){
                arrayList.add(ledgerInnerObjectData);
                SqliteDBHandler.getInstance().insertData(15,ledgerInnerObjectData);
            }
        }
        return arrayList;
    }

    private void initViews(View view) {
        // Needs mContext, which onCreateView sets before calling initViews.
        customProgressBar = new CustomProgressBar(mContext, "");
        iv_filter = (ImageView) view.findViewById(R.id.iv_filter_purchase);
        pBCoins = (ProgressBar) view.findViewById(R.id.progressBarCoins);
        tvEmptyHistory = (TextView) view.findViewById(R.id.tv_empty_history);
        layoutNoInternet = view.findViewById(R.id.layout_no_internet);
        // Both state views start hidden, and the load paths reveal them as needed.
        layoutNoInternet.setVisibility(View.GONE);
        tvEmptyHistory.setVisibility(View.GONE);
        rvPurchaseCoins = (RecyclerView) view.findViewById(R.id.rvPurchaseCoins);
        swipe_history = (SwipeRefreshLayout) view.findViewById(R.id.swipe_history);
        swipe_history.setColorSchemeColors(getResources().getColor(R.color.colorPrimaryLight));
        // Kept in a field because the scroll listener is built from it in setListener.
        linearLayout = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        rvPurchaseCoins.setLayoutManager(linearLayout);
        ledgerHistoryAdapter = new LedgerHistoryAdapter(this, mContext);
        rvPurchaseCoins.setAdapter(ledgerHistoryAdapter);
        // The spinner starts on, and each branch of loadFirstPage and both callPurchaseHistoryApi
        // callbacks turn it off.
        swipe_history.setRefreshing(true);
    }

    private void onFilterClicked() {
        PopupMenu popup = new PopupMenu(getActivity(), iv_filter);
        //inflating menu from xml resource
        popup.getMenuInflater().inflate(R.menu.options_ledger_filter, popup.getMenu());
        //adding click listener
        popup.setOnMenuItemClickListener(item -> {
            // result becomes true only for the four known menu items, each of which maps to the
            // transType string sent as the request parameter.
            boolean result = false;
            switch (item.getItemId()) {
                case R.id.menu_all:
                    transType = "all";
                    result = true;
                    break;
                case R.id.menu_purchased:
                    transType = "added";
                    result = true;
                    break;
                case R.id.menu_spending:
                    transType = "paid";
                    result = true;
                    break;
                case R.id.menu_received:
                    transType = "received";
                    result = true;
                    break;
                default:
                    break;
            }
            popup.dismiss();

            // Reloads from page 1 only when a filter was chosen.
            if (result)
                loadFirstPage();

            return result;
        });
        //displaying the popup
        popup.show();
    }

    /**
     * The empty body means that neither this class nor the superclass reacts to visibility hints.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
    }

    @Override
    public void onResume() {
        // Screen analytics are sent each time the fragment resumes, before the superclass's
        // onResume.
        Utils.setFirebaseAndGA(screenName);
        MoEngageUtil.actionFragment(screenName);
        super.onResume();
    }

    @Override
    public void retryPageLoad() {
        // Unlike the scroll hook, this does not advance currentPage, so the page that failed is
        // requested again.
        loadNextPage();
    }

}
