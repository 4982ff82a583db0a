/*
 * Toggles an activity between forced sensor-landscape (full screen) and forced portrait, treating
 * full screen as the current configuration being landscape. After a change to a non-landscape
 * configuration, a delayed task hands orientation back to the user setting. The host must forward
 * onConfigurationChanged and onBackPressed, and call onDestroy to cancel that task and drop the
 * activity.
 */
package calvovia.exo.player;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;

import calvovia.common.util.SdkCompat;

public class FullScreenController {

    private Activity mActivity;

    private Handler mHandler = new Handler();
    /**
     * Re-checks when it runs, so if the screen went landscape again during the delay, the
     * orientation stays locked.
     */
    private Runnable mResetTask = new Runnable() {
        @Override
        public void run() {
            if (!isFullScreen()) {
                resetSensor();
            }
        }
    };

    public FullScreenController(Activity activity) {
        mActivity = activity;
    }

    public void onConfigurationChanged(Configuration config) {
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mHandler.removeCallbacks(mResetTask);
        } else {
            // Portrait stays locked for 3000 ms before being released; a landscape change within
            // that window removes the pending task.
            mHandler.postDelayed(mResetTask, 3000);
        }
    }

    private void resetSensor() {
        if (mActivity != null) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
    }

    private void toFullScreen() {
        if (mActivity != null) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    private void toSmallScreen() {
        if (mActivity != null) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public boolean isFullScreen() {
        if (mActivity != null) {
            Resources resources = mActivity.getResources();
            Configuration config = resources.getConfiguration();
            return config.orientation == Configuration.ORIENTATION_LANDSCAPE;
        } else {
            return false;
        }
    }

    /**
     * 全屏切换
     */
    public void fullScreenChange() {
        // In multi-window mode no orientation request is made at all.
        if (SdkCompat.isInMultiWindowMode(mActivity)) {
            return;
        }
        if (!isFullScreen()) {
            toFullScreen();
        } else {
            toSmallScreen();
        }
    }

    public void controllerVisiable(boolean isShow) {

    }

    public void onDestroy() {
        mHandler.removeCallbacks(mResetTask);
        // With the activity nulled, every later orientation call does nothing and isFullScreen
        // returns false.
        mActivity = null;
    }

    public boolean onBackPressed() {
        if (isFullScreen()) {
            toSmallScreen();
            return true;
        }
        return false;
    }
}
