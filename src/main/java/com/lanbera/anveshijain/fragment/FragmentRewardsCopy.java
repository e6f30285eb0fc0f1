/*
 * Shows the user's reward history as a paged list with pull-to-refresh, and keeps a SQLite copy
 * for offline use. When the fragment becomes visible, loadFirstPage either requests page 1 from
 * the server or, when offline, fills the adapter from the stored rows. A successful first page
 * replaces the stored rows. Scrolling raises currentPage_Reward and, after a 100 ms post on the
 * main-thread handler, fetches further pages that are appended to both the adapter and the store.
 * The scroll listener and the response callbacks share the flags isLoadingReward and
 * isLastPageReward, which decide whether more pages are requested.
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
import com.lanbera.anveshijain.adapter.PurchaseHistoryRewardAdapterCopy;
import com.lanbera.anveshijain.commonclasses.PPSharedPreference;
import com.lanbera.anveshijain.interfaces.ClickItemPosition;
import com.lanbera.anveshijain.interfaces.PaginationAdapterCallback;
import com.lanbera.anveshijain.models.PurchaseRewardHistory;
import com.lanbera.anveshijain.models.PurchaseRewardHistoryItem;
import com.lanbera.anveshijain.models.sqlite.RewardHistoryData;
import com.lanbera.anveshijain.retrofit.PostApiClient;
import com.lanbera.anveshijain.retrofit.RestCallBack;
import com.lanbera.anveshijain.utils.PaginationScrollListener;
import com.lanbera.anveshijain.utils.SqliteDBHandler;
import com.lanbera.anveshijain.utils.Utils;

import java.util.ArrayList;

import retrofit2.Response;

/**
 * Serves as the adapter's pagination callback, so a footer retry lands in retryPageLoad; the
 * item-click callback does nothing here.
 */
public class FragmentRewardsCopy extends Fragment implements ClickItemPosition, PaginationAdapterCallback {

    public View view;
    public Context mContext;
    public TextView tvEmptyHistory;
    public SwipeRefreshLayout swipe_history;
    public RecyclerView rvRewards;
    public PurchaseHistoryRewardAdapterCopy rewardHistoryAdapter;
    public LinearLayoutManager linearLayoutRewards;
    public LinearLayout layoutNoInternet;

    public ArrayList<PurchaseRewardHistoryItem> historyRewardList;
    public ArrayList<RewardHistoryData> rewardHistoryList;
    /**
     * Set true after a successful first-page response and false after a failed one, so a later
     * visibility hint repeats the first load only if the last attempt failed.
     */
    public boolean isViewShown = false;
    public final int PAGE_START_REWARD = 1;
    /**
     * Set by loadMoreItems and cleared when a next-page response arrives; while it is true,
     * isLoading() reports a load in progress to the scroll listener.
     */
    public boolean isLoadingReward = false;
    public boolean isLastPageReward = false;
    /**
     * Passed as the third argument of every history request, and compared with the page number
     * after the first page loads.
     */
    public int TOTAL_PAGES_REWARD = 5;
    public int currentPage_Reward = PAGE_START_REWARD;
    public String TAG = "FragPurchaseHistory", TOKEN = "";

    /**
     * Bound to the main looper, so the delayed runnable runs loadNextPageReward on the UI thread
     * and may touch the adapter and views.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public Runnable runnable = new Runnable() {
        @Override
        public void run() {
            loadNextPageReward();
        }
    };

    public String screenName = "History Reward Screen";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_rewards, container, false);
        mContext = getActivity();
        // Read once per view creation; a token saved later is only seen when the view is made
        // again.
        TOKEN = PPSharedPreference.getInstance().getSharedPreferences().getString("auth_token", "");

        initViews(view);
        return view;
    }

    private void initViews(View view) {
        tvEmptyHistory = view.findViewById(R.id.tv_empty_history);
        tvEmptyHistory.setVisibility(View.GONE);

        layoutNoInternet = view.findViewById(R.id.layout_no_internet);
        layoutNoInternet.setVisibility(View.GONE);



        linearLayoutRewards = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        rvRewards = view.findViewById(R.id.rvRewards);
        rvRewards.setLayoutManager(linearLayoutRewards);
        rewardHistoryAdapter = new PurchaseHistoryRewardAdapterCopy(FragmentRewardsCopy.this, mContext, this);
        rvRewards.setAdapter(rewardHistoryAdapter);

        swipe_history = view.findViewById(R.id.swipe_history);
        // setColorSchemeColors takes a resolved colour int, so the resource is looked up here.
        swipe_history.setColorSchemeColors(getResources().getColor(R.color.orange_color));
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Called after onCreateView, so swipe_history, rvRewards and linearLayoutRewards are
        // already assigned when the listeners are attached.
        setListener();
    }

    private void setListener() {
        swipe_history.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always restarts from page 1, because callPurchaseRewardHistoryApi
                // resets currentPage_Reward.
                if (Utils.isNetworkAvailable(getActivity())) {
                    callPurchaseRewardHistoryApi();
                } else {
                    // Offline, a pull only stops the spinner; cached rows are not reloaded here.
                    swipe_history.setRefreshing(false);
                }
            }
        });


        rvRewards.addOnScrollListener(new PaginationScrollListener(linearLayoutRewards) {
            @Override
            public void loadMoreItems() {
                // The flag is raised and the page advanced before the delayed fetch, so further
                // scroll events during the 100 ms wait see a load in progress and do not add
                // another page.
                isLoadingReward = true;
                currentPage_Reward += 1;
                // load the next page after a short delay
                handler.postDelayed(runnable, 100);
            }

            @Override
            public int getTotalPageCount() {
                return TOTAL_PAGES_REWARD;
            }

            @Override
            public boolean isLastPage() {
                return isLastPageReward;
            }

            @Override
            public boolean isLoading() {
                return isLoadingReward;
            }
        });
    }


    @Override
    public void clickOnItem(int position, int type, Object object) {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Hints that arrive while the fragment isn't visible are dropped, which keeps
        // loadFirstPage from touching swipe_history or the adapter before initViews has run.
        if (isVisible()) {
            Utils.setFirebaseAndGA(screenName);
            if (isVisibleToUser && !isViewShown) {
                loadFirstPage();
            }
        }
    }

    private void loadFirstPage() {
        if (Utils.isNetworkAvailable(getActivity())) {
            // With an empty token, no request is made and the spinner is not started.
            if (TOKEN.length() > 0) {
                swipe_history.setRefreshing(true);
                callPurchaseRewardHistoryApi();
            }
        } else {

            swipe_history.setRefreshing(false);

            // Offline fallback: the stored rows fill the list only when the table has rows;
            // otherwise the no-internet layout is shown.
            if (SqliteDBHandler.getInstance().readAllData(11) != null && SqliteDBHandler.getInstance().readAllData(11).size() > 0) {
                // The count comparison avoids adding the same rows twice: with 4 stored rows and
                // an empty adapter all 4 are added, but if the adapter already reports 4 items
                // nothing is added.
                if (rewardHistoryAdapter.getItemCount() != SqliteDBHandler.getInstance().readAllData(11).size()) {
                    rewardHistoryAdapter.addAll(SqliteDBHandler.getInstance().readAllData(11));
                }
            } else {
                layoutNoInternet.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void retryPageLoad() {
        // Retries the page that currentPage_Reward already holds; the number is not advanced
        // again.
        loadNextPageReward();
    }

    private void loadNextPageReward() {
        if (Utils.isNetworkAvailable(mContext)) {
            // Called before the request so that the adapter's footer leaves its offline state
            // while the page loads.
            rewardHistoryAdapter.updateNoInternet(true);
            callNextPageDataReward();
        } else {
            rewardHistoryAdapter.updateNoInternet(false);
            // Offline, the loading flag stays set so scrolling does not advance the page number
            // again; the footer's retry asks for this same page.
            isLastPageReward = false;
            isLoadingReward = true;
        }
    }

    private void callPurchaseRewardHistoryApi() {
        // Both the first load and a refresh start here, so the next loadMoreItems asks for page 2.
        currentPage_Reward = 1; // Initially current page is 1
        PostApiClient.get().getPurchaseRewardHistory(TOKEN, currentPage_Reward, TOTAL_PAGES_REWARD, "3.0.9")
                .enqueue(new RestCallBack<PurchaseRewardHistory>() {
            @Override
            public void onResponseSuccess(Response<PurchaseRewardHistory> response) {
                // Marks the first page as loaded even when the body is empty or not 200, so later
                // visibility hints do not refetch.
                isViewShown = true;
                swipe_history.setRefreshing(false);
                if (response.body() != null) {
                    if (response.body().status_code == 200) {
                        if (response.body().data != null) {
                            if (response.body().data.list.size() > 0) {
                                layoutNoInternet.setVisibility(View.GONE);
                                // On a refresh the old rows and the pagination flags are reset
                                // before the new page is added, so the list does not show old and
                                // new rows together.
                                if (rewardHistoryAdapter.getItemCount() > 0) {
                                    if (historyRewardList != null) {
                                        historyRewardList.clear();
                                    }
                                    rewardHistoryAdapter.clear();
                                    rewardHistoryAdapter.notifyDataSetChanged();
                                    isLastPageReward = false;
                                    isLoadingReward = false;
                                }

                                historyRewardList = response.body().data.list;
                                // The stored table is emptied before the new rows are inserted, so
                                // after a refresh it holds only this first page plus any pages
                                // fetched afterwards.
                                SqliteDBHandler.getInstance().deleteAllData(11);

                                rewardHistoryList = new ArrayList<>();
                                for (PurchaseRewardHistoryItem reward : historyRewardList) {
                                    RewardHistoryData rewardHistoryData = new RewardHistoryData();
                                    rewardHistoryData.updated_at = reward.updated_at;
                                    // coins is converted to text for the stored row; a value of 25
                                    // is saved as "25".
                                    rewardHistoryData.coins = reward.coins + "";
                                    rewardHistoryData.reward_title = reward.reward_title;
                                    rewardHistoryData._id = reward._id;
                                    // Artist names and the cover thumbnail are copied only when
                                    // those objects exist; otherwise the row keeps its default
                                    // values for those fields.
                                    if (reward.artist != null) {
                                        rewardHistoryData.artist_first_name = reward.artist.first_name;
                                        rewardHistoryData.artist_last_name = reward.artist.last_name;

                                        if (reward.artist.cover != null) {
                                            rewardHistoryData.artist_photo = reward.artist.cover.thumb;
                                        }
                                    }

                                    rewardHistoryList.add(rewardHistoryData);
                                    SqliteDBHandler.getInstance().insertData(11, rewardHistoryData);
                                }
                                if (rewardHistoryList.size() > 0) {
                                    rewardHistoryAdapter.addAll(rewardHistoryList);
                                }

                                // Here currentPage_Reward is 1 and TOTAL_PAGES_REWARD starts at 5,
                                // so with these values 1 <= 5 holds and a loading footer is added
                                // after the first page.
                                if (currentPage_Reward <= TOTAL_PAGES_REWARD) rewardHistoryAdapter.addLoadingFooter();
                                else isLastPageReward = true;

                                Utils.sendEventGA(screenName, "API Pagination Number " + currentPage_Reward, "Success");
                            } else {
                                tvEmptyHistory.setVisibility(View.VISIBLE);
                                Utils.sendEventGA(screenName, "API Pagination Number " + currentPage_Reward, "No data found");
                            }

                        } else {
                            // A 200 response without data shows both the empty text and the
                            // no-internet layout, along with the server's message.
                            tvEmptyHistory.setVisibility(View.VISIBLE);
                            layoutNoInternet.setVisibility(View.VISIBLE);

                            Toast.makeText(mContext, response.body().message, Toast.LENGTH_SHORT).show();
                            Utils.sendEventGA(screenName, "API Pagination Number " + currentPage_Reward, "No data found");
                        }
                    } else {

                        // A body with a status other than 200 only shows the no-internet layout;
                        // it shows no toast and does not read the cache.
                        layoutNoInternet.setVisibility(View.VISIBLE);

                        Utils.sendEventGA(screenName, "API Pagination Number " + currentPage_Reward, "Error : Null or not 200");
                    }
                } else {
                    tvEmptyHistory.setVisibility(View.VISIBLE);
                    layoutNoInternet.setVisibility(View.VISIBLE);
                    Utils.sendEventGA(screenName, "API Pagination Number " + currentPage_Reward, "Error : Null or not 200");
                    Toast.makeText(mContext, response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponseFailure(int code, String message) {
                // Cleared so that the next visibility hint tries the first page again.
                isViewShown = false;
                swipe_history.setRefreshing(false);
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                Utils.sendEventGA(screenName, "API Pagination Number " + currentPage_Reward, message);
                // Same cache fallback as the offline branch of loadFirstPage: stored rows are
                // shown unless the adapter already has that many items.
                if (SqliteDBHandler.getInstance().readAllData(11) != null && SqliteDBHandler.getInstance().readAllData(11).size() > 0) {
                    if (rewardHistoryAdapter.getItemCount() != SqliteDBHandler.getInstance().readAllData(11).size()) {
                        rewardHistoryAdapter.addAll(SqliteDBHandler.getInstance().readAllData(11));
                    }
                } else {
                    layoutNoInternet.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    private void callNextPageDataReward() {
        PostApiClient.get().getPurchaseRewardHistory(TOKEN, currentPage_Reward, TOTAL_PAGES_REWARD, "3.0.9")
                .enqueue(new RestCallBack<PurchaseRewardHistory>() {
            @Override
            public void onResponseSuccess(Response<PurchaseRewardHistory> response) {
                // The loading flag and the footer are cleared before the response is examined, so
                // they are cleared whatever the body contains.
                isLoadingReward = false;
                rewardHistoryAdapter.removeLoadingFooter();
                swipe_history.setRefreshing(false);
                if (response.body() != null) {
                    if (response.body().status_code == 200) {
                        if (response.body().data != null && response.body().data.list.size() > 0) {
                            // Each page replaces historyRewardList; the adapter holds the
                            // accumulated rows.
                            historyRewardList = response.body().data.list;

                            rewardHistoryList = new ArrayList<>();
                            for (PurchaseRewardHistoryItem reward : historyRewardList) {
                                RewardHistoryData rewardHistoryData = new RewardHistoryData();
                                rewardHistoryData.updated_at = reward.updated_at;
                                rewardHistoryData.coins = reward.coins + "";
                                rewardHistoryData.reward_title = reward.reward_title;
                                rewardHistoryData._id = reward._id;
                                if (reward.artist != null) {
                                    rewardHistoryData.artist_first_name = reward.artist.first_name;
                                    rewardHistoryData.artist_last_name = reward.artist.last_name;

                                    if (reward.artist.cover != null) {
                                        rewardHistoryData.artist_photo = reward.artist.cover.thumb;
                                    }
                                }

                                rewardHistoryList.add(rewardHistoryData);
                                // Rows from later pages are added to the table without deleting
                                // first, so the offline copy grows page by page until the next
                                // first-page load empties it.
                                SqliteDBHandler.getInstance().insertData(11, rewardHistoryData);
                            }
                            if (rewardHistoryList.size() > 0) {
                                rewardHistoryAdapter.addAll(rewardHistoryList);
                            }

                            // The end is detected by comparing the page number with the server's
                            // paginate_data.total. For example, with a total of 3, page 3 adds no
                            // footer and sets isLastPageReward. An empty page, or one without
                            // data, also ends pagination.
                            if (currentPage_Reward != response.body().data.paginate_data.total)
                                rewardHistoryAdapter.addLoadingFooter();
                            else isLastPageReward = true;

                            Utils.sendEventGA(screenName, "API Pagination Number " + currentPage_Reward, "Success");
                        } else {
                            // An empty list, or missing data, ends pagination and no footer is
                            // added back.
                            isLastPageReward = true;
                            Utils.sendEventGA(screenName, "API Pagination Number " + currentPage_Reward, "No data found");
                        }

                    } else {
                        // A non-200 status leaves isLastPageReward unchanged, and the loading flag
                        // was already cleared above. The page number is stepped back, so further
                        // scrolling requests this page again.
                        Utils.sendEventGA(screenName, "API Pagination Number " + currentPage_Reward, "Error : Null or not 200");
                        currentPage_Reward -= 1;

                    }
                } else {
                    // A missing body adds no footer, leaves isLastPageReward unchanged and keeps
                    // the advanced page number.
                    Utils.sendEventGA(screenName, "API Pagination Number " + currentPage_Reward, "No data found");
                    Toast.makeText(mContext, response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponseFailure(int code, String message) {
                // The failure path does not clear isLoadingReward, which loadMoreItems set, so
                // isLoading() keeps reporting true. As in the offline branch, the footer is
                // switched to its offline state and a retry requests the same currentPage_Reward.
                Utils.sendEventGA(screenName, "API Pagination Number " + currentPage_Reward, message);
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                rewardHistoryAdapter.updateNoInternet(false);
                swipe_history.setRefreshing(false);
            }
        });
    }

}
