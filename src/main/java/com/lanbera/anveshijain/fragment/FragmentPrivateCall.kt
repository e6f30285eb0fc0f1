/*
 * Shows the private video call screen: a looping intro video from the shared user config, a
 * login-gated booking button, and a bottom sheet whose state drives playback. onCreateView
 * inflates the layout, binds views and wires clicks. onResume builds a fresh player each time and
 * starts the intro video when the config holds a URL, while onPause and onStop release it. The
 * bottom sheet callback pauses playback when expanded and resumes it when collapsed. The volume
 * buttons swap visibility while switching volume between zero and the level captured when the
 * player was built.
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

import com.lanbera.anveshijain.R
import com.lanbera.anveshijain.activity.ExoplayerView
import com.lanbera.anveshijain.activity.PrivateCallListActivity
import com.lanbera.anveshijain.activity.RequestPrivateCallActivity
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo
import com.lanbera.anveshijain.models.BucketDetails
import com.lanbera.anveshijain.utils.Utils
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.BaseMediaSource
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

class FragmentPrivateCall : Fragment(), View.OnClickListener {

    /**
     * Bound in onActivityCreated; onStop, which resets it to collapsed, relies on that having run.
     */
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<LinearLayout>

    private lateinit var rootView: View
    private lateinit var tv_submit: TextView
    private lateinit var ll_request_btn: LinearLayout
    /**
     * Read from each new player right after it is built; setMute restores this value on unmute.
     */
    private var currentvolume: Float = 0.toFloat()
    /**
     * Null until the first onResume, then replaced with a new instance on every resume.
     */
    private var exoPlayer: SimpleExoPlayer? = null
    private lateinit var layoutVideo: ConstraintLayout
    private lateinit var tvNoVideo: TextView
    private lateinit var layoutVolume: RelativeLayout
    private lateinit var progressBar: ProgressBar
    private lateinit var playerView: PlayerView
    private lateinit var ibVolumeOff: ImageButton
    private lateinit var ibVolumeUp: ImageButton
    private lateinit var tvRequestBtn: TextView
    private lateinit var tvDuration: TextView


    companion object {

        @JvmStatic
        fun getInstance(detail: BucketDetails): FragmentPrivateCall {
            val fragment = FragmentPrivateCall()
            val bundle = Bundle()
            bundle.putParcelable("detail", detail)
            fragment.arguments = bundle
            return fragment
        }
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // requireView works here because onCreateView has already returned the root view, where
        // the sheet is looked up by id.
        bottomSheetBehavior = BottomSheetBehavior.from<LinearLayout>(requireView().findViewById(R.id.bottom_sheet))
        bottomSheetBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // Other states, such as settling or hidden, fall through with no action.
                when (newState) {
                    BottomSheetBehavior.STATE_EXPANDED -> pausePlayer()
                    BottomSheetBehavior.STATE_DRAGGING -> {
                        // Shrinks the volume controls to nothing over 300 ms while the user drags
                        // the sheet.
                        layoutVolume.animate().scaleX(0f).scaleY(0f).setDuration(300).start()
                    }
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        layoutVolume.animate().scaleX(1f).scaleY(1f).setDuration(300).start()
                        // Collapsing brings the controls back and resumes the looping video;
                        // startPlayer does nothing if no player exists yet.
                        startPlayer()
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        })

    }

    override fun onClick(v: View?) {
        // Matches by reference identity against the bound views, so only views registered with
        // this listener in setListeners reach a branch.
        when {
            // ibVolumeOff is shown only while muted, so tapping it unmutes.
            v === ibVolumeOff!! -> {
                setMute(false)
            }
            v === ibVolumeUp!! -> {
                setMute(true)
            }
            v === ll_request_btn -> {
                val userInfo = SingletonUserInfo.getInstance()
                // check if user is logged in
                if (userInfo.isUserLoggedIn()) {
                    // Logged-in users go to the request screen; everyone else gets the shared
                    // not-logged-in dialog.
                    RequestPrivateCallActivity.launch(requireActivity())
                } else {
                    Utils.showNotLoggedInDialog(activity)
                }
            }
            v === layoutVideo -> {
                howItWorksClicked()
            }

        }
    }

    private fun howItWorksClicked() {
        // The video entry is read from the config again at tap time, not reused from
        // initializePlayer.
        val videoObj = SingletonUserInfo.getInstance().artistConfig.private_video_call

        val intent = Intent(activity, ExoplayerView::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        var url: String? = null
        if (videoObj.intro_video != null && videoObj.intro_video!!.url != null)
            url = videoObj.intro_video!!.url!!

        intent.putExtra("VIDEO_URL", url)
        intent.putExtra("VIDEO_NAME", "How it works")
        intent.putExtra("VIDEO_ID", "")
        // The intent is built either way but launched only with a URL; a missing intro video or
        // URL shows a toast instead, and only while the fragment still has an activity.
        if (url != null)
            startActivity(intent)
        else {
            activity?.let {
                Toast.makeText(it, R.string.txt_something_wrong, Toast.LENGTH_SHORT).show()
            }
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the container adds the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_private_call, container, false)
        // initViews must run before setListeners, which uses the views it binds.
        initViews()
        setListeners()
        return rootView
    }

    private fun initViews() {

        playerView = rootView.findViewById(R.id.playerView)
        ibVolumeOff = rootView.findViewById(R.id.ibVolumeOff)
        tv_submit = rootView.findViewById(R.id.tv_submit)
        ibVolumeUp = rootView.findViewById(R.id.ibVolumeUp)
        tvNoVideo = rootView.findViewById(R.id.tvNoVideo)
        layoutVideo = rootView.findViewById(R.id.layoutVideo)
        ll_request_btn = rootView.findViewById(R.id.ll_request_btn)
        layoutVolume = rootView.findViewById(R.id.layoutVolume)
        progressBar = rootView.findViewById(R.id.progressBar)
        tvRequestBtn = rootView.findViewById(R.id.tv_requests_btn)
        tvDuration = rootView.findViewById(R.id.tv_call_duration)

        val userInfo = SingletonUserInfo.getInstance()
        // Labels are set only when both the artist config and its private call entry exist;
        // otherwise the layout defaults stay. For example, a time_interval of 15 gives "Video call
        // duration: 15 minutes".
        if (userInfo.artistConfig != null) {
            val videoObj = SingletonUserInfo.getInstance().artistConfig.private_video_call
            if (videoObj != null) {
                tv_submit.text = "Book Now"
                tvDuration.text = "Video call duration: " + videoObj.time_interval + " minutes"
            }
        }
    }

    /**
     * Runs on every onResume. It builds a new player with default track selection, load control
     * and renderers, and attaches it to the view. It then either plays the intro or switches to
     * the no-video message.
     */
    private fun initializePlayer() {


        val trackSelector = DefaultTrackSelector()

        val loadControl = DefaultLoadControl()
        val renderersFactory = DefaultRenderersFactory(context)

        // The safe call on artistConfig sends a missing config to the no-video branch below.
        val videoObj = SingletonUserInfo.getInstance().artistConfig?.private_video_call

        exoPlayer = ExoPlayerFactory.newSimpleInstance(context, renderersFactory, trackSelector, loadControl)

        playerView.player = exoPlayer

        // Zoom mode fills the view by cropping the video rather than letterboxing it.
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM)
        // Captured before any mute, so it holds the new player's starting volume.
        currentvolume = exoPlayer!!.volume

        if (videoObj != null && videoObj.intro_video != null && videoObj.intro_video!!.url != null) {
            layoutVideo.visibility = View.VISIBLE
            tvNoVideo.visibility = View.GONE
            layoutVolume.visibility = View.VISIBLE
            // Clickability follows the video's presence, so the how-it-works tap fires only when a
            // video is shown.
            layoutVideo.isClickable = true

            val url = videoObj.intro_video!!.url!!
            play(url)
        } else {
            layoutVideo.visibility = View.GONE
            tvNoVideo.visibility = View.VISIBLE
            layoutVolume.visibility = View.GONE
            layoutVideo.isClickable = false
        }

    }


    private fun setListeners() {
        // These four views share this fragment's onClick; the requests button gets its own lambda
        // below.
        ibVolumeUp!!.setOnClickListener(this)
        ibVolumeOff!!.setOnClickListener(this)
        ll_request_btn!!.setOnClickListener(this)
        layoutVideo!!.setOnClickListener(this)

        tvRequestBtn.setOnClickListener {
            PrivateCallListActivity.launch(requireActivity())
        }
    }



    /**
     * Releases the player when the screen leaves the foreground; onResume builds a new one. The
     * icons reset to unmuted because the new player starts at its own volume.
     */
    override fun onPause() {
        super.onPause()
        if (exoPlayer != null)
            exoPlayer!!.release()
        ibVolumeUp!!.visibility = View.VISIBLE
        ibVolumeOff!!.visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        initializePlayer()
    }

    override fun onStop() {
        super.onStop()
        if (exoPlayer != null)
            exoPlayer!!.release()
        // Collapses the sheet so the screen comes back with the video area visible.
        bottomSheetBehavior!!.state = BottomSheetBehavior.STATE_COLLAPSED
        ibVolumeUp!!.visibility = View.VISIBLE
        ibVolumeOff!!.visibility = View.GONE
    }

    /**
     * Clears playWhenReady only. The player keeps its prepared media and position, so startPlayer
     * continues from there.
     */
    fun pausePlayer() {
        if (exoPlayer != null) {
            exoPlayer!!.playWhenReady = false
            exoPlayer!!.playbackState
        }
    }

    /**
     * Picks the source by the text after the last dot, e.g. "intro.m3u8" gives "m3u8" and an HLS
     * source; anything else uses the progressive extractor source. A query string is cut off
     * first, so "intro.m3u8?a=1" also gives "m3u8". With no dot, lastIndexOf gives -1 and the
     * whole URL is compared.
     */
    fun play(url: String) {
        val userAgent = Util.getUserAgent(context, context?.getString(R.string.app_name))
        // Indexes into the query-stripped string so it lines up with the substring taken on the
        // next line.
        val index = url.substringBefore("?").lastIndexOf(".")
        // extension without the leading dot
        val indexString = url.substringBefore("?").substring(index + 1)
        val mediaSource: BaseMediaSource
        val bandwidthMeter = DefaultBandwidthMeter()
        val dataSourceFactory = DefaultDataSourceFactory(context, userAgent, bandwidthMeter)

        val extractorsFactory = DefaultExtractorsFactory()
        if (indexString == "m3u8") {
            mediaSource = HlsMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(url))
        } else
            mediaSource = ExtractorMediaSource.Factory(dataSourceFactory).setExtractorsFactory(extractorsFactory).createMediaSource(Uri.parse(url))
        // Wrapping in a looping source repeats the intro without end.
        val loopingSource = LoopingMediaSource(mediaSource)
        exoPlayer!!.prepare(loopingSource)
        // prepare comes first, so playback begins as soon as media is buffered.
        startPlayer()
    }

    /**
     * true sets volume 0 and shows the muted icon; false restores currentvolume and shows the
     * unmuted icon. Both branches assume a player exists.
     */
    fun setMute(toMute: Boolean) {
        if (toMute) {
            ibVolumeUp!!.visibility = View.GONE
            ibVolumeOff!!.visibility = View.VISIBLE
            exoPlayer!!.volume = 0f
        } else {
            ibVolumeUp!!.visibility = View.VISIBLE
            ibVolumeOff!!.visibility = View.GONE
            exoPlayer!!.volume = currentvolume
        }
    }

    /**
     * The null guard makes bottom-sheet callbacks that arrive before the first onResume into
     * no-ops.
     */
    fun startPlayer() {
        if (exoPlayer != null) {
            exoPlayer!!.playWhenReady = true
            exoPlayer!!.playbackState
        }
    }

}
