package calvovia.exo.player;

/**
 * One video for PlayView: where to play it from, its title and an optional cover picture.
 */
public class VideoData {
    private String mVideoUrl;
    private String mVideoName;
    private String mCoverUrl;

    public String getVideoUrl() {
        return mVideoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        mVideoUrl = videoUrl;
    }

    public String getVideoName() {
        return mVideoName;
    }

    public void setVideoName(String videoName) {
        mVideoName = videoName;
    }

    public String getCoverUrl() {
        return mCoverUrl;
    }
}
