/*
 * Fragment for the home page's news flow, built around the NewMiuiHome passed to its constructor.
 * onCreateView inflates its layout. Between onCreate and onDestroy it is registered with the host
 * Application for activity lifecycle events. Registration and removal both go through
 * getActivity(), so both calls must find an attached activity for them to pair up.
 */
package calvovia.homepage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 首页信息流Fragment
 */
@SuppressLint("ValidFragment")
public class BrowserHomeNewsFlowFragment extends BrowserHomeBaseFragment implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "NewsFlowFragment";
    private Context mContext;
    private View mRootView;
    private NewMiuiHome mNewMiuiHome;
    private Handler mUiHandler;

    /**
     * The home page is passed in directly, so the fragment needs a non-default constructor; that
     * is why lint's ValidFragment check is suppressed on the class.
     */
    public BrowserHomeNewsFlowFragment(NewMiuiHome homePage) {
        mNewMiuiHome = homePage;
    }

    protected void isVisibleToUser() {
    }

    protected void setInVisibleToUser(boolean isInVisible) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A Handler built without arguments uses the calling thread's Looper. onCreate runs on the
        // main thread, so anything posted to mUiHandler runs there.
        mUiHandler = new Handler();
        // Cached so getContext can still return the activity after the fragment detaches, when
        // getActivity() returns null.
        mContext = getActivity();
        if (getActivity() != null) {
            // Callbacks registered on the Application fire for every activity in the app, not just
            // the host. The Application holds this fragment until the matching unregister in
            // onDestroy.
            getActivity().getApplication().registerActivityLifecycleCallbacks(this);
        }
    }

    public Context getContext() {
        // Prefers the activity cached in onCreate and falls back to getActivity() only when none
        // was cached.
        return mContext == null ? getActivity() : mContext;
    }

    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        if (getActivity() != null) {
            // Undoes the registration from onCreate. Without it the Application would keep
            // calling, and holding, a destroyed fragment.
            getActivity().getApplication().unregisterActivityLifecycleCallbacks(this);
        }
        super.onDestroy();
    }

    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
    }


    //创建fragment内部的布局
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout_* attributes on the layout's root are not applied against
        // any container. The returned view is attached by the fragment framework itself.
        mRootView = inflater.inflate(R.layout.fragment_layout_news_flow, null);

        return mRootView;
    }

    public void onShow() {
    }

    public void refreshInfoFlow() {
    }

    public void setInfoFlowFlag(String flag) {
    }

    public void onHide() {
    }

    public void onPageScrolled(int position, float positionOffset) {
    }


    public void notifyLayoutOfInfoFlowChange(boolean isNewContainer, boolean trackAndEnter) {
    }

    public void showInfoFlowWithoutAnim(int topMargin, String entry) {
    }

    public void onPaddingTopChange() {
    }

    public boolean isInInfoFlow() {
        return false;
    }

    public void beginExitInfoFlow(int duration) {
    }

    public void startBannerPoll() {
    }

    public void stopBannerPoll() {
    }

    public void capture(Canvas canvas, Bitmap destCaptureBmp, float captureScale,
                        int cornerRadius, int captureHeight) {
    }

    public void onFullScreenStatusChanged() {
    }

    public void trackSiteView() {
    }

    public void updateAdxSiteState(boolean userVisibleHint) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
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
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
