/*
 * Plays one video URL in a full-screen player view that keeps the screen on. onCreate reads the
 * extras, sets the title, cover and resize mode, and finishes at once when no URL came. The player
 * exists only between onStart and onStop: initializePlayer builds it and releasePlayer tears it
 * down. Because no position is kept, each return to the screen starts a fresh player. A playback
 * error shows a toast and closes the screen.
 */
package com.lanbera.anveshijain.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.utils.MoEngageUtil;
import com.lanbera.anveshijain.utils.Utils;

/**
 * Full-screen player for a video URL (extras VIDEO_URL, COVER_IMG, VIDEO_NAME, VIDEO_ID;
 * isStrechedModeOn fills the screen instead of fitting). .m3u8 URLs play as HLS, others as files.
 */
public class ExoplayerView extends RazrActivity {

    public String screenName = "Video Player Screen";
    /**
     * Non-null only while the activity is started; releasePlayer sets it back to null.
     */
    public SimpleExoPlayer player;
    public PlayerView playerView;
    public String videoUrl;
    public String videoName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_exoplayer_view);
        videoUrl = getIntent().getStringExtra("VIDEO_URL");
        videoName = getIntent().getStringExtra("VIDEO_NAME");
        // An empty or missing name falls back to the VIDEO_ID extra, which is then used for both
        // the title and the logged action.
        if (TextUtils.isEmpty(videoName)) {
            videoName = getIntent().getStringExtra("VIDEO_ID");
        }
        ((TextView) findViewById(R.id.tv_video_name)).setText(videoName);
        String cover = getIntent().getStringExtra("COVER_IMG");
        if (!TextUtils.isEmpty(cover)) {
            Glide.with(this).load(cover).into((ImageView) findViewById(R.id.iv_video_cover));
        }
        findViewById(R.id.iv_close_player).setOnClickListener(v -> onBackPressed());
        playerView = findViewById(R.id.player_view);
        // FILL stretches the video to the view's bounds. FIT keeps the aspect ratio and leaves
        // bars at the edges.
        playerView.setResizeMode(getIntent().getBooleanExtra("isStrechedModeOn", false)
                ? AspectRatioFrameLayout.RESIZE_MODE_FILL : AspectRatioFrameLayout.RESIZE_MODE_FIT);
        // This check comes after the views are set up. Finishing here also means the play is never
        // logged.
        if (TextUtils.isEmpty(videoUrl)) {
            Toast.makeText(this, R.string.txt_something_wrong, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        MoEngageUtil.actionClicked("Video played : " + videoName);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Same guard as in onCreate, so initializePlayer never parses a null URL.
        if (!TextUtils.isEmpty(videoUrl)) {
            initializePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.setFirebaseAndGA(screenName);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releasing on every stop frees the player whenever the screen is hidden; the next onStart
        // builds a new one.
        releasePlayer();
    }

    private void initializePlayer() {
        // One bandwidth meter feeds both the adaptive track selector and the data source, so the
        // measured download speed drives the choice of quality.
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(bandwidthMeter));
        player = ExoPlayerFactory.newSimpleInstance(this, trackSelector, new DefaultLoadControl());
        playerView.setPlayer(player);
        player.addListener(new Player.EventListener() {
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Toast.makeText(ExoplayerView.this, R.string.txt_something_wrong, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getApplicationContext(),
                Util.getUserAgent(getApplicationContext(), getPackageName()), bandwidthMeter);
        Uri uri = Uri.parse(videoUrl);
        BaseMediaSource mediaSource;
        // This is a substring test, so .m3u8 anywhere in the URL, query included, selects HLS.
        // Every other URL goes through the extractor source used for single media files.
        if (videoUrl.contains(".m3u8")) {
            // Source events would be posted on the main looper, but the listener passed is null,
            // so none are handled.
            mediaSource = new HlsMediaSource(uri, dataSourceFactory, new Handler(Looper.getMainLooper()), null);
        } else {
            mediaSource = new ExtractorMediaSource(uri, dataSourceFactory, new DefaultExtractorsFactory(), null, null);
        }
        // Preparing and then setting playWhenReady starts playback as soon as enough is buffered,
        // with no user tap.
        player.prepare(mediaSource);
        player.setPlayWhenReady(true);
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
