/*
 * Tells a listener, once per check call and after a delay, whether a view is sufficiently on
 * screen. check posts a runnable on the Handler made in the constructor. When it runs, the view
 * must be VISIBLE, attached to a parent, have alpha above 0.9 and show at least the configured
 * fraction of its area. The listener then gets exactly one of its two callbacks.
 */
package calvovia.homepage.utils;

import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.view.View;

public class AdxViewCheckHelper {
    private final static String TAG = "AdxViewCheckHelper";

    private View mView;
    private double mHeight;
    private long mDelayTime;
    private ImpressionListener mListener;
    private Handler mHandler;

    private static final double VIEW_HEIGHT = 0.5;
    private static final float VIEW_ALPHA_VALUE = 0.9f;

    /**
     * 构造方法中选项
     * @param view 判断的View
     * @param height 判断view的面积，如果>=该view的面积，为可见,值填写范围[0,1]
     * @param delay 判断view可见需要的时间
     */
    public AdxViewCheckHelper(View view, double height, long delay) {
        mView = view;
        mHeight = height;
        mDelayTime = delay;
        // Handler() binds to the looper of the constructing thread, so the check runs on that
        // thread.
        mHandler = new Handler();
    }

    /**
     * @param mListener {@link ImpressionListener} 用于接收展示时机
     */
    public void check(ImpressionListener mListener) {
        if (mListener == null) {
            return;
        }
        // Each call replaces the listener and posts another check. Earlier posts stay queued and
        // report to the latest listener.
        this.mListener = mListener;
        if (mDelayTime <= 0) {
            mDelayTime = 0;
        }
        mHandler.postDelayed(sendImpressionRunnable, mDelayTime);
    }

    private Runnable sendImpressionRunnable = new Runnable() {
        @Override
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
        } else{
            mListener.onLessThanCheckArea();
        }
    }

    private boolean isViewOnScreen(View view) {
        if (view != null && view.getVisibility() == View.VISIBLE && view.getParent() != null && isValidAlpha(view)) {
            Rect rect = new Rect();
            if (!view.getGlobalVisibleRect(rect)) {
                return false;
            }
            double rectArea = rect.width() * rect.height();
            double viewArea = view.getWidth() * view.getHeight();
            // Example: a 100x200 view with the default fraction 0.5 needs a visible rect of at
            // least 10000 pixels.
            if (rectArea >= viewArea * getViewAreaValue()) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    private double getViewAreaValue() {
        // Zero or negative falls back to 0.5. Values above 1 are capped at 1, which requires the
        // whole view to be visible.
        if (mHeight > 0d) {
            return Math.min(1d, mHeight);
        } else {
            return Math.min(1d, VIEW_HEIGHT);
        }
    }

    private boolean isValidAlpha(View view) {
        // Before API 11 alpha is not read, and every view passes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (view.getAlpha() > VIEW_ALPHA_VALUE) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    public interface ImpressionListener {
        void onGreaterThanCheckArea();

        void onLessThanCheckArea();
    }
}
