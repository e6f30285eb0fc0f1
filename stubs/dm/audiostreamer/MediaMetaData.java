package dm.audiostreamer;

/** Stand-in for the AudioStreamer library, in the app's own variant (not served here): one track. */
public class MediaMetaData {

    public String mediaId;
    public String mediaUrl;
    public String mediaTitle;
    public String mediaArtist;
    public String mediaAlbum;
    public String mediaName;
    public String mediaDuration;
    public String mediaArt;
    public String mediaDateDifference;
    public String mediaCode;
    public String coins;
    public String islocked;
    public String mediaLikeCount;
    public String mediaCommentCount;

    private int playState;

    public String getMediaDuration() {
        return mediaDuration;
    }

    public int getPlayState() {
        return playState;
    }

    public void setPlayState(int playState) {
        this.playState = playState;
    }
}
