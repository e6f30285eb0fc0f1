/*
 * Shows a wardrobe screen with a looping intro video on top, a bottom sheet, and a two-column grid
 * of wardrobe items loaded page by page from the API. onCreateView reads the bucket id and type
 * from the arguments, builds the grid and its adapter, requests page 1 and then wires the
 * listeners. onActivityCreated hooks the bottom sheet so that expanding it pauses the video and
 * collapsing it resumes playback. The scroll listener and both listing callbacks share the paging
 * state in currentPage, lastPageIndex, isLoading and isLastPage. The player is rebuilt in each
 * onResume and released in onPause and onStop.
 */
package com.lanbera.anveshijain.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lanbera.anveshijain.R
import com.lanbera.anveshijain.RazrApplication
import com.lanbera.anveshijain.activity.ExoplayerView
import com.lanbera.anveshijain.activity.WardrobeDetailsActivity
import com.lanbera.anveshijain.adapter.AdapterWardrobeList
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo
import com.lanbera.anveshijain.interfaces.ClickItemPosition
import com.lanbera.anveshijain.interfaces.PaginationAdapterCallback
import com.lanbera.anveshijain.models.BucketDetails
import com.lanbera.anveshijain.models.BucketInnerContent
import com.lanbera.anveshijain.models.MenuBucket
import com.lanbera.anveshijain.models.WardrobeList
import com.lanbera.anveshijain.models.WardrobeResponse
import com.lanbera.anveshijain.retrofit.ApiClient
import com.lanbera.anveshijain.retrofit.RestCallBack
import com.lanbera.anveshijain.utils.PaginationGridScrollListener
import com.lanbera.anveshijain.utils.Utils
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.LoopingMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.razrcorp.customui.GridSpacingItemDecoration

import retrofit2.Response

/**
 * Acts as the click listener for the two volume buttons and the video area. Its own retryPageLoad
 * reloads from page 1, while the callback handed to the adapter asks again for the current page.
 */
class FragmentWardrobeNew : Fragment(), PaginationAdapterCallback,View.OnClickListener {

    lateinit var rootView: View
    lateinit var playerView: PlayerView
    lateinit var rcvWardrobeList: RecyclerView
    lateinit var ibVolumeUp: ImageButton
    lateinit var ibVolumeOff: ImageButton
    lateinit var tvNoVideo: TextView
    lateinit var layoutVideo: ConstraintLayout
    lateinit var layoutVolume: RelativeLayout
    /**
     * Null until the first initializePlayer. After onPause or onStop the released instance stays
     * assigned until the next initializePlayer replaces it.
     */
    var exoPlayer: SimpleExoPlayer? = null
    val screenName = "WardrobeList"
    /**
     * Page numbers start at 1. The scroll listener increments this value before it requests a
     * page, and a failed next-page request decrements it again.
     */
    var currentPage: Int = 1
    var gridLayoutManager: GridLayoutManager? = null
    var adapter: AdapterWardrobeList? = null
    /**
     * Holds -1 until a successful first-page response stores the server's last_page. While it is
     * -1, the currentPage <= lastPageIndex check in the scroll listener blocks every next-page
     * request.
     */
    var lastPageIndex = -1
    var BUCKET_ID = ""
    var BUCKET_TYPE = ""
    /**
     * The scroll listener sets this to true, and every listing response callback, success or
     * failure, clears it.
     */
    var isLoading = false
    var isLastPage = false
    var bucketData: BucketInnerContent? = null
    /**
     * Holds the volume read from a freshly created player, and unmuting restores it.
     */
    var currentvolume = 0.0f
    lateinit var bottomSheetBehavior: BottomSheetBehavior<LinearLayout>

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        rootView = inflater.inflate(R.layout.fragment_wardrobe_new, container, false)
        // getInstance puts both keys, but if either value is absent or null the !! throws here and
        // the view is never created.
        BUCKET_ID = arguments?.getString("BUCKET_ID")!!
        BUCKET_TYPE = arguments?.getString("BUCKET_TYPE")!!
        // initViews has to run first, because setListeners needs gridLayoutManager and the listing
        // callbacks use adapter and rcvWardrobeList.
        initViews()
        getWardrobeListing()
        setListeners()

        return rootView
    }

    fun initViews() {
        playerView = rootView.findViewById(R.id.playerView)
        ibVolumeOff = rootView.findViewById(R.id.ibVolumeOff)
        ibVolumeUp = rootView.findViewById(R.id.ibVolumeUp)
        tvNoVideo = rootView.findViewById(R.id.tvNoVideo)
        layoutVideo = rootView.findViewById(R.id.layoutVideo)
        layoutVolume = rootView.findViewById(R.id.layoutVolume)
        rcvWardrobeList = rootView.findViewById(R.id.rcv_wardrobe_list)

        gridLayoutManager = GridLayoutManager(activity, 2)
        rcvWardrobeList.layoutManager = gridLayoutManager
        rcvWardrobeList.addItemDecoration(GridSpacingItemDecoration(2, 8, true))

        //set the adapter to the recyclerview
        adapter = activity?.let {
            // The adapter stays null if the fragment is not attached to an activity. It is
            // attached to the RecyclerView only once the first page arrives.
            AdapterWardrobeList(
                it,
                object : PaginationAdapterCallback {
                    // Requests the page held in currentPage; a failure steps it back, so the
                    // next scroll asks for the failed page again.
                    override fun retryPageLoad() {
                        getWardrobeListingNextPage()
                    }
                },
                object : ClickItemPosition {
                    override fun clickOnItem(position: Int, from: Int, data: kotlin.Any?) {
                        //  Start activity
                        activity?.let {
                            // The item data is cast to WardrobeList, so any other type would throw
                            // a ClassCastException here.
                            data?.let { it1 -> WardrobeDetailsActivity.launch(it, it1 as WardrobeList) }
                        }
                    }
                },
                BUCKET_TYPE
            )
        }
        rcvWardrobeList.setHasFixedSize(true)
    }

    /**
     * Opens the full-screen player with the configured intro URL, a fixed title and an empty
     * VIDEO_ID.
     */
    private fun onVideoClicked() {
        val intent = Intent(activity, ExoplayerView::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra(
            "VIDEO_URL",
            SingletonUserInfo.getInstance().artistConfig.wardrobe.intro_video_url
        )
        intent.putExtra("VIDEO_NAME", "Wardrobe video")
        intent.putExtra("VIDEO_ID", "")
        activity?.startActivity(intent)
    }

    private fun setListeners() {
        ibVolumeUp.setOnClickListener(this)
        ibVolumeOff.setOnClickListener(this)
        layoutVideo.setOnClickListener(this)
        // Example: with currentPage 2 and lastPageIndex 5, loadNextPage sets currentPage to 3 and
        // requests page 3. The request is skipped once the incremented page exceeds lastPageIndex.
        rcvWardrobeList.addOnScrollListener(object : PaginationGridScrollListener(gridLayoutManager) {
            override fun loadNextPage() {
                this@FragmentWardrobeNew.isLoading = true
                currentPage += 1
                if (currentPage <= lastPageIndex) getWardrobeListingNextPage()
            }
            override fun getTotalPageCount(): Int = lastPageIndex
            override fun isLastPage(): Boolean = this@FragmentWardrobeNew.isLastPage
            override fun isLoading(): Boolean = this@FragmentWardrobeNew.isLoading
        })
    }

    /**
     * Reports the screen to analytics only while the fragment is currently visible. The
     * isVisibleToUser argument is not consulted.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        if (isVisible) {
            Utils.setFirebaseAndGA(screenName)
            RazrApplication.mFirebaseAnalytics.setCurrentScreen(activity!!, screenName, null)
        }
    }

    /**
     * Releases any previous player before creating a new one, so only one instance is held at a
     * time. When the config holds a non-empty intro URL, it shows the video area and starts
     * playback. Otherwise it shows the no-video text and hides the volume controls.
     */
    fun initializePlayer() {
        val videoTrackSelectionFactory = DefaultTrackSelector()
        val loadControl = DefaultLoadControl()
        val renderersFactory = DefaultRenderersFactory(context)
        val config = SingletonUserInfo.getInstance().artistConfig
        exoPlayer?.release()
        exoPlayer = ExoPlayerFactory.newSimpleInstance(context, renderersFactory, videoTrackSelectionFactory, loadControl)
        playerView.player = exoPlayer
        this.playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
        // Read from the new player before any mute is applied, so unmuting returns to the player's
        // default volume.
        currentvolume = exoPlayer?.volume!!
        // A null config or a null wardrobe section falls through to the no-video layout, not to an
        // exception.
        if (config != null && config.wardrobe != null && config.wardrobe.intro_video_url.isNullOrEmpty().not()) {
            layoutVideo.visibility = View.VISIBLE
            tvNoVideo.visibility = View.GONE
            layoutVolume.visibility = View.VISIBLE
            layoutVideo.isClickable = true
            play(config.wardrobe.intro_video_url)
        } else {
            layoutVideo.visibility = View.GONE
            tvNoVideo.visibility = View.VISIBLE
            layoutVolume.visibility = View.GONE
            layoutVideo.isClickable = false
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // view is non-null here because onActivityCreated runs after onCreateView has returned
        // rootView.
        val bottomSheet = view!!.findViewById<LinearLayout>(R.id.bottom_sheet)
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
        // Dragging shrinks the volume controls and expanding pauses the video. Collapsing restores
        // the controls and resumes playback. Settling and any other states are ignored.
        bottomSheetBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_DRAGGING -> {
                        layoutVolume.animate().scaleX(0f).scaleY(0f).setDuration(300L).start()
                    }
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        pausePlayer()
                    }
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        layoutVolume.animate().scaleX(1f).scaleY(1f).setDuration(300L).start()
                        startPlayer()
                    }
                    else -> {
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        })
    }

    /**
     * Always reloads from page 1. A successful response replaces everything the adapter holds, so
     * it also serves as a full refresh for retryPageLoad.
     */
    private fun getWardrobeListing() {
        currentPage = 1
        ApiClient.get().getWardrobeItems(
            "ARTIST_ID_PLACEHOLDER",
            "android",
            "3.0.9",
            currentPage,
            "store"
        ).enqueue(object : RestCallBack<WardrobeResponse>() {
            override fun onResponseFailure(errorCode: Int, msg: String) {
                isLoading = false
                Utils.sendEventGA(screenName, "API Pagination Number $currentPage", msg)
            }

            override fun onResponseSuccess(response: Response<WardrobeResponse>) {
                isLoading = false
                val mainResponse = response.body()
                if (mainResponse != null) {
                    if (mainResponse.error) {
                        Toast.makeText(activity, mainResponse.error_messages[0], Toast.LENGTH_SHORT).show()
                    } else if (mainResponse.status_code == 200) {
                        // Stored before the results are checked, so lastPageIndex is set even when
                        // the list is empty or null.
                        lastPageIndex = mainResponse.data.paginate_data.last_page
                        val results = mainResponse.data.lists
                        if (results != null) {
                            if (results.size > 0) {
                                // On a reload the old items are cleared and isLastPage is reset,
                                // so later pages can be requested again.
                                if (adapter!!.itemCount > 0) {
                                    adapter!!.clear()
                                    adapter!!.notifyDataSetChanged()
                                    isLastPage = false
                                }
                                adapter?.add(mainResponse.data.lists)
                                rcvWardrobeList.adapter = adapter
                                // Example: if last_page is 1, there is no footer and isLastPage
                                // becomes true. If last_page is 4, a loading footer is added so
                                // the grid can show more rows to come.
                                if (currentPage < lastPageIndex) {
                                    adapter!!.addLoadingFooter()
                                } else {
                                    isLastPage = true
                                }
                                Utils.sendEventGA(screenName, "API Pagination Number $currentPage", "Success")
                                Log.d(screenName, " CurrentPage: $currentPage TOTAL_PAGES : ${mainResponse.data.paginate_data.total}")
                            } else {
                                Utils.sendEventGA(screenName, "API Pagination Number $currentPage", "No Data Found")
                                Toast.makeText(activity, "No data found", Toast.LENGTH_SHORT).show()
                            }
                        } else {
                            Toast.makeText(activity, R.string.str_something_wrong, Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        Utils.sendEventGA(screenName, "API Pagination Number $currentPage", "Error : not 200")
                        Toast.makeText(activity, mainResponse.message, Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Utils.sendEventGA(screenName, "API Pagination Number $currentPage", "Error : Null")
                    Toast.makeText(activity, R.string.str_something_wrong, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * Wraps the URL in a looping source: HLS when the path ends in .m3u8, otherwise a plain
     * extractor source. Example: "a/b/intro.m3u8?x=1" loses its query to give "a/b/intro.m3u8",
     * and the text from the last dot is ".m3u8". A URL with no dot makes lastIndexOf return -1,
     * and substring then throws.
     */
    fun play(url: String) {
        val userAgent = Util.getUserAgent(context, context?.getString(R.string.app_name))
        val extension = url.substringBefore("?").let { it.substring(it.lastIndexOf(".")) }
        val bandwidthMeter = DefaultBandwidthMeter()
        val dataSourceFactory = DefaultDataSourceFactory(context, userAgent, bandwidthMeter)
        val extractorsFactory = DefaultExtractorsFactory()
        val mediaSource = if (extension == ".m3u8") {
            LoopingMediaSource(HlsMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(url)))
        } else {
            LoopingMediaSource(ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(url)))
        }
        // Requires exoPlayer to be set by initializePlayer, or !! throws. The source is prepared
        // before playWhenReady is set so that playback begins once it has buffered.
        exoPlayer!!.prepare(mediaSource)
        startPlayer()
    }

    /**
     * The fragment's own retry restarts the listing from page 1, unlike the adapter's retry, which
     * fetches the current page.
     */
    override fun retryPageLoad() {
        getWardrobeListing()
    }

    /**
     * Requests the bucket's contents for BUCKET_ID. On success it keeps the first entry in
     * bucketData and rebuilds the player. Failures show a toast and are logged to analytics.
     */
    private fun getBucketData() {
        ApiClient.get().getBucketContents(
            "ARTIST_ID_PLACEHOLDER",
            "android",
            BUCKET_ID,
            1,
            1,
            "3.0.9"
        ).enqueue(object : RestCallBack<MenuBucket>() {
            override fun onResponseFailure(errorCode: Int, msg: String) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                Utils.sendEventGA(screenName, "wardrobe bucket content", msg)
            }

            override fun onResponseSuccess(response: Response<MenuBucket>?) {
                val mainResponse = response?.body()
                if (mainResponse != null) {
                    if (mainResponse.status_code == 200) {
                        if (mainResponse.data.list != null) {
                            bucketData = mainResponse.data.list[0]
                            if (mainResponse.data.list.size > 0) {
                                val imageUrl: String = if (mainResponse.data.list[0].type == "video") {
                                    mainResponse.data.list[0].video.thumb
                                } else {
                                    mainResponse.data.list[0].photo.cover
                                }
                                initializePlayer()
                            }
                            Utils.sendEventGA(screenName, "wardrobe bucket content", "Success")
                        } else {
                            Toast.makeText(context, getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        Utils.sendEventGA(screenName, "wardrobe bucket content", "Error : not 200 ")
                        Toast.makeText(context, getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Utils.sendEventGA(screenName, "wardrobe bucket content", "Error : Null ")
                    Toast.makeText(context, response?.body()!!.message, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * Requests the page held in currentPage and appends its items to the grid without clearing the
     * ones already shown.
     */
    private fun getWardrobeListingNextPage() {
        ApiClient.get().getWardrobeItems(
            "ARTIST_ID_PLACEHOLDER",
            "android",
            "3.0.9",
            currentPage,
            "store"
        ).enqueue(object : RestCallBack<WardrobeResponse>() {
            override fun onResponseFailure(errorCode: Int, msg: String) {
                isLoading = false
                Toast.makeText(activity, R.string.str_something_wrong, Toast.LENGTH_SHORT).show()
                Utils.sendEventGA(screenName, "API Pagination Number $currentPage", msg)
                // Steps the page back so that the next scroll asks for the same page again.
                currentPage -= 1
            }

            override fun onResponseSuccess(response: Response<WardrobeResponse>) {
                isLoading = false
                val mainResponse = response.body()
                if (mainResponse != null && mainResponse.status_code == 200) {
                    val results = mainResponse.data.lists
                    if (results != null) {
                        if (results.size > 0) {
                            adapter!!.add(mainResponse.data.lists)
                            // Example: with lastPageIndex 3, pages 2 and 3 differ, so page 2 adds
                            // a footer. Page 3 equals lastPageIndex, so it marks isLastPage and no
                            // further pages are requested.
                            if (currentPage != lastPageIndex) {
                                adapter!!.addLoadingFooter()
                            } else {
                                isLastPage = true
                            }
                            Utils.sendEventGA(screenName, "API Pagination Number $currentPage", "Success")
                            Log.d(screenName, " CurrentPage: $currentPage TOTAL_PAGES : ${mainResponse.data.paginate_data.total}")
                        } else {
                            Utils.sendEventGA(screenName, "API Pagination Number $currentPage", "No Data Found")
                            Toast.makeText(activity, "No data found", Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        Toast.makeText(activity, R.string.str_something_wrong, Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Utils.sendEventGA(screenName, "API Pagination Number $currentPage", "Error : Null or not 200")
                    Toast.makeText(activity, mainResponse?.message, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    companion object {
        @JvmStatic
        fun getInstance(detail: BucketDetails): FragmentWardrobeNew {
            val fragment = FragmentWardrobeNew()
            val bundle = Bundle()
            bundle.putString("BUCKET_ID", detail._id)
            bundle.putString("BUCKET_TYPE", detail.code)
                fragment.arguments = bundle
                return fragment
        }
    }

    /**
     * Resets the icons to the unmuted state, because the next initializePlayer creates a player at
     * its default volume.
     */
    override fun onPause() {
        super.onPause()
        exoPlayer?.release()
        ibVolumeUp.visibility = View.VISIBLE
        ibVolumeOff.visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        initializePlayer()
    }

    override fun onStop() {
        super.onStop()
        exoPlayer?.release()
        // Collapsing the sheet makes the screen return with the video area in view.
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        ibVolumeUp.visibility = View.VISIBLE
        ibVolumeOff.visibility = View.GONE
    }

    /**
     * Releases the player and ignores any exception from release, but keeps the reference, so
     * exoPlayer stays non-null afterwards.
     */
    fun stopPlayer() {
        if (exoPlayer != null) {
            try {
                exoPlayer!!.release()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Null-safe, so a call made before the first initializePlayer does nothing.
     */
    fun startPlayer() {
        exoPlayer?.playWhenReady = true
        exoPlayer?.playbackState
    }

    fun pausePlayer() {
        exoPlayer?.playWhenReady = false
        exoPlayer?.playbackState
    }

    override fun onClick(v: View?) {
        when (v) {
            ibVolumeOff-> {
                setMute(false)
            }
            ibVolumeUp->{
                setMute(true)
            }
            layoutVideo->{
                // With no intro URL configured, a tap on the video area does nothing.
                if(SingletonUserInfo.getInstance().artistConfig.wardrobe.intro_video_url.isNullOrEmpty()){

                }else{
                    onVideoClicked()
                }
            }
        }
    }

    /**
     * Swaps which volume icon is shown. Muting sets the volume to 0, and unmuting restores
     * currentvolume. exoPlayer must already exist, or !! throws.
     */
    fun setMute(toMute: Boolean) {
        if (toMute) {
            ibVolumeUp.visibility = View.GONE
            ibVolumeOff.visibility = View.VISIBLE
            exoPlayer!!.volume = 0f
        } else {
            ibVolumeUp.visibility = View.VISIBLE
            ibVolumeOff.visibility = View.GONE
            exoPlayer!!.volume = currentvolume
        }
    }
}
