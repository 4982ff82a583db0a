package org.android.chrome.browser.omnibox;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

/**
 * Flips one view out and another in around the Y axis, the first half on fromView, the second on
 * toView.
 */
class Rotate3dAnimationUtil {
    private static final int HALF_DURATION = 150;

    /**
     * fromView turns from outStart to outEnd degrees and is hidden; toView is then shown and
     * turns from inStart to inEnd degrees. centerY is the pivot height in pixels.
     */
    static void rotateView(final View fromView, final View toView, final float centerY,
            final int inStart, final int inEnd, int outStart, int outEnd) {
        Rotate3dAnimation out = new Rotate3dAnimation(outStart, outEnd, centerY);
        out.setDuration(HALF_DURATION);
        out.setInterpolator(new AccelerateInterpolator());
        out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                fromView.setVisibility(View.GONE);
                toView.setVisibility(View.VISIBLE);
                Rotate3dAnimation in = new Rotate3dAnimation(inStart, inEnd, centerY);
                in.setDuration(HALF_DURATION);
                in.setInterpolator(new DecelerateInterpolator());
                toView.startAnimation(in);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        fromView.startAnimation(out);
    }

    private static class Rotate3dAnimation extends Animation {
        private final float mFromDegrees;
        private final float mToDegrees;
        private final float mCenterY;
        private float mCenterX;
        private final Camera mCamera = new Camera();

        Rotate3dAnimation(float fromDegrees, float toDegrees, float centerY) {
            mFromDegrees = fromDegrees;
            mToDegrees = toDegrees;
            mCenterY = centerY;
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            mCenterX = width / 2f;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            float degrees = mFromDegrees + (mToDegrees - mFromDegrees) * interpolatedTime;
            Matrix matrix = t.getMatrix();
            mCamera.save();
            mCamera.rotateY(degrees);
            mCamera.getMatrix(matrix);
            mCamera.restore();
            matrix.preTranslate(-mCenterX, -mCenterY);
            matrix.postTranslate(mCenterX, mCenterY);
        }
    }
}
