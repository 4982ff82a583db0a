// Stand-in for exoplayer-ui's PlaybackControlView (exoplayer-ui is AndroidX and can't be used here): the
// controller of exo_playback_control_view with play (exo_play), pause (exo_pause) and the time bar
// (exo_progress); it hides itself after a timeout and tells a VisibilityListener.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;

public class PlaybackControlView extends FrameLayout {

    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }

    private static final int SHOW_TIMEOUT_MS = 5000;
    private static final int PROGRESS_UPDATE_MS = 1000;

    private final View mPlayButton;
    private final View mPauseButton;
    private final DefaultTimeBar mTimeBar;
    private final ComponentListener mComponentListener = new ComponentListener();
    private Player mPlayer;
    private VisibilityListener mVisibilityListener;
    private boolean mScrubbing;

    private final Runnable mUpdateProgressAction = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    private final Runnable mHideAction = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public PlaybackControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.exo_playback_control_view, this);
        mPlayButton = findViewById(R.id.exo_play);
        mPauseButton = findViewById(R.id.exo_pause);
        mTimeBar = (DefaultTimeBar) findViewById(R.id.exo_progress);
        mPlayButton.setOnClickListener(mComponentListener);
        mPauseButton.setOnClickListener(mComponentListener);
        mTimeBar.addListener(mComponentListener);
    }

    public void setVisibilityListener(VisibilityListener listener) {
        mVisibilityListener = listener;
    }

    public void setPlayer(Player player) {
        if (mPlayer == player) {
            return;
        }
        if (mPlayer != null) {
            mPlayer.removeListener(mComponentListener);
        }
        mPlayer = player;
        if (player != null) {
            player.addListener(mComponentListener);
        }
        updateAll();
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    public void show() {
        if (!isVisible()) {
            setVisibility(VISIBLE);
            if (mVisibilityListener != null) {
                mVisibilityListener.onVisibilityChange(getVisibility());
            }
            updateAll();
        }
        hideAfterTimeout();
    }

    public void hide() {
        if (isVisible()) {
            setVisibility(GONE);
            if (mVisibilityListener != null) {
                mVisibilityListener.onVisibilityChange(getVisibility());
            }
            removeCallbacks(mUpdateProgressAction);
            removeCallbacks(mHideAction);
        }
    }

    private void hideAfterTimeout() {
        removeCallbacks(mHideAction);
        postDelayed(mHideAction, SHOW_TIMEOUT_MS);
    }

    private void updateAll() {
        updatePlayPauseButton();
        updateProgress();
    }

    private void updatePlayPauseButton() {
        boolean playing = mPlayer != null && mPlayer.getPlaybackState() != Player.STATE_ENDED
                && mPlayer.getPlaybackState() != Player.STATE_IDLE && mPlayer.getPlayWhenReady();
        mPlayButton.setVisibility(playing ? GONE : VISIBLE);
        mPauseButton.setVisibility(playing ? VISIBLE : GONE);
    }

    private void updateProgress() {
        removeCallbacks(mUpdateProgressAction);
        long duration = 0;
        long position = 0;
        long bufferedPosition = 0;
        if (mPlayer != null) {
            duration = Math.max(0, mPlayer.getDuration());
            position = mPlayer.getCurrentPosition();
            bufferedPosition = mPlayer.getBufferedPosition();
        }
        mTimeBar.setDuration(duration);
        if (!mScrubbing) {
            mTimeBar.setPosition(position);
        }
        mTimeBar.setBufferedPosition(bufferedPosition);
        int state = mPlayer == null ? Player.STATE_IDLE : mPlayer.getPlaybackState();
        if (isVisible() && state != Player.STATE_IDLE && state != Player.STATE_ENDED) {
            postDelayed(mUpdateProgressAction, PROGRESS_UPDATE_MS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(mUpdateProgressAction);
        removeCallbacks(mHideAction);
    }

    private final class ComponentListener implements Player.EventListener, DefaultTimeBar.OnScrubListener,
            OnClickListener {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            updateAll();
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            updateProgress();
        }

        @Override
        public void onScrubStart(DefaultTimeBar timeBar, long position) {
            mScrubbing = true;
            removeCallbacks(mHideAction);
        }

        @Override
        public void onScrubStop(DefaultTimeBar timeBar, long position, boolean canceled) {
            mScrubbing = false;
            if (!canceled && mPlayer != null) {
                mPlayer.seekTo(mPlayer.getCurrentWindowIndex(), position);
            }
            hideAfterTimeout();
        }

        @Override
        public void onClick(View view) {
            if (mPlayer != null) {
                if (view == mPlayButton) {
                    if (mPlayer.getPlaybackState() == Player.STATE_ENDED) {
                        mPlayer.seekTo(mPlayer.getCurrentWindowIndex(), C.TIME_UNSET);
                    }
                    mPlayer.setPlayWhenReady(true);
                } else if (view == mPauseButton) {
                    mPlayer.setPlayWhenReady(false);
                }
            }
            hideAfterTimeout();
        }
    }
}
