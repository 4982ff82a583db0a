/*
 * Serves one drawable at level 0 for normal mode and, once requested, a second drawable at level 1
 * for night mode, showing one or the other by level. The night drawable is loaded lazily by
 * getSecondLevelDrawable, which registers it with the parent list and copies the first drawable's
 * bounds and state. After that, bound and state changes are forwarded to both drawables.
 * updateNitghtMode loads the night drawable before selecting level 1, so that level always has a
 * child.
 */
package org.android.chrome.browser.util;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Build;

import org.android.chrome.browser.BrowserSettings;

public class TwoModeDrawable extends LevelListDrawable {
    private static final int sNormalLevel = 0;
    private static final int sNightLevel = 1;
    protected final Context mContext;
    private final Drawable mFirstLevelDrawable;
    protected Drawable mSecondLevelDrawable;
    private int mSecondLevelResourceId;

    public TwoModeDrawable(Context context, int firstLevelResourceId, int secondLevelResourceId) {
        super();
        mContext = context;
        mFirstLevelDrawable = context.getResources().getDrawable(firstLevelResourceId);
        super.addLevel(sNormalLevel, sNormalLevel, mFirstLevelDrawable);
        mSecondLevelResourceId = secondLevelResourceId;
        // On API 23 and later with night mode already on, the night drawable is loaded up front.
        if (Build.VERSION.SDK_INT >= 23 && BrowserSettings.getInstance().isNightModeEnabled()) {
            getSecondLevelDrawable();
        }
    }

    /**
     * This constructor leaves mSecondLevelResourceId at 0, so a later night switch depends on a
     * subclass overriding createSecondLevelDrawable.
     */
    public TwoModeDrawable(Context context, Drawable drawable) {
        super();
        mContext = context;
        mFirstLevelDrawable = drawable;
        super.addLevel(sNormalLevel, sNormalLevel, mFirstLevelDrawable);
    }

    public void updateNitghtMode(boolean isNightMode) {
        if (isNightMode) getSecondLevelDrawable();
        setLevel(isNightMode ? sNightLevel : sNormalLevel);
    }

    @Override
    public void addLevel(int low, int high, Drawable drawable) {
        // The two levels are fixed; the class itself uses super.addLevel to bypass this block.
        throw new UnsupportedOperationException();
    }

    public Drawable getFirstLevelDrawable() {
        return mFirstLevelDrawable;
    }

    /**
     * An override must assign mSecondLevelDrawable, because getSecondLevelDrawable dereferences it
     * right after this call.
     */
    protected void createSecondLevelDrawable() {
        mSecondLevelDrawable = mContext.getResources().getDrawable(mSecondLevelResourceId);
    }

    public Drawable getSecondLevelDrawable() {
        if (mSecondLevelDrawable == null) {
            createSecondLevelDrawable();
            super.addLevel(sNightLevel, sNightLevel, mSecondLevelDrawable);
            // The new drawable may be created after layout, so it takes the current bounds and
            // state instead of waiting for the next change.
            mSecondLevelDrawable.setBounds(mFirstLevelDrawable.getBounds());
            mSecondLevelDrawable.setState(mFirstLevelDrawable.getState());
        }
        return mSecondLevelDrawable;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        mFirstLevelDrawable.setBounds(bounds);
        if (mSecondLevelDrawable != null) mSecondLevelDrawable.setBounds(bounds);
    }

    @Override
    protected boolean onStateChange(int[] state) {
        // Only the first drawable's result is returned.
        boolean firstLevelResult = mFirstLevelDrawable.setState(state);
        if (mSecondLevelDrawable != null) {
            mSecondLevelDrawable.setState(state);
        }

        return firstLevelResult;
    }
}
