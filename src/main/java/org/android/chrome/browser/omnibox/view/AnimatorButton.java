/*
 * Draws a navigation-bar button that shows either a text label or a drawable, and animates each
 * change by scaling the content from 20% up to full size. setText and setImageResource exclude
 * each other: each clears the other's state before drawing, and onDraw checks for the drawable
 * first, then the text. configBounds centers the drawable at its intrinsic size or sets up the
 * text paint. It runs again on layout changes and night-mode switches. The two forward-arrow
 * drawables skip the animation and are stretched over the whole view.
 */
package org.android.chrome.browser.omnibox.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.happy.browser.R;

import calvovia.common2.utils.DeviceUtils;

public class AnimatorButton extends View {

    private static final String TAG = "AnimatorButton";

    /**
     * All instances share this paint, and configBounds sets its size, color and alignment, so the
     * button that last ran configBounds sets the text style every button draws with.
     */
    private static final TextPaint sTextPAINT = new TextPaint();

    private String mActionText = "";
    private int mActionTextSize;
    private int mActionTextColor;
    private boolean mIsNightMode = false;

    private Drawable mDrawable;
    private ValueAnimator mAnimator;
    private Context mContext;

    private int mDrawableWidth;
    private int mDrawaleHeight;

    /**
     * Comes from the platform's config_shortAnimTime, so the scale-up lasts as long as the
     * system's short animations.
     */
    private final int mDuration;
    /**
     * Scale factor used by onDraw, moved from 0.2 to 1.0 by the animator or set straight to 1 for
     * non-animated icons.
     */
    private float mScale;
    /**
     * Set to -1 in text mode; otherwise it holds the drawable resource id last requested, which
     * the equality check in setImageResource compares against.
     */
    private int mResource;

    public AnimatorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Centering depends on the view size, so bounds are recomputed only when a laid-out edge
        // actually moves.
        addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (left != oldLeft || right != oldRight
                        || top != oldTop || bottom != oldBottom) {
                    configBounds();
                }
            }
        });
        mActionTextSize = context.getResources().getDimensionPixelSize(R.dimen.navigationbar_rightbutton_actiontext_size);
        mDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        sTextPAINT.setAntiAlias(true);
        if (DeviceUtils.isTabletMode()) {
            setBackground(null);
        }
    }

    public void updateRightMode(boolean isNight) {
        mIsNightMode = isNight;
        configBounds();
        invalidate();
    }

    public void setText(String text) {
        if (!mActionText.equals(text)) {
            mActionText = text;
            // Clearing the resource and drawable makes onDraw fall through to the text branch.
            mResource = -1;
            mDrawable = null;
            startAnimator();
        }
    }

    public void setImageResource(int resId) {
        if (mResource != resId) {
            mActionText = "";
            mResource = resId;
            // If loading fails, the warning is logged, mDrawable keeps whatever it held before,
            // and the new id is still recorded.
            try {
                mDrawable = getResources().getDrawable(resId);
            } catch (Exception e) {
                Log.w(TAG, e.getMessage());
            }
            // Forward-arrow icons appear at once at full scale; a running animation is cancelled
            // first so its updates cannot overwrite mScale afterwards.
            if (shouldAnimate(resId)) {
                startAnimator();
            } else {
                if (mAnimator != null && mAnimator.isRunning()) {
                    mAnimator.cancel();
                }
                mScale = 1F;
                invalidate();
            }
        }
    }

    public void startAnimator() {
        // Bounds are set before the first frame so the animated content is already positioned.
        configBounds();
        // Cancelling the old animator first stops two animators from writing mScale at the same
        // time.
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(0.2f, 1.0f);
        mAnimator.setDuration(mDuration);
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mScale = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    private void configBounds() {
        if (mDrawable == null && TextUtils.isEmpty(mActionText)) {
            return;
        }
        if (mDrawable != null) {
            mDrawableWidth = mDrawable.getIntrinsicWidth();
            mDrawaleHeight = mDrawable.getIntrinsicHeight();
            // Centers at intrinsic size: a 48x48 icon in a 120x96 view gets bounds (36, 24, 84,
            // 72).
            int left = (getWidth() - mDrawableWidth) / 2;
            int top = (getHeight() - mDrawaleHeight) / 2;
            mDrawable.setBounds(left, top, mDrawableWidth + left, mDrawaleHeight + top);
        } else if (!TextUtils.isEmpty(mActionText)) {
            int resId;
            resId = mIsNightMode ? R.color.navigationbar_rightbutton_actiontext_color_night : R.color.navigationbar_rightbutton_actiontext_color;
            mActionTextColor = mContext.getResources().getColor(resId);
            sTextPAINT.setTextSize(mActionTextSize);
            sTextPAINT.setColor(mActionTextColor);
            sTextPAINT.setTextAlign(Paint.Align.CENTER);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDrawable != null) {
            int save = canvas.save();
            // Scaling about the view center makes the content grow outward from the middle; at 0.2
            // in a 120x96 view it fills only the central 24x19.2 area.
            canvas.scale(mScale, mScale, getWidth() / 2, getHeight() / 2);
            // Non-animated icons are stretched over the full view, replacing the centered bounds
            // from configBounds.
            if (!shouldAnimate(mResource)) {
                mDrawable.setBounds(0, 0, getWidth(), getHeight());
            }
            mDrawable.draw(canvas);
            canvas.restoreToCount(save);
        } else if (!TextUtils.isEmpty(mActionText)) {
            Paint.FontMetrics fontMetrics = sTextPAINT.getFontMetrics();
            float h = (fontMetrics.descent - fontMetrics.ascent);
            // Baseline that centers the text box vertically: with height 96, ascent -30 and
            // descent 8, h is 38 and base is 96 - 29 - 8 = 59; horizontal centering comes from the
            // CENTER alignment at width/2.
            float base = getHeight() - (getHeight() - h) / 2 - fontMetrics.descent;
            canvas.drawText(mActionText, 0, mActionText.length(),getWidth()/2,base, sTextPAINT);
        }
    }

    private boolean shouldAnimate(int resId) {
        return resId != R.drawable.ic_forward_new && resId != R.drawable.ic_forward_new_rtl;
    }
}
