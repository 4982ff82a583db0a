/*
 * Decides, after a delay, whether a view shows enough of its area on screen, and reports the
 * result through one of two listener callbacks. check stores the listener and posts a runnable on
 * a Handler. When the runnable runs, checkView tests the view's visibility, parent and alpha, then
 * compares its visible rectangle against a fraction of its full area.
 */
package miui.globalbrowser.homepage.utils;

import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.view.View;

public class AdxViewCheckHelper {
    private View mView;
    private double mHeight;
    private long mDelayTime;
    private ImpressionListener mListener;

    public interface ImpressionListener {
        public void onGreaterThanCheckArea();
        public void onLessThanCheckArea();
    }

    private Handler mHandler;
    public AdxViewCheckHelper(View view, double visiableHeight, long delay) {
        mView = view;
        mHeight = visiableHeight;
        mDelayTime = delay;
        // The no-argument Handler binds to the looper of the thread that builds this helper, so
        // the delayed check runs on that thread.
        mHandler = new Handler();
    }

    public void check(ImpressionListener listener) {
        if (listener == null) {
            return;
        }
        mListener = listener;

        // Negative delays are clamped to zero. Each call posts one more run, and every pending run
        // reports to the most recently stored listener.
        if (mDelayTime <= 0) {
            mDelayTime = 0;
       }
        mHandler.postDelayed(sendImpressionRunnable, mDelayTime);
    }

    private Runnable sendImpressionRunnable = new Runnable() {
        public void run() {
            checkView();
        }
    };


    private void checkView() {
        if (mView == null || mListener == null) {
            return;
        }

        if (isViewOnScreen(mView)) {
            mListener.onGreaterThanCheckArea();
        } else {
            mListener.onLessThanCheckArea();
        }

    }

    private boolean isViewOnScreen(View view) {
        if(view == null || view.getVisibility() != View.VISIBLE || view.getParent() == null || !isValidAlpha(view))
            return false;
        Rect rect = new Rect();
        if(!view.getGlobalVisibleRect(rect))
            return false;
        // Example: a 100x200 view with the default fraction 0.5 needs a visible rectangle of at
        // least 10000 pixels.
        return rect.width() * rect.height() >= view.getWidth() * view.getHeight() * getViewAreaValue();
    }

    private double getViewAreaValue() {
        double value;
        // Zero or negative values fall back to half the area, and values above one are capped at
        // 1, so 1.5 means fully visible.
        if (mHeight > 0) {
            value = mHeight;

        } else {
            value = 0.5;
        }
        return  (double) Math.min(1, value);
    }

    private boolean isValidAlpha(View view) {
        // Alpha is only checked from API 11, where View.getAlpha exists, and there it must exceed
        // 0.9.
        return Build.VERSION.SDK_INT < 11 || view.getAlpha() > 0.9;
    }
}
