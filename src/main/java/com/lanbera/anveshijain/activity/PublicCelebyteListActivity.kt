/*
 * Shows a three-column grid of public greetings fetched page by page, with a shimmer placeholder
 * until the first response, pull-to-refresh and a retry button. initViews wires the views, the
 * scroll listener and the adapter, then calls loadFirstPage, which resets currentPage to 1 and
 * replaces the adapter's contents with page one. As the user scrolls, PaginationScrollListener
 * calls loadMoreItems, which advances currentPage and goes through loadNextPage to
 * getNextPageData, which appends each page behind a loading footer. currentPage, isLoading,
 * isLastPage and lastPageIndex are shared between the listener and the network callbacks, and an
 * offline or failed next-page load steps currentPage back so the same page is requested again.
 */
package com.lanbera.anveshijain.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.lanbera.anveshijain.R
import com.lanbera.anveshijain.adapter.PublicCelebyteListAdapter
import com.lanbera.anveshijain.interfaces.ClickItemPosition
import com.lanbera.anveshijain.interfaces.PaginationAdapterCallback
import com.lanbera.anveshijain.models.GreetingsList
import com.lanbera.anveshijain.retrofit.ApiClient
import com.lanbera.anveshijain.retrofit.RestCallBack
import com.lanbera.anveshijain.utils.PaginationScrollListener
import com.lanbera.anveshijain.utils.Utils
import com.facebook.shimmer.ShimmerFrameLayout
import com.razrcorp.customui.GridSpacingItemDecoration

import retrofit2.Response

class PublicCelebyteListActivity : RazrActivity() {
    @JvmField
    val TAG = "PublicCelebyteList"

    lateinit var layoutNoInternet : LinearLayout
    lateinit var tv_no_results: TextView
    lateinit var shimmer_view_container: ShimmerFrameLayout
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    lateinit var btn_error_retry : Button
    lateinit var rv_celebytes: RecyclerView
    lateinit var errorProgressBar: ProgressBar
    /**
     * Nullable, but it is assigned in initViews before loadFirstPage runs, so the adapter!! calls
     * in the load paths depend on initViews having run first.
     */
    var adapter: PublicCelebyteListAdapter? = null
    /**
     * The page last requested: getFirstPageData resets it to 1, each scroll or retry raises it by
     * one, and an offline or failed next-page load lowers it by one.
     */
    private var currentPage = 1
    /**
     * Stays -1 until the first successful response stores the server's lastPage, and is handed to
     * the scroll listener as the total page count.
     */
    private var lastPageIndex = -1
    /**
     * Set by loadMoreItems and cleared by every next-page callback and by the offline branch, so
     * the listener starts no second request while one is pending.
     */
    @JvmField
    var isLoading = false
    @JvmField
    var isLastPage = false
    /**
     * Created once per activity instance and added to the RecyclerView once, in initViews.
     */
    val gridSpacing = GridSpacingItemDecoration(3,4,true)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_public_celebyte_list)
        findViewById<ImageView>(R.id.iv_back_arrow).setOnClickListener {
            onBackPressed()
        }
        initViews()
    }

    private fun initViews() {
        tv_no_results = findViewById(R.id.tv_no_results)
        shimmer_view_container = findViewById(R.id.shimmer_view_container)
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout)
        btn_error_retry = findViewById(R.id.btn_error_retry)
        layoutNoInternet = findViewById(R.id.layoutNoInternet)
        rv_celebytes = findViewById(R.id.rv_celebytes)
        errorProgressBar = findViewById(R.id.errorProgressBar)
        // A refresh reloads from page one only when online. Offline, it just stops the spinner and
        // leaves the list and the other layouts as they are.
        swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                if (Utils.isNetworkAvailable(applicationContext)) {
                    loadFirstPage()
                } else swipeRefreshLayout.isRefreshing = false
            }
        })
        // A GridLayoutManager is a LinearLayoutManager, so the same three-span manager serves both
        // the RecyclerView and the scroll listener, whose constructor takes a LinearLayoutManager.
        val linearLayoutManager: LinearLayoutManager = GridLayoutManager(this, 3)
        rv_celebytes.addOnScrollListener(object : PaginationScrollListener(linearLayoutManager) {
            override fun loadMoreItems() {
                this@PublicCelebyteListActivity.isLoading = true
                // The page number is advanced before the request, and getNextPageData reads it. If
                // the request fails it is stepped back, so the next attempt asks for the same page.
                currentPage += 1
                this@PublicCelebyteListActivity.loadNextPage()
            }

            override fun getTotalPageCount(): Int {
                return lastPageIndex
            }

            override fun isLastPage(): Boolean {
                // Qualified so the call reaches the activity's flag instead of calling this
                // listener method again.
                return this@PublicCelebyteListActivity.isLastPage
            }

            override fun isLoading(): Boolean {
                return this@PublicCelebyteListActivity.isLoading
            }
        })
        // The retry button repeats the whole first-page load, not the next page.
        btn_error_retry.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                loadFirstPage()
            }
        })
        rv_celebytes.setHasFixedSize(true)
        rv_celebytes.setLayoutManager(linearLayoutManager)
        rv_celebytes.addItemDecoration(gridSpacing)
        adapter = PublicCelebyteListAdapter(this, object : PaginationAdapterCallback {
           // The page number is advanced again here, so the retry requests the page that failed.
           override fun retryPageLoad() {
               currentPage += 1
               loadNextPage()
           }
            }, object : ClickItemPosition {
            // Item clicks do nothing in this screen.
            override fun clickOnItem(position: Int, column: Int, item: Any?) { }
        })
        swipeRefreshLayout.setColorSchemeColors(resources.getColor(R.color.colorPrimaryLight))
        shimmer_view_container.setAutoStart(true)
        shimmer_view_container.startShimmerAnimation()
        shimmer_view_container.setAngle(ShimmerFrameLayout.MaskAngle.CW_180)
        shimmer_view_container.setTilt(180f)
        shimmer_view_container.setMaskShape(ShimmerFrameLayout.MaskShape.LINEAR)
        // Runs last, after the adapter exists, because loadFirstPage and its callbacks dereference
        // adapter with !!.
        loadFirstPage()
    }

    private fun loadFirstPage() {
        if (Utils.isNetworkAvailable(applicationContext)) {
            // Passes true to updateNoInternet before requesting, reversing the false that an
            // offline or failed next-page load may have set.
            adapter!!.updateNoInternet(true)
            getFirstPageData()
        } else {
            // Offline on first load, the no-internet layout replaces the shimmer and the
            // no-results text, and currentPage and the list are left untouched.
            layoutNoInternet.visibility = View.VISIBLE
            swipeRefreshLayout.isRefreshing = false
            shimmer_view_container.stopShimmerAnimation()
            tv_no_results.visibility = View.GONE
            shimmer_view_container.visibility = View.GONE
        }
    }

    private fun getFirstPageData() {
        errorProgressBar.visibility = View.VISIBLE
        swipeRefreshLayout.isRefreshing = true
        // Reset before the request so the footer check below compares page 1 with lastPage, and so
        // scrolling resumes from page 2 after a refresh.
        currentPage = 1
        ApiClient.get().getPublicGreetingsList("YOUR_ARTIST_ID","android","3.0.9",currentPage).enqueue(object : RestCallBack<GreetingsList?>() {
            override fun onResponseSuccess(
                response: Response<GreetingsList?>
            ) {
                isLoading = false
                shimmer_view_container.stopShimmerAnimation()
                shimmer_view_container.visibility = View.GONE
                errorProgressBar.visibility = View.GONE
                swipeRefreshLayout.isRefreshing = false
                if(response.body() != null) {
                    if(response.body()!!.statusCode != null &&  response.body()!!.statusCode == 200 ){
                        layoutNoInternet.visibility = View.GONE
                        errorProgressBar.visibility = View.GONE
                        tv_no_results.visibility = View.GONE
                        // Stored for getTotalPageCount. It is read with !!, so the response must
                        // carry paginate.lastPage.
                        lastPageIndex = response.body()!!.data.paginate?.lastPage!!
                        if(response.body()!!.data.list != null){
                            if (response.body()!!.data.list.size > 0) {
                                swipeRefreshLayout.isRefreshing = false
                                // Clearing first makes a refresh replace the list instead of
                                // appending a second copy of page one.
                                if (adapter!!.getItemCount() > 0) {
                                    adapter!!.clear()
                                }
                                adapter?.add(response.body()!!.data.list)
                                // The RecyclerView gets its adapter only here, after a non-empty
                                // first page, and it is set again on each refresh.
                                rv_celebytes.setAdapter(adapter)
                                // Example: with lastPage 3, page 1 gets a loading footer and
                                // isLastPage stays false. When page 3 later arrives in
                                // getNextPageData, 3 < 3 fails, so isLastPage becomes true and no
                                // footer is added.
                                if (currentPage < response.body()!!.data.paginate.lastPage) {
                                    adapter!!.addLoadingFooter()
                                    isLastPage = false
                                } else isLastPage = true
                                TAG
                                " CurrentPage: $currentPage"
                                        .toString() + " TOTAL_PAGES : " + response.body()!!.data.paginate.total
                            }else{
                                // An empty first page clears any old items and shows the
                                // no-results text instead.
                                if (adapter!!.getItemCount() > 0) {
                                    adapter!!.clear()
                                }
                                tv_no_results.visibility = View.VISIBLE
                                layoutNoInternet.visibility = View.GONE
                                swipeRefreshLayout.isRefreshing = false
                                shimmer_view_container.visibility = View.GONE
                            }
                        }else{
                            Toast.makeText(this@PublicCelebyteListActivity,R.string.str_something_wrong, Toast.LENGTH_SHORT).show()
                        }
                    }else{
                        // A non-200 status shows the server's own message, while a null body shows
                        // a generic string.
                        Toast.makeText(this@PublicCelebyteListActivity,response.body()!!.message, Toast.LENGTH_LONG).show()
                    }
                }else{
                    Toast.makeText(this@PublicCelebyteListActivity,R.string.txt_something_wrong, Toast.LENGTH_LONG).show()
                }

            }

            // A failed first load keeps currentPage at 1 and leaves the existing items and
            // isLastPage unchanged.
            override fun onResponseFailure(errorCode: Int, msg: String) {
                isLoading = false
                swipeRefreshLayout.isRefreshing = false
                errorProgressBar.visibility = View.GONE
                shimmer_view_container.stopShimmerAnimation()
                shimmer_view_container.visibility = View.GONE
                Toast.makeText(this@PublicCelebyteListActivity,R.string.txt_something_wrong, Toast.LENGTH_LONG).show()
            }
        }) }

    private fun loadNextPage() {
        if (Utils.isNetworkAvailable(applicationContext)) {
            adapter!!.updateNoInternet(true)
            layoutNoInternet.visibility = View.GONE
            getNextPageData()
        } else {
            // The offline state is passed to the adapter, and isLastPage is cleared so paging can
            // resume later. currentPage is stepped back, so the next attempt asks for the same
            // page.
            adapter!!.updateNoInternet(false)
            currentPage -= 1
            isLoading = false
            isLastPage = false
            swipeRefreshLayout.isRefreshing = false
        }
    }

    private fun getNextPageData() {
        ApiClient.get().getPublicGreetingsList("YOUR_ARTIST_ID","android","3.0.9",currentPage).enqueue(object : RestCallBack<GreetingsList?>() {
            override fun onResponseSuccess(response: Response<GreetingsList?>) {
                // The footer is removed before appending, so new items follow the last real one.
                // It is added back only while more pages remain.
                adapter!!.removeLoadingFooter()
                isLoading = false
                if(response.body() != null){
                    if(response.body()!!.statusCode != null && response.body()!!.statusCode == 200){
                        // An empty page appends nothing, adds no footer and leaves isLastPage as
                        // it was, with the footer already gone.
                        if (response.body()!!.data.list.size > 0) {
                            adapter!!.add(response.body()!!.data.list)
                            if (currentPage < response.body()!!.data.paginate.lastPage) {
                                adapter!!.addLoadingFooter()
                            } else isLastPage = true
                        }
                    }else{
                        Toast.makeText(this@PublicCelebyteListActivity,response.body()!!.message, Toast.LENGTH_SHORT).show()
                    }
                }else{
                    Toast.makeText(this@PublicCelebyteListActivity,R.string.txt_something_wrong, Toast.LENGTH_SHORT).show()
                }

            }

            // Unlike a first-page failure, this steps currentPage back and passes false to
            // updateNoInternet. The adapter's retryPageLoad then raises currentPage again, so the
            // retry asks for the same page.
            override fun onResponseFailure(errorCode: Int, msg: String) {
                isLoading = false
                currentPage -= 1
                adapter!!.updateNoInternet(false)
                Toast.makeText(
                    this@PublicCelebyteListActivity.applicationContext,
                    msg,
                    Toast.LENGTH_SHORT
                ).show()
            }
        }) }

    /**
     * Plain accessors over the same fields that the scroll listener and callbacks use. They add no
     * checks of their own.
     */
    fun getTAG(): String {
        return TAG
    }

    fun isLastPage(): Boolean {
        return isLastPage
    }

    fun setLastPage(lastPage: Boolean) {
        isLastPage = lastPage
    }

    fun isLoading(): Boolean {
        return isLoading
    }

    fun setLoading(loading: Boolean) {
        isLoading = loading
    }
    companion object {
        /**
         * Starts the activity from the given one with no extras, since the list depends only on
         * the fixed request arguments.
         */
        @JvmStatic fun launch(callingActivity : Activity){
            val intent = Intent(callingActivity, PublicCelebyteListActivity::class.java)
            callingActivity.startActivity(intent)
        }
    }
}
