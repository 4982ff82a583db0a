/*
 * Base fragment for the home page tabs that keeps the application context from Env at creation,
 * turns each visible hint into an isVisibleToUser callback, and by default declines back handling.
 */
package miui.globalbrowser.homepage;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import miui.globalbrowser.common.Env;

abstract public class BrowserHomeBaseFragment
        extends Fragment
{
    private Context mAppContext;

    private boolean mIsShowed;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mAppContext = Env.getContext();
    }

    /**
     * Requires onCreate to have run first, because the context is only assigned there.
     */
    protected Resources getResourcesSafely()
    {
        return mAppContext.getResources();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser)
        {
            mIsShowed = true;
        }

        if (isVisibleToUser)
        {
            // The hook fires only on becoming visible; a false hint triggers nothing.
            isVisibleToUser();
        }
    }

    abstract protected void isVisibleToUser();

    /**
     * 快讯页是否处理返回逻辑
     * @return 是否处理了返回
     * */
    public boolean goBackInInfoFlow()
    {
        return false;
    }
}
