/*
 * Shows the signed-in user's private call requests as a paged list fetched from the server, with
 * swipe-to-refresh, a filter menu and no-internet handling. onCreate wires the listeners, builds
 * the adapter and calls loadFirstPage, which checks the network and then runs getFirstPageData to
 * reset to page 1 and replace the adapter contents. Scrolling near the end advances currentPage
 * and goes through loadNextPage to getNextPageData, which appends rows. The callbacks share
 * currentPage, isLoading, isLastPage, lastPageIndex and transactionType, and a failed or offline
 * next-page load decrements currentPage to undo the advance.
 */
package com.lanbera.anveshijain.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.PopupMenu
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.lanbera.anveshijain.R
import com.lanbera.anveshijain.adapter.PrivateCallListAdapter
import com.lanbera.anveshijain.commonclasses.PPSharedPreference
import com.lanbera.anveshijain.interfaces.PaginationAdapterCallback
import com.lanbera.anveshijain.models.GreetingOrderDetail
import com.lanbera.anveshijain.models.GreetingsList
import com.lanbera.anveshijain.models.PrivateCallListModel
import com.lanbera.anveshijain.retrofit.PostApiClient
import com.lanbera.anveshijain.retrofit.RestCallBack
import com.lanbera.anveshijain.utils.PaginationScrollListener
import com.lanbera.anveshijain.utils.Utils
import com.facebook.shimmer.ShimmerFrameLayout

import kotlinx.android.synthetic.main.activity_private_call_list.*

import retrofit2.Response

class PrivateCallListActivity : RazrActivity() {

    val TAG = "PrivateCallList"
    var adapter: PrivateCallListAdapter? = null
    /**
     * Page number of the most recent request, starting at 1; it is advanced before each next-page
     * request and decremented again when that request cannot be made or fails.
     */
    private var currentPage: Int = 1
    /**
     * Read by the scroll listener so no further page is requested while one is in flight; every
     * response or failure path clears it.
     */
    var isLoading = false
    /**
     * Once true, the scroll listener stops asking for more pages until a first-page load with more
     * pages left sets it back to false.
     */
    var isLastPage = false
    /**
     * Filter value sent to the server with every page request and used to pick the empty-list
     * text; onFilterClicked sets it to "all", "completed", "rejected" or "pending".
     */
    var transactionType = "all"
    /**
     * Stays -1 until the first successful first-page response, then holds the server's lastPage
     * and is reported as the total page count.
     */
    private var lastPageIndex = -1

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_private_call_list)

        iv_back_arrow.setOnClickListener { onBackPressed() }


        // When offline, no request is made, so the spinner is stopped here because nothing else
        // would clear it.
        swipeRefreshLayout.setOnRefreshListener {
            if (Utils.isNetworkAvailable(applicationContext)) {
                loadFirstPage()
            } else {
                swipeRefreshLayout.isRefreshing = false
            }
        }

        // The cast throws if the RecyclerView's layout manager is not a LinearLayoutManager.
        rv_private_call_list.addOnScrollListener(object :
            PaginationScrollListener(rv_private_call_list.layoutManager as LinearLayoutManager) {
            // Sets isLoading before the request so further scrolling does not fire a second
            // request for the same page. The qualified call is needed because this listener has
            // its own loadNextPage.
            override fun loadNextPage() {
                this@PrivateCallListActivity.isLoading = true
                currentPage += 1
                this@PrivateCallListActivity.loadNextPage()
            }

            // Returns -1 until a first page has loaded.
            override fun getTotalPageCount(): Int =
                lastPageIndex

            override fun isLastPage(): Boolean {
                return this@PrivateCallListActivity.isLastPage
            }

            override fun isLoading(): Boolean {
                return this@PrivateCallListActivity.isLoading
            }
        })

        btn_error_retry.setOnClickListener {
            loadFirstPage()
        }

        rv_private_call_list.setHasFixedSize(true)
        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider_private_call_list)!!)
        rv_private_call_list.addItemDecoration(dividerItemDecoration)

        // The adapter must exist before loadFirstPage runs at the end of onCreate, because
        // loadFirstPage dereferences it with !!.
        adapter = PrivateCallListAdapter(this@PrivateCallListActivity, object : PaginationAdapterCallback {
            override fun retryPageLoad() {
                // A failed load steps currentPage back, so it is incremented again here and a
                // retry requests the same page again.
                currentPage += 1
                loadNextPage()
            }
        })

        swipeRefreshLayout.setColorSchemeColors(resources.getColor(R.color.colorPrimaryLight))

        //This is for the shimmer effect
        shimmer_view_container.setAutoStart(true)
        // The shimmer placeholder runs until the first-page response or failure hides it.
        shimmer_view_container.startShimmerAnimation()
        shimmer_view_container.setAngle(ShimmerFrameLayout.MaskAngle.CW_180)
        shimmer_view_container.setTilt(180f)
        shimmer_view_container.setMaskShape(ShimmerFrameLayout.MaskShape.LINEAR)

        loadFirstPage()

    }

    /**
     * Resets currentPage to 1 and requests that page with the stored auth token and current
     * filter. A successful non-empty result replaces whatever rows the adapter held, so refresh,
     * retry and filter changes all start over.
     */
    private fun getFirstPageData() {
        errorProgressBar.visibility = View.VISIBLE
        swipeRefreshLayout.isRefreshing = true
        currentPage = 1

        val sharedPref = PPSharedPreference.getInstance()
        val authToken = sharedPref.sharedPreferences.getString("auth_token", "")
        PostApiClient.get()
            .getPrivateCallList(
                authToken,
                transactionType,
                currentPage
            )
            .enqueue(object : RestCallBack<PrivateCallListModel>() {
                override fun onResponseSuccess(response: Response<PrivateCallListModel>) {
                    isLoading = false
                    swipeRefreshLayout.isRefreshing = false
                    errorProgressBar.visibility = View.GONE

                    shimmer_view_container.stopShimmerAnimation()
                    shimmer_view_container.visibility = View.GONE

                    val responseModel = response.body()
                    if (responseModel != null) {
                        if (responseModel.statusCode == 200) {
                            layoutNoInternet.visibility = View.GONE
                            errorProgressBar.visibility = View.GONE
                            tv_no_results.visibility = View.GONE
                            // Stored before the list is checked, so the page count is updated even
                            // when the list is empty.
                            lastPageIndex = response.body()!!.data.paginate.lastPage
                            if (response.body()!!.data.list != null) {
                                if (response.body()!!.data.list.size > 0) {
                                    swipeRefreshLayout.isRefreshing = false
                                    // Clearing first makes a refresh or filter change replace the
                                    // rows instead of appending to them.
                                    if (adapter!!.itemCount > 0) {
                                        adapter!!.clear()
                                    }
                                    adapter?.add(response.body()!!.data.list)
                                    rv_private_call_list.adapter = adapter
                                    // Example: on page 1 with lastPage 3, a loading footer is
                                    // added and isLastPage is false. With lastPage 1, no footer is
                                    // added and paging stops.
                                    if (currentPage < response.body()!!.data.paginate.lastPage) {
                                        adapter!!.addLoadingFooter()
                                        isLastPage = false
                                    } else
                                        isLastPage = true
                                } else {
                                    // An empty first page removes old rows and shows the message
                                    // for the current filter instead.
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
                                Toast.makeText(
                                    this@PrivateCallListActivity,
                                    R.string.str_something_wrong,
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        } else {
                            // A non-200 status code leaves the list unchanged and shows the
                            // server's message.
                            Toast.makeText(
                                this@PrivateCallListActivity,
                                responseModel.message,
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    } else {
                        Toast.makeText(
                            this@PrivateCallListActivity,
                            R.string.txt_something_wrong,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }

                // On failure, the existing rows stay as they were, and only the loading indicators
                // are removed.
                override fun onResponseFailure(errorCode: Int, msg: String) {
                    isLoading = false
                    swipeRefreshLayout.isRefreshing = false
                    errorProgressBar.visibility = View.GONE
                    shimmer_view_container.stopShimmerAnimation()
                    shimmer_view_container.visibility = View.GONE
                    Toast.makeText(this@PrivateCallListActivity, R.string.txt_something_wrong, Toast.LENGTH_LONG).show()
                }
            })
    }

    /**
     * Requests currentPage, which the scroll listener or the retry callback has already advanced,
     * and appends the returned rows after the current ones.
     */
    private fun getNextPageData() {

        val sharedPref = PPSharedPreference.getInstance()
        val authToken = sharedPref.sharedPreferences.getString("auth_token", "")
        PostApiClient.get()
            .getPrivateCallList(
                authToken,
                transactionType,
                currentPage
            )
            .enqueue(object : RestCallBack<PrivateCallListModel>() {
                override fun onResponseSuccess(response: Response<PrivateCallListModel>) {
                    // The footer is removed before the body is examined, so it comes back only
                    // when more pages remain.
                    adapter!!.removeLoadingFooter()
                    isLoading = false

                    val responseModel = response.body()
                    if (responseModel != null) {
                        if (responseModel.statusCode == 200) {
                            // An empty page adds no rows and no footer and leaves isLastPage as it
                            // was.
                            if (responseModel.data.list.size > 0) {
                                adapter!!.add(responseModel.data.list)
                                // Example: currentPage 3 with lastPage 3 sets isLastPage, and
                                // scrolling stops requesting pages.
                                if (currentPage < responseModel.data.paginate.lastPage) {
                                    adapter!!.addLoadingFooter()
                                } else isLastPage = true
                            }
                        } else {
                            Toast.makeText(this@PrivateCallListActivity, responseModel.message, Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        Toast.makeText(this@PrivateCallListActivity, R.string.txt_something_wrong, Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onResponseFailure(errorCode: Int, msg: String) {
                    isLoading = false
                    // Returns currentPage to the last page that actually loaded. For example, a
                    // failed request for page 2 leaves it at 1.
                    currentPage -= 1
                    adapter!!.updateNoInternet(false)
                    Toast.makeText(applicationContext, msg, Toast.LENGTH_SHORT).show()
                }
            })
    }

    /**
     * Maps the filter value to its empty-list message. Any other value, including null, falls
     * through to the literal text at the end.
     */
    private fun getNoResultsText(transactionType: String?): String {
        if (transactionType == "all")
            return getString(R.string.activity_private_call_list_msg_no_requests_all)
        else
            when (transactionType) {
                "completed" -> return getString(R.string.activity_private_call_list_msg_no_requests_received)
                "rejected" -> return getString(R.string.activity_private_call_list_msg_no_requests_declined)
                "pending" -> return getString(R.string.activity_private_call_list_msg_no_requests_pending)
            }
        return "No results found"
    }

    /**
     * Builds a GreetingOrderDetail from a list item. History entries are read in order, so a later
     * entry with a matching status overwrites the date set by an earlier one. The statuses
     * pending, submitted and processing all fill pendingDate.
     */
    private fun copyOrderDetail(data: GreetingsList.Data.List): GreetingOrderDetail {
        val orderDetail = GreetingOrderDetail()

        orderDetail.orderId = data.passbookId
        orderDetail.occasionDate = data.scheduleAt
        orderDetail.message = data.message
        orderDetail.paymentDate = data.createdAt

        for (history in data.history) {
            when (history.status) {
                // Entries without a status, like unknown statuses, set nothing.
                null -> continue
                "pending", "submitted", "processing" -> orderDetail.pendingDate = history.executed_at
                "rejected" -> orderDetail.declinedDate = history.executed_at
                "completed" -> {
                    orderDetail.receivedDate = history.executed_at
                    // Each video field is copied only when non-null, so fields without a value
                    // keep what GreetingOrderDetail starts with.
                    data.video?.let { video ->
                        video.cover?.let {
                            orderDetail.thumbnailUrl = it
                        }
                        data.video.url?.let { orderDetail.videoUrl = it }
                        data.video.url_naked?.let { orderDetail.downloadUrl = it }
                    }
                }
                else -> continue
            }
        }
        orderDetail.declinedReason = data.reason

        return orderDetail
    }

    /**
     * The filter button gets its click listener only here when online and loses it when offline,
     * so filtering is possible only after an online load attempt.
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
     * When offline, the scroll listener's advance and loading flag are undone so that a later
     * scroll can retry the same page.
     */
    private fun loadNextPage() {
        if (Utils.isNetworkAvailable(applicationContext)) {
            adapter!!.updateNoInternet(true)
            layoutNoInternet.visibility = View.GONE
            getNextPageData()
        } else {
            adapter!!.updateNoInternet(false)
            isLoading = false
            isLastPage = false
            currentPage -= 1
            swipeRefreshLayout.isRefreshing = false
        }
    }

    /**
     * Each menu item sets the filter and reloads from page 1. An unknown item returns false so the
     * click is not treated as handled.
     */
    private fun onFilterClicked() {
        val popupMenu = PopupMenu(this, iv_filter)
        popupMenu.menuInflater.inflate(R.menu.options_shoutouts_filter, popupMenu.menu)
        popupMenu.setOnMenuItemClickListener {
            popupMenu.dismiss()
            when (it.itemId) {
                R.id.menu_all -> {
                    transactionType = "all"
                    loadFirstPage()
                }
                R.id.menu_received -> {
                    transactionType = "completed"
                    loadFirstPage()
                }
                R.id.menu_declined -> {
                    transactionType = "rejected"
                    loadFirstPage()
                }
                R.id.menu_pending -> {
                    transactionType = "pending"
                    loadFirstPage()
                }
                else -> return@setOnMenuItemClickListener false
            }
            return@setOnMenuItemClickListener true
        }
        popupMenu.show()
    }

    companion object {

        @JvmStatic
        fun launch(callingActivity: Activity) {
            val intent = Intent(callingActivity, PrivateCallListActivity::class.java)
            callingActivity.startActivity(intent)
        }
    }

}
