/*
 * Shows a wallet screen with two swipeable tabs (coins and purchase history) and, when the
 * launching intent carries IS_LIVE, plays a looping HLS live stream in a floating container that
 * can be dragged. onCreate sets up the toolbar, the tab pager and the container's drag and close
 * handlers, while onResume builds a new player and onPause stops and releases it. The player
 * field, the container view and the screen bounds are shared between the touch listener, the
 * player callbacks and the lifecycle methods. Each tab selection, including the first tab shown,
 * is reported to MoEngageUtil as a named action.
 */
package com.lanbera.anveshijain.activity;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.commonclasses.PPSharedPreference;
import com.lanbera.anveshijain.fragment.FragmentDiamonds;
import com.lanbera.anveshijain.fragment.FragmentLedgerHistory;
import com.lanbera.anveshijain.fragment.FragmentPurchaseHistoryTwo;
import com.lanbera.anveshijain.fragment.FragmentUserExp;
import com.lanbera.anveshijain.fragment.FragmentUserLevel;
import com.lanbera.anveshijain.utils.MoEngageUtil;
import com.lanbera.anveshijain.utils.Utils;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.material.tabs.TabLayout;
import com.razrcorp.customui.CustomViewPager;
import com.razrcorp.customui.MontSerratTextView;

import java.util.ArrayList;

/**
 * Wallet screen activity, which also owns the optional floating live player and the pager adapter
 * that supplies its tabs.
 */
public class PaytmWalletActivity extends RazrActivity {
    public String TAG = PaytmWalletActivity.class.getSimpleName();
    public Context context;
    public TabLayout tabLayout;
    public CustomViewPager mViewPager;
    public PagerAdapter mPagerAdapter;
    public FragmentPurchaseHistoryTwo purchaseHistoryFragment;
    public FragmentDiamonds diamondsFragment;
    public ArrayList<Fragment> fragmentsList;
    public SimpleExoPlayer player;
    public SimpleExoPlayerView simpleExoPlayerView;
    /**
     * Set true whenever the player reports a loading change, and false on a player error or when
     * the live-ended dialog is confirmed.
     */
    public boolean isLiveStatus = true;
    public boolean isLiveEnd = false;
    public Dialog liveEndDialog;
    public ImageView iv_closeLiveWindow;
    public RelativeLayout relative_container_exoplayer;
    /**
     * dX and dY hold the offset between the container's position and the finger's raw screen
     * position, taken on ACTION_DOWN; rootWidth and rootHeight are the display size in pixels and
     * serve as the drag bounds.
     */
    public float dX, dY, rootHeight, rootWidth;
    /**
     * Top drag bound in pixels, so the floating player cannot be dragged over the 56dp toolbar
     * area.
     */
    public int toolbarHeight;
    /**
     * Lets ACTION_UP tell a tap, which closes the screen, apart from the end of a drag, which
     * snaps the container to a side.
     */
    public boolean isMoved = false;

    /**
     * Screen name sent to Utils.setFirebaseAndGA on every resume.
     */
    public String screenName = "Wallet Screen";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context must be set before setupToolbar and initialiseExoPlayerLayout run, because both
        // pass it on, for toolbar setup and for dp2px.
        context = this;
        Utils.setStatusBarColor(this);
        // The layout has to be inflated before any findViewById call in the setup methods below.
        setContentView(R.layout.activity_paytm_wallet);
        context = this;
        setupToolbar();
        init();
        initialiseExoPlayerLayout();

    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Builds the tab pages in a fixed order: index 0 is the diamonds fragment, titled "Coins", and
     * index 1 is the purchase history fragment, titled "History".
     */
    private void init() {
        tabLayout = findViewById(R.id.tabLayout);
        mViewPager = findViewById(R.id.viewPager);


        fragmentsList = new ArrayList<>();
        diamondsFragment = new FragmentDiamonds();
        fragmentsList.add(diamondsFragment);

        purchaseHistoryFragment = new FragmentPurchaseHistoryTwo();
        fragmentsList.add(purchaseHistoryFragment);



        mPagerAdapter = new PagerAdapter(getSupportFragmentManager(), fragmentsList);
        mViewPager.setAdapter(mPagerAdapter);
        // The limit equals the page count (2), so both fragments stay alive while the user swipes
        // instead of being recreated.
        mViewPager.setOffscreenPageLimit(fragmentsList.size());
        tabLayout.setupWithViewPager(mViewPager);

        // onPageSelected does not fire for the page shown at start, so the first tab is logged
        // here, for example "Wallet_Page_Coins_Tab".
        MoEngageUtil.actionClicked("Wallet_Page" + "_" + mPagerAdapter.getPageTitle(0).toString() + "_Tab");

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Logs each tab the user moves to, for example position 1 gives
                // "Wallet_Page_History_Tab".
                MoEngageUtil.actionClicked("Wallet_Page" + "_" + mPagerAdapter.getPageTitle(position).toString() + "_Tab");
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        // player stays null unless onResume saw IS_LIVE; the next onResume then assigns a fresh
        // instance through exoPlayerview.
        if (player != null) {
            player.stop();
            player.release();
        }
    }

    /**
     * Reads the screen bounds and wires the close button and the drag, snap and tap behaviour of
     * the floating player container.
     */
    private void initialiseExoPlayerLayout() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // The display metrics give the screen size in pixels, which the touch listener uses as the
        // right and bottom limits.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        rootHeight = displayMetrics.heightPixels;
        rootWidth = displayMetrics.widthPixels;

        // Converts 56dp to pixels; at density 3.0, for example, 56 * 3 + 0.5 = 168.5, and the cast
        // truncates it to 168.
        toolbarHeight = (int) dp2px(56, context);

        relative_container_exoplayer = findViewById(R.id.relative_container_exoplayer);


        iv_closeLiveWindow = findViewById(R.id.iv_closeLiveWindow);
        // Hides the floating player and stops it, but leaves the activity open, unlike a tap on
        // the container itself.
        iv_closeLiveWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relative_container_exoplayer.setVisibility(View.GONE);
                if (player != null) {
                    player.stop();
                    player.release();
                }
            }
        });

        relative_container_exoplayer.setOnTouchListener(new View.OnTouchListener() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        isMoved = false;
                        // Adding the later raw finger position back to these offsets keeps the
                        // grab point under the finger. For example, a view at x=100 touched at raw
                        // x=150 gives dX=-50, so moving the finger to raw x=300 places the view at
                        // x=250.
                        dX = v.getX() - event.getRawX();
                        dY = v.getY() - event.getRawY();

                        break;

                    case MotionEvent.ACTION_MOVE:

                        isMoved = true;

                        // If the target position lies wholly inside the area between the toolbar
                        // and the screen edges, the view simply follows the finger. Otherwise the
                        // branches below clamp it, testing the four corners before the single
                        // edges so that both axes are pinned when the finger passes a corner.
                        if (event.getRawX() + dX > 0 && event.getRawY() + dY > toolbarHeight && event.getRawX() + dX + v.getWidth() < rootWidth && event.getRawY() + dY + v.getHeight() < rootHeight) {

                            // A duration of 0 makes the view jump at once, so it tracks the finger
                            // without lag.
                            v.animate()
                                    .x(event.getRawX() + dX)
                                    .y(event.getRawY() + dY)
                                    .setDuration(0)
                                    .start();
                        } else if (event.getRawX() + dX <= 0 && event.getRawY() + dY <= toolbarHeight) {

                            // Past the left edge and above the toolbar: pin to the top-left corner
                            // of the allowed area.
                            v.animate()
                                    .x(0)
                                    .y(toolbarHeight)
                                    .setDuration(0)
                                    .start();
                        } else if (event.getRawX() + dX <= 0 && event.getRawY() + dY + v.getHeight() >= rootHeight) {

                            // Past the left edge and below the screen bottom: pin to the
                            // bottom-left corner.
                            v.animate()
                                    .x(0)
                                    .y(rootHeight - (float) v.getHeight())
                                    .setDuration(0)
                                    .start();
                        } else if (event.getRawX() + dX + v.getWidth() >= rootWidth && event.getRawY() + dY + v.getHeight() >= rootHeight) {

                            // Past both the right edge and the bottom: pin to the bottom-right
                            // corner.
                            v.animate()
                                    .x(rootWidth - (float) v.getWidth())
                                    .y(rootHeight - (float) v.getHeight())
                                    .setDuration(0)
                                    .start();
                        } else if (event.getRawX() + dX + v.getWidth() >= rootWidth && event.getRawY() + dY <= toolbarHeight) {

                            // Past the right edge and above the toolbar: pin to the top-right
                            // corner.
                            v.animate()
                                    .x(rootWidth - (float) v.getWidth())
                                    .y(toolbarHeight)
                                    .setDuration(0)
                                    .start();
                        } else if (event.getRawX() + dX <= 0) {

                            // Only the left edge is crossed: hold x at 0 and let y follow the
                            // finger.
                            v.animate()
                                    .x(0)
                                    .y(event.getRawY() + dY)
                                    .setDuration(0)
                                    .start();
                        } else if (event.getRawY() + dY <= toolbarHeight) {

                            // Only the top bound is crossed: hold y at the toolbar height and let
                            // x follow.
                            v.animate()
                                    .x(event.getRawX() + dX)
                                    .y(toolbarHeight)
                                    .setDuration(0)
                                    .start();
                        } else if (event.getRawX() + dX + v.getWidth() >= rootWidth) {

                            // Only the right edge is crossed: hold the view flush with the right
                            // side.
                            v.animate()
                                    .x(rootWidth - (float) v.getWidth())
                                    .y(event.getRawY() + dY)
                                    .setDuration(0)
                                    .start();
                        } else if (event.getRawY() + dY + v.getHeight() >= rootHeight) {

                            // Only the bottom is crossed: hold the view flush with the bottom.
                            v.animate()
                                    .x(event.getRawX() + dX)
                                    .y(rootHeight - (float) v.getHeight())
                                    .setDuration(0)
                                    .start();
                        }


                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:

                        if (isMoved) {
                            // After a drag, the view snaps horizontally to whichever side is
                            // nearer its centre. With rootWidth 1080 and a 300px-wide view, x=300
                            // gives a centre of 450, which is below 540, so it snaps to 0; x=500
                            // gives 650, so it snaps to 780.
                            if (v.getX() + (v.getWidth() / 2) < rootWidth / 2) {
                                v.animate()
                                        .x(0)
                                        .setDuration(200)
                                        .start();
                            } else {
                                v.animate()
                                        .x(rootWidth - (float) v.getWidth())
                                        .setDuration(200)
                                        .start();
                            }
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {

                            // A tap with no movement, and only on ACTION_UP, stops the stream and
                            // finishes the whole activity. An ACTION_CANCEL without movement does
                            // nothing.
                            relative_container_exoplayer.setVisibility(View.GONE);

                            if (player != null) {
                                player.stop();
                                player.release();
                            }

                            finish();
                        }

                        break;

                    default:
                        // Any other action is not consumed. Returning true for ACTION_DOWN is what
                        // lets this listener receive the following move and up events.
                        return false;
                }
                return true;
            }
        });
    }

    public static float dp2px(int dip, Context context) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // The added 0.5 rounds to the nearest pixel once a caller casts the result to int, as
        // initialiseExoPlayerLayout does.
        return (float) dip * scale + 0.5f;
    }

    /**
     * Supplies the fragments from the list it is given and derives each tab's title from the
     * fragment's class.
     */
    public class PagerAdapter extends FragmentPagerAdapter {
        public ArrayList<Fragment> mFragmentsList;

        public PagerAdapter(FragmentManager fm, ArrayList<Fragment> fragmentsArrayList) {
            super(fm);
            this.mFragmentsList = fragmentsArrayList;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentsList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentsList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Looks up the activity's fragmentsList, which init passes in as this adapter's list,
            // so both refer to the same entries. Any fragment type not listed here gets an empty
            // title.
            if (fragmentsList.get(position) instanceof FragmentDiamonds)
                return "Coins";
            else if (fragmentsList.get(position) instanceof FragmentUserLevel)
                return "Level";
            else if (fragmentsList.get(position) instanceof FragmentUserExp)
                return "Xp";
            else if (fragmentsList.get(position) instanceof FragmentPurchaseHistoryTwo)
                return "History";
            else if (fragmentsList.get(position) instanceof FragmentLedgerHistory)
                return "Passbook";
            else
                return "";
        }
    }

    /**
     * Builds a new player on each call: adaptive track selection, default load control, and an HLS
     * source read from the stored URL and wrapped in a looping source. It then registers the
     * callbacks that show or hide the floating container.
     */
    private void exoPlayerview() {
        // 1. Create a default TrackSelector
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        // 2. Create a default LoadControl
        LoadControl loadControl = new DefaultLoadControl();
        // 3. Create the player
        TrackSelector defaultTrackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        player = ExoPlayerFactory.newSimpleInstance(PaytmWalletActivity.this, defaultTrackSelector, loadControl);
        simpleExoPlayerView = new SimpleExoPlayerView(this);
        // The player is attached to the player_view from the layout, which replaces the instance
        // created on the line above.
        simpleExoPlayerView = (SimpleExoPlayerView) findViewById(R.id.player_view);
        // No playback controls are shown, and the video is stretched to fill the container
        // regardless of its aspect ratio.
        simpleExoPlayerView.setUseController(false);
        simpleExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        simpleExoPlayerView.setPlayer(player);
        // Measures bandwidth during playback. Can be null if not required.

        DefaultBandwidthMeter defaultBandwidthMeter = new DefaultBandwidthMeter();
        // Produces DataSource instances through which media data is loaded.
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(PaytmWalletActivity.this,
                Util.getUserAgent(PaytmWalletActivity.this, "exoplayer2example"), defaultBandwidthMeter);
        // Produces Extractor instances for parsing the media data.
        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        // This is the MediaSource representing the media to be played.
        String url = PPSharedPreference.getInstance().getSharedPreferences().getString("pref_live_stream_url", "");
        // The null handler and listener mean no media source events are reported back to this
        // activity.
        MediaSource videoSource = new HlsMediaSource(Uri.parse(url),
                dataSourceFactory, 1, null, null);
        // Looping restarts the stream from the beginning whenever it reaches its end.
        LoopingMediaSource loopingSource = new LoopingMediaSource(videoSource);
        // Prepare the player with the source.
        player.prepare(loopingSource);
        player.addListener(new ExoPlayer.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                // Any loading change, whether loading starts or stops, makes the floating
                // container visible and marks the stream as live.
                relative_container_exoplayer.setVisibility(View.VISIBLE);
                isLiveStatus = true;


            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // On an error the same looping source is prepared again and playback is resumed,
                // while the container is hidden. The next loading change will show the container
                // again.
                player.stop();
                player.prepare(loopingSource);
                player.setPlayWhenReady(true);
                relative_container_exoplayer.setVisibility(View.GONE);
                isLiveStatus = false;
            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onSeekProcessed() {

            }
        });
        // Playback starts as soon as the player has buffered enough.
        player.setPlayWhenReady(true);

        player.setVideoDebugListener(new VideoRendererEventListener() {
            @Override
            public void onVideoEnabled(DecoderCounters counters) {

            }

            @Override
            public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {

            }

            @Override
            public void onVideoInputFormatChanged(Format format) {
            }

            @Override
            public void onDroppedFrames(int count, long elapsedMs) {

            }

            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            }

            @Override
            public void onRenderedFirstFrame(Surface surface) {

            }

            @Override
            public void onVideoDisabled(DecoderCounters counters) {

            }
        });

    }

    private void showLiveEndDialog() {

        // Builds a full-width dialog saying the live stream has ended. Its OK button stops and
        // releases the player and hides the floating container.
        liveEndDialog = new Dialog(this);
        // Not cancelable, so back presses and outside touches cannot dismiss it; only the OK
        // button can.
        liveEndDialog.setCancelable(false);

        liveEndDialog.setContentView(R.layout.dialog_not_live);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copies the dialog window's current attributes first, so that only the width and height
        // are changed.
        lp.copyFrom(liveEndDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        liveEndDialog.getWindow().setAttributes(lp);


        Button btn_ok;

        MontSerratTextView txt_alert_dialog;
        btn_ok = liveEndDialog.findViewById(R.id.btn_ok);
        txt_alert_dialog = liveEndDialog.findViewById(R.id.txt_alert_dialog);
        txt_alert_dialog.setText("Live has Ended");


        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isLiveEnd = false;
                if (player != null) {
                    player.stop();
                    player.release();
                }


                isLiveStatus = false;
                liveEndDialog.dismiss();
                relative_container_exoplayer.setVisibility(View.GONE);
            }
        });
        // Any exception thrown while showing the dialog is printed and does not propagate.
        try {
            liveEndDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void setupToolbar() {
        // Sets the toolbar title to "Wallet" through Utils and routes the navigation icon through
        // the same back handling as the system back button.
        Toolbar toolbar = findViewById(R.id.toolbar);
        Utils.setupToolbar(context, toolbar, true, "Wallet");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideKeyboard(PaytmWalletActivity.this); // Hide Keyboard if visible when clicked on Back Icon.
                onBackPressed(); // finishes the activity.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The live player is only created when the launching intent sets IS_LIVE to true; the
        // extra defaults to false.
        if  (getIntent() != null && getIntent().getBooleanExtra("IS_LIVE", false)) {
            exoPlayerview();
        }

        // Reports the screen view on every resume, not only on first creation.
        Utils.setFirebaseAndGA(screenName);
    }


}
