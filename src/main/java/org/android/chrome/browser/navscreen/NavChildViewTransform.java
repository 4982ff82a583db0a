package org.android.chrome.browser.navscreen;

import android.view.View;
import android.view.animation.Interpolator;

/**
 * Chrome:
 *      Where a card sits in the nav screen: its offset from the screen's top left corner, its
 *      scale and alpha.
 */
public class NavChildViewTransform {
    public float translationX = 0;
    public float translationY = 0;
    public float scale = 1f;
    public float alpha = 1f;

    public NavChildViewTransform(float x, float y, float s) {
        translationX = x;
        translationY = y;
        scale = s;
    }

    /**
     * Moves the view to this transform, animated when the duration is positive.
     */
    public void applyToTaskView(View v, int duration, Interpolator interpolator) {
        if (duration > 0) {
            v.animate().translationX(translationX).translationY(translationY)
                    .scaleX(scale).scaleY(scale).alpha(alpha)
                    .setDuration(duration).setInterpolator(interpolator).start();
        } else {
            v.setTranslationX(translationX);
            v.setTranslationY(translationY);
            applyScaleToView(v);
            v.setAlpha(alpha);
        }
    }

    public void applyScaleToView(View v) {
        v.setScaleX(scale);
        v.setScaleY(scale);
    }
}
