package dm.audiostreamer;

import android.util.Log;

/** Stand-in for the AudioStreamer library (not served here): its log. */
public class Logger {

    private Logger() {
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
