/*
 * Shows an artist's greeting screen with three parts: a looping "how it works" video at the top, a
 * horizontal strip of public fan greetings, and buttons to view the user's own greetings or
 * request a new one. onCreateView inflates the layout, binds the views, routes their clicks to
 * this fragment and starts loading the first page of public greetings. onActivityCreated then
 * hooks the bottom sheet so that expanding it pauses the video and collapsing it resumes it. The
 * player is rebuilt in onResume through initializePlayer and play, and released in onPause and
 * onStop, so exoPlayer is only in a playable state between those calls. The request button first
 * fetches the remaining quota and then opens either a waitlist screen or the request screen.
 */
package com.lanbera.anveshijain.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lanbera.anveshijain.R
import com.lanbera.anveshijain.activity.ExoplayerView
import com.lanbera.anveshijain.activity.HomeScreen
import com.lanbera.anveshijain.activity.PublicCelebyteListActivity
import com.lanbera.anveshijain.activity.RequestGreetingActivity
import com.lanbera.anveshijain.activity.VideoGreetingListActivity
import com.lanbera.anveshijain.activity.WaitlistActivity
import com.lanbera.anveshijain.adapter.PublicCelebyteListAdapter
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo
import com.lanbera.anveshijain.interfaces.ClickItemPosition
import com.lanbera.anveshijain.interfaces.PaginationAdapterCallback
import com.lanbera.anveshijain.models.BucketDetails
import com.lanbera.anveshijain.models.GreetingsList
import com.lanbera.anveshijain.models.GreetingsQuota
import com.lanbera.anveshijain.retrofit.ApiClient
import com.lanbera.anveshijain.retrofit.RestCallBack
import com.lanbera.anveshijain.utils.Utils
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.LoopingMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.android.material.bottomsheet.BottomSheetBehavior

import retrofit2.Response

/**
 * Serves as the one click listener for the volume buttons, the greeting links and the video area;
 * onClick tells them apart by comparing the clicked view with the bound fields.
 */
class FragmentCelebyte : Fragment(), View.OnClickListener {

    /**
     * Created in initViews but attached to rvFansVideos only after a public list response that
     * contains at least one item.
     */
    var adapter: PublicCelebyteListAdapter? = null
    private var tvCoins: TextView? = null
    private lateinit var playerView: PlayerView
    private lateinit var ibVolumeUp: ImageButton
    private lateinit var ibVolumeOff: ImageButton
    private lateinit var rootView: View
    /**
     * A new instance is created on each onResume, and onPause and onStop release it; the field
     * keeps pointing at the released instance, which is why initializePlayer releases any existing
     * one before replacing it.
     */
    var exoPlayer: SimpleExoPlayer? = null
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<LinearLayout>
    private lateinit var tvNoVideo: TextView
    private lateinit var tvNoFanVideos: TextView
    /**
     * Read from each freshly built player before any mute, so setMute(false) has a level to
     * restore after muting has written 0 into the player.
     */
    private var currentvolume = 0f

    private lateinit var layoutVideo: ConstraintLayout
    private lateinit var layoutPublicGreetings: ConstraintLayout
    private lateinit var layoutVolume: RelativeLayout
    private lateinit var relativeLayoutList: RelativeLayout
    private lateinit var rvFansVideos: RecyclerView
    private lateinit var tvViewAll: TextView
    private lateinit var ll_my_greetings: LinearLayout
    private lateinit var ll_request_btn: LinearLayout
    private lateinit var progressBar: ProgressBar
    private lateinit var tv_submit: TextView


    /**
     * Clears playWhenReady but keeps the prepared stream and its position, so startPlayer can
     * continue from the same point; this requires initializePlayer to have run first because
     * exoPlayer is asserted non-null.
     */
    fun pausePlayer() {
        exoPlayer!!.playWhenReady = false
        exoPlayer!!.playbackState
    }


    fun initializePlayer() {
        val trackSelector = DefaultTrackSelector()
        val loadControl = DefaultLoadControl()
        val renderersFactory = DefaultRenderersFactory(context)
        // The shoutout settings decide whether there is a tutorial video to show.
        val greetingDetails = SingletonUserInfo.getInstance().artistConfig.shoutout

        // Frees the previous player's resources before the field is overwritten; after onPause
        // this instance has already been released once.
        if (exoPlayer != null)
            exoPlayer!!.release()

        exoPlayer = ExoPlayerFactory.newSimpleInstance(context, renderersFactory, trackSelector, loadControl)

        playerView.player = exoPlayer
        playerView.resizeMode = 4
        // Captures the new player's default volume so that unmuting later returns to it.
        currentvolume = exoPlayer!!.volume

        // A missing how_to_video and a present video without a url are treated the same way: the
        // video and volume areas are hidden, the no-video text is shown and taps on the area are
        // disabled. Only a non-null url reaches play.
        if (greetingDetails.how_to_video == null || greetingDetails.how_to_video?.url == null) {
            layoutVideo.visibility = View.GONE
            tvNoVideo.visibility = View.VISIBLE
            layoutVolume.visibility = View.GONE
            layoutVideo.isClickable = false

        } else {
            layoutVideo.visibility = View.VISIBLE
            tvNoVideo.visibility = View.GONE
            layoutVolume.visibility = View.VISIBLE
            layoutVideo.isClickable = true
            val url = greetingDetails.how_to_video?.url
            play(url!!)
        }
    }

    /**
     * Releases the player and ignores any exception that release throws; the field is left set.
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
     * With playWhenReady set, playback starts as soon as the source is prepared, or resumes after
     * pausePlayer. Called from play and when the bottom sheet collapses.
     */
    fun startPlayer() {
        exoPlayer!!.playWhenReady = true
        exoPlayer!!.playbackState
    }

    /**
     * Treats the url as an HLS playlist whatever its extension. It builds a data source factory
     * that uses the app name as the user agent, wraps the HLS source so it repeats, prepares the
     * player built by initializePlayer and starts playback.
     */
    fun play(url: String) {
        val userAgent = Util.getUserAgent(context, context?.getString(R.string.app_name))
        // file extension of the stream url, not used further
        val url1 = url.substring(url.lastIndexOf("."))
        val bandwidthMeter = DefaultBandwidthMeter()
        val dataSourceFactory = DefaultDataSourceFactory(context, userAgent, bandwidthMeter)
        val extractorsFactory = DefaultExtractorsFactory()

        val videoSource = HlsMediaSource.Factory(dataSourceFactory)
                .createMediaSource(Uri.parse(url))
        // Wrapping the source without a count makes the tutorial restart from the beginning each
        // time it ends, with no limit.
        val loopingSource = LoopingMediaSource(videoSource)
        exoPlayer!!.prepare(loopingSource)
        startPlayer()
    }

    /**
     * The button that is visible shows the current sound state, and tapping it flips that state.
     * For example, tapping volume-up calls setMute(true): the volume becomes 0 and volume-off is
     * shown. Tapping volume-off calls setMute(false): the volume returns to currentvolume.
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

    /**
     * Looks up every view in rootView, so it must run after the inflation in onCreateView and
     * before setListeners touches these fields.
     */
    private fun initViews() {

        playerView = rootView.findViewById<View>(R.id.playerView) as PlayerView
        ibVolumeOff = rootView.findViewById(R.id.ibVolumeOff)
        tv_submit = rootView.findViewById(R.id.tv_submit)
        ibVolumeUp = rootView.findViewById(R.id.ibVolumeUp)
        tvNoVideo = rootView.findViewById(R.id.tvNoVideo)
        tvNoFanVideos = rootView.findViewById(R.id.tvNoFanVideos)
        layoutVideo = rootView.findViewById(R.id.layoutVideo)
        layoutPublicGreetings = rootView.findViewById(R.id.layoutPublicGreetings)
        ll_my_greetings = rootView.findViewById(R.id.ll_my_greetings)
        ll_request_btn = rootView.findViewById(R.id.ll_request_btn)
        relativeLayoutList = rootView.findViewById(R.id.relativeLayoutList)
        tvViewAll = rootView.findViewById(R.id.tvViewAll)
        rvFansVideos = rootView.findViewById(R.id.rvFansVideos)
        layoutVolume = rootView.findViewById(R.id.layoutVolume)
        progressBar = rootView.findViewById(R.id.progressBar)

        // The request label changes only when both artistConfig and its shoutout exist; it becomes
        // the resource text followed directly by the coin count. Otherwise the layout's own text
        // remains.
        if (SingletonUserInfo.getInstance().artistConfig != null) {
            SingletonUserInfo.getInstance().artistConfig.shoutout?.let {
                tv_submit.setText(context?.getResources()?.getString(R.string.str_greetings_label_request) + it.greeting_coins)

            }
        }

        rvFansVideos.setHasFixedSize(true)
        // The fan greetings scroll sideways in normal order (not reversed).
        rvFansVideos.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        adapter = PublicCelebyteListAdapter(context!!, object : PaginationAdapterCallback {
            override fun retryPageLoad() {
            }
        }, object : ClickItemPosition {
            override fun clickOnItem(clickCode: Int, position: Int, obj: Any?) {

            }
        })

    }

    /**
     * Sends every tappable view to this fragment's onClick, so adding a new clickable view also
     * means adding a branch there.
     */
    private fun setListeners() {
        ibVolumeUp.setOnClickListener(this)
        ibVolumeOff.setOnClickListener(this)

        ll_my_greetings.setOnClickListener(this)
        ll_request_btn.setOnClickListener(this)
        tvViewAll.setOnClickListener(this)
        layoutVideo.setOnClickListener(this)
    }

    /**
     * Volume buttons toggle mute. "My greetings" and "request" need a logged-in user and show the
     * not-logged-in dialog otherwise. "View all" opens the full list without a login check. The
     * video area opens the full-screen player.
     */
    override fun onClick(v: View?) {
        if (v === ibVolumeOff) {
            setMute(false)

        } else if (v === ibVolumeUp) {
            setMute(true)

        } else if (v == ll_my_greetings) {
            if (SingletonUserInfo.getInstance().isUserLoggedIn) {
                activity?.let { VideoGreetingListActivity.launch(it) }
            } else Utils.showNotLoggedInDialog(activity)

        } else if (v == ll_request_btn) {
            if (SingletonUserInfo.getInstance().isUserLoggedIn) {
                callGreetingsQuotaApi()
            } else Utils.showNotLoggedInDialog(activity)


        } else if (v == tvViewAll) {
            activity?.let { PublicCelebyteListActivity.launch(it) }

        } else if (v == layoutVideo) {
            howItWorksClicked()
        }

    }

    /**
     * Hides the request button and shows the spinner while the call is in progress, so the request
     * cannot be sent twice. INVISIBLE keeps the button's space in the layout so nothing shifts.
     * Both callbacks restore the button and hide the spinner before doing anything else.
     */
    private fun callGreetingsQuotaApi() {
        ll_request_btn.visibility = View.INVISIBLE
        progressBar.visibility = View.VISIBLE

        ApiClient.get().getGreetingsQuota("YOUR_ARTIST_ID", "android", "3.0.9")
                .enqueue(object : RestCallBack<GreetingsQuota>() {
                    override fun onResponseFailure(errorCode: Int, msg: String) {
                        ll_request_btn.visibility = View.VISIBLE
                        progressBar.visibility = View.INVISIBLE
                        activity?.let {
                            Toast.makeText(it, R.string.txt_something_wrong, Toast.LENGTH_LONG).show()
                        }
                    }

                    override fun onResponseSuccess(response: Response<GreetingsQuota>) {
                        ll_request_btn.visibility = View.VISIBLE
                        progressBar.visibility = View.INVISIBLE
                        if (response.body() != null) {
                            // Navigation happens only with a body, HTTP 200 and a non-null
                            // shoutout. A missing shoutout or another status code shows the
                            // server's message, and a missing body shows the generic error.
                            if (response.code() == 200) {
                                if (response.body()?.data?.shoutout != null) {

                                    // The remaining quota is converted to Int: 0 or below opens
                                    // the waitlist, for example 0 leads to the waitlist and 1
                                    // leads to the request screen.
                                    if (response.body()!!.data!!.shoutout!!.quota_remaining.toInt() < 1) {
                                        activity?.let {
                                            WaitlistActivity.launch(it)
                                        }
                                    } else {
                                        // After opening the request screen, this branch sets a
                                        // flag on the host, and the cast assumes the host activity
                                        // is HomeScreen.
                                        activity?.let {
                                            RequestGreetingActivity.launch(it)
                                            (activity as HomeScreen).requestGreetingsOpened = true
                                        }
                                    }

                                } else {
                                    activity?.let {
                                        Toast.makeText(it, response.body()!!.message, Toast.LENGTH_LONG).show()
                                    }
                                }
                            } else {
                                activity?.let {
                                    Toast.makeText(it, response.body()!!.message, Toast.LENGTH_LONG).show()
                                }
                            }
                        } else {
                            activity?.let {
                                Toast.makeText(it, R.string.txt_something_wrong, Toast.LENGTH_LONG).show()
                            }
                        }
                    }

                })
    }

    /**
     * Requests page 1 only. Called from onCreateView, so every view creation fetches again into
     * the new adapter that initViews has just built.
     */
    private fun callPublicGreetingsListApi() {
        ApiClient.get().getPublicGreetingsList("YOUR_ARTIST_ID", "android", "3.0.9", 1)
                .enqueue(object : RestCallBack<GreetingsList>() {
                    override fun onResponseFailure(errorCode: Int, msg: String) {
                        activity?.let {
                            Toast.makeText(it, R.string.txt_something_wrong, Toast.LENGTH_LONG).show()
                        }
                    }

                    override fun onResponseSuccess(response: Response<GreetingsList>) {
                        if (response.body() != null) {
                            if (response.code() == 200) {
                                if (response.body()?.data?.list != null) {

                                    // An empty list hides the strip container but keeps its space.
                                    // A non-empty list is added to the adapter, which is then
                                    // attached and made visible.
                                    if (response.body()!!.data!!.list!!.size == 0) {
                                        relativeLayoutList.visibility = View.INVISIBLE
                                    } else {
                                        adapter!!.add(response.body()!!.data!!.list)
                                        rvFansVideos.setAdapter(adapter)
                                        relativeLayoutList.visibility = View.VISIBLE
                                    }

                                } else {
                                    activity?.let {
                                        Toast.makeText(it, response.body()!!.message, Toast.LENGTH_LONG).show()
                                    }
                                }
                            } else {
                                activity?.let {
                                    Toast.makeText(it, response.body()!!.message, Toast.LENGTH_LONG).show()
                                }
                            }
                        } else {
                            activity?.let {
                                Toast.makeText(it, R.string.txt_something_wrong, Toast.LENGTH_LONG).show()
                            }
                        }
                    }

                })
    }


    /**
     * Opens the full-screen player with the tutorial url, the cover if one exists, a fixed title
     * and an empty id. FLAG_ACTIVITY_NEW_TASK starts it as a new task. Without a url it shows a
     * short error toast instead of launching anything.
     */
    private fun howItWorksClicked() {
        val greetingDetails = SingletonUserInfo.getInstance().artistConfig.shoutout
        val intent = Intent(activity, ExoplayerView::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        val video_url = greetingDetails.how_to_video?.url
        if (video_url != null) {
            intent.putExtra("VIDEO_URL", video_url)

            greetingDetails.how_to_video?.cover?.let {
                intent.putExtra("COVER_IMG", it)
            }
            intent.putExtra("VIDEO_NAME", "How it works")
            intent.putExtra("VIDEO_ID", "")
            startActivity(intent)
        } else {
            activity?.let {
                Toast.makeText(it, R.string.txt_something_wrong, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Uses requireView, so the bottom sheet can be found only once onCreateView has returned the
     * layout. Dragging shrinks the volume controls to nothing over 300 ms and expanding pauses the
     * video. Collapsing restores the controls and restarts playback only while the fragment is
     * resumed, so the collapse set in onStop does not start a released player.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        bottomSheetBehavior =
                BottomSheetBehavior.from<LinearLayout>(requireView().findViewById(R.id.bottom_sheet))
        bottomSheetBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_DRAGGING -> {
                        layoutVolume.animate().scaleX(0F).scaleY(0F).setDuration(300).start()
                    }
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        pausePlayer()
                    }
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        layoutVolume.animate().scaleX(1F).scaleY(1F).setDuration(300).start()
                        if (isResumed) startPlayer()
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })

    }


    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment returns the view for the framework to attach.
        rootView = inflater.inflate(R.layout.fragment_celebyte, container, false)
        initViews()
        setListeners()
        // The list request starts as soon as the views and listeners exist, and its callbacks
        // write into the views bound above.
        callPublicGreetingsListApi()
        return rootView
    }



    /**
     * Releases playback and shows the unmuted volume button, which matches the default volume of
     * the player that onResume builds next.
     */
    override fun onPause() {
        super.onPause()
        exoPlayer?.release()
        ibVolumeUp.visibility = View.VISIBLE
        ibVolumeOff.visibility = View.GONE
    }

    /**
     * Builds a new player on every resume, because the previous one was released in onPause.
     */
    override fun onResume() {
        super.onResume()
        initializePlayer()
    }

    /**
     * Collapses the bottom sheet so the screen reappears with the video area uncovered; the state
     * change happens while not resumed, so the callback does not restart playback.
     */
    override fun onStop() {
        super.onStop()
        exoPlayer?.release()
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        ibVolumeUp.visibility = View.VISIBLE
        ibVolumeOff.visibility = View.GONE
    }

    companion object {
        @JvmStatic
        fun getInstance(detail: BucketDetails) = FragmentCelebyte().apply {
            arguments = Bundle().apply {
                putParcelable("detail", detail)
            }
        }
    }
}
