/*
 * Shows a paged list of video greeting requests from the server, filtered by a transaction type
 * ("all", "completed", "pending" or "rejected"). In onCreate, swipe refresh, the error retry
 * button, the scroll listener and the adapter's retry callback are wired to two entry points,
 * loadFirstPage and loadNextPage. Each checks the network and then calls getFirstPageData or
 * getNextPageData, which send the same request with the current filter and page number. The fields
 * currentPage, isLoading, isLastPage and lastPageIndex are shared by the scroll listener and the
 * response callbacks. Tapping a row turns that adapter item into a GreetingOrderDetail and opens
 * the detail screen.
 */
package com.lanbera.anveshijain.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.lanbera.anveshijain.R
import com.lanbera.anveshijain.adapter.VideoGreetingsAdapter
import com.lanbera.anveshijain.commonclasses.PPSharedPreference
import com.lanbera.anveshijain.interfaces.ClickItemPosition
import com.lanbera.anveshijain.interfaces.PaginationAdapterCallback
import com.lanbera.anveshijain.models.GreetingOrderDetail
import com.lanbera.anveshijain.models.GreetingsList
import com.lanbera.anveshijain.retrofit.PostApiClient
import com.lanbera.anveshijain.retrofit.RestCallBack
import com.lanbera.anveshijain.utils.PaginationScrollListener
import com.lanbera.anveshijain.utils.Utils
import com.facebook.shimmer.ShimmerFrameLayout
import kotlinx.android.synthetic.main.activity_video_greetings_list.*
import retrofit2.Response

class VideoGreetingListActivity: RazrActivity() {

    companion object {
        /**
         * Starts the screen without extras; onCreate sets all state itself, so a new instance
         * begins with the "all" filter and page 1.
         */
        @JvmStatic
        fun launch(callingActivity: Activity) {
            Intent(callingActivity, VideoGreetingListActivity::class.java).also {
                callingActivity.startActivity(it)
            }
        }
    }

    /**
     * Assigned in onCreate before the first load; later methods use it with !!, so they must not
     * run before onCreate has assigned it.
     */
    private var adapter: VideoGreetingsAdapter? = null
    /**
     * Set true by the scroll listener before a next-page request and cleared by each response path
     * and by the offline branch of loadNextPage.
     */
    var isLoading = false
    val TAG = "VideoGreetingsList"
    /**
     * Becomes true once currentPage reaches the server's lastPage; the scroll listener reads it
     * through isLastPage().
     */
    var isLastPage = false
    /**
     * One-based page number sent with each request: reset to 1 by getFirstPageData, raised by the
     * scroll listener and the retry callback, lowered when a next-page load cannot run or fails.
     */
    private var currentPage = 1
    /**
     * Filter value sent to the server and used to pick the empty-list message; only the filter
     * menu changes it after onCreate.
     */
    private var transactionType = "all"
    /**
     * Holds -1 until a successful first-page response stores paginate.lastPage; the scroll
     * listener reads it as the total page count.
     */
    private var lastPageIndex: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_greetings_list)
        findViewById<ImageView>(R.id.iv_back_arrow).setOnClickListener { onBackPressed() }
        // When offline, a pull only stops the spinner and leaves the current list in place instead
        // of going through loadFirstPage and its no-internet layout.
        swipeRefreshLayout.setOnRefreshListener {
            if (Utils.isNetworkAvailable(applicationContext)) {
                loadFirstPage()
            } else {
                swipeRefreshLayout.isRefreshing = false
            }

        }

        // The cast requires the RecyclerView's layout manager to be a LinearLayoutManager; any
        // other type throws ClassCastException here.
        val linearLayoutManager = rv_greetings.layoutManager as LinearLayoutManager
        // Pagination and loading
        rv_greetings.addOnScrollListener(object : PaginationScrollListener(linearLayoutManager) {
            // The flag and the page number change before the request so that the listener stops
            // asking and getNextPageData sends the new number; for example, after page 1 has
            // loaded, page 2 is requested.
            override fun loadNextPage() {
                this@VideoGreetingListActivity.isLoading = true
                currentPage += 1

                this@VideoGreetingListActivity.loadNextPage()
            }

            // Reports -1 until the first page has loaded.
            override fun getTotalPageCount(): Int {
                return lastPageIndex
            }

            override fun isLastPage(): Boolean {
                return this@VideoGreetingListActivity.isLastPage
            }

            override fun isLoading(): Boolean {
                return this@VideoGreetingListActivity.isLoading
            }
        })

        // Retrying from the error view restarts from page 1, not from the page that failed.
        btn_error_retry.setOnClickListener {
            loadFirstPage()
        }
        rv_greetings.setHasFixedSize(true)
        val retryPageLoad = object : PaginationAdapterCallback {
            // A failed load steps currentPage back, so it is incremented again here and a retry
            // requests the same page again.
            override fun retryPageLoad() {
                currentPage += 1
                loadNextPage()
            }
        }

        // Only position is used, as an index into the adapter's list; item and passbookData are
        // ignored.
        val clickCallback = object : ClickItemPosition{
            override fun clickOnItem(item: Int, position: Int, passbookData: Any?) {
                onListItemClicked(position)
            }
        }
        // The adapter is built here but only attached to the RecyclerView in getFirstPageData,
        // once a non-empty first page arrives.
        adapter = VideoGreetingsAdapter(this, retryPageLoad, clickCallback)
        this.swipeRefreshLayout.setColorSchemeColors(resources.getColor(R.color.colorPrimaryLight))
        // The shimmer placeholder runs until a first-page response or the offline branch of
        // loadFirstPage hides it.
        this.shimmer_view_container.setAutoStart(true)
        shimmer_view_container.startShimmerAnimation()
        shimmer_view_container.setAngle(ShimmerFrameLayout.MaskAngle.CW_180)
        shimmer_view_container.setTilt(180f)
        shimmer_view_container.setMaskShape(ShimmerFrameLayout.MaskShape.LINEAR)

        transactionType = "all"
        loadFirstPage()
    }

    /**
     * Maps each filter value to its empty-list message; any other value falls back to fixed
     * English text.
     */
    private fun getNoResultsText(type: String): String {
        val str: String
        when (type) {
            "completed" -> str = getString(R.string.activity_video_greetings_list_msg_no_requests_received)
            "pending" -> str = getString(R.string.activity_video_greetings_list_msg_no_requests_pending)
            "rejected" -> str = getString(R.string.activity_video_greetings_list_msg_no_requests_declined)
            "all" -> str = getString(R.string.activity_video_greetings_list_msg_no_requests_all)
            else -> str = "No results found"
        }
        return str
    }

    /**
     * When online, it turns the filter button back on and fetches page 1. When offline, it removes
     * the filter listener so the filter cannot change, shows the no-internet layout and hides the
     * shimmer and the empty-list text.
     */
    private fun loadFirstPage() {

        if (Utils.isNetworkAvailable(applicationContext)) {
            adapter!!.updateNoInternet(true)
            iv_filter.setOnClickListener { onFilterClicked() }
            getFirstPageData()
        } else {
            layoutNoInternet.visibility = View.VISIBLE
            iv_filter.setOnClickListener(null)

            swipeRefreshLayout.isRefreshing = false

            shimmer_view_container.stopShimmerAnimation()
            tv_no_results.visibility = View.GONE
            shimmer_view_container.visibility = View.GONE
        }
    }

    /**
     * Called with currentPage already raised. When online, it hides the no-internet layout and
     * requests that page.
     */
    private fun loadNextPage() {
        if (Utils.isNetworkAvailable(applicationContext)) {
            adapter!!.updateNoInternet(true)
            layoutNoInternet.visibility = View.GONE
            getNextPageData()
        } else {
            adapter!!.updateNoInternet(false)

            // Both flags are cleared so that scrolling can trigger loading again once the network
            // returns; currentPage is stepped back so that load asks for the same page.
            currentPage -= 1
            isLoading = false
            isLastPage = false
            swipeRefreshLayout.isRefreshing = false
        }
    }

    /**
     * Resets currentPage to 1 before the request, so the response's comparison with lastPage
     * counts from the first page.
     */
    private fun getFirstPageData() {
        errorProgressBar.visibility = View.VISIBLE

        swipeRefreshLayout.isRefreshing = true
        currentPage = 1

        // The token is read from shared preferences again for each request.
        val token = PPSharedPreference.getInstance().sharedPreferences.getString("auth_token", "")

        // RestCallBack splits the outcome into a success, which still needs its body and status
        // checked, and a failure.
        PostApiClient.get().getGreetingsList(token, "YOUR_CELEBRITY_ID", "android", "3.0.9", transactionType, currentPage).enqueue(object: RestCallBack<GreetingsList>() {
            override fun onResponseSuccess(response: Response<GreetingsList>) {
                isLoading = false
                swipeRefreshLayout.isRefreshing = false
                errorProgressBar.visibility = View.GONE

                shimmer_view_container.stopShimmerAnimation()
                shimmer_view_container.visibility = View.GONE

                // A missing body only shows a toast; the list already on screen stays as it was.
                if (null == response.body()) {
                    Toast.makeText(this@VideoGreetingListActivity, R.string.txt_something_wrong, Toast.LENGTH_LONG).show()
                } else {
                    val purchasedShoutoutsResponse = response.body();

                    // A missing status or any status other than 200 shows the server's message and
                    // leaves the list unchanged.
                    if (purchasedShoutoutsResponse!!.statusCode == null || purchasedShoutoutsResponse.statusCode!! != 200) {
                        Toast.makeText(this@VideoGreetingListActivity, purchasedShoutoutsResponse.message, Toast.LENGTH_LONG).show()
                    } else {
                        layoutNoInternet.visibility = View.GONE
                        errorProgressBar.visibility = View.GONE
                        tv_no_results.visibility = View.GONE

                        // Stored before the list is checked, so an empty result also updates the
                        // total page count.
                        lastPageIndex = purchasedShoutoutsResponse!!.data.paginate.lastPage

                        if (purchasedShoutoutsResponse!!.data.list != null) {
                            if (purchasedShoutoutsResponse!!.data.list.size > 0) {
                                swipeRefreshLayout.isRefreshing = false

                                // Old rows are removed so that a refresh or a filter change
                                // replaces the list instead of appending to it.
                                if (adapter!!.itemCount > 0) {
                                    adapter!!.clear()
                                }

                                adapter?.add(purchasedShoutoutsResponse!!.data.list)
                                rv_greetings.adapter = adapter
                                // For example, with lastPage 3 and currentPage 1, a loading footer
                                // is added and more pages stay allowed; with lastPage 1,
                                // isLastPage becomes true and no footer is added.
                                if (currentPage < purchasedShoutoutsResponse!!.data.paginate.lastPage) {
                                    adapter!!.addLoadingFooter()
                                    isLastPage = false
                                } else {
                                    isLastPage = true
                                }

                            } else {      // show the no-results message if there is no data
                                // Clearing here keeps rows from the previous filter from staying
                                // under the no-results message.
                                if (adapter!!.itemCount > 0) {
                                    adapter!!.clear()
                                }
                                tv_no_results.text = getNoResultsText(transactionType)
                                tv_no_results.visibility = View.VISIBLE
                                layoutNoInternet.visibility = View.GONE
                                swipeRefreshLayout.isRefreshing = false

                                shimmer_view_container.visibility = View.GONE
                            }

                        } else {
                            Toast.makeText(this@VideoGreetingListActivity, R.string.str_something_wrong, Toast.LENGTH_SHORT).show();
                        }
                    }

                }
            }

            // A failed first load hides the loading views and keeps the current rows; currentPage
            // and isLastPage are left as they were.
            override fun onResponseFailure(errorCode: Int, msg: String) {
                isLoading = false
                swipeRefreshLayout.isRefreshing = false
                errorProgressBar.visibility = View.GONE
                shimmer_view_container.stopShimmerAnimation()
                shimmer_view_container.visibility = View.GONE
                Toast.makeText(this@VideoGreetingListActivity, R.string.txt_something_wrong, Toast.LENGTH_LONG).show()
            }
        })
    }
    /**
     * Requests the page that currentPage has already been raised to; on success, the rows are
     * added after the ones already shown.
     */
    private fun getNextPageData() {
        val token = PPSharedPreference.getInstance().sharedPreferences.getString("auth_token", "")

        PostApiClient.get().getGreetingsList(token, "YOUR_CELEBRITY_ID", "android", "3.0.9", transactionType, currentPage).enqueue(object: RestCallBack<GreetingsList>() {
            override fun onResponseSuccess(response: Response<GreetingsList>) {
                // The footer is removed on any successful response, even one with an error status,
                // so that a new footer appears only when more pages remain.
                adapter!!.removeLoadingFooter()
                isLoading = false

                if (null == response.body()) {
                    Toast.makeText(this@VideoGreetingListActivity, R.string.txt_something_wrong, Toast.LENGTH_SHORT).show()
                } else {
                    val purchasedShoutoutsResponse = response.body()

                    if (purchasedShoutoutsResponse!!.statusCode == null || purchasedShoutoutsResponse.statusCode!! != 200) {
                        Toast.makeText(this@VideoGreetingListActivity, purchasedShoutoutsResponse.message, Toast.LENGTH_SHORT).show()
                    } else {
                        // An empty page adds nothing and leaves isLastPage unchanged.
                        if (purchasedShoutoutsResponse!!.data.list.size > 0) {
                            adapter!!.add(purchasedShoutoutsResponse!!.data.list)
                            // For example, with currentPage 3 and lastPage 3, isLastPage becomes
                            // true and no footer is added, so scrolling stops requesting pages.
                            if (currentPage < purchasedShoutoutsResponse!!.data.paginate.lastPage) {
                                adapter!!.addLoadingFooter()
                            } else {
                                isLastPage = true
                            }

                        }
                    }
                }
            }

            override fun onResponseFailure(errorCode: Int, msg: String) {
                // Clearing isLoading lets scrolling or the adapter's retry request the page again;
                // currentPage is stepped back so that request asks for the same page.
                isLoading = false
                currentPage -= 1
                // Makes the same adapter call as the offline branch of loadNextPage.
                adapter!!.updateNoInternet(false)
                Toast.makeText(this@VideoGreetingListActivity.applicationContext, msg, Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Maps the chosen menu item to a server filter value and reloads from page 1; an unknown item
     * returns false and keeps the current filter.
     */
    private fun onFilterClicked() {
        val filterMenu = findViewById<ImageView>(R.id.iv_filter)
        val popup = PopupMenu(this, filterMenu)
        val inflater = popup.menuInflater
        inflater.inflate(R.menu.options_shoutouts_filter, popup.menu)
        popup.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                var newTransactionType: String? = null
                when (item.itemId) {
                    R.id.menu_all -> newTransactionType = "all"
                    R.id.menu_received -> newTransactionType = "completed"
                    R.id.menu_pending -> newTransactionType = "pending"
                    R.id.menu_declined -> newTransactionType = "rejected"
                }
                // The popup is dismissed before the reload, whatever item was chosen.
                popup.dismiss()
                if (newTransactionType != null) {

                    transactionType = newTransactionType
                    loadFirstPage()
                    return true
                }
                return false
            }
        })
        popup.show()
    }

    /**
     * Copies the item's own fields, then walks its history in order and writes each entry's
     * executed_at into the date field for its status. "pending", "submitted" and "processing" all
     * write pendingDate, so the last of them wins: a history of pending then processing leaves
     * processing's time. Entries with a null or unlisted status are skipped. Video links are
     * copied only from a "completed" entry when video is present, and each null link leaves its
     * field unset.
     */
    private fun copyOrderDetail(data: GreetingsList.Data.List): GreetingOrderDetail {

        val orderDetail = GreetingOrderDetail()
        orderDetail.orderId = data.passbookId
        orderDetail.occasionDate = data.scheduleAt
        orderDetail.message = data.message
        orderDetail.paymentDate = data.createdAt

        for (historyItem in data.history) {
            historyItem.apply {
                status?.apply {
                    when(this) {
                        "pending",
                        "submitted", "processing" -> {
                            orderDetail.pendingDate = historyItem.executed_at
                        }

                        "completed" -> {
                            orderDetail.receivedDate = historyItem.executed_at
                            data.video?.apply {
                                cover?.apply { orderDetail.thumbnailUrl = this }
                                url?.apply { orderDetail.videoUrl = this }
                                url_naked?.apply { orderDetail.downloadUrl = this }
                            }
                        }

                        "rejected" -> {
                            orderDetail.declinedDate = historyItem.executed_at
                        }
                    }
                }
            }
        }

        // The reason is copied whatever the history holds, not only for rejected requests.
        orderDetail.declinedReason = data.reason

        return orderDetail
    }

    private fun onListItemClicked(index: Int) {
        val item = adapter!!.list[index]
        // The adapter item is looked up by the clicked position, and false is passed to launch as
        // its third argument.
        GreetingOrderDetailActivity.launch(this, copyOrderDetail(item), false)
    }

}
