/*
 * Full-screen dialog that plays a list of audio items through AudioStreamingManager and mirrors
 * its state in the UI. onCreate turns each BucketInnerContent into a MediaMetaData, hands the list
 * to the manager, starts the item at startIndex and shows its details. onStart subscribes this
 * dialog for playback callbacks and onStop unsubscribes it. The callbacks drive the play button,
 * the buffering spinner, the slider and the time labels, while taps and slider moves call back
 * into the manager. currentSong is shared state, reassigned by showMediaInfo, checkAlreadyPlaying
 * and setPGTime.
 */
package com.lanbera.anveshijain.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.commonclasses.PPSharedPreference;
import com.lanbera.anveshijain.commonclasses.WaveHelper;
import com.lanbera.anveshijain.models.BucketInnerContent;
import com.lanbera.anveshijain.widget.PlayPauseView;
import com.lanbera.anveshijain.widget.Slider;
import com.gelitenight.waveview.library.WaveView;

import dm.audiostreamer.AudioStreamingManager;
import dm.audiostreamer.CurrentSessionCallback;
import dm.audiostreamer.Logger;
import dm.audiostreamer.MediaMetaData;

import java.util.ArrayList;
import java.util.List;

public class BroadCastPlayerPreviewDialog extends Dialog implements CurrentSessionCallback,View.OnClickListener,Slider.OnValueChangedListener {


    public final String TAG = "BroadCastPlayerPreviewDialog";
    /**
     * Index into bucketContents of the item played first; it must be a valid index, or
     * listOfSongs.get in onCreate throws.
     */
    public int startIndex;
    public MediaMetaData selectedSong;
    public WaveHelper mWaveHelper;
    public int mBorderColor = Color.parseColor("#44FFFFFF");
    public int mBorderWidth = 10;
    public MediaMetaData currentSong;
    public AudioStreamingManager streamingManager;
    /**
     * Filled in onCreate before configAudioStreamer passes it to the manager, so that order must
     * be kept.
     */
    public List<MediaMetaData> listOfSongs = new ArrayList<>();
    public MediaMetaData songBuilder;
    public ArrayList<BucketInnerContent> contents = null;

    public ImageView
            iv_back_album,
            image_songAlbumArt,
            btn_backward,
            btn_forward;

    public PlayPauseView btn_play;
    public Slider audioPg;
    public TextView
            time_progress_slide,
            text_songAlb,
            time_total_slide,
            text_songName;
    public ProgressBar pgCenterCircle, pgPlayPause;

    public Context mContext;
    public List<BucketInnerContent> bucketContents;
    public RelativeLayout pgPlayPauseLayout;

    public BroadCastPlayerPreviewDialog(@NonNull Context context, List<BucketInnerContent> bucketContents, int startIndex) {
        super(context);
        this.mContext = context;
        this.bucketContents = bucketContents;
        this.startIndex = startIndex;

    }

    /**
     * Runs right after playSong in onCreate. If the manager reports playback, it adopts the
     * manager's current audio and last playback state, so the screen shows what is actually
     * playing.
     */
    private void checkAlreadyPlaying() {
        // check if song is already playing
        if (this.streamingManager.isPlaying()) {
            this.currentSong = streamingManager.getCurrentAudio();

            if (currentSong != null) {
                this.currentSong.setPlayState(streamingManager.mLastPlaybackState);
                showMediaInfo(currentSong);
            }
        }
    }

    /**
     * Must run after listOfSongs is filled, because setMediaList receives the list as it stands at
     * this point.
     */
    private void configAudioStreamer() {
        streamingManager = AudioStreamingManager.getInstance(mContext);

        // set Auto Play to true
        streamingManager.setPlayMultiple(true);

        // set the list of media files to track
        streamingManager.setMediaList(listOfSongs);

        // show playerNotification
        streamingManager.setShowPlayerNotification(true);

        streamingManager.setPendingIntentAct(getNotificationPendingIntent());
    }


    /**
     * mContext must be an Activity, because its launch Intent is copied; any other Context throws
     * ClassCastException here.
     */
    private PendingIntent getNotificationPendingIntent() {
        // The notification reopens the screen that shows this player, with that screen's extras.
        Intent intent = new Intent(((Activity) mContext).getIntent());
        // A fresh action string makes each Intent differ from earlier ones under Intent matching.
        // With FLAG_UPDATE_CURRENT, the PendingIntent then carries the current extras.
        intent.setAction(Long.toString(System.currentTimeMillis()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The play button starts hidden and the slider max starts at 0; a playback callback and
     * showMediaInfo set them later. This dialog listens to the slider, so value changes are sent
     * to onValueChanged and seek the stream.
     */
    private void intializeView() {
        btn_play = (PlayPauseView)findViewById(R.id.btn_play);
        iv_back_album = (ImageView)findViewById(R.id.iv_back_album);
        image_songAlbumArt =findViewById(R.id.image_songAlbumArt);
        audioPg = findViewById(R.id.audio_progress_control);
        time_progress_slide = findViewById(R.id.slidepanel_time_progress);
        time_total_slide = findViewById(R.id.slidepanel_time_total);
        text_songName = findViewById(R.id.text_songName);
        text_songAlb =findViewById(R.id.text_songAlb);
        btn_backward =findViewById(R.id.btn_backward);
        btn_forward =findViewById(R.id.btn_forward);
        pgCenterCircle =findViewById(R.id.pgCenterCircle);
        pgPlayPause =findViewById(R.id.pgPlayPause);



        btn_play.setOnClickListener(this);
        btn_backward.setOnClickListener(this);
        btn_forward.setOnClickListener(this);
        iv_back_album.setOnClickListener(this);

        WaveView mWaveView = findViewById(R.id.wave);
        mWaveView.setBorder(mBorderWidth, mBorderColor);
        mWaveHelper = new WaveHelper(mWaveView);
        mWaveView.setShapeType(WaveView.ShapeType.SQUARE);
        mWaveView.setWaveColor(
                mContext.getResources().getColor(R.color.colorPrimaryDark),
                mContext.getResources().getColor(R.color.colorPrimaryDark));
        mBorderColor = Color.parseColor("#44FFFFFF");
        mWaveView.setBorder(mBorderWidth, mBorderColor);
        mWaveHelper.start();

        // The empty listener makes the spinner clickable, so taps on it are consumed and do
        // nothing.
        pgPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        btn_play.setVisibility(View.GONE);

        audioPg.setMax(0);
        audioPg.setOnValueChangedListener(this);
    }

    private void loadSongDetails(MediaMetaData selectedSong) {
        // The song-name view shows mediaAlbum, which comes from the item caption, and the album
        // view shows mediaName, which comes from the item name.
        text_songName.setText(selectedSong.mediaAlbum);
        text_songAlb.setText(selectedSong.mediaName);
        ImageUtils.loadImageWithProgress(image_songAlbumArt, selectedSong.mediaArt, pgCenterCircle);

    }



    /**
     * ********************************* Event Handle
     */

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.iv_back_album: {
                dismiss();
                break;
            }

            case R.id.btn_play: {
                // Taps are ignored until showMediaInfo or checkAlreadyPlaying has set currentSong.
                if (currentSong != null) {
                    playPauseEvent(v);
                }
                break;
            }
            case R.id.btn_forward: {
                streamingManager.onSkipToNext();
                break;
            }
            case R.id.btn_backward: {
                streamingManager.onSkipToPrevious();
                break;
            }
        }
    }

    /**
     * Chooses pause or play from the manager's isPlaying rather than from the button, and keeps
     * the wave animation in step: it is cancelled on pause and restarted on play.
     */
    private void playPauseEvent(View v) {
        PlayPauseView btnPP = (PlayPauseView) v;
        if (streamingManager.isPlaying()) {
            streamingManager.onPause();
            btnPP.Pause();
            mWaveHelper.cancel();
        } else {
            streamingManager.onPlay(currentSong);
            btnPP.Play();
            mWaveHelper.start();

        }

    }


    /**
     * ............................................ Implements
     */

    @Override
    public void updatePlaybackState(int state) {
        // BUFFERING shows the spinner and hides the button, PLAYING and PAUSED bring the button
        // back with the matching icon, and STOPPED also resets the slider to 0. BUFFERING and
        // STOPPED store STATE_NONE on currentSong rather than their own state.
        Logger.e("updatePlaybackState: ", "" + state);
        switch (state) {
            case PlaybackStateCompat.STATE_PLAYING: {
                pgPlayPause.setVisibility(View.INVISIBLE);
                btn_play.setVisibility(View.VISIBLE);
                btn_play.Play();
                if (currentSong != null) {
                    currentSong.setPlayState(PlaybackStateCompat.STATE_PLAYING);
                }
                break;
            }
            case PlaybackStateCompat.STATE_NONE: {
                currentSong.setPlayState(PlaybackStateCompat.STATE_NONE);
                break;
            }
            case PlaybackStateCompat.STATE_STOPPED: {
                btn_play.setVisibility(View.VISIBLE);
                btn_play.Pause();
                pgPlayPause.setVisibility(View.INVISIBLE);
                audioPg.setValue(0);
                if (currentSong != null) {
                    currentSong.setPlayState(PlaybackStateCompat.STATE_NONE);
                }
                break;
            }
            case PlaybackStateCompat.STATE_BUFFERING: {
                pgPlayPause.setVisibility(View.VISIBLE);
                btn_play.setVisibility(View.GONE);
                if (currentSong != null) {
                    currentSong.setPlayState(PlaybackStateCompat.STATE_NONE);
                }
                break;
            }
            case PlaybackStateCompat.STATE_PAUSED: {
                pgPlayPause.setVisibility(View.INVISIBLE);
                btn_play.setVisibility(View.VISIBLE);
                btn_play.Pause();
                if (currentSong != null) {
                    currentSong.setPlayState(PlaybackStateCompat.STATE_PAUSED);
                }
                break;
            }
        }

    }

    @Override
    public void playSongComplete() {
        // "00.00" is the same placeholder that setPGTime writes when it has no time to show.
        time_total_slide.setText("00.00");
        time_progress_slide.setText("00.00");
        audioPg.setValue(0);
    }

    /**
     * progress is in milliseconds, the same unit as the slider max that showMediaInfo sets. For
     * example, 65000 moves the slider and makes setPGTime show "01:05".
     */
    @Override
    public void currentSeekBarPosition(int progress) {
        audioPg.setValue(progress);
        setPGTime(progress);
    }

    /**
     * playCurrent, playNext and playPrevious all show the item the manager reports, which also
     * resets the slider range and the labels for it.
     */
    @Override
    public void playCurrent(int indexP, MediaMetaData currentAudio) {
        showMediaInfo(currentAudio);
    }

    @Override
    public void playNext(int indexP, MediaMetaData currentAudio) {
        showMediaInfo(currentAudio);
    }

    @Override
    public void playPrevious(int indexP, MediaMetaData currentAudio) {
        showMediaInfo(currentAudio);
    }


    /**
     * Custom Methods
     */

    private void playSong(MediaMetaData mediaItems) {
        // Does nothing until configAudioStreamer has set streamingManager.
        if (streamingManager != null) {
            streamingManager.onPlay(mediaItems);
            showMediaInfo(mediaItems);
        }
    }

    /**
     * mediaDuration must be whole seconds written as an integer string. The parse on the max line
     * is outside any try, so a value such as "3:35" throws out of this method.
     */
    private void showMediaInfo(MediaMetaData mediaItems) {

        this.currentSong = mediaItems;

        // update progress
        audioPg.setValue(0);
        audioPg.setMin(0);
        // Converts seconds to slider milliseconds: a duration of "215" gives a max of 215000.
        audioPg.setMax(Integer.valueOf(mediaItems.getMediaDuration())*1000);

        setPGTime(0);
        // show timer
        setMaxTime();

        loadSongDetails(mediaItems);
    }

    /**
     * Replaces currentSong with the manager's current audio on every call, so the field follows
     * the manager rather than the last showMediaInfo argument. The label keeps "00.00" when no
     * audio is current or the position equals the parsed duration number. Otherwise the
     * millisecond position is divided by 1000 and formatted, so 65000 gives "01:05".
     */
    private void setPGTime(int pgPosition) {
        String timer= "00.00";
        try {
            // Get the current media.
            currentSong = streamingManager.getCurrentAudio();
            if (currentSong != null) {
                long currentPosition = pgPosition;
                if (currentPosition != Long.parseLong(currentSong.getMediaDuration())) {
                    timer = DateUtils.formatElapsedTime(currentPosition / 1000);
                    Long duration = Long.parseLong(currentSong.getMediaDuration());
                    Long elapsedTime = duration != 0 ? ((currentPosition / 1000) * 100) / duration : 0L;
                }
            }
            time_progress_slide.setText(timer);
        } catch (NumberFormatException e) {
            // An unparsable duration throws before setText, so the progress label keeps its
            // previous text.
            e.printStackTrace();
        }

    }

    private void setMaxTime() {
        try {
            // Here the duration is formatted directly as seconds, so "215" shows "03:35". It reads
            // the currentSong that showMediaInfo assigned just before.
            String timer = DateUtils.formatElapsedTime(Long.parseLong(currentSong.getMediaDuration()));

            time_total_slide.setText(timer);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The feature request and the fullscreen flag are set before setContentView, since
        // features cannot be requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.broadcast_channel);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        intializeView();

        String auth_token = PPSharedPreference.getInstance().getSharedPreferences().getString("auth_token", "");

        selectedSong = new MediaMetaData();

        if(bucketContents.size() > 0)
        {
            for(int i = 0; i < bucketContents.size(); i++)
            {

                // Each item maps caption to album and artist, name to name and title, and the
                // audio cover and url to art and stream URL, so every item needs a non-null audio.
                // songBuilder is replaced each pass and ends up holding the last item.
                songBuilder = new MediaMetaData();
                songBuilder.mediaId = bucketContents.get(i)._id;
                songBuilder.mediaName = bucketContents.get(i).name;
                songBuilder.mediaAlbum = bucketContents.get(i).caption;
                songBuilder.mediaDuration = bucketContents.get(i).duration;
                songBuilder.mediaArtist = bucketContents.get(i).caption;
                songBuilder.mediaTitle = bucketContents.get(i).name;
                songBuilder.mediaArt = bucketContents.get(i).audio.cover;
                songBuilder.mediaUrl = bucketContents.get(i).audio.url;
                songBuilder.islocked = bucketContents.get(i).locked;

                listOfSongs.add(songBuilder);
            }
        }

        // An empty bucketContents leaves listOfSongs empty, so this get throws; callers must
        // supply at least one item.
        selectedSong = listOfSongs.get(startIndex);

        // The order matters: the manager gets the finished list, then playSong starts the chosen
        // item, and checkAlreadyPlaying syncs with whatever the manager reports as playing.
        configAudioStreamer();
        playSong(selectedSong);
        checkAlreadyPlaying();

        // The skip buttons appear only for two or more items; a single item hides them.
        if (listOfSongs.size() > 1) {
            btn_backward.setVisibility(View.VISIBLE);
            btn_forward.setVisibility(View.VISIBLE);
        } else {
            btn_backward.setVisibility(View.GONE);
            btn_forward.setVisibility(View.GONE);
        }
    }

    /**
     * Callbacks are subscribed here and unsubscribed in onStop, so they reach the views only while
     * the dialog is started. onCreate, which sets streamingManager, runs before the first onStart.
     */
    @Override
    public void onStart() {
        super.onStart();
        try {
            if (streamingManager != null) {
                streamingManager.subscribesCallBack(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        if (streamingManager != null) {
            streamingManager.unSubscribeCallBack();
        }
        super.onStop();
    }

    /**
     * The slider value is a millisecond position that goes straight to onSeekTo, followed by
     * scheduleSeekBarUpdate.
     */
    @Override
    public void onValueChanged(int progress) {
        streamingManager.onSeekTo(progress);
        streamingManager.scheduleSeekBarUpdate();
    }
}
