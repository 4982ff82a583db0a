/*
 * Base class for home page fragments. It keeps a context taken from Env at creation for resource
 * lookups. Each visibility hint of true sets a shown flag that is never cleared, then calls the
 * subclass's isVisibleToUser hook.
 */
package calvovia.homepage;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.annotation.Nullable;

import calvovia.common.Env;

/**
 * 首页Fragment的基类
 */
public abstract class BrowserHomeBaseFragment extends Fragment {
    /**
     * Only ever set to true, so isShowed reports whether the fragment has been visible at least
     * once.
     */
    private boolean mIsShowed;
    private Context mAppContext;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppContext = Env.getContext();
    }

    /**
     * Depends on onCreate having stored mAppContext; calling this earlier throws
     * NullPointerException.
     */
    protected Resources getResourcesSafely() {
        return mAppContext.getResources();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The flag is set before the hook runs, so isVisibleToUser implementations already see
        // isShowed() as true.
        if (isVisibleToUser) {
            mIsShowed = true;
        }

        if (isVisibleToUser) {
            isVisibleToUser();
        }
    }

    protected abstract void isVisibleToUser();
    protected abstract void setInVisibleToUser(boolean isInVisible);
    public abstract void capture(Canvas canvas, Bitmap destCaptureBmp, float captureScale, int cornerRadius, int captureHeight);
    public abstract void onPageScrolled(int position, float positionOffset);
    public abstract void updateAdxSiteState(boolean userVisibleHint);
    public boolean goBackInInfoFlow() {
        return false;
    }

    public boolean isShowed() {
        return mIsShowed;
    }
}
