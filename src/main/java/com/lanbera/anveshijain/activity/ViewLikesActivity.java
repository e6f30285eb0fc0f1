/*
 * Shows a paged list of likes for the item whose id arrives as the "_id" intent extra. onCreate
 * builds the views and listeners, then callAPI loads page one through callGetLikeApi, which
 * replaces the adapter contents; swipe-refresh and the retry button take the same path. Scrolling
 * near the end of the list advances currentPage and, after a delay through the shared handler and
 * runnable, loadNextPage appends that page. The isLoading and isLastPage flags are shared with the
 * scroll listener and decide whether another page may be requested, and getLikes holds the latest
 * request so it can be cancelled.
 */
package com.lanbera.anveshijain.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.adapter.LikesViewAdapter;
import com.lanbera.anveshijain.interfaces.PaginationAdapterCallback;
import com.lanbera.anveshijain.models.GetLikes;
import com.lanbera.anveshijain.retrofit.ApiClient;
import com.lanbera.anveshijain.retrofit.RestCallBack;
import com.lanbera.anveshijain.utils.PaginationScrollListener;
import com.lanbera.anveshijain.utils.Utils;

import retrofit2.Call;
import retrofit2.Response;

public class ViewLikesActivity extends RazrActivity implements PaginationAdapterCallback {

    /**
     * Set to this activity in onCreate before initViews, which builds the layout manager and
     * adapter with it.
     */
    public Context mContext;
    public LikesViewAdapter adapterLikes;
    public LinearLayoutManager linearLayout;
    public String _id;
    public ImageView ivBack;
    public SwipeRefreshLayout srLayout;
    public Button btnRetry;
    public ProgressBar errorProgressBar;
    public LinearLayout layoutNoInternet;
    /**
     * The latest request from either the first-page or the next-page path, kept so a refresh or
     * back press can cancel it.
     */
    public Call<GetLikes> getLikes;

    public RecyclerView rvLikesList;

    public final int PAGE_START = 1;
    public boolean isLoading = false;
    public boolean isLastPage = false;
    /**
     * Sent as the fifth argument of each getLikes request and reported to the scroll listener as
     * the total page count; the first-page result adds a footer while currentPage is at most this
     * value.
     */
    public int TOTAL_PAGES = 15;
    /**
     * Page number of the next request; each first-page load resets it to PAGE_START and
     * loadMoreItems adds one before each next-page load.
     */
    public int currentPage = PAGE_START;

    /**
     * Bound to the main looper, so the delayed runnable runs on the UI thread where the adapter
     * can be changed.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    public Runnable runnable = new Runnable() {
        @Override
        public void run() {
            loadNextPage();
        }
    };

    @Override
    public void onBackPressed() {
        // Dropping the delayed load and cancelling the request keeps either from starting or
        // delivering results after finish.
        handler.removeCallbacks(runnable);
        if (getLikes != null) {
            getLikes.cancel();
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        Utils.setStatusBarColor(this);
        setContentView(R.layout.activity_view_likes);
        initViews();
        setListener();
        if (getIntent() != null) {
            _id = getIntent().getStringExtra("_id");
            // A missing or empty id shows the error layout and makes no request; refresh and retry
            // check only for null, so an empty id still reaches callAPI from them.
            if (_id != null && _id.length() > 0) {
                callAPI();
            } else {
                layoutNoInternet.setVisibility(View.VISIBLE);
            }
        }
    }

    private void callAPI() {
        if (Utils.isNetworkAvailable(mContext)) {
            srLayout.setRefreshing(true);
            callGetLikeApi();
        } else {
            // Offline, the adapter is told false, the error layout is shown and both paging flags
            // are cleared.
            adapterLikes.updateNoInternet(false);
            layoutNoInternet.setVisibility(View.VISIBLE);
            errorProgressBar.setVisibility(View.GONE);
            isLoading = false;
            isLastPage = false;
        }
    }

    @Override
    public void retryPageLoad() {
        // Reached from the adapter's retry control; currentPage was already advanced by
        // loadMoreItems, so the same page is requested again.
        loadNextPage();
    }

    private void initViews() {
        rvLikesList = findViewById(R.id.rvLikesList);
        rvLikesList.setHasFixedSize(true);

        linearLayout = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        rvLikesList.setLayoutManager(linearLayout);

        adapterLikes = new LikesViewAdapter(this, mContext);
        rvLikesList.setAdapter(adapterLikes);

        srLayout = findViewById(R.id.srLayout);
        srLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));

        errorProgressBar = findViewById(R.id.errorProgressBar);
        btnRetry = findViewById(R.id.btnRetry);
        ivBack = findViewById(R.id.ivBack);

        layoutNoInternet = findViewById(R.id.layoutNoInternet);
        layoutNoInternet.setVisibility(View.GONE);
    }

    private void setListener() {
        srLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (_id != null) callAPI();
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_id != null) {
                    // This spinner stays visible until the first-page response or failure hides
                    // it, or the offline branch of callAPI does.
                    errorProgressBar.setVisibility(View.VISIBLE);
                    callAPI();
                }
            }
        });

        rvLikesList.addOnScrollListener(new PaginationScrollListener(linearLayout) {
            @Override
            public void loadMoreItems() {
                // Setting isLoading before the delayed load stops the listener from firing again
                // while the page is pending; only a successful next-page response or a new
                // first-page load clears it.
                isLoading = true;
                currentPage += 1;
                // Load the next page after a short delay
                handler.postDelayed(runnable, 500);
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

    private void callGetLikeApi() {
        // Cancelling the pending delayed load and any in-flight request keeps an older next-page
        // response from appending to the list this call replaces; the cancelled next-page call
        // returns early on its canceled code.
        handler.removeCallbacks(runnable);
        if (getLikes != null) {
            getLikes.cancel();
        }
        isLoading = false;
        currentPage = PAGE_START;
        adapterLikes.updateNoInternet(true);
        getLikes = ApiClient.get().getLikes("YOUR_ARTIST_ID", "android", _id, currentPage, TOTAL_PAGES, "3.0.9");
        getLikes.enqueue(new RestCallBack<GetLikes>() {
            @Override
            public void onResponseSuccess(Response<GetLikes> response) {
                srLayout.setRefreshing(false);
                layoutNoInternet.setVisibility(View.GONE);
                errorProgressBar.setVisibility(View.GONE);
                if (response.body() != null) {
                    if (response.body().status_code == 200) {
                        if (response.body().data != null && response.body().data.list.size() > 0) {
                            // Existing rows are cleared only when a non-empty page arrives, so a
                            // refresh that returns nothing leaves the old rows in place behind the
                            // error layout.
                            if (adapterLikes.getItemCount() > 0) {
                                adapterLikes.clear();
                                adapterLikes.notifyDataSetChanged();
                                isLastPage = false;
                            }
                            adapterLikes.addAll(response.body().data.list);
                            // With currentPage reset to 1 and TOTAL_PAGES at 15, 1 <= 15 holds, so
                            // a loading footer follows the first page.
                            if (currentPage <= TOTAL_PAGES) {
                                adapterLikes.addLoadingFooter();
                            } else {
                                isLastPage = true;
                            }

                        } else {
                            layoutNoInternet.setVisibility(View.VISIBLE);
                        }
                    } else {
                        layoutNoInternet.setVisibility(View.VISIBLE);
                    }
                } else {
                    layoutNoInternet.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onResponseFailure(int code, String msg) {
                srLayout.setRefreshing(false);
                errorProgressBar.setVisibility(View.GONE);
                adapterLikes.updateNoInternet(false);
                // A failed first-page load hides the error layout and leaves the toast and the
                // adapter's false state to show the failure.
                layoutNoInternet.setVisibility(View.GONE);
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void loadNextPage() {
        if (Utils.isNetworkAvailable(mContext)) {
            adapterLikes.updateNoInternet(true);
            getLikes = ApiClient.get().getLikes("YOUR_ARTIST_ID", "android", _id, currentPage, TOTAL_PAGES, "3.0.9");
            getLikes.enqueue(new RestCallBack<GetLikes>() {
                @Override
                public void onResponseSuccess(Response<GetLikes> response) {
                    // The footer added after the previous page is removed before new rows are
                    // appended, so the list holds at most one footer.
                    adapterLikes.removeLoadingFooter();
                    isLoading = false;

                    if (response.body() != null) {
                        if (response.body().status_code == 200) {
                            if (response.body().data != null && response.body().data.list.size() > 0) {
                                adapterLikes.addAll(response.body().data.list);
                            } else {
                                isLastPage = true;
                            }

                            // Checking data for null first means paginate_data is read only when
                            // data exists; for example current_page 4 with last_page 4 ends
                            // paging, while 3 with 4 adds a footer for the next scroll.
                            if (response.body().data == null || response.body().data.paginate_data.current_page == response.body().data.paginate_data.last_page) {
                                isLastPage = true;
                            } else {
                                adapterLikes.addLoadingFooter();
                            }
                        } else {
                            // A non-200 body only shows its message: isLoading is already cleared,
                            // but no footer is added back.
                            Toast.makeText(mContext, response.body().message, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mContext, response.message(), Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onResponseFailure(int code, String msg) {
                    // A call cancelled by a refresh or back press leaves the screen as it is.
                    if (code == ERROR_CODE_CANCELED) return;
                    srLayout.setRefreshing(false);
                    // Unlike the success path, isLoading stays true here, so scrolling requests
                    // nothing more until the adapter's retry calls retryPageLoad.
                    adapterLikes.updateNoInternet(false);
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // isLoading stays set so only a retry runs, as after a failed request. currentPage stays
            // advanced, so the retry requests the same page again.
            adapterLikes.updateNoInternet(false);
            isLoading = true;
            isLastPage = false;
        }
    }
}
