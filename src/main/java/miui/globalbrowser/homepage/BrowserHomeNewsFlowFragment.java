/*
 * News-flow tab fragment that inflates its layout and listens to every activity's lifecycle
 * through the Application, registering in onCreate and unregistering in onDestroy. Its info-flow
 * and show/hide hooks do nothing, and isInInfoFlow reports false. NewMiuiHome owns it, passes
 * itself in the constructor, and calls those hooks when visibility changes.
 */
package miui.globalbrowser.homepage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The fragment gets its home object only through a constructor argument and has no no-argument
 * constructor, which is what the ValidFragment lint check flags.
 */
@SuppressLint("ValidFragment")
public class BrowserHomeNewsFlowFragment extends BrowserHomeBaseFragment
        implements Application.ActivityLifecycleCallbacks {
    private NewMiuiHome mNewMiuiHome;
    private Handler mUiHandler;
    private Context mContext;
    private View mRootView;

    public BrowserHomeNewsFlowFragment(NewMiuiHome newMiuiHome) {
        mNewMiuiHome = newMiuiHome;
    }

    @Override
    public Context getContext() {
        // Returns the activity saved in onCreate, falling back to getActivity before onCreate has
        // run or when the saved activity was null.
        return mContext == null ? getActivity() : mContext;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        mUiHandler = new Handler();
        mContext = getActivity();
        if (getActivity() != null) {
            // The callbacks are registered on the Application, which outlives the activity, so the
            // matching unregister in onDestroy keeps the application from holding this fragment
            // afterwards.
            getActivity().getApplication().registerActivityLifecycleCallbacks(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        if (getActivity() != null) {
            // Unregisters before super.onDestroy, while getActivity can still reach the
            // application.
            getActivity().getApplication().unregisterActivityLifecycleCallbacks(this);
        }
        super.onDestroy();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the view is not attached here and its root layout params
        // are not resolved against the container; the fragment manager attaches the returned view.
        mRootView = inflater.inflate(R.layout.fragment_layout_news_flow, null);
        return mRootView;
    }

    public void trackSiteView() {
    }

    @Override
    protected void isVisibleToUser() {

    }

    public void beginExitInfoFlow(int animationId) {
    }

    public boolean isInInfoFlow() {
        // Always false, so NewMiuiHome.isInInfoFlow returns false and trackPageView for page 1
        // reports "searchBar_topsite".
        return false;
    }

    public void onShow() {

    }

    public void onHide() {

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
