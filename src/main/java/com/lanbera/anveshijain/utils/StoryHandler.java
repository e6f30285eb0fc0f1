/*
 * Shows a full-screen dialog of stories fetched from the server, one item at a time, with a
 * segmented progress bar setting the order. loadStoryData requests the list for the "story" bucket
 * found in the constructor. On a non-empty result, showStoryView builds the dialog, gives each
 * segment a duration and picks a start index from storyPosition. It then loads that item either as
 * a photo with Picasso or as a video in a single reused ExoPlayer. The bar's listener moves a
 * shared index forward or back and loads the item there, while image loading and video buffering
 * pause and resume the bar through mainHandler. close releases the player, destroys the bar,
 * dismisses the dialog and resumes the host screen's player; the host activity is cast to
 * HomeScreen throughout, so it must be one.
 */
package com.lanbera.anveshijain.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.activity.HomeScreen;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;
import com.lanbera.anveshijain.models.BucketDetails;
import com.lanbera.anveshijain.models.BucketInnerContent;
import com.lanbera.anveshijain.models.MenuBucket;
import com.lanbera.anveshijain.retrofit.ApiClient;
import com.lanbera.anveshijain.retrofit.RestCallBack;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import jp.shts.android.storiesprogressview.StoriesProgressView;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Holds one story session at a time: the dialog, progress bar and player live in fields that
 * showStoryView and initPlayer replace and close tears down.
 */
public class StoryHandler {

    public static final String TAG = "StoryHandler";
    public StoriesProgressView storyProgView;
    public Dialog dialogStory;
    /**
     * Created by initPlayer on the first video item and reused for later videos until close
     * releases it.
     */
    public SimpleExoPlayer player;
    public SimpleExoPlayerView simpleExoPlayerView;
    public DefaultExtractorsFactory extractorsFactory;
    /**
     * Built in initPlayer and read by playVideo, so playVideo can only run after initPlayer has
     * run once.
     */
    public DefaultDataSourceFactory dataSourceFactory;
    public DefaultTrackSelector trackSelector;
    public Activity activity;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object, so
     * construction must happen on the main thread for the progress-bar posts to run there.
     */
    public Handler mainHandler = new Handler();
    /**
     * Tells loadVideoStory whether to reuse the player or build one; close clears it after
     * releasing the player.
     */
    public boolean isPlayerInitialized = false;
    /**
     * 1-based position of the story to open first, kept as text; getStoryIndex reads it and resets
     * it to "1".
     */
    public String storyPosition = "1";
    /**
     * Looked up once here; loadStoryData needs its _id to request the stories.
     */
    public BucketDetails storyBucket;

    public StoryHandler(Activity activity) {
        this.activity = activity;
        storyBucket = SingletonUserInfo.getInstance().getBucketDetail("story");
    }

    /**
     * Turns "m:ss" text into milliseconds, e.g. "1:05" gives 1*60*1000 + 5*1000 = 65000. Null or
     * empty text, text without a colon (index 1 is missing), or non-numeric parts all give 0.
     * Anything after a second colon is ignored.
     */
    private long formatDuration(String duration) {
        if (duration != null && !duration.isEmpty()) {
            try {
                String durationSplit[] = duration.split(":");
                String mins = durationSplit[0];
                String secs = durationSplit[1];
                return ((Integer.parseInt(mins) * 60) * 1000) + (Integer.parseInt(secs) * 1000);
            } catch (Exception e) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Maps the 1-based storyPosition to a 0-based index into a list of size items; values outside
     * 1..size keep index 0. For example, with size 4, "3" gives 2, while "5" or "0" give 0.
     */
    private int getStoryIndex(int size) {
        int index = 0;
        if (storyPosition != null) {
            try {
                int i = Integer.parseInt(storyPosition);
                if (i <= size && i > 0) {
                    index = i - 1;
                }
                // Reset so that a later open starts from the first item unless setStoryPosition is
                // called again.
                storyPosition = "1";
            } catch (Exception e) {
            }
        }
        return index;
    }

    /**
     * The transparent window background and MATCH_PARENT layout let the story layout fill the
     * screen. Touching outside cancels the dialog, which fires the dismiss listener set in
     * showStoryView.
     */
    @NotNull
    private Dialog initDialog() {
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_story_view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * Releases any previous player, then builds a new one whose adaptive track selection shares
     * its bandwidth meter with the data source factory, so stream quality follows measured
     * throughput. Ends by playing url.
     */
    private void initPlayer(PlayerView playerView, final ProgressBar progressBar, String url) {
        if (player != null) {
            player.release();
        }
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        trackSelector.setParameters(new DefaultTrackSelector.ParametersBuilder().build());
        DefaultLoadControl defaultLoadControl = new DefaultLoadControl();
        player = ExoPlayerFactory.newSimpleInstance(activity, trackSelector, defaultLoadControl);
        // No on-screen controls are shown; the story bar and the touch handling in showStoryView
        // drive playback.
        playerView.setUseController(false);
        playerView.requestFocus();
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        playerView.setPlayer(player);
        dataSourceFactory = new DefaultDataSourceFactory(activity.getApplicationContext(),
                Util.getUserAgent(activity.getApplicationContext(), activity.getPackageName()), bandwidthMeter);
        extractorsFactory = new DefaultExtractorsFactory();
        player.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                String msg = "Listener-onLoadingChanged...isLoading:" + isLoading;
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                String stateString = "Listener-onPlayerStateChanged..." + playbackState + "shouldPlay -> " + playWhenReady;
                // While playback is wanted, buffering shows the spinner and freezes the story bar
                // so the segment's time is not used up by loading; any other state hides the
                // spinner and lets the bar run. While playback is not wanted (for example while a
                // finger holds the container), the bar stays paused.
                if (playWhenReady) {
                    switch (playbackState) {

                        case Player.STATE_BUFFERING:
                            progressBar.setVisibility(View.VISIBLE);
                            pauseStoryProgress();
                            break;
                        default:
                            progressBar.setVisibility(View.GONE);
                            resumeStoryProgress();
                            break;
                    }
                } else {
                    pauseStoryProgress();
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {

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
        // Set before the first playVideo, so later video items go straight to playVideo without
        // rebuilding the player.
        isPlayerInitialized = true;
        playVideo(url);
    }

    /**
     * Pauses the story bar until Picasso reports back, then resumes it on both success and error,
     * so the photo's 3-second segment only starts counting once loading has finished.
     */
    private void loadImage(String url, final ImageView imageView, final ProgressBar progressBar) {
        progressBar.setVisibility(View.VISIBLE);
        pauseStoryProgress();
        if (imageView != null && url != null && !TextUtils.isEmpty(url.trim())) {
            Picasso.get().load(url).into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    progressBar.setVisibility(View.GONE);
                    resumeStoryProgress();
                }

                @Override
                public void onError(Exception e) {
                    progressBar.setVisibility(View.GONE);
                    resumeStoryProgress();
                    Toast.makeText(activity, R.string.txt_something_wrong, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(activity, R.string.txt_something_wrong, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the image view and hides the player view. The label appears only when webview_label is
     * non-empty; tapping it follows the item's promotion, as set up in showStoryView.
     */
    private void loadPhotoStory(ImageView imageView, SimpleExoPlayerView simpleExoPlayerView, TextView textView, ProgressBar progressBar, BucketInnerContent storyItem) {
        loadImage(storyItem.photo.cover, imageView, progressBar);
        imageView.setVisibility(View.VISIBLE);
        simpleExoPlayerView.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(storyItem.webview_label)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(storyItem.webview_label);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Reuses the existing player when there is one; otherwise initPlayer builds it and binds it to
     * this player view and progress bar.
     */
    private void loadVideoStory(ImageView imageView, SimpleExoPlayerView simpleExoPlayerView, TextView textView, ProgressBar progressBar, BucketInnerContent storyItem) {
        simpleExoPlayerView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);
        if (isPlayerInitialized) {
            playVideo(storyItem.video.url);
        } else {
            initPlayer(simpleExoPlayerView, progressBar, storyItem.video.url);
        }
        if (!TextUtils.isEmpty(storyItem.webview_label)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(storyItem.webview_label);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Pausing is posted to mainHandler rather than called directly, so it runs on the handler's
     * thread after the current callback returns. storyProgView must already be set, which
     * showStoryView does before any item loads.
     */
    private void pauseStoryProgress() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                storyProgView.pause();
            }
        });
    }

    /**
     * The source type comes from the text after the last "." of the URL without its query, which
     * must be exactly ".m3u8" for HLS. Anything else uses the extractor source.
     */
    private void playVideo(String url) {
        BaseMediaSource mediaSource;
        // For example, "a/b.m3u8?t=1" gives the path "a/b.m3u8" and the extension ".m3u8", while
        // "clip.mp4" gives ".mp4".
        String path = url.split("\\?")[0];
        String extension = path.substring(path.lastIndexOf("."));
        if (extension.equals(".m3u8")) {
            mediaSource = new HlsMediaSource(Uri.parse(url), dataSourceFactory, mainHandler, null);
        } else {
            mediaSource = new ExtractorMediaSource(Uri.parse(url),
                    dataSourceFactory, extractorsFactory, null, null);
        }
        // prepare replaces whatever source was prepared before, and setPlayWhenReady(true) starts
        // playback once the media has buffered, which drives the listener's pause and resume of
        // the story bar.
        player.prepare(mediaSource);
        player.setPlayWhenReady(true);
    }

    /**
     * Posted to mainHandler for the same reason as pauseStoryProgress.
     */
    private void resumeStoryProgress() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                storyProgView.resume();
            }
        });
    }

    /**
     * Opens a new dialog for storyList, which must be non-empty (loadStoryData ensures this),
     * starting at getStoryIndex.
     */
    private void showStoryView(final ArrayList<BucketInnerContent> storyList) {
        dialogStory = initDialog();
        // Showing the dialog pauses the host screen's player; if either step throws, the error is
        // only printed and setup continues.
        try {
            dialogStory.show();
            ((HomeScreen) activity).pauseCelebytePlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
        storyProgView = dialogStory.findViewById(R.id.storyView);
        final ImageView imageView = dialogStory.findViewById(R.id.image_view);
        final SimpleExoPlayerView simpleExoPlayerView = dialogStory.findViewById(R.id.video_view);
        final TextView textView = dialogStory.findViewById(R.id.text_view);
        View v1 = dialogStory.findViewById(R.id.iv_prev);
        View v2 = dialogStory.findViewById(R.id.iv_next);
        View container = dialogStory.findViewById(R.id.container);
        final ProgressBar progressBar = dialogStory.findViewById(R.id.pb_preview);
        // One duration per item, in list order: 3000 ms for photos and the parsed "m:ss" value for
        // everything else. A video duration that does not parse gives a 0 ms segment.
        long[] durations = new long[storyList.size()];
        for (int i = 0; i < storyList.size(); i++) {
            if ("photo".equalsIgnoreCase(storyList.get(i).type)) {
                durations[i] = 3000L;
            } else {
                durations[i] = formatDuration(storyList.get(i).duration);
            }
        }
        storyProgView.setStoriesCountWithDurations(durations);
        // current story index, held in an array so the listeners can change it
        final int[] counter = new int[]{getStoryIndex(storyList.size())};
        // Any type other than "photo", in any letter case, is loaded as a video.
        if ("photo".equalsIgnoreCase(storyList.get(counter[0]).type)) {
            loadPhotoStory(imageView, simpleExoPlayerView, textView, progressBar, storyList.get(counter[0]));
        } else {
            loadVideoStory(imageView, simpleExoPlayerView, textView, progressBar, storyList.get(counter[0]));
        }

        // The bar calls onNext and onPrev as it moves between segments. Each handler stops the
        // current video first, so it does not keep playing behind the next item, then loads the
        // item at the new index. The bounds checks keep counter within 0..size-1; for example,
        // with 3 items, counter 2 stays at 2 on onNext.
        storyProgView.setStoriesListener(new StoriesProgressView.StoriesListener() {
            @Override
            public void onNext() {
                if (player != null) {
                    player.stop();
                }
                if (counter[0] < storyList.size() - 1) {
                    ++counter[0];
                    if ("photo".equalsIgnoreCase(storyList.get(counter[0]).type)) {
                        loadPhotoStory(imageView, simpleExoPlayerView, textView, progressBar, storyList.get(counter[0]));
                    } else {
                        loadVideoStory(imageView, simpleExoPlayerView, textView, progressBar, storyList.get(counter[0]));
                    }
                }
            }

            @Override
            public void onPrev() {
                if (player != null) {
                    player.stop();
                }
                if (counter[0] > 0) {
                    --counter[0];
                    if ("photo".equalsIgnoreCase(storyList.get(counter[0]).type)) {
                        loadPhotoStory(imageView, simpleExoPlayerView, textView, progressBar, storyList.get(counter[0]));
                    } else {
                        loadVideoStory(imageView, simpleExoPlayerView, textView, progressBar, storyList.get(counter[0]));
                    }
                }
            }

            // Fires after the last segment ends, closing the whole session.
            @Override
            public void onComplete() {
                close();
            }
        });
        // Starts at the same index as the item already loaded, so the active segment matches
        // counter.
        storyProgView.startStories(counter[0]);
        // Steps the bar back; the listener's onPrev then loads the earlier item.
        v1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                storyProgView.reverse();
            }
        });
        // Steps the bar forward; the listener's onNext then loads the next item.
        v2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                storyProgView.skip();
            }
        });
        // Press-and-hold pauses the story: ACTION_DOWN pauses the bar and, for items whose type is
        // exactly "video" (case-sensitive, unlike the "photo" checks), the player; ACTION_UP
        // resumes both. Returning true on down lets this view receive the matching up. Other
        // actions return false.
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    pauseStoryProgress();
                    if ("video".equals(storyList.get(counter[0]).type)) {
                        if (player != null) {
                            player.setPlayWhenReady(false);
                        }
                    }
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    resumeStoryProgress();
                    if ("video".equals(storyList.get(counter[0]).type)) {
                        if (player != null) {
                            player.setPlayWhenReady(true);
                        }
                    }
                    return true;
                }
                String stateString = "onTouch -> " + event.getAction();
                return false;
            }
        });
        // Every dismissal, including back press and touching outside, runs close so the player and
        // bar are released.
        dialogStory.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                close();
            }
        });
        // Closes the story first. When promotion_type is "external_url", it opens promotion_value
        // in a web view titled with the label. Otherwise it puts promotion_type and
        // promotion_value on a new intent as "deeplink" and "content_id" and lets the host screen
        // navigate from it.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
                if ("external_url".equals(storyList.get(counter[0]).promotion_type)) {
                    Utils.openWebView(activity, storyList.get(counter[0]).promotion_value, storyList.get(counter[0]).webview_label);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("deeplink", storyList.get(counter[0]).promotion_type);
                    intent.putExtra("content_id", storyList.get(counter[0]).promotion_value);
                    activity.setIntent(intent);
                    ((HomeScreen) activity).screenNavigation();
                }
            }
        });
    }

    /**
     * The null checks let close run before any player, bar or dialog exists. Dismissing a showing
     * dialog fires its dismiss listener, which calls close again; by then isShowing is false, so
     * no second dismiss happens.
     */
    public void close() {
        if (player != null) {
            player.stop();
            player.release();
            isPlayerInitialized = false;
        }
        if (storyProgView != null) {
            storyProgView.destroy();
        }
        if (dialogStory != null && dialogStory.isShowing()) {
            dialogStory.dismiss();
        }
        // Resumes the host screen's player only while the activity has not been destroyed.
        if (activity != null && !activity.isDestroyed()) {
            ((HomeScreen) activity).resumeCelebytePlayer();
        }
    }

    /**
     * Drops any open dialog, then requests this bucket's stories. The progress overlay is shown
     * for the call and dismissed in both callbacks. Only a body with status_code 200 and a
     * non-empty list opens the viewer; every other outcome shows a toast, using the server's
     * message where there is one.
     */
    public void loadStoryData() {
        // Dismissing fires the dialog's listener and so close, which releases the old player and
        // bar before a new session starts.
        if (dialogStory != null) {
            dialogStory.dismiss();
            dialogStory = null;
        }
        if (storyBucket != null && storyBucket._id != null) {
            ProgressBarHelper.get(activity).showProgress();
            Call<MenuBucket> mService = ApiClient.get().getStories("YOUR_APP_KEY"
                    , "android", "3.0.9", storyBucket._id, true);
            mService.enqueue(new RestCallBack<MenuBucket>() {
                @Override
                public void onResponseSuccess(Response<MenuBucket> response) {
                    ProgressBarHelper.get(activity).dismissProgress();
                    if (response.body() != null) {
                        if (response.body().status_code == 200) {
                            if (response.body().data.list != null
                                    && response.body().data.list.size() > 0) {
                                showStoryView(response.body().data.list);
                            } else {
                                Toast.makeText(activity.getApplicationContext(), R.string.txt_no_stories, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(activity.getApplicationContext(), response.body().message, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity.getApplicationContext(), R.string.txt_something_wrong, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onResponseFailure(int code, String message) {
                    ProgressBarHelper.get(activity).dismissProgress();
                    Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(activity, R.string.txt_something_wrong, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Call this before loadStoryData to open at a given 1-based item; values that do not parse or
     * fall out of range open the first item.
     */
    public void setStoryPosition(String position) {
        this.storyPosition = position;
    }
}
