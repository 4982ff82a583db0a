// Stand-in for exoplayer-ui 2.9's SimpleExoPlayerView (exoplayer-ui is AndroidX and can't be used here):
// exo_simple_player_view with the content frame (exo_content_frame, whose TextureView the app supplies),
// the shutter (exo_shutter), the overlay (exo_overlay) and the controller (exo_controller); a touch shows
// or hides the controller.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.video.VideoListener;

public final class SimpleExoPlayerView extends FrameLayout {
    private final AspectRatioFrameLayout mContentFrame;
    private final View mShutterView;
    private final FrameLayout mOverlayFrameLayout;
    private final PlaybackControlView mController;
    private SimpleExoPlayer mPlayer;

    private final VideoListener mVideoListener = new VideoListener() {
        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            if (height > 0) {
                mContentFrame.setAspectRatio(width * pixelWidthHeightRatio / height);
            }
        }

        @Override
        public void onRenderedFirstFrame() {
            mShutterView.setVisibility(INVISIBLE);
        }
    };

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.exo_simple_player_view, this);
        mContentFrame = (AspectRatioFrameLayout) findViewById(R.id.exo_content_frame);
        mShutterView = findViewById(R.id.exo_shutter);
        mOverlayFrameLayout = (FrameLayout) findViewById(R.id.exo_overlay);
        mController = (PlaybackControlView) findViewById(R.id.exo_controller);
    }

    public void setPlayer(SimpleExoPlayer player) {
        if (mPlayer == player) {
            return;
        }
        if (mPlayer != null) {
            mPlayer.removeVideoListener(mVideoListener);
        }
        mPlayer = player;
        mController.setPlayer(player);
        if (player != null) {
            player.addVideoListener(mVideoListener);
        } else {
            mShutterView.setVisibility(VISIBLE);
        }
    }

    public void setControllerVisibilityListener(PlaybackControlView.VisibilityListener listener) {
        mController.setVisibilityListener(listener);
    }

    public FrameLayout getOverlayFrameLayout() {
        return mOverlayFrameLayout;
    }

    public void showController() {
        mController.show();
    }

    public void hideController() {
        mController.hide();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mPlayer == null || event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        if (mController.isVisible()) {
            mController.hide();
        } else {
            mController.show();
        }
        return true;
    }
}
