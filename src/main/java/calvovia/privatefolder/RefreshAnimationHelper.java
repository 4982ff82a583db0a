/*
 * Runs a looping pull-to-refresh hint in which a hand image slides down and fades while an arrow
 * image bounces, chaining animations through their end listeners. Each cycle takes 400 + 300 + 300
 * = 1000 ms: the hand slides 45 dp as the arrow settles from -20 dp, then the hand drifts to 55 dp
 * and fades, then the arrow lifts 20 dp, and the cycle restarts. The other methods show or hide
 * the hint's container, and clearRefreshAnimation stops the animations on both images.
 */
package calvovia.privatefolder;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import calvovia.common.util.DisplayUtil;

public class RefreshAnimationHelper {

    public static void initAnimation( final View layout, final View downPic, final View handPic) {
        layout.setVisibility(View.VISIBLE);
        // alpha animation
        AlphaAnimation alpha = new AlphaAnimation(1f, 0f);
        // move animation
        TranslateAnimation slideUp = new TranslateAnimation(0, 0, 0, DisplayUtil.dp2px(45));
        // Continues from where slideUp ends, moving the hand from 45 dp to 55 dp while it fades.
        TranslateAnimation slideDown = new TranslateAnimation(0, 0, DisplayUtil.dp2px(45), DisplayUtil.dp2px(55));
        // Moves the arrow from 20 dp above its place back into position.
        TranslateAnimation slideUpPicDown = new TranslateAnimation(0, 0, DisplayUtil.dp2px(-20), 0);
        TranslateAnimation slideDownPic = new TranslateAnimation(0, 0, 0, DisplayUtil.dp2px(-20));

        slideDownPic.setDuration(300);
        slideUpPicDown.setDuration(400);
        slideUp.setDuration(400);
        alpha.setDuration(300);
        slideDown.setDuration(300);

        // Plays the hand's final drift and fade together with a shared interpolator.
        final AnimationSet animationSetHand = new AnimationSet(true);
        animationSetHand.addAnimation(slideDown);
        animationSetHand.addAnimation(alpha);

        // The set's end is tracked through the fade, which has the same 300 ms duration as the
        // drift it runs with.
        alpha.setAnimationListener( new Animation.AnimationListener() {
            @Override
            public void onAnimationStart( Animation animation) {

            }

            @Override
            public void onAnimationEnd( Animation animation) {
                // Hides the hand while the arrow lifts, so it does not reappear at its resting
                // position once the animation ends.
                handPic.setVisibility(View.GONE);
                downPic.startAnimation(slideDownPic);
            }

            @Override
            public void onAnimationRepeat( Animation animation) {

            }
        });
        slideUp.setAnimationListener( new Animation.AnimationListener() {
            @Override
            public void onAnimationStart( Animation animation) {
                // Shows the hand again at the start of each cycle, undoing the GONE set when the
                // fade ended.
                handPic.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd( Animation animation) {
                handPic.startAnimation(animationSetHand);
            }

            @Override
            public void onAnimationRepeat( Animation animation) {

            }
        });
        slideDownPic.setAnimationListener( new Animation.AnimationListener() {
            @Override
            public void onAnimationStart( Animation animation) {

            }

            @Override
            public void onAnimationEnd( Animation animation) {
                // Restarts both images together, which closes the loop back to the first step.
                downPic.startAnimation(slideUpPicDown);
                handPic.startAnimation(slideUp);
            }

            @Override
            public void onAnimationRepeat( Animation animation) {

            }
        });
        handPic.setAnimation(animationSetHand);
        handPic.setAnimation(slideUp);
        downPic.setAnimation(slideUpPicDown);
        downPic.setAnimation(slideDownPic);

        // Starts the first cycle on both images at the same time.
        handPic.startAnimation(slideUp);
        downPic.startAnimation(slideUpPicDown);
    }

    public static void hideRefreshAnimation( View layout) {
        layout.setVisibility(View.GONE);
    }

    public static void showRefreshAnimation( View layout) {
        layout.setVisibility(View.VISIBLE);
    }

    public static void clearRefreshAnimation( View layout,  View pic, View handPic) {

        // Animations are cleared only when both images are given; the container is hidden whenever
        // it is not null.
        if (pic != null && handPic != null) {
            pic.clearAnimation();
            handPic.clearAnimation();
        }

        if (layout != null) {
            layout.setVisibility(View.GONE);
        }
    }
}
