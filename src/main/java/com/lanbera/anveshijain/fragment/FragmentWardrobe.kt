/*
 * Shows a paged two-column grid of wardrobe items under a header that previews the first entry of
 * a bucket. getInstance stores the bucket id and code in the arguments. onCreateView reads them,
 * binds the views and builds the adapter, then queues the first-page request and the bucket
 * request and attaches the listeners. A refresh or retry reloads page one and replaces the grid.
 * Scrolling increments currentPage and fetches the next page, which is appended. currentPage,
 * lastPageIndex, isLoading and isLastPage are shared between the scroll listener and the response
 * callbacks. initViews must run before any fetch, because the callbacks touch the lateinit views
 * and the adapter.
 */
package com.lanbera.anveshijain.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.lanbera.anveshijain.R
import com.lanbera.anveshijain.RazrApplication
import com.lanbera.anveshijain.activity.ExoplayerView
import com.lanbera.anveshijain.activity.WardrobeDetailsActivity
import com.lanbera.anveshijain.adapter.AdapterWardrobeList
import com.lanbera.anveshijain.commonclasses.Appconstants
import com.lanbera.anveshijain.interfaces.ClickItemPosition
import com.lanbera.anveshijain.interfaces.PaginationAdapterCallback
import com.lanbera.anveshijain.models.BucketDetails
import com.lanbera.anveshijain.models.BucketInnerContent
import com.lanbera.anveshijain.models.MenuBucket
import com.lanbera.anveshijain.models.WardrobeList
import com.lanbera.anveshijain.models.WardrobeResponse
import com.lanbera.anveshijain.retrofit.ApiClient
import com.lanbera.anveshijain.retrofit.RestCallBack
import com.lanbera.anveshijain.utils.NestedScrollViewPaginationListener
import com.lanbera.anveshijain.utils.Utils
import com.bumptech.glide.Glide
import com.razrcorp.customui.GridSpacingItemDecoration

import kotlin.jvm.JvmStatic

import retrofit2.Response

/**
 * As a PaginationAdapterCallback, the fragment's own retryPageLoad restarts from page one. The
 * adapter is given a separate callback that retries the next-page request instead.
 */
class FragmentWardrobe : Fragment(), PaginationAdapterCallback {

    /**
     * Created in initViews only when an activity is attached; otherwise it stays null.
     */
    private var adapter: AdapterWardrobeList? = null
    /**
     * Set true once the shown page reaches lastPageIndex, and reset to false when a refresh clears
     * the adapter. The scroll listener reads it to stop asking for pages.
     */
    var isLastPage = false
    /**
     * Set true by loadNextPage before a request; every success and failure callback of both list
     * requests sets it back to false.
     */
    var isLoading = false


    private lateinit var nestedscrollview: NestedScrollView
    private lateinit var headerlayout: ConstraintLayout
    private lateinit var ivHeaderVideo: ImageView
    private lateinit var ivPlay: ImageView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var errorProgressBar: ProgressBar
    private lateinit var layoutNoInternet: LinearLayout
    private lateinit var gridLayoutManager: GridLayoutManager
    private lateinit var rcvWardrobeList: RecyclerView
    private lateinit var rootView: View
    val screenName: String = "WardrobeList"
    /**
     * One-based number of the last page requested. loadNextPage increments it, getWardrobeListing
     * resets it to 1, and a failed next-page call decrements it.
     */
    private var currentPage = 1
    /**
     * Stays -1 until the first page's paginate_data.last_page arrives. While it is -1, the check
     * currentPage <= lastPageIndex in loadNextPage is false, so no next page is requested.
     */
    private var lastPageIndex: Int = -1
    private lateinit var btnErrorRetry: Button
    /**
     * Filled from the arguments in onCreateView. BUCKET_ID goes to the bucket request and
     * BUCKET_TYPE goes to the adapter.
     */
    var BUCKET_ID = ""
    var BUCKET_TYPE = ""
    /**
     * First entry of the bucket list, or null when the list is empty or the request has not
     * returned. The header click and onVideoClicked read it.
     */
    var bucketData: BucketInnerContent? = null

    companion object {

        /**
         * Packs the detail's _id and code under the keys onCreateView reads back. Both must be
         * non-null, because onCreateView unwraps them with !!.
         */
        @JvmStatic
        fun getInstance(detail: BucketDetails): FragmentWardrobe {
            val fragment = FragmentWardrobe()
            val bundle = Bundle()
            bundle.putString("BUCKET_ID", detail._id)
            bundle.putString("BUCKET_TYPE", detail.code)
            fragment.arguments = bundle
            return fragment
        }
    }


    //fetching bucket contents via bucket id.
    private fun getBucketData() {

        // Requests the bucket's contents; only the first entry of the returned list is used, to
        // fill the header.
        ApiClient.get().getBucketContentsV1(
            Appconstants.AGE_RATE,
            "5cda8e156338905d962b9472", "android", BUCKET_ID, 1, 1,
            "3.0.9"
        )
            .enqueue(object : RestCallBack<MenuBucket?>() {
                override fun onResponseSuccess(response: Response<MenuBucket?>?) {
                    if (response?.body() != null) {
                        // Checks status_code inside the body; a successful HTTP response with
                        // another code takes the error branch below.
                        if (response.body()!!.status_code == 200) {
                            if (response.body()!!.data
                                    .list != null
                            ) {
                                // getOrNull(0) gives null for an empty list, so bucketData becomes
                                // null and a header click then does nothing.
                                bucketData =
                                    response.body()!!.data.list.getOrNull(0)  // taking first item in bucket
                                val ivThumb: String
                                if (response.body()!!.data.list.size > 0) {
                                    // For a video entry, shows the play icon and uses the video
                                    // thumb. Any other type uses the photo cover.
                                    if (response.body()!!.data.list[0].type.equals("video")) {
                                        ivPlay.visibility =
                                            View.VISIBLE
                                        ivThumb =
                                            response.body()!!.data.list[0].video.thumb
                                    } else {
                                        ivThumb =
                                            response.body()!!.data.list[0].photo.cover
                                    }
                                    // Glide is given the application context, so the request is
                                    // not tied to this fragment's lifecycle. The context is taken
                                    // from the header view, so no attached activity is needed.
                                    Glide.with(ivHeaderVideo.context.applicationContext).load(ivThumb)
                                        .placeholder(R.drawable.wardrobe_placeholder).into(
                                            ivHeaderVideo
                                        )
                                } else {// hide header layout if data not found
                                    // An empty bucket list hides the whole header, so only the
                                    // grid remains.
                                    headerlayout.visibility = View.GONE
                                }
                                Utils.sendEventGA(
                                    screenName,
                                    "wardrobe bucket content",
                                    "Success"
                                )
                            } else {
                                Toast.makeText(
                                    context,
                                    context!!.getString(R.string.str_something_wrong),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        } else {
                            Utils.sendEventGA(
                                screenName,
                                "wardrobe bucket content",
                                "Error : not 200 "
                            )
                            Toast.makeText(
                                context,
                                context!!.getString(R.string.str_something_wrong),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    } else {
                        Utils.sendEventGA(
                            screenName,
                            "wardrobe bucket content",
                            "Error : Null "
                        )
                        Toast.makeText(context, response?.body()?.message, Toast.LENGTH_SHORT)
                            .show()
                    }
                }

                override fun onResponseFailure(errorCode: Int, msg: String) {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                    Utils.sendEventGA(screenName, "wardrobe bucket content", msg)
                }
            })
    }


    /*
    * fetching all wardrobe items
    * */
    private fun getWardrobeListing() {
        // The refresh spinner is shown for the whole request; the success and failure callbacks
        // both clear it.
        swipeRefreshLayout.isRefreshing = true
        // Every full reload starts at page one, whatever page scrolling had reached.
        currentPage = 1
        ApiClient.get().getWardrobeItems(
            "5cda8e156338905d962b9472",
            "android",
            "3.0.9",
            currentPage,
            "store"
        ).enqueue(object :
            RestCallBack<WardrobeResponse?>() {
            override fun onResponseSuccess(response: Response<WardrobeResponse?>) {
                isLoading = false
                swipeRefreshLayout.isRefreshing = false
                val wardrobeResponse = response.body()
                if (wardrobeResponse != null) {
                    if (!wardrobeResponse.error) {
                        if (wardrobeResponse.status_code == 200) {
                            layoutNoInternet.visibility = View.GONE
                            // The last page number is stored before the list is checked, so the
                            // scroll listener and the footer decision below use it. This holds
                            // even when the list is empty.
                            lastPageIndex =
                                wardrobeResponse.data.paginate_data.last_page
                            val lists: List<WardrobeList>? =
                                wardrobeResponse.data.lists
                            if (lists != null) {
                                if (lists.isNotEmpty()) {
                                    swipeRefreshLayout.isRefreshing = false
                                    // On a refresh with items already shown, the old items are
                                    // cleared and isLastPage is reset, so pagination can run
                                    // again.
                                    if (adapter!!.itemCount > 0) {
                                        adapter!!.clear()
                                        adapter!!.notifyDataSetChanged()
                                        isLastPage = false
                                    }
                                    adapter?.add(wardrobeResponse.data.lists)
                                    // The adapter is reassigned to the RecyclerView after each
                                    // first-page load.
                                    rcvWardrobeList.adapter = adapter
                                    // Adds a loading footer only when more pages exist. For
                                    // example, with last_page 3, page 1 gets a footer. With
                                    // last_page 1, isLastPage becomes true and scrolling requests
                                    // nothing more.
                                    if (currentPage < lastPageIndex) {
                                        adapter!!.addLoadingFooter()
                                    } else {
                                        isLastPage = true
                                    }
                                    Utils.sendEventGA(
                                        screenName,
                                        "API Pagination Number " + currentPage,
                                        "Success"
                                    )
                                    " CurrentPage: $currentPage TOTAL_PAGES : ${wardrobeResponse.data.paginate_data.total}"
                                } else {
                                    Utils.sendEventGA(
                                        screenName,
                                        "API Pagination Number " + currentPage,
                                        "No Data Found"
                                    )
                                    Toast.makeText(
                                        activity,
                                        "No data found",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                    // An empty first page leaves any items already in the adapter
                                    // in place, because clearing happens only inside the non-empty
                                    // branch.
                                    layoutNoInternet.visibility = View.GONE
                                    swipeRefreshLayout.isRefreshing = false
                                }
                            } else {
                                Toast.makeText(
                                    activity,
                                    R.string.str_something_wrong,
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        } else {
                            Utils.sendEventGA(
                                screenName,
                                "API Pagination Number " + currentPage,
                                "Error : not 200"
                            )
                            Toast.makeText(
                                activity,
                                wardrobeResponse.message,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    } else {
                        // When the body's error flag is set, the first entry of error_messages is
                        // shown.
                        Toast.makeText(
                            activity,
                            wardrobeResponse.error_messages[0],
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    Utils.sendEventGA(
                        screenName,
                        "API Pagination Number " + currentPage,
                        "Error : Null"
                    )
                    Toast.makeText(
                        activity,
                        R.string.str_something_wrong,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            override fun onResponseFailure(errorCode: Int, msg: String) {
                isLoading = false
                swipeRefreshLayout.isRefreshing = false
                // A transport failure shows the no-internet layout; the swipe-to-refresh listener
                // is the way to reload.
                layoutNoInternet.visibility = View.VISIBLE
                Toast.makeText(
                    activity,
                    R.string.str_something_wrong,
                    Toast.LENGTH_SHORT
                ).show()
                Utils.sendEventGA(
                    screenName,
                    "API Pagination Number " + currentPage,
                    msg
                )
            }
        })
    }


    /*
    * method to fetch data on scroll of recycler view.
    * */
    private fun getWardrobeListingNextPage() {
        // currentPage was already incremented by loadNextPage, so this requests the page after the
        // last one shown.
        swipeRefreshLayout.isRefreshing = true
        ApiClient.get().getWardrobeItems(
            "5cda8e156338905d962b9472",
            "android",
            "3.0.9",
            currentPage,
            "store"
        ).enqueue(
            object :
                RestCallBack<WardrobeResponse?>() {
                override fun onResponseSuccess(response: Response<WardrobeResponse?>) {
                    isLoading = false
                    val wardrobeResponse = response.body()
                    // A null body and a non-200 status share one branch here, unlike the
                    // first-page request.
                    if (wardrobeResponse != null && wardrobeResponse.status_code == 200) {
                        layoutNoInternet.visibility = View.GONE
                        val lists: List<WardrobeList>? =
                            wardrobeResponse.data.lists
                        if (lists != null) {
                            if (lists.isNotEmpty()) {
                                swipeRefreshLayout.isRefreshing = false
                                adapter!!.add(wardrobeResponse.data.lists)
                                // Uses != where the first page uses <. With lastPageIndex 3, page
                                // 2 adds a footer and page 3 sets isLastPage.
                                if (currentPage != lastPageIndex) {
                                    adapter!!.addLoadingFooter()
                                } else {
                                    isLastPage = true
                                }
                                Utils.sendEventGA(
                                    screenName,
                                    "API Pagination Number " + currentPage,
                                    "Success"
                                )
                                " CurrentPage: $currentPage TOTAL_PAGES : ${wardrobeResponse.data.paginate_data.total}"
                            } else {
                                Utils.sendEventGA(
                                    screenName,
                                    "API Pagination Number " + currentPage,
                                    "No Data Found"
                                )
                                Toast.makeText(
                                    activity,
                                    "No data found",
                                    Toast.LENGTH_SHORT
                                ).show()
                                layoutNoInternet.visibility = View.GONE
                                swipeRefreshLayout.isRefreshing = false
                            }
                        } else {
                            Toast.makeText(
                                activity,
                                R.string.str_something_wrong,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    } else {
                        Utils.sendEventGA(
                            screenName,
                            "API Pagination Number " + currentPage,
                            "Error : Null or not 200"
                        )
                        Toast.makeText(
                            activity,
                            wardrobeResponse?.message,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                override fun onResponseFailure(errorCode: Int, msg: String) {
                    isLoading = false
                    swipeRefreshLayout.isRefreshing = false
                    layoutNoInternet.visibility = View.VISIBLE
                    Toast.makeText(
                        activity,
                        R.string.str_something_wrong,
                        Toast.LENGTH_SHORT
                    ).show()
                    Utils.sendEventGA(
                        screenName,
                        "API Pagination Number " + currentPage,
                        msg
                    )
                    // Undoes the increment made in loadNextPage, so the next scroll increments
                    // back to the page that failed.
                    currentPage -= 1
                }
            })
    }

    //method to initialize views
    private fun initViews() {
        rcvWardrobeList = rootView.findViewById(R.id.rcv_wardrobe_list)
        layoutNoInternet = rootView.findViewById(R.id.layoutNoInternet)
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout)
        nestedscrollview = rootView.findViewById(R.id.nestedscrollview)
        headerlayout = rootView.findViewById(R.id.headerlayout)
        ivHeaderVideo = rootView.findViewById(R.id.iv_header_video)
        ivPlay = rootView.findViewById(R.id.iv_play)
        errorProgressBar = rootView.findViewById(R.id.errorProgressBar)
        btnErrorRetry = rootView.findViewById(R.id.btn_error_retry)
        // Two spans per row; the decoration's first argument matches that column count.
        gridLayoutManager = GridLayoutManager(activity, 2)
        rcvWardrobeList.layoutManager = gridLayoutManager
        rcvWardrobeList.addItemDecoration(
            GridSpacingItemDecoration(2, 8, true)
        )
        // The retry callback repeats the next-page request with the current currentPage. The click
        // callback opens the details screen for the tapped item.
        adapter = activity?.let {
            AdapterWardrobeList(
                it, object : PaginationAdapterCallback {
                    override fun retryPageLoad() {
                        getWardrobeListingNextPage()
                    }
                }, object : ClickItemPosition {
                    override fun clickOnItem(
                        itemPosition: Int,
                        pos: Int,
                        obj: Any?
                    ) {
                        val currentActivity = activity
                        // Taps are ignored when the fragment has no activity or the item object is
                        // null. A non-null item must be a WardrobeList because of the cast.
                        if (currentActivity != null && obj != null) {
                            WardrobeDetailsActivity.launch(
                                currentActivity,
                                obj as WardrobeList
                            )
                        }
                    }
                }, BUCKET_TYPE
            )
        }
        // Tells RecyclerView that its size does not depend on the adapter contents.
        rcvWardrobeList.setHasFixedSize(true)
    }

    //opens the header video in the player
    private fun onVideoClicked() {
        // The extras come from bucketData's video. When bucketData or its video is null, null
        // values are put under VIDEO_URL and COVER_IMG.
        val intent = Intent(activity, ExoplayerView::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra("VIDEO_URL", bucketData?.video?.url)
        intent.putExtra("COVER_IMG", bucketData?.video?.cover)
        intent.putExtra("VIDEO_NAME", "Wardrobe video")
        intent.putExtra("VIDEO_ID", "")
        // Nothing starts when the fragment is detached, since activity is then null.
        activity?.startActivity(intent)
    }

    //common listeners
    private fun setListeners() {
        swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // A pull-to-refresh reloads page one only when a network is available. Otherwise
                // it stops the spinner and shows the no-internet layout.
                if (Utils.isNetworkAvailable(activity)) {
                    getWardrobeListing()
                } else {
                    swipeRefreshLayout.isRefreshing = false
                    layoutNoInternet.visibility = View.VISIBLE
                }
            }
        })

        // pagination on scroll
        nestedscrollview.setOnScrollChangeListener(object :
            NestedScrollViewPaginationListener(gridLayoutManager) {
            override fun loadNextPage() {
                // isLoading is set before the bounds check. For example, with lastPageIndex 3 and
                // currentPage 3, currentPage becomes 4 and no request is made.
                this@FragmentWardrobe.isLoading = true
                currentPage += 1
                if (currentPage <= lastPageIndex) getWardrobeListingNextPage()
            }

            override fun getTotalPageCount(): Int {
                return lastPageIndex
            }

            override fun isLastPage(): Boolean {
                return this@FragmentWardrobe.isLastPage
            }

            override fun isLoading(): Boolean {
                return this@FragmentWardrobe.isLoading
            }
        })
        //header logic
        headerlayout.setOnClickListener {
            // Only video entries react to a header tap; photo entries and a missing bucketData do
            // nothing.
            if (bucketData != null) {
                if (bucketData!!.type.equals("video")) {
                    onVideoClicked()
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Arguments are read before initViews because the adapter needs BUCKET_TYPE. initViews
        // runs before the requests because their callbacks use the views and the adapter.
        rootView = inflater.inflate(R.layout.fragment_wardrobe, container, false)
        // Throws when the fragment was not created through getInstance, or when either value is
        // missing.
        BUCKET_ID = arguments!!.getString("BUCKET_ID")!!
        BUCKET_TYPE = arguments!!.getString("BUCKET_TYPE")!!
        initViews()
        getWardrobeListing()
        getBucketData()
        setListeners()
        return rootView
    }


    /**
     * Retrying from the fragment reloads from page one and replaces the grid content.
     */
    override fun retryPageLoad() {
        getWardrobeListing()
    }

    /* for analytics*/
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        // Sends the screen name to analytics only when isVisible is true; the isVisibleToUser
        // argument is not consulted.
        if (isVisible) {
            Utils.setFirebaseAndGA(screenName)
            RazrApplication.mFirebaseAnalytics.setCurrentScreen(activity!!, screenName, null)
        }
    }

}
