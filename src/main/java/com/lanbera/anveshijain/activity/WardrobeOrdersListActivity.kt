/*
 * Shows the user's wardrobe orders as a paged list, fetching each page from the API with an auth
 * token read from shared preferences. onCreate wires the views, adapter and listeners, then
 * loadFirstPage requests page 1. Scrolling near the end raises currentPage and goes through
 * loadNextPage to getWardrobeOrderNextPage, which appends rows. The fields currentPage, isLoading,
 * isLastPage and lastPageIndex are shared between the activity and its scroll listener, which
 * reads them to decide whether another page may be requested. Pull-to-refresh, the retry button
 * and retryPageLoad all restart from page 1, replacing the rows already shown.
 */
package com.lanbera.anveshijain.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.lanbera.anveshijain.R
import com.lanbera.anveshijain.adapter.AdapterWardrobeOrders
import com.lanbera.anveshijain.commonclasses.PPSharedPreference
import com.lanbera.anveshijain.interfaces.ClickItemPosition
import com.lanbera.anveshijain.interfaces.PaginationAdapterCallback
import com.lanbera.anveshijain.models.WardrobeResponse
import com.lanbera.anveshijain.retrofit.PostApiClient
import com.lanbera.anveshijain.retrofit.RestCallBack
import com.lanbera.anveshijain.utils.PaginationScrollListener
import com.lanbera.anveshijain.utils.Utils

import retrofit2.Response

class WardrobeOrdersListActivity : RazrActivity(), PaginationAdapterCallback {

    companion object {
        /**
         * Starts the list screen from the given activity with an explicit intent that carries no
         * extras.
         */
        @JvmStatic
        fun launch(callingActivity: Activity) {
            val intent = Intent(callingActivity, WardrobeOrdersListActivity::class.java)
            callingActivity.startActivity(intent)
        }
    }

    val TAG = "Wardrobe My Orders"
    var adapter: AdapterWardrobeOrders? = null
    /**
     * Holds the 1-based number of the last page requested; the scroll listener raises it before a
     * next-page fetch, and getWardrobeOrder resets it to 1.
     */
    var currentPage = 1
    /**
     * The scroll listener sets this true just before a next-page fetch, and every response or
     * failure callback clears it, so isLoading() reports whether a request is in flight.
     */
    var isLoading = false
    var isLastPage = false
    /**
     * Holds the last page number reported in the server's paginate_data; it stays -1 until the
     * first page succeeds and is handed to the scroll listener as the total page count.
     */
    private var lastPageIndex: Int = -1
    lateinit var rcvWardrobeOrders: RecyclerView
    lateinit var layoutNoInternet: LinearLayout
    lateinit var btn_error_retry: Button
    lateinit var layoutNoData: LinearLayout
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    lateinit var ivBackArrow: ImageView
    /**
     * Set to this activity in onCreate and used as the context for toasts and for the network
     * check in onRefresh.
     */
    var context: Context? = null


    private fun initViews() {
        rcvWardrobeOrders = findViewById(R.id.rcv_wardrobe_orders)
        layoutNoInternet = findViewById(R.id.layoutNoInternet)
        layoutNoData = findViewById(R.id.layoutNoData)
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout)
        ivBackArrow = findViewById(R.id.iv_back_arrow)
        btn_error_retry = findViewById(R.id.btn_error_retry)
    }

    /**
     * When the network is available this fetches page 1; offline it only shows the no-internet
     * layout and stops the spinner, leaving the current rows in place.
     */
    private fun loadFirstPage() {
        if (Utils.isNetworkAvailable(applicationContext)) {
            adapter!!.updateNoInternet(true)
            getWardrobeOrder()
        } else {
            layoutNoInternet.visibility = View.VISIBLE
            swipeRefreshLayout.isRefreshing = false
        }
    }

    /**
     * Runs after the scroll listener has already incremented currentPage and set isLoading, so it
     * fetches the page that is already selected.
     */
    private fun loadNextPage() {
        if (Utils.isNetworkAvailable(applicationContext)) {
            adapter!!.updateNoInternet(true)
            layoutNoInternet.visibility = View.GONE
            getWardrobeOrderNextPage()
        } else {
            adapter!!.updateNoInternet(false)
            // Offline, this undoes the scroll listener's increment and clears the loading flags so
            // the same page is requested on the next scroll; for example, currentPage 3 drops back
            // to 2, and the next scroll raises it to 3 again.
            currentPage -= 1
            isLoading = false
            isLastPage = false
            swipeRefreshLayout.isRefreshing = false
        }
    }

    private fun setListeners() {

        ivBackArrow.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                if (Utils.isNetworkAvailable(context)) {
                    loadFirstPage()
                } else {
                    swipeRefreshLayout.isRefreshing = false
                    layoutNoInternet.visibility = View.VISIBLE
                }
            }
        })

        // The cast needs onCreate to install a LinearLayoutManager before setListeners runs;
        // otherwise it throws.
        val linearLayoutManager = rcvWardrobeOrders.layoutManager as LinearLayoutManager
        rcvWardrobeOrders.addOnScrollListener(object :
            PaginationScrollListener(linearLayoutManager) {
            override fun loadNextPage() {
                // The flag and page number are raised before the fetch so that isLoading() blocks
                // further requests while this one is pending.
                this@WardrobeOrdersListActivity.isLoading = true
                currentPage += 1
                this@WardrobeOrdersListActivity.loadNextPage()
            }

            override fun getTotalPageCount(): Int {
                // Until page 1 has loaded successfully, this returns -1.
                return lastPageIndex
            }

            override fun isLastPage(): Boolean {
                return this@WardrobeOrdersListActivity.isLastPage
            }

            override fun isLoading(): Boolean {
                return this@WardrobeOrdersListActivity.isLoading
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wardrobe_orders_list)
        context = this
        initViews()
        btn_error_retry.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                loadFirstPage()
            }
        })

        rcvWardrobeOrders.setHasFixedSize(true)
        // This must be set before setListeners, which reads the layout manager back for the
        // pagination listener.
        rcvWardrobeOrders.layoutManager = LinearLayoutManager(this)
        // The adapter is created before loadFirstPage because both load paths dereference it with
        // !!.
        adapter = AdapterWardrobeOrders(this, this, object : ClickItemPosition {
            override fun clickOnItem(position: Int, value: Int, item: Any?) {

            }
        })

        setListeners()

        loadFirstPage()

    }

    /**
     * Loads page 1 and replaces the list contents: it resets currentPage, clears existing rows on
     * success and uses last_page to decide whether more pages follow.
     */
    private fun getWardrobeOrder() {
        // The spinner stays on until the response or failure callback turns it off.
        swipeRefreshLayout.isRefreshing = true
        val sharedPreference = PPSharedPreference.getInstance()
        val authToken = sharedPreference.sharedPreferences.getString(
            "auth_token",
            ""
        )
        // The reset makes refresh and retry always restart paging at the first page, whatever page
        // the list had reached.
        currentPage = 1
        PostApiClient.get().getWardrobeOrders(
            authToken,
            "5cda8e156338905d962b9472",
            "android",
            "3.0.9",
            currentPage
        ).enqueue(
            object : RestCallBack<WardrobeResponse>() {
                // Any failure reported here clears the loading flag and shows the no-internet
                // layout, whatever the errorCode is.
                public override fun onResponseFailure(errorCode: Int, msg: String) {
                    isLoading = false
                    swipeRefreshLayout.isRefreshing = false
                    layoutNoInternet.visibility = View.VISIBLE
                    Toast.makeText(context, R.string.str_something_wrong, Toast.LENGTH_SHORT).show()
                }

                public override fun onResponseSuccess(response: Response<WardrobeResponse>) {
                    isLoading = false
                    swipeRefreshLayout.isRefreshing = false
                    val wardrobeResponse = response.body()
                    if (wardrobeResponse != null) {
                        // A body flagged as an error shows its first error message and leaves the
                        // list unchanged.
                        if (wardrobeResponse.error) {
                            Toast.makeText(
                                context,
                                response.body()!!.error_messages[0],
                                Toast.LENGTH_SHORT
                            )
                                .show()
                        } else {
                            // Only status_code 200 updates the list; any other code just shows the
                            // server's message.
                            if (wardrobeResponse.status_code == 200) {
                                layoutNoInternet.visibility = View.GONE
                                // Stored before the list checks, so the listener's total page
                                // count is set even when page 1 is empty.
                                lastPageIndex = response.body()!!.data.paginate_data.last_page
                                //Pagination
                                if (response.body()!!.data.lists != null) {
                                    if (response.body()!!.data.lists.size > 0) {
                                        swipeRefreshLayout.isRefreshing = false
                                        //stop refreshing
                                        if (adapter!!.itemCount > 0) {
                                            adapter!!.clear()
                                        }
                                        if (adapter != null) {
                                            val results = response.body()!!.data.lists
                                            adapter!!.add(results)
                                        }
                                        // The adapter is attached to the RecyclerView here, so the
                                        // list is only shown once a non-empty first page arrives.
                                        rcvWardrobeOrders.adapter = adapter
                                        // Example: with last_page 3, page 1 adds a loading footer
                                        // and leaves isLastPage false; after pages 2 and 3 load, 3
                                        // < 3 fails and isLastPage becomes true, so the listener
                                        // stops asking for more.
                                        if (currentPage < response.body()!!.data.paginate_data.last_page) {
                                            adapter!!.addLoadingFooter()
                                            isLastPage = false
                                        } else isLastPage =
                                            true
                                    } else {
                                        if (adapter!!.itemCount > 0) {
                                            adapter!!.clear()
                                        }
                                        // An empty first page replaces the list area with the
                                        // no-data layout.
                                        layoutNoData.visibility = View.VISIBLE
                                        layoutNoInternet.visibility = View.GONE
                                        swipeRefreshLayout.visibility = View.GONE
                                        swipeRefreshLayout.isRefreshing = false
                                        //stop refreshing
                                    }
                                } else {
                                    Toast.makeText(
                                        context,
                                        R.string.str_something_wrong,
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            } else {
                                Toast.makeText(
                                    context,
                                    wardrobeResponse.message,
                                    Toast.LENGTH_SHORT
                                )
                                    .show()
                            }
                        }
                    } else {
                        Toast.makeText(context, R.string.str_something_wrong, Toast.LENGTH_SHORT)
                            .show()
                    }
                }
            })
    }

    /**
     * Fetches currentPage as the scroll listener has already advanced it and appends its rows to
     * the adapter; unlike getWardrobeOrder, it neither resets the page number nor clears rows on
     * success.
     */
    private fun getWardrobeOrderNextPage() {
        swipeRefreshLayout.isRefreshing = true
        val sharedPreference = PPSharedPreference.getInstance()
        val authToken = sharedPreference.sharedPreferences.getString(
            "auth_token",
            ""
        )
        PostApiClient.get().getWardrobeOrders(
            authToken,
            "5cda8e156338905d962b9472",
            "android",
            "3.0.9",
            currentPage
        ).enqueue(
            object : RestCallBack<WardrobeResponse>() {
                public override fun onResponseFailure(errorCode: Int, msg: String) {
                    isLoading = false
                    swipeRefreshLayout.isRefreshing = false
                    layoutNoInternet.visibility = View.VISIBLE
                    Toast.makeText(context, R.string.str_something_wrong, Toast.LENGTH_SHORT).show()
                }

                // The error flag is tested negated here, but each case leads to the same kind of
                // outcome as in the first-page callback.
                public override fun onResponseSuccess(response: Response<WardrobeResponse>) {
                    isLoading = false
                    swipeRefreshLayout.isRefreshing = false
                    val wardrobeResponse = response.body()
                    if (wardrobeResponse != null) {
                        if (!wardrobeResponse.error) {
                            if (wardrobeResponse.status_code == 200) {
                                layoutNoInternet.visibility = View.GONE
                                //Pagination
                                if (response.body()!!.data.lists != null) {
                                    if (response.body()!!.data.lists.size > 0) {
                                        swipeRefreshLayout.isRefreshing = false
                                        //stop refreshing
                                        if (adapter != null) {
                                            val results = response.body()!!.data.lists
                                            adapter!!.add(results)
                                        }
                                        // This follows the same rule as the first page: a footer
                                        // is added while currentPage is below last_page, and
                                        // otherwise isLastPage turns true and paging stops.
                                        if (currentPage < wardrobeResponse.data.paginate_data.last_page) adapter!!.addLoadingFooter() else isLastPage =
                                            true
                                        TAG
                                        " CurrentPage: $currentPage TOTAL_PAGES : ${response.body()!!.data.paginate_data.total}"
                                    } else {
                                        // An empty next page keeps the rows already shown; rows
                                        // are cleared only when paging has restarted at page 1.
                                        if (currentPage == 1 && adapter!!.itemCount > 0) {
                                            adapter!!.clear()
                                        }
                                        // The toast tells the user that this page returned no
                                        // rows, while earlier pages stay visible.
                                        Toast.makeText(
                                            context,
                                            "No data found",
                                            Toast.LENGTH_SHORT
                                        ).show()
                                        layoutNoInternet.visibility = View.GONE
                                        swipeRefreshLayout.isRefreshing = false
                                        //stop refreshing
                                    }
                                } else {
                                    Toast.makeText(
                                        context,
                                        R.string.str_something_wrong,
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            } else {
                                Toast.makeText(
                                    context,
                                    wardrobeResponse.message,
                                    Toast.LENGTH_SHORT
                                )
                                    .show()
                            }
                        } else {
                            // A body flagged as an error shows its first error message, and the
                            // rows already appended stay as they are.
                            Toast.makeText(
                                context,
                                response.body()!!
                                    .error_messages[0], Toast.LENGTH_SHORT
                            )
                                .show()
                        }
                    } else {
                        Toast.makeText(context, R.string.str_something_wrong, Toast.LENGTH_SHORT)
                            .show()
                    }
                }
            })
    }

    /**
     * Called through PaginationAdapterCallback, this reloads from page 1 rather than retrying the
     * page that failed, so on success the existing rows are replaced.
     */
    override fun retryPageLoad() {
        getWardrobeOrder()
    }

}
