/*
 * Plays one YouTube video full screen and reports viewing progress to analytics. onCreate reads
 * the video id and a display name from the intent and starts player initialisation. On success the
 * video is cued, and the state listener starts playback once it loads. Playback listeners log the
 * position as a whole percentage of the duration when playback starts, pauses or seeks. onPause
 * logs how much was watched.
 */
package com.lanbera.anveshijain.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.commonclasses.Appconstants;
import com.lanbera.anveshijain.utils.MoEngageUtil;
import com.lanbera.anveshijain.utils.Utils;
import com.facebook.CallbackManager;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

public class YouTubeActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    public static CallbackManager callbackManager;
    public Context context;
    public String video;
    public YouTubePlayer mPlayer;
    public String screenName = "YouTube Video Screen",videoName = "NA";
    public Intent intent;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to the static callback manager.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public YouTubePlayer.PlayerStateChangeListener playerStateChangeListener = new YouTubePlayer.PlayerStateChangeListener() {

        @Override
        public void onLoading() {

        }

        @Override
        public void onLoaded(String s) {
            // cueVideo only loads the video, so this call is what starts playback on its own once
            // loading completes.
            mPlayer.play();
        }

        @Override
        public void onAdStarted() {

        }

        @Override
        public void onVideoStarted() {

        }

        @Override
        public void onVideoEnded() {

        }

        @Override
        public void onError(YouTubePlayer.ErrorReason errorReason) {

        }
    };

    public Handler mHandler = null;
    /**
     * Reposts itself every 100 ms from the time playback starts until it is removed on pause or
     * stop; it does no other work.
     */
    public Runnable runnable = new Runnable() {

        @Override
        public void run() {
            mHandler.postDelayed(this, 100);
        }
    };

    public YouTubePlayer.PlaybackEventListener playbackEventListener = new YouTubePlayer.PlaybackEventListener() {

        @Override
        public void onPlaying() {
            // Both checks keep the percentage meaningful and the divisor non-zero. Multiplying by
            // 100L first keeps integer division from truncating to 0, e.g. 30000 ms of 120000 ms
            // gives 25.
            if (mPlayer != null && mPlayer.getCurrentTimeMillis() != 0 && mPlayer.getDurationMillis() != 0) {
                MoEngageUtil.actionClicked("Video playing from " + 100L * mPlayer.getCurrentTimeMillis() / mPlayer.getDurationMillis() + "%");
                Utils.sendEventGA(screenName, "Video : " + videoName, "Played at : " + 100L * mPlayer.getCurrentTimeMillis() / mPlayer.getDurationMillis() + "%");
            }
            // Seeking posts the runnable as well, so several copies may be queued at once;
            // removeCallbacks clears them all.
            mHandler.postDelayed(runnable, 100);
        }

        @Override
        public void onPaused() {
            if (mPlayer != null && mPlayer.getCurrentTimeMillis() != 0 && mPlayer.getDurationMillis() != 0) {
                MoEngageUtil.actionClicked("Video paused at " + 100L * mPlayer.getCurrentTimeMillis() / mPlayer.getDurationMillis() + "%");
                Utils.sendEventGA(screenName, "Video : " + videoName, "Paused at : " + 100L * mPlayer.getCurrentTimeMillis() / mPlayer.getDurationMillis() + "%");
            }
            mHandler.removeCallbacks(runnable);
        }

        @Override
        public void onStopped() {
            mHandler.removeCallbacks(runnable);
        }

        @Override
        public void onBuffering(boolean b) {

        }

        @Override
        public void onSeekTo(int endPos) {
            if (mPlayer != null && mPlayer.getCurrentTimeMillis() != 0 && mPlayer.getDurationMillis() != 0) {
                MoEngageUtil.actionClicked("Video seeked at " + 100L * mPlayer.getCurrentTimeMillis() / mPlayer.getDurationMillis() + "%");
                Utils.sendEventGA(screenName, "Video : " + videoName, "Seeked at : " + 100L * mPlayer.getCurrentTimeMillis() / mPlayer.getDurationMillis() + "%");
            }
            mHandler.postDelayed(runnable, 100);
        }
    };

    @Override
    public void onCreate(Bundle bundle) {
        // requestWindowFeature has to run before the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(bundle);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_youtube_player);

        context = this;
        mHandler = new Handler();
        intent = getIntent();
        if (getIntent() != null) {
            video = intent.getStringExtra("embed");
            // The display name used in events prefers VIDEO_NAME, falls back to VIDEO_ID, and
            // stays "NA" when both are missing or empty.
            if (getIntent().getStringExtra("VIDEO_NAME") != null && getIntent().getStringExtra("VIDEO_NAME").length() > 0)
                videoName = getIntent().getStringExtra("VIDEO_NAME");
            else if (getIntent().getStringExtra("VIDEO_ID") != null && getIntent().getStringExtra("VIDEO_ID").length() > 0)
                videoName = getIntent().getStringExtra("VIDEO_ID");
        }

        YouTubePlayerView youTubePlayerView = (YouTubePlayerView) findViewById(R.id.youtube_player_view);
        youTubePlayerView.initialize(Appconstants.DEVELOPER_KEY, this);
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        Toast.makeText(this, "Failed to initialize.", Toast.LENGTH_LONG).show();
        Utils.sendEventGA(screenName, "Video : " + videoName, "Failed to initialize");
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        if (player == null) { return; }
        mPlayer = player;
        // A restored player keeps its previous video, so cueing is skipped and only the listeners
        // are attached again.
        if (!wasRestored) {
            player.cueVideo(video);
        }

        player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
        player.setPlayerStateChangeListener(playerStateChangeListener);
        player.setPlaybackEventListener(playbackEventListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.setFirebaseAndGA(screenName);
        // A "Played" event is sent on every resume, not only on the first launch.
        Utils.sendEventGA(screenName, "Video : " + videoName, "Played");
    }

    @Override
    public void onPause() {
        try {
            // Only the current time is checked before dividing. Any exception is printed, and
            // super.onPause still runs.
            if (mPlayer != null && mPlayer.getCurrentTimeMillis() != 0) {
                MoEngageUtil.actionClicked(100L * mPlayer.getCurrentTimeMillis() / mPlayer.getDurationMillis() + "% Video Watched URL: " + video);
                Utils.sendEventGA(screenName, "Video : " + videoName, "Watched : " + 100L * mPlayer.getCurrentTimeMillis() / mPlayer.getDurationMillis() + "%");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }
}
