package dm.audiostreamer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/** Stand-in for the AudioStreamer library (not served here): pauses when the headset is unplugged. */
public class AudioStreamingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
            AudioStreamingManager manager = AudioStreamingManager.getInstance(context);
            if (manager.isPlaying()) manager.onPause();
        }
    }
}
