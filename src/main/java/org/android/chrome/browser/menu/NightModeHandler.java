/*
 * Plays a full-screen dimming transition when the night-mode setting changes, and applies the new
 * mode while the screen is covered. The constructor registers the handler with BrowserSettings as
 * its night-mode listener. When updateNightModeState runs, it reads the setting and picks the
 * enter or exit animation; the two differ only in the fade-out curve. Each animation lays a
 * touch-blocking mask over the activity's content frame and fades it in. When the fade-in ends,
 * the current setting goes to the INightModeChanged observers and the activity updates its theme.
 * A separately delayed fade-out then removes the mask.
 */
package org.android.chrome.browser.menu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import calvovia.common.util.Log;
import calvovia.common2.transaction.Interface.INightModeChanged;
import calvovia.common2.transaction.runtime.ObserverManager;
import calvovia.common2.utils.WeakReferenceWrapper;

import org.android.chrome.browser.BrowserSettings;
import org.android.chrome.browser.ChromeActivity;

public class NightModeHandler implements NightModeStateListener {

    /**
     * Used for three things: finding the content frame the mask is added to, creating the mask,
     * and calling updateThemeMode.
     */
    private ChromeActivity mChromeActivity;

    public NightModeHandler(ChromeActivity chromeActivity) {
        mChromeActivity = chromeActivity;
        // Gives the settings singleton this handler, wrapped by WeakReferenceWrapper.wrap, as its
        // night-mode state listener.
        BrowserSettings.getInstance().setNightModeStateListener(
                WeakReferenceWrapper.wrap(NightModeHandler.this)
        );
    }

    @Override
    public void updateNightModeState() {
        Log.i("NightModeHandler", "updateNightModeState");
        // The setting is read when the callback runs, so it must already hold the new value;
        // enabled takes the enter branch and disabled takes the exit branch.
        if (BrowserSettings.getInstance().isNightModeEnabled()) {
            excuteEnterNightModeAnimation();
        } else {
            excuteExitNightModeAnimation();
        }
    }

    private void excuteEnterNightModeAnimation() {
        final FrameLayout frameLayout = (FrameLayout) mChromeActivity.getWindow().getDecorView()
                .findViewById(android.R.id.content);
        final View nightModeAnimatorMask = new View(mChromeActivity);
        // The background color is itself translucent, and the alpha animations below scale it, so
        // at view alpha 1.0 the dimming is this color rather than solid black.
        nightModeAnimatorMask.setBackgroundColor(0xE0000000);
        // The mask swallows all touches while the transition runs.
        nightModeAnimatorMask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
        // Added last, the mask is drawn above every other child of the content frame and fills it.
        frameLayout.addView(nightModeAnimatorMask, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Fade the mask in, then switch the theme once it is fully opaque.
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(nightModeAnimatorMask, View.ALPHA, 0.0f, 1.0f);
        fadeIn.setDuration(300L);
        // updateNightMode runs only once the mask is fully faded in, so the theme switch happens
        // behind it.
        fadeIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                updateNightMode();
            }
        });
        fadeIn.start();

        // Three keyframes are spread evenly over 300 ms: alpha falls to 0.4 by 150 ms and to 0 at
        // 300 ms, so the screen clears faster at first.
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(nightModeAnimatorMask, View.ALPHA, 1.0f, 0.4f, 0.0f);
        fadeOut.setDuration(300L);
        // Both animators start together, but this one waits 1000 ms: fade-out begins about 700 ms
        // after fade-in ends and finishes near 1300 ms, so the two never drive alpha at the same
        // time.
        fadeOut.setStartDelay(1000L);
        fadeOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Removing the mask when fade-out ends lets touches reach the content beneath
                // again.
                frameLayout.removeView(nightModeAnimatorMask);
            }
        });
        fadeOut.start();
    }

    private void excuteExitNightModeAnimation() {
        final FrameLayout frameLayout = (FrameLayout) mChromeActivity.getWindow().getDecorView()
                .findViewById(android.R.id.content);
        final View nightModeAnimatorMask = new View(mChromeActivity);
        nightModeAnimatorMask.setBackgroundColor(0xE0000000);
        // The mask swallows all touches while the transition runs.
        nightModeAnimatorMask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
        frameLayout.addView(nightModeAnimatorMask, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Fade the mask in, then switch the theme once it is fully opaque.
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(nightModeAnimatorMask, View.ALPHA, 0.0f, 1.0f);
        fadeIn.setDuration(300L);
        fadeIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                updateNightMode();
            }
        });
        fadeIn.start();

        // Unlike the enter animation, this fade-out goes straight from 1.0 to 0 over its 300 ms.
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(nightModeAnimatorMask, View.ALPHA, 1.0f, 0.0f);
        fadeOut.setDuration(300L);
        fadeOut.setStartDelay(1000L);
        fadeOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                frameLayout.removeView(nightModeAnimatorMask);
            }
        });
        fadeOut.start();
    }

    /**
     * Re-reads the setting when fade-in ends rather than using the value from when it started, and
     * sends it to every registered INightModeChanged observer, such as ToolBoxMenuView, then to
     * the home page and the pages of every tab.
     */
    private void updateNightMode() {
        ObserverManager.getCallBackInterface(INightModeChanged.class)
                .updateNightMode(BrowserSettings.getInstance().isNightModeEnabled());
        mChromeActivity.updateThemeMode();
    }

}
