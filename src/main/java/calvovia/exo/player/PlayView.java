/*
 * Wraps a SimpleExoPlayerView into a video view whose lifecycle is driven from outside. play
 * stores a VideoData and, unless the view is paused, builds a player and prepares a media source
 * from its URL; onPause releases the player, and onResume plays the stored data again. Releasing
 * saves the window and position, and the next playVideo seeks there before preparing. Player
 * callbacks go through setPlayerState, which swaps loading, error and end views in the overlay
 * frame, and through the notify methods, which drive the duration calculator, keep-screen-on and
 * registered listeners. One Surface is kept across players until clearVideoSurface.
 */
package calvovia.exo.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

import calvovia.common.util.SdkCompat;
import calvovia.exo.base.config.ExoPlayerConfig;
import calvovia.player.R;

/**
 * Listens to its own player and is the retry callback for the error and end overlays it creates;
 * both retries clear the overlay and call rePlay.
 */
public class PlayView extends FrameLayout
        implements ExoPlayer.EventListener, PlayerEndView.EndViewCallbackListener, PlayerErrorView.ErrorViewCallbackListener, IPlayView {

    /**
     * Lets a host supply its own end view for the ended state; returning null falls back to a
     * default PlayerEndView.
     */
    public interface CustomOverView {
        PlayerEndView getPlayerEndView();
    }

    private SimpleExoPlayerView mPlayerView;
    private SimpleExoPlayer mPlayer;
    private CustomOverView mCustomOverView;
    private PlayListenerManager mPlayListenerManager = new PlayListenerManager();
    private ViewGroup mLayoutFullScreen;
    private LinearLayout mLayoutPlayPause;
    private TextView mTitleView;
    private ImageView mFullScreenImageView;
    private boolean mLoopPlaying;
    private VideoData mVideoData;
    private FullScreenController mFullScreenController;
    /**
     * Starts true, so play only stores data until onResume clears it; onPause sets it again.
     */
    private boolean mIsViewPaused = true;
    private PlayDurationCalculator mDurationCalculator = new PlayDurationCalculator();
    /**
     * The Surface built from the texture view's SurfaceTexture; ensureVideoSurface hands this same
     * object to each new player, and only clearVideoSurface releases it.
     */
    private Surface mLastSurface;

    public PlayView(@NonNull Context context) {
        super(context);
        init();
    }

    public PlayView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlayView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Each constructor runs this. Inflating with attachToRoot true returns the root, so view below
     * is this PlayView itself; the resume position is reset first so the first playVideo does not
     * seek.
     */
    private void init() {
        shouldAutoPlay = true;
        clearResumePosition();
        // MediaSourceFactory and the cover loader read the player's context from this config.
        ExoPlayerConfig.getInstance().context(getContext());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_play_view, this, true);
        mPlayerView = (SimpleExoPlayerView) view.findViewById(R.id.simple_exo_play_view);
        mPlayerView.setControllerVisibilityListener(visibilityListener);
        ViewGroup contentFrameView = (ViewGroup) mPlayerView.findViewById(R.id.exo_content_frame);
        //使用自定义TextureView
        if (!(contentFrameView.getChildAt(0) instanceof PlayerTextureView)) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            PlayerTextureView textureView = new PlayerTextureView(getContext(), this);
            textureView.setLayoutParams(params);
            contentFrameView.addView(textureView, 0);
        }
        mLayoutFullScreen = (ViewGroup) view.findViewById(R.id.layout_full_screen);
        mLayoutPlayPause = (LinearLayout) view.findViewById(R.id.layout_play_pause);
        mTitleView = (TextView) view.findViewById(R.id.title_tv);
        mFullScreenImageView = (ImageView) view.findViewById(R.id.full_screen_img);
        // Sets the icon for the current orientation and window mode before any parent change.
        changeFullScreenImageState();
        mLayoutFullScreen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mFullScreenController != null) {
                    mFullScreenController.fullScreenChange();
                }
            }
        });
        // The back button assumes the context is an Activity and finishes it; any other context
        // fails the cast.
        view.findViewById(R.id.back_img).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Activity) getContext()).finish();
            }
        });
    }

    private FrameLayout getOverLayoutView() {
        return mPlayerView != null ? mPlayerView.getOverlayFrameLayout() : null;
    }

    /**
     * The player view's shutter doubles as the cover image: setPlayerState(5) loads the cover URL
     * into it and onPause hides it.
     */
    private ImageView getCoverView() {
        return mPlayerView != null ? (ImageView) mPlayerView.findViewById(R.id.exo_shutter) : null;
    }

    public AspectRatioFrameLayout getContentFrameView() {
        return mPlayerView != null ? (AspectRatioFrameLayout) mPlayerView.findViewById(R.id.exo_content_frame) : null;
    }

    @Override
    public TextureView getTextureView() {
        // Returns child 0 of the content frame, the slot init fills with the texture view.
        ViewGroup contentFrameView = (ViewGroup) mPlayerView.findViewById(R.id.exo_content_frame);
        return (TextureView) contentFrameView.getChildAt(0);
    }

    @Override
    public boolean isViewPaused() {
        return mIsViewPaused;
    }

    @Override
    public void clearVideoSurface() {
        // After this, the next ensureVideoSurface builds a new Surface from whatever
        // SurfaceTexture it is given.
        if (mLastSurface != null) {
            mLastSurface.release();
            mLastSurface = null;
        }
    }

    @Override
    public void ensureVideoSurface(SurfaceTexture surface) {
        if (mPlayer != null) {
            if (mLastSurface != null) {//复用surface
                mPlayer.setVideoSurface(mLastSurface);
            } else {
                // A Surface is created only when none is kept; a null SurfaceTexture leaves
                // mLastSurface null, so a later call with a real texture still creates one. With
                // no player the whole call does nothing.
                mLastSurface = surface == null ? null : new Surface(surface);
                mPlayer.setVideoSurface(mLastSurface);
            }
        }
    }

    public void tempDetachWindow() {
        TextureView textureView = getTextureView();
        if (textureView instanceof PlayerTextureView) {
            ((PlayerTextureView) textureView).tempDetachWindow();
        }
    }

    /**
     * Passing the current parent returns early so nothing is detached. Otherwise the texture view
     * is told about the temporary detach before removeView, and the icon is refreshed after the
     * view is added.
     */
    public void updateParent(ViewGroup parent, ViewGroup.LayoutParams params, boolean isFullScreen) {
        if (parent == getParent()) {
            return;
        }
        tempDetachWindow();
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        parent.addView(this, params);
        changeFullScreenImageState();
    }

    public void changeFullScreenImageState() {
        // Multi-window is checked first, so a landscape window in multi-window mode still shows
        // the disabled icon; otherwise landscape shows the to-small icon and portrait the to-full
        // icon.
        boolean isMultiWindow = SdkCompat.isInMultiWindowMode((Activity) getContext());
        boolean isFullScreen = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isMultiWindow) {
            mFullScreenImageView.setImageResource(R.drawable.player_to_full_icon_disable);
        } else if (isFullScreen) {
            mFullScreenImageView.setImageResource(R.drawable.player_to_small_icon);
        } else {
            mFullScreenImageView.setImageResource(R.drawable.player_to_full_icon);
        }
    }

    public void setFullScreenController(FullScreenController controller) {
        mFullScreenController = controller;
    }

    /**
     * Order matters: the flag is set first so a play call while paused only stores data, and
     * notifyVideoPause runs before releasePlayer saves the position and drops the player. The
     * cover and overlay are then cleared.
     */
    public void onPause() {
        mIsViewPaused = true;
        notifyVideoPause();
        releasePlayer();
        ImageView coverView = getCoverView();
        if (coverView != null) {
            coverView.setVisibility(GONE);
        }
        FrameLayout overLayoutView = getOverLayoutView();
        removeOverLayoutChild(overLayoutView);
    }

    /**
     * Replays the stored data; because it is the same object, play keeps the position saved by
     * onPause. Example: paused at 42000 ms in window 0 saves (0, 42000), and playVideo seeks there
     * before prepare.
     */
    public void onResume() {
        mIsViewPaused = false;
        if (mVideoData != null) {
            play(mVideoData);
        }
    }

    /**
     * Releases the player if any, clears keep-screen-on and the saved position, releases the kept
     * Surface, and finally calls MediaSourceFactory.release().
     */
    public void onDestroy() {
        mIsViewPaused = false;
        if (mPlayer != null) {
            releasePlayer();
        }
        setViewKeepScreenOn(false);
        clearResumePosition();
        clearVideoSurface();
        MediaSourceFactory.release();
    }

    /**
     * 播放视频
     */
    public void play(VideoData data) {
        // Releasing first saves the old player's position; for new data that position is then
        // cleared, so this order keeps one video's position from being applied to another.
        releasePlayer();
        if (mVideoData != data) {
            //重置播放位置
            clearResumePosition();
            mVideoData = data;
            // State 5 loads the new cover, or hides the controller when data is null.
            setPlayerState(5);
        }
        // Null data is still stored, so a later onResume has nothing to play.
        if (data == null) {
            return;
        }
        // While paused, the data and cover are set but playback waits for onResume.
        if (mIsViewPaused) {
            return;
        }
        mTitleView.setText(mVideoData.getVideoName());
        // An empty URL makes playVideo return false without creating a player; the title is set
        // regardless.
        playVideo(mVideoData.getVideoUrl());
    }

    /**
     * 重新播放
     */
    private void rePlay() {
        // Unlike play, this neither releases the player nor checks the paused flag; initPlayer
        // reuses the existing player and the source is prepared on it again.
        if (mVideoData != null) {
            playVideo(mVideoData.getVideoUrl());
        }
    }

    private boolean playVideo(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // The seek is issued before prepare, so the new source starts at the saved window and
        // position.
        initPlayer();
        if (haveResumePosition()) {
            mPlayer.seekTo(resumeWindow, resumePosition);
        }
        MediaSource mMediaSource = MediaSourceFactory.create(url);
        if (mLoopPlaying) {
            MediaSource endLessMedia = new LoopingMediaSource(mMediaSource);
            mPlayer.prepare(endLessMedia);
        } else {
            mPlayer.prepare(mMediaSource);
        }
        return true;
    }

    private boolean haveResumePosition() {
        // Only the window index is checked; clearResumePosition and updateResumePosition always
        // set window and position together.
        return resumeWindow != C.INDEX_UNSET;
    }

    public void setLoopPlaying(boolean loopPlaying) {
        mLoopPlaying = loopPlaying;
    }

    private void initPlayer() {
        // A player is built only when none exists, so repeated calls from rePlay reuse it.
        boolean needNewPlayer = mPlayer == null;
        if (needNewPlayer) {
            releasePlayer();
            // The adaptive selection reads the bandwidth meter the player is built with.
            ExoTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
            TrackSelector trackSelector = new DefaultTrackSelector(getContext(), videoTrackSelectionFactory);
            LoadControl loadControl = new DefaultLoadControl();
            mPlayer = ExoPlayerFactory.newSimpleInstance(getContext().getApplicationContext(), trackSelector, loadControl);
            mPlayerView.setPlayer(mPlayer);
            mPlayerView.showController();
            TextureView textureView = getTextureView();
            // If the texture already has a SurfaceTexture, the Surface is attached now; otherwise
            // nothing is attached here.
            if (textureView != null && textureView.getSurfaceTexture() != null) {
                ensureVideoSurface(textureView.getSurfaceTexture());
            }
            mPlayer.addListener(this);
            // shouldAutoPlay is true after init and after every release, so each new player starts
            // as soon as it is prepared.
            mPlayer.setPlayWhenReady(shouldAutoPlay);
        }
    }

    private void releasePlayer() {
        if (mPlayer != null) {
            // The position must be read from the live player, so it is saved before removeListener
            // and release.
            shouldAutoPlay = true;
            updateResumePosition();
            mPlayer.removeListener(this);
            mPlayer.release();
            mPlayer = null;
        }
        // The view is detached from the player even when there was no player.
        if (mPlayerView != null) {
            mPlayerView.setPlayer(null);
        }
    }

    private void updateResumePosition() {
        resumeWindow = mPlayer.getCurrentWindowIndex();
        // A negative position is stored as 0.
        resumePosition = Math.max(0, mPlayer.getCurrentPosition());
    }

    /**
     * Resume state: resumeWindow is C.INDEX_UNSET whenever there is nothing to seek to.
     */
    private boolean shouldAutoPlay;
    private int resumeWindow;
    private long resumePosition;

    public void clearResumePosition() {
        resumeWindow = C.INDEX_UNSET;
        resumePosition = C.TIME_UNSET;
    }

    /**
     * true hides the play/pause layout while loading; false shows it again.
     */
    private void changeLoaddingState(boolean start) {
        if (start) {
            mLayoutPlayPause.setVisibility(GONE);
        } else {
            mLayoutPlayPause.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean b) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case ExoPlayer.STATE_IDLE:
                notifyVideoInit();
                break;
            case ExoPlayer.STATE_BUFFERING:
                setPlayerState(3);
                notifyVideoBuffering();
                break;
            case ExoPlayer.STATE_READY:
                // Once ready, the saved position has been applied, so it is dropped; a later
                // release saves a fresh one.
                clearResumePosition();
                setPlayerState(0);
                //准备就绪，
                if (playWhenReady) {
                    notifyVideoPlay();
                } else {
                    notifyVideoPause();
                }
                break;
            case ExoPlayer.STATE_ENDED:
                // At the end, playWhenReady is set and the position cleared, so a retry from the
                // end view prepares the source again from its default start and plays without a
                // play press.
                mPlayer.setPlayWhenReady(true);
                //重置播放位置
                clearResumePosition();
                setPlayerState(2);
                notifyVideoFinish();
                break;
        }
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    //mDurationCalculator主要计算观看视频时长

    //视频初始化
    private void notifyVideoInit() {
        mDurationCalculator.pause();
        setViewKeepScreenOn(false);
        mPlayListenerManager.onVideoInit();
    }

    //视频开始播放
    private void notifyVideoPlay() {
        // Only this notifier starts the duration calculator; every other one pauses it, so
        // getPlayDuration counts only time spent ready with playWhenReady set.
        mDurationCalculator.play();
        setViewKeepScreenOn(true);
        mPlayListenerManager.onVideoPlay();
    }

    //视频暂停播放，调用{@link PlayView.onPause}等方法
    private void notifyVideoPause() {
        mDurationCalculator.pause();
        setViewKeepScreenOn(false);
        mPlayListenerManager.onVideoPause();
    }

    //视频缓冲
    private void notifyVideoBuffering() {
        mDurationCalculator.pause();
        // Buffering pauses the count but keeps the screen on, unlike idle, pause and finish.
        setViewKeepScreenOn(true);
        mPlayListenerManager.onVideoBuffering();
    }

    //视频播放结束
    private void notifyVideoFinish() {
        mDurationCalculator.pause();
        setViewKeepScreenOn(false);
        mPlayListenerManager.onVideoComplete();
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // The error is printed and the error overlay shown; the resume position is left as it is.
        error.printStackTrace();
        setPlayerState(4);
    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onSeekProcessed() {

    }

    /**
     * Assumes an Activity context; a failed cast or a null window throws, is caught, and leaves
     * the flag unchanged.
     */
    private void setViewKeepScreenOn(boolean on) {
        try {
            if (on) {
                ((Activity) getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 设置播放状态
     *
     * @param state 播放状态
     */
    public void setPlayerState(int state) {
        // Without an overlay frame, no state is shown, including the cover load of state 5.
        FrameLayout overlayFrameLayout = getOverLayoutView();
        if (overlayFrameLayout == null) {
            return;
        }
        switch (state) {
            case 0: // ready: clear overlay, show play/pause
                removeOverLayoutChild(overlayFrameLayout);
                changeLoaddingState(false);
                break;
            case 1: // clear overlay only
                removeOverLayoutChild(overlayFrameLayout);
                break;
            case 3: // buffering
                // Buffering hides play/pause and hands a PlayerLoaddingView the overlay as its
                // parent.
                changeLoaddingState(true);
                overlayFrameLayout.setVisibility(VISIBLE);
                new PlayerLoaddingView(overlayFrameLayout);
                break;
            case 4: // error
                removeOverLayoutChild(overlayFrameLayout);
                overlayFrameLayout.setVisibility(VISIBLE);
                // The error view is given the overlay as its parent; its retry button calls back
                // onErrorViewCallbackRetryListener.
                new PlayerErrorView(overlayFrameLayout).setErrorViewCallbackRetryListener(this);
                hideController();
                break;
            case 2: // ended
                removeOverLayoutChild(overlayFrameLayout);
                overlayFrameLayout.setVisibility(VISIBLE);
                PlayerEndView endView = null;
                if (mCustomOverView != null) {
                    endView = mCustomOverView.getPlayerEndView();
                }
                if (endView == null) {
                    endView = new PlayerEndView(getContext());
                }
                // The end view's retry returns to onEndViewCallbackRetryListener, which clears the
                // overlay and replays.
                endView.setEndViewCallbackListener(this);
                overlayFrameLayout.addView(endView);
                hideController();
                break;
            case 5: // cover image
                if (mVideoData != null) {
                    ImageView coverView = getCoverView();
                    // An empty cover URL skips loading and leaves the shutter as it is.
                    if (coverView != null && !TextUtils.isEmpty(mVideoData.getCoverUrl())) {
                        ExoPlayerConfig.getInstance().getImageLoader().load(coverView, mVideoData.getCoverUrl(), R.drawable.cover_img_default);
                    }
                } else {
                    hideController();
                }
                break;
        }
    }

    /**
     * Clearing also hides the frame, so each state that shows something sets it visible again.
     */
    private void removeOverLayoutChild(FrameLayout layout) {
        layout.removeAllViews();
        layout.setVisibility(GONE);
    }

    private void hideController() {
        // Hiding is posted on mPlayerView with a 100 ms delay rather than done at once.
        mPlayerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPlayerView.hideController();
            }
        }, 100);
    }

    @Override
    public void onEndViewCallbackRetryListener() {
        // State 1 only clears the overlay; play/pause visibility comes back when the player next
        // reports ready.
        setPlayerState(1);
        rePlay();
    }

    @Override
    public void onErrorViewCallbackRetryListener() {
        setPlayerState(1);
        rePlay();
    }

    public long getPlayDuration() {
        return mDurationCalculator.getDuration();
    }

    public void resetDuration() {
        mDurationCalculator.resetDuration();
    }

    public void registerPlayListener(PlayListener listener) {
        mPlayListenerManager.register(listener);
    }

    public void unregisterPlayListener(PlayListener listener) {
        mPlayListenerManager.unregister(listener);
    }

    /**
     * Forwards controller visibility to the full-screen controller as a boolean; INVISIBLE and
     * GONE both count as hidden.
     */
    private PlaybackControlView.VisibilityListener visibilityListener = new PlaybackControlView.VisibilityListener() {
        @Override
        public void onVisibilityChange(int visibility) {
            if (mFullScreenController != null) {
                mFullScreenController.controllerVisiable(visibility == VISIBLE);
            }
        }
    };

    /**
     * Read each time the video ends, so it can be set or changed at any point before that.
     */
    public void setCustomOverView(CustomOverView overView) {
        mCustomOverView = overView;
    }
}
