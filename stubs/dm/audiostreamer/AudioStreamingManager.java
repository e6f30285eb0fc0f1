package dm.audiostreamer;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AudioStreamer library (not served here): plays a list of tracks one at a time
 * through {@link MediaPlayer} and reports the playback state, the position and track changes to
 * the subscribed callback on the main thread.
 */
public class AudioStreamingManager {

    private static final String CHANNEL_ID = "audio_streamer";
    private static final int NOTIFICATION_ID = 4242;
    private static final long SEEK_BAR_UPDATE_MS = 1000;

    private static AudioStreamingManager instance;

    public int mLastPlaybackState = PlaybackStateCompat.STATE_NONE;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AudioStreamingReceiver noisyReceiver = new AudioStreamingReceiver();
    private final Runnable seekBarUpdate = new Runnable() {
        @Override
        public void run() {
            if (player != null && mLastPlaybackState == PlaybackStateCompat.STATE_PLAYING) {
                if (callback != null) callback.currentSeekBarPosition(player.getCurrentPosition());
                mainHandler.postDelayed(this, SEEK_BAR_UPDATE_MS);
            }
        }
    };
    private List<MediaMetaData> mediaList = new ArrayList<>();
    private MediaMetaData currentAudio;
    private MediaPlayer player;
    private CurrentSessionCallback callback;
    private PendingIntent pendingIntent;
    private boolean playMultiple;
    private boolean showPlayerNotification;
    private boolean receiverRegistered;

    private AudioStreamingManager(Context context) {
        this.context = context;
    }

    public static synchronized AudioStreamingManager getInstance(Context context) {
        if (instance == null) {
            instance = new AudioStreamingManager(context.getApplicationContext());
        }
        return instance;
    }

    public void subscribesCallBack(CurrentSessionCallback callback) {
        this.callback = callback;
    }

    public void unSubscribeCallBack() {
        callback = null;
    }

    public void setMediaList(List<MediaMetaData> mediaList) {
        this.mediaList = mediaList != null ? mediaList : new ArrayList<>();
    }

    public void setPlayMultiple(boolean playMultiple) {
        this.playMultiple = playMultiple;
    }

    public void setShowPlayerNotification(boolean show) {
        showPlayerNotification = show;
        updateNotification();
    }

    public void setPendingIntentAct(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }

    public boolean isPlaying() {
        return mLastPlaybackState == PlaybackStateCompat.STATE_PLAYING;
    }

    public MediaMetaData getCurrentAudio() {
        return currentAudio;
    }

    /** Resumes the current track when it is paused, else starts the given one from the beginning. */
    public void onPlay(MediaMetaData media) {
        if (media == null) return;
        if (media == currentAudio && player != null && mLastPlaybackState == PlaybackStateCompat.STATE_PAUSED) {
            player.start();
            setState(PlaybackStateCompat.STATE_PLAYING);
            return;
        }
        currentAudio = media;
        releasePlayer();
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(mp -> {
            mp.start();
            setState(PlaybackStateCompat.STATE_PLAYING);
        });
        player.setOnCompletionListener(mp -> {
            setState(PlaybackStateCompat.STATE_STOPPED);
            if (callback != null) callback.playSongComplete();
            if (playMultiple && mediaList.indexOf(currentAudio) < mediaList.size() - 1) onSkipToNext();
        });
        player.setOnErrorListener((mp, what, extra) -> {
            Logger.e("AudioStreamingManager", "Playback error " + what + "/" + extra + " for " + media.mediaUrl);
            setState(PlaybackStateCompat.STATE_ERROR);
            return true;
        });
        if (callback != null) callback.playCurrent(mediaList.indexOf(media), media);
        try {
            player.setDataSource(media.mediaUrl);
            setState(PlaybackStateCompat.STATE_BUFFERING);
            player.prepareAsync();
        } catch (Exception e) {
            Logger.e("AudioStreamingManager", "Cannot play " + media.mediaUrl + ": " + e);
            setState(PlaybackStateCompat.STATE_ERROR);
        }
    }

    public void onPause() {
        if (player != null && isPlaying()) {
            player.pause();
            setState(PlaybackStateCompat.STATE_PAUSED);
        }
    }

    public void onStop() {
        releasePlayer();
        setState(PlaybackStateCompat.STATE_STOPPED);
    }

    public void onSkipToNext() {
        int index = mediaList.indexOf(currentAudio) + 1;
        if (index > 0 && index < mediaList.size()) {
            MediaMetaData next = mediaList.get(index);
            onPlay(next);
            if (callback != null) callback.playNext(index, next);
        }
    }

    public void onSkipToPrevious() {
        int index = mediaList.indexOf(currentAudio) - 1;
        if (index >= 0) {
            MediaMetaData previous = mediaList.get(index);
            onPlay(previous);
            if (callback != null) callback.playPrevious(index, previous);
        }
    }

    public void onSeekTo(long position) {
        if (player != null && mLastPlaybackState != PlaybackStateCompat.STATE_BUFFERING) {
            player.seekTo((int) position);
        }
    }

    public void scheduleSeekBarUpdate() {
        mainHandler.removeCallbacks(seekBarUpdate);
        mainHandler.post(seekBarUpdate);
    }

    private void setState(int state) {
        mLastPlaybackState = state;
        if (currentAudio != null) currentAudio.setPlayState(state);
        if (state == PlaybackStateCompat.STATE_PLAYING) {
            if (!receiverRegistered) {
                IntentFilter noisy = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.registerReceiver(noisyReceiver, noisy, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    context.registerReceiver(noisyReceiver, noisy);
                }
                receiverRegistered = true;
            }
            scheduleSeekBarUpdate();
        } else if (receiverRegistered) {
            context.unregisterReceiver(noisyReceiver);
            receiverRegistered = false;
        }
        if (callback != null) callback.updatePlaybackState(state);
        updateNotification();
    }

    private void releasePlayer() {
        mainHandler.removeCallbacks(seekBarUpdate);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void updateNotification() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        boolean active = mLastPlaybackState == PlaybackStateCompat.STATE_PLAYING
                || mLastPlaybackState == PlaybackStateCompat.STATE_PAUSED;
        if (!showPlayerNotification || currentAudio == null || !active) {
            manager.cancel(NOTIFICATION_ID);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Player", NotificationManager.IMPORTANCE_LOW));
        }
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(currentAudio.mediaTitle)
                .setContentText(currentAudio.mediaArtist)
                .setContentIntent(pendingIntent)
                .setOngoing(isPlaying())
                .build());
    }
}
