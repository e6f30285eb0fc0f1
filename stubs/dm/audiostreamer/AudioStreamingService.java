package dm.audiostreamer;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Stand-in for the AudioStreamer library (not served here): stopping it stops the playback. */
public class AudioStreamingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        AudioStreamingManager.getInstance(this).onStop();
        super.onDestroy();
    }
}
