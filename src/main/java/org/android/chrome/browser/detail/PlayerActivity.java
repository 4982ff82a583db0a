/*
 * Video player screen built on BaseDetailActivity. Once the base class has parsed the intent into
 * a model, initContentView hands the model's URL and title to a PlayView and starts playback.
 * Pause, resume and destroy are forwarded to the play view. A FullScreenController attached to
 * that view handles orientation changes and Back. The window's fullscreen flag follows the
 * orientation, except in multi-window mode.
 */
package org.android.chrome.browser.detail;

import android.content.res.Configuration;
import android.view.WindowManager;

import com.happy.browser.R;

import calvovia.common.util.SdkCompat;
import calvovia.exo.player.FullScreenController;
import calvovia.exo.player.PlayView;
import calvovia.exo.player.VideoData;

public class PlayerActivity extends BaseDetailActivity {
    private PlayView mPlayView;
    private FullScreenController mFullScreenController;

    @Override
    protected void initContentView() {
        mPlayView = (PlayView) findViewById(R.id.play_view);
        mFullScreenController = new FullScreenController(this);
        if (mPlayView != null) {
            mPlayView.setFullScreenController(mFullScreenController);
        }

        // The video gets the URL and title already resolved by MediaDetailModel.parse, so the
        // title falls back to the URI's last path segment when no name extra was given.
        VideoData videoData = new VideoData();
        videoData.setVideoUrl(mMediaModel.getUrl());
        videoData.setVideoName(mMediaModel.getTitle());
        mPlayView.play(videoData);
    }

    @Override
    public void onPause() {
        super.onPause();
        mPlayView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mPlayView.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onCreate may finish before the layout exists, and then there is no play view.
        if (mPlayView != null) {
            mPlayView.onDestroy();
        }
        if (mFullScreenController != null) {
            mFullScreenController.onDestroy();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs before the multi-window check, so the play view is updated even in multi-window
        // mode. In that mode the early return leaves both the window flags and the controller
        // untouched.
        mPlayView.changeFullScreenImageState();
        if (SdkCompat.isInMultiWindowMode(this)) {
            return;
        }
        // Landscape sets FLAG_FULLSCREEN; portrait and any other orientation clear it.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            // 竖屏
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // The controller is told about the new configuration only after the window flags have been
        // set.
        if (mFullScreenController != null) {
            mFullScreenController.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onBackPressed() {
        // In full screen, Back first returns to the small screen.
        if (mFullScreenController != null && mFullScreenController.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_player;
    }
}
