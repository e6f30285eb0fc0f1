package dm.audiostreamer;

/** Stand-in for the AudioStreamer library (not served here): playback events for the screen. */
public interface CurrentSessionCallback {

    void updatePlaybackState(int state);

    void playSongComplete();

    void currentSeekBarPosition(int progress);

    void playCurrent(int indexP, MediaMetaData currentAudio);

    void playNext(int indexP, MediaMetaData currentAudio);

    void playPrevious(int indexP, MediaMetaData currentAudio);
}
