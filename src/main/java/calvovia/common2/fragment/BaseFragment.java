/*
 * Base fragment that keeps the application context from Env for resource lookups. It turns each
 * user-visibility hint into an onVisibleToUser or onInvisibleToUser call. On API 23 and below,
 * when no FragmentManager is attached, the hint is written straight into Fragment's private fields
 * by reflection instead of going through the framework method.
 */
package calvovia.common2.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;

import calvovia.common.Env;

import java.lang.reflect.Field;

/**
 类描述: Fragment基类
 */

public abstract class BaseFragment extends Fragment {

    /**
     * Set in onCreate; getResourcesSafely must not be called before onCreate, or mAppContext is
     * still null.
     */
    private Context mAppContext;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppContext=Env.getContext();
    }

    /**
     * Resources come from the application context, so they can be read without an attached
     * activity.
     */
    protected Resources getResourcesSafely(){
        return mAppContext.getResources();
    }

    public void resetState(){}


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // 旧版本上未关联 FragmentManager 时，通过反射直接设置字段
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            // The reflection path is taken only on old API levels when the fragment has no
            // FragmentManager.
            if (getFragmentManager() == null) {
                try {
                    Field userVisibleHint = Fragment.class.getDeclaredField("mUserVisibleHint");
                    userVisibleHint.setAccessible(true);
                    userVisibleHint.set(this, isVisibleToUser);
                    Field deferStart = Fragment.class.getDeclaredField("mDeferStart");
                    deferStart.setAccessible(true);
                    // mDeferStart gets the opposite of visibility: a hidden fragment defers its
                    // start and a visible one does not.
                    deferStart.set(this, !isVisibleToUser);
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            } else {
                super.setUserVisibleHint(isVisibleToUser);
            }
        }else{
            super.setUserVisibleHint(isVisibleToUser);
        }

        // The subclass callbacks run on every path, even when the reflection above failed.
        if (isVisibleToUser) {
            onVisibleToUser();
        } else {
            onInvisibleToUser();
        }
    }

    protected abstract void onVisibleToUser();

    protected abstract void onInvisibleToUser();


    /**
     * Returns false by default; subclasses may override it to report that they handled back.
     */
    public boolean onBackPressed() {
        return false;
    }
}
