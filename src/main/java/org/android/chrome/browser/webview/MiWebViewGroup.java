/*
 * Keeps a tab's navigation as a ViewPager of MiViewHolder pages, one holder per entry, each
 * holding a MiWebView, a custom IMiView, or (when frozen) only a stored url, title and saved
 * state. loadUrl and loadCustomView drop every entry after the current one and append a new
 * holder. The page-selected listener, goBack/goForward and showPendingWebView then move between
 * pages, pausing web views that are not shown, resuming the shown one and reporting load start and
 * stop to the Tab. mPendingViewIndex marks an appended web view that loads before it is shown;
 * getUrl, getTitle and getProgress report that view first while it is set.
 * createNavigationStateAsByteBuffer and restoreFromByteBuffer write and read the entry list in one
 * fixed order, and restored web entries get a real view only when restoreIfNecessary runs for the
 * shown page.
 */
package org.android.chrome.browser.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.happy.browser.R;

import calvovia.common.util.BundleUtil;
import calvovia.common.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;
import java.util.Map;

import org.android.base.ThreadUtils;
import org.android.chrome.browser.BrowserSettings;
import org.android.chrome.browser.tab.Tab;
import org.android.chrome.browser.util.ReflectUtils;

/**
 * Back and forward across pages is done by changing the pager's current item; back and forward
 * inside one page use that MiWebView's own history.
 */
public final class MiWebViewGroup extends ViewPager {

    private static final String LOG_TAG = "MiWebViewGroup";

    /**
     * Marks that no page is pending; any real page position is 0 or more, so -1 cannot be mistaken
     * for one.
     */
    private static final int INVALID_PENDING_WEBVIEW_ID = -1;

    private Context mContext;
    private WebViewClient mWebViewClient = null;
    private WebChromeClient mWebChromeClient = null;
    /**
     * Holder that the page listener last handled; used to ignore a repeated selection of the same
     * page and to clear find highlights on the page being left.
     */
    private MiViewHolder mLatestMiViewHolder = null;
    /**
     * Position of an appended web view that loads while another page stays visible. loadUrl and
     * createWebViewWithoutLoadUrl set it; cleanForwardWebViewEntryIfExist, showPendingWebView,
     * closeBlankWebView and destroy reset it.
     */
    private int mPendingViewIndex = INVALID_PENDING_WEBVIEW_ID;
    private Tab mTab;

    /**
     * Holds the holders in navigation order, with the oldest entry at position 0.
     */
    private MiWebViewPagerAdapter mPagerAdapter;

    public MiWebViewGroup(Context context) {
        super(context);
        mContext = context;
        initialize();
    }

    public MiWebViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initialize();
    }

    public void setTab(Tab tab) {
        mTab = tab;
    }

    public Tab getTab() {
        return mTab;
    }

    private void initialize() {
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Runs each time the pager selects a page, including selections made by setCurrentItem
            // calls in this class.
            @Override
            public void onPageSelected(int viewPos) {
                if (mTab == null)
                    return;
                // A second callback for the page already handled does nothing, so load events are
                // not fired twice for one page.
                if (getCurrentMiViewHolder() == mLatestMiViewHolder)
                    return;

                // Find highlights are cleared only on a live web page being left; frozen and
                // custom holders are skipped because their view is absent or is not a MiWebView.
                if (mLatestMiViewHolder != null && !mLatestMiViewHolder.isFrozen() &&
                        !mLatestMiViewHolder.isCustomView() &&
                        ((MiWebView) mLatestMiViewHolder.getMiView()).isFinding()) {
                    ((MiWebView) mLatestMiViewHolder.getMiView()).clearMatches();
                }
                mLatestMiViewHolder = getCurrentMiViewHolder();
                // A frozen page gets its web view rebuilt from saved state or stored url. The tab
                // is only told the content changed; no synthetic start or stop is fired here.
                if (getCurrentMiViewHolder().isFrozen()) {
                    restoreIfNecessary();
                    mTab.onContentChanged();
                    return;
                }

                // While an appended web view is still pending, the tab only hears that the content
                // changed.
                if (mPendingViewIndex != INVALID_PENDING_WEBVIEW_ID) {
                    mTab.onContentChanged();
                    return;
                }

                // A page whose view already exists gets a synthetic start, and also a finish if it
                // has painted, so the tab shows the page just selected as loaded.
                fireLoadStartAndStop(getCurrentMiViewHolder().getMiView().getUrl());
                // Both neighbours of the new page are paused so that only the shown web view keeps
                // running; the null checks cover a missing neighbour.
                MiViewHolder preHolder =
                        (MiViewHolder) (((MiWebViewPagerAdapter) getAdapter())
                                .getItemView(getCurrentItem() - 1));
                MiViewHolder afterHolder =
                        (MiViewHolder) (((MiWebViewPagerAdapter) getAdapter())
                                .getItemView(getCurrentItem() + 1));
                if (preHolder != null && !preHolder.isCustomView()) {
                    pauseMiWebView(preHolder);
                }
                if (afterHolder != null && !afterHolder.isCustomView()) {
                    pauseMiWebView(afterHolder);
                }
                resumeMiWebView(getCurrentMiViewHolder());
            }
        });
        mPagerAdapter = new MiWebViewPagerAdapter();
        setAdapter(mPagerAdapter);
        updateThemeMode();
    }

    /**
     * Reloads when the url equals the current one, so url must not be null. Otherwise a new web
     * view starts loading, later entries are dropped and the view is appended as pending. Example:
     * pages 0..2 with current 1 leave pages 0..1 plus the new page at 2, with pending 2 and page 1
     * still shown. When the group is empty, the new page lands at 0 and equals the current item,
     * so it is shown at once; a custom current page also triggers that switch.
     */
    public void loadUrl(String url, Map<String, String> headers, boolean reuse) {
        if (url.equals(this.getUrl())) {
            reload();
            return;
        }

        // The current page's web view is passed to the factory, or null when the current page is
        // custom or absent.
        MiWebView currentMiWebView = getCurrentMiViewHolder() == null ? null :
                getCurrentMiViewHolder().isCustomView() ? null :
                        (MiWebView) getCurrentMiViewHolder().getMiView();
        MiWebView webView = MiWebViewFactory.createMiWebView(currentMiWebView, this,
                getContext(), false, mWebViewClient, mWebChromeClient);
        webView.loadUrl(url, headers);
        cleanForwardWebViewEntryIfExist();
        addWebViewHolderToAdapter(webView);
        if ((getCurrentMiViewHolder() != null && getCurrentMiViewHolder().isCustomView()) ||
                getCurrentItem() == mPendingViewIndex) {
            ThreadUtils.postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showPendingWebView();
                }
            });
        }
    }

    /**
     * When the current page is already custom and reuse is false, the call changes nothing.
     * Otherwise later entries are dropped and the custom view is appended, selected at once (it is
     * never pending) and reported as started.
     */
    public void loadCustomView(IMiView customView, boolean reuse) {
        MiViewHolder currentHolder = getCurrentMiViewHolder();
        if (reuse || currentHolder == null || !currentHolder.isCustomView()) {
            customView.setMiWebViewGroup(this);
            cleanForwardWebViewEntryIfExist();
            addCustomViewHolderToAdapter(customView);
            fireLoadStartAndStop(
                    getCurrentMiViewHolder().getMiView().getUrl());
        }
    }

    /**
     * With the night-mode setting on, it uses the night background and turns night mode on in each
     * live web view; with it off, it uses white and turns it off. With no pages, only the
     * background changes.
     */
    public void updateThemeMode() {
        boolean isDayMode = BrowserSettings.getInstance().isNightModeEnabled();
        if (isDayMode) {
            setBackgroundResource(R.color.miwebviewgroup_background_night);
        } else {
            setBackgroundResource(R.color.white);
        }
        if (getCurrentMiViewHolder() == null)
            return;
        if (!getCurrentMiViewHolder().isCustomView()) {
            MiWebView currentView = (MiWebView) getCurrentMiView();
            if (currentView != null) {
                if (isDayMode) {
                    currentView.enableNightMode(true);
                } else {
                    currentView.disableNightMode(true);
                }
            }
        }
        // The current view was handled above, so it is skipped here; frozen and custom holders
        // have no web view to switch.
        for (int i = 0; i < mPagerAdapter.getCount(); i++) {
            MiViewHolder holder = (MiViewHolder) mPagerAdapter.getItemView(i);
            if (!holder.isCustomView()) {
                if (!holder.isFrozen()) {
                    if (holder.getMiView() != getCurrentMiView()) {
                        MiWebView webView = (MiWebView) holder.getMiView();
                        if (isDayMode) {
                            webView.enableNightMode(true);
                        } else {
                            webView.disableNightMode(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Only a live web page reloads; frozen and custom pages ignore the call, as they do in
     * stopLoading.
     */
    public void reload() {
        if (getCurrentMiViewHolder() == null)
            return;
        if (getCurrentMiViewHolder().isFrozen() ||
                getCurrentMiViewHolder().isCustomView())
            return;
        getCurrentMiView().reload();
    }

    public void stopLoading() {
        if (getCurrentMiViewHolder() == null)
            return;

        if (getCurrentMiViewHolder().isFrozen() ||
                getCurrentMiViewHolder().isCustomView())
            return;
        ((MiWebView) getCurrentMiView()).stopLoading();
    }

    /**
     * The tab is flagged as doing fast back/forward only while these events go out. An already
     * painted view gets start and finish together; otherwise only start is sent, and finish is
     * left to onLoadStopped. mTab and the current view must not be null.
     */
    private void fireLoadStartAndStop(String url) {
        mTab.setInFastBackForwardNavigation(
                getCurrentMiView().hasVisualPainting());

        mTab.onLoadStarted(true);
        mTab.didStartPageLoad(url, false);
        if (getCurrentMiView().hasVisualPainting()) {
            mTab.didFinishPageLoad();
            mTab.onLoadStopped();
        }
        mTab.onContentChanged();
        mTab.setInFastBackForwardNavigation(false);
    }

    /**
     * A custom holder keeps copies of the view's url and title, which getUrl, getTitle and state
     * saving read instead of the view; the new page is selected at once.
     */
    private void addCustomViewHolderToAdapter(IMiView view) {
        MiViewHolder mvh = new MiViewHolder(getContext(), view);
        mvh.setIsCustomView(true);
        mvh.setUrl(view.getUrl());
        mvh.setTitle(view.getTitle());
        mPagerAdapter.add(mvh);
        mPagerAdapter.notifyDataSetChanged();
        setCurrentItem(mPagerAdapter.getItemPosition(mvh));
    }

    /**
     * Returns null when the pager has no page at the current position; callers check for that.
     */
    public MiViewHolder getCurrentMiViewHolder() {
        return (MiViewHolder) ((MiWebViewPagerAdapter) getAdapter())
                .getItemView(getCurrentItem());
    }

    /**
     * Order: pending view, then the stored url of a custom or frozen holder, then the live view.
     * It returns "" when there is nothing to ask.
     */
    public String getUrl() {
        if (mPendingViewIndex != INVALID_PENDING_WEBVIEW_ID &&
                getPendingWebView() != null) {
            return getPendingWebView().getUrl();
        }
        if (getCurrentMiViewHolder() == null)
            return "";
        if (getCurrentMiViewHolder().isCustomView())
            return getCurrentMiViewHolder().getUrl();
        if (getCurrentMiViewHolder().isFrozen()) {
            return getCurrentMiViewHolder().getUrl();
        }
        if (getCurrentMiView() == null) {
            return "";
        } else {
            return getCurrentMiView().getUrl();
        }
    }

    /**
     * In-page history wins over switching pages. The current web view is paused before the switch
     * and the new one resumed after; setCurrentItem also triggers the page listener.
     */
    public void goBack() {
        if (canGoBackWithinSamePage()) {
            ((MiWebView) getCurrentMiView()).goBack();
            return;
        }

        // On the first page with no in-page history there is nowhere to go.
        if (getCurrentItem() == 0)
            return;
        pauseMiWebView(getCurrentMiViewHolder());
        setCurrentItem(getCurrentItem() - 1);
        resumeMiWebView(getCurrentMiViewHolder());
    }

    public void goForward() {
        if (canGoForwardWithinSamePage()) {
            ((MiWebView) getCurrentMiView()).goForward();
            return;
        }

        // On the last page with no in-page forward history there is nowhere to go.
        if (getCurrentItem() >= mPagerAdapter.getCount() - 1)
            return;

        pauseMiWebView(getCurrentMiViewHolder());
        setCurrentItem(getCurrentItem() + 1);
        resumeMiWebView(getCurrentMiViewHolder());
    }

    /**
     * True when an earlier page exists or the current web view can go back.
     */
    public boolean canGoBack() {
        return getCurrentItem() != 0 || canGoBackWithinSamePage();
    }

    /**
     * Custom pages have no in-page history; neither does a frozen holder whose view is not yet
     * built.
     */
    private boolean canGoBackWithinSamePage() {
        if (getCurrentMiViewHolder() == null ||
                getCurrentMiViewHolder().isCustomView())
            return false;
        MiWebView currentWebView = (MiWebView) getCurrentMiView();
        if (currentWebView == null)
            return false;
        return currentWebView.canGoBack();
    }

    /**
     * True when a later page exists or the current web view can go forward.
     */
    public boolean canGoForward() {
        return getCurrentItem() < mPagerAdapter.getCount() - 1 || canGoForwardWithinSamePage();
    }

    private boolean canGoForwardWithinSamePage() {
        if (getCurrentMiViewHolder() == null ||
                getCurrentMiViewHolder().isCustomView())
            return false;
        MiWebView currentWebView = (MiWebView) getCurrentMiView();
        if (currentWebView == null)
            return false;
        return currentWebView.canGoForward();
    }

    /**
     * Writes the current index, the count, and for each page: url, title, custom flag, has-state
     * flag, then state bytes if the flag is true. Example: current 1, a frozen page with state,
     * then a custom page gives 1, 2, url0, title0, false, true, bytes0, url1, title1, true, false.
     */
    public ByteBuffer createNavigationStateAsByteBuffer() {
        ByteArrayOutputStream byteArrayOutPutStream = null;
        ObjectOutputStream objectOutputStream = null;

        try {
            byteArrayOutPutStream = new ByteArrayOutputStream();
            objectOutputStream = new ObjectOutputStream(byteArrayOutPutStream);
            objectOutputStream.writeObject(Integer.valueOf(getCurrentItem()));
            objectOutputStream.writeObject(Integer.valueOf(mPagerAdapter.getCount()));
            for (int i = 0; i < mPagerAdapter.getCount(); i++) {
                MiViewHolder holder = (MiViewHolder) mPagerAdapter.getItemView(i);
                IMiView currentIMiView = holder.getMiView() ;
                // Frozen or view-less holders supply their stored copies; live views report their
                // own url and title.
                String url =  (holder.isFrozen() || currentIMiView == null)  ? holder.getUrl()  : currentIMiView.getUrl();
                String title = (holder.isFrozen() || currentIMiView == null) ? holder.getTitle(): currentIMiView.getTitle();
                objectOutputStream.writeObject(url);
                objectOutputStream.writeObject(title);
                objectOutputStream.writeObject(holder.isCustomView());
                // An empty url is only logged and is still written.
                if (url == null || url.isEmpty()) {
                    LogUtil.w(LOG_TAG, "Save an empty url to state.");
                }

                if (!holder.isCustomView()) {
                    if (holder.isFrozen()) {
                        if (holder.getState() != null) {
                            objectOutputStream.writeObject(Boolean.valueOf(true));
                            objectOutputStream.writeObject(BundleUtil.convertBundleToBytes(holder.getState()));
                        } else {
                            objectOutputStream.writeObject(Boolean.valueOf(false));
                        }
                    } else {
                        Bundle targetData = new Bundle();
                        MiWebView currentWebView = (MiWebView) currentIMiView;
                        // Web view state is saved only when its history has entries; otherwise the
                        // flag is false and a restore falls back to the url.
                        if (currentWebView.copyBackForwardList().getSize() > 0) {
                            currentWebView.saveState(targetData);
                            objectOutputStream.writeObject(Boolean.valueOf(true));
                            objectOutputStream.writeObject(BundleUtil.convertBundleToBytes(targetData));
                        } else {
                            objectOutputStream.writeObject(Boolean.valueOf(false));
                        }
                    }
                } else {
                    // Custom pages always get a false state flag, so each entry has exactly two
                    // flags for the reader.
                    objectOutputStream.writeObject(false);
                }

            }
            // Any IOException returns null instead of a partial buffer.
            return ByteBuffer.wrap(byteArrayOutPutStream.toByteArray());
        } catch (IOException e) {
            return null;
        } finally {
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                } catch (IOException e) {
                }
            }
            if (byteArrayOutPutStream != null) {
                try {
                    byteArrayOutPutStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Reads the layout written by createNavigationStateAsByteBuffer and uses up all remaining
     * bytes of the buffer. Holders are appended after any pages already present, so the saved
     * current index points at the right page only when the group starts empty.
     */
    public boolean restoreFromByteBuffer(ByteBuffer byteBuffer, IMiView miView) {
        byte[] stateData = new byte[byteBuffer.remaining()];
        byteBuffer.get(stateData);
        ObjectInputStream objectInputStream = null;
        ByteArrayInputStream byteArrayInputStream = null;
        try {
            byteArrayInputStream = new ByteArrayInputStream(stateData);
            objectInputStream = new ObjectInputStream(byteArrayInputStream);

            int currentItem = ((Integer) objectInputStream.readObject())
                    .intValue();
            int count = ((Integer) objectInputStream.readObject()).intValue();
            for (int i = 0; i < count; i++) {
                String url = (String) objectInputStream.readObject();
                String title = (String) objectInputStream.readObject();

                // Web entries get no view here; restoreIfNecessary builds one from the state or
                // url once the page is shown.
                MiViewHolder holder = new MiViewHolder(getContext(), null);
                // Every custom entry is given the same miView argument.
                if (((Boolean)objectInputStream.readObject()).booleanValue()) {
                    holder.setMiView(miView);
                    holder.setIsCustomView(true);
                }

                if (((Boolean) objectInputStream.readObject()).booleanValue()) {
                    Bundle state = BundleUtil
                            .convertBytesToBundle((byte[]) objectInputStream.readObject());
                    holder.setState(state);
                }

                holder.setUrl(url);
                holder.setTitle(title);
                mPagerAdapter.add(holder);
                mPagerAdapter.notifyDataSetChanged();
            }
            LogUtil.i(LOG_TAG, "restoreFromByteBuffer webviewCount : " + count + " || currentItem : " + currentItem);
            // The page is selected without animation. The result is true only when a holder exists
            // at that position; any exception returns false and leaves the holders added so far in
            // place.
            setCurrentItem(currentItem, false);
            return getCurrentMiViewHolder() != null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != objectInputStream) {
                try {
                    objectInputStream.close();
                } catch (IOException e) {
                }
            }
            if (null != byteArrayInputStream) {
                try {
                    byteArrayInputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return false;
    }

    /**
     * Nothing is drawn when there is no view, when a web view has no content height yet, or when
     * the bitmap is missing or has zero size.
     */
    public void capture(Bitmap destination) {
        IMiView currentView = getCurrentMiView();
        if(currentView == null)
            return;
        if(currentView instanceof MiWebView) {
            if(((MiWebView) currentView).getContentHeight() <= 0)
                return;
        }
        if(destination == null || destination.getWidth() <= 0 || destination.getHeight() <= 0)
            return;
        currentView.capture(destination);
    }

    /**
     * True only when a tab is attached and not hidden.
     */
    public boolean inForeground() {
        return mTab != null && !mTab.isHidden();
    }

    /**
     * Throws unless called on the main looper. Pages are removed from last to first, so each
     * remove(i) index stays valid; only MiWebView pages are destroyed, and custom views are just
     * dropped.
     */
    public void destroy() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("LeWebViewGroup destroy on Non-UiThread");
        }
        mWebViewClient = null;
        mWebChromeClient = null;
        mTab = null;
        mLatestMiViewHolder = null;
        mPendingViewIndex = INVALID_PENDING_WEBVIEW_ID;

        for (int i = mPagerAdapter.getCount() - 1; i >= 0; i--) {
            MiViewHolder holder = (MiViewHolder) mPagerAdapter.remove(i);
            mPagerAdapter.notifyDataSetChanged();
            destroy(holder.getMiView());
        }
    }

    public void setWebViewClient(WebViewClient client) {
        mWebViewClient = client;
    }

    public void setWebChromeClient(WebChromeClient client) {
        mWebChromeClient = client;
    }

    /**
     * Only MiWebView instances are destroyed, through the factory; other views and null are
     * ignored.
     */
    private void destroy(IMiView miView) {
        if (miView == null)
            return;

        if (miView instanceof MiWebView) {
            MiWebViewFactory.destroyMiWebView((MiWebView) miView);
        }
    }

    /**
     * Null when there is no page or when a frozen holder has no view yet; restoreIfNecessary
     * relies on that null.
     */
    public IMiView getCurrentMiView() {
        MiViewHolder mvh = (MiViewHolder) mPagerAdapter
                .getItemView(getCurrentItem());
        if (mvh == null)
            return null;
        return mvh.getMiView();
    }

    public void pauseCurrentWebView() {
        pauseMiWebView(getCurrentMiViewHolder());
    }

    public void resumeCurrentWebView() {
        resumeMiWebView(getCurrentMiViewHolder());
    }

    /**
     * Only live web pages are paused; custom and view-less holders are ignored.
     */
    private void pauseMiWebView(MiViewHolder holder) {
        if (holder != null && !holder.isCustomView()
                && holder.getMiView() != null) {
            ((MiWebView) holder.getMiView()).onPause();
        }
    }

    /**
     * A frozen holder rebuilds the current page, not the holder passed in, which matches because
     * every caller passes the current holder.
     */
    private void resumeMiWebView(MiViewHolder holder) {
        if (holder == null)
            return;

        if (holder.isFrozen()) {
            restoreIfNecessary();
            return;
        }

        if (holder.isCustomView()) {
            holder.showHoldMiView();
            return;
        }
        ((MiWebView) holder.getMiView()).onResume();
    }

    /**
     * Appends a blank web view and marks it pending, without dropping later entries and without
     * loading anything.
     */
    public void createWebViewWithoutLoadUrl() {
        MiWebView view = MiWebViewFactory.createMiWebView(null, this, getContext(), false, mWebViewClient, mWebChromeClient) ;
        addWebViewHolderToAdapter(view);
    }

    /**
     * The current holder must exist. A new web view restores the saved state if there is one, or
     * else loads the stored url. The stored url is then cleared, so getUrl and state saving read
     * the live view from now on.
     */
    public void restoreIfNecessary() {
        if (getCurrentMiView() != null) {
            return;
        }

        MiViewHolder holder = (MiViewHolder) mPagerAdapter
                .getItemView(getCurrentItem());

        MiWebView miWebView = MiWebViewFactory.createMiWebView(null, this, getContext(), false, mWebViewClient, mWebChromeClient) ;
        if (holder.getState() != null) {
            miWebView.restoreState(holder.getState());
        } else {
            miWebView.loadUrl(holder.getUrl(), null);
        }
        holder.setMiView(miWebView);
        holder.showHoldMiView();
        holder.setUrl(null);
    }

    /**
     * getUrl prefers the pending view, so a pending page's url is the one reported as started.
     */
    public void onLoadStart() {
        mTab.onLoadStarted(true);
        mTab.didStartPageLoad(getUrl(), false);
    }

    public void onLoadStopped() {
        mTab.didFinishPageLoad();
        mTab.onLoadStopped();
    }

    /**
     * Clears the pending mark first, then trims pages after the current one, starting from the
     * end. Example: 4 pages with current 1 removes 3 and then 2, with one notify. Views are
     * destroyed only for holders that are not frozen, and tab focus is requested only when
     * something was removed.
     */
    private void cleanForwardWebViewEntryIfExist() {
        mPendingViewIndex = INVALID_PENDING_WEBVIEW_ID;
        if (getCurrentItem() == mPagerAdapter.getCount() - 1)
            return;

        boolean adapterChanged = false;
        while (mPagerAdapter.getCount() - 1 > getCurrentItem()) {
            MiViewHolder holder = (MiViewHolder) mPagerAdapter.remove(mPagerAdapter.getCount() - 1);
            adapterChanged = true;
            if (!holder.isFrozen()) {
                destroy(holder.getMiView());
            }
        }
        if (adapterChanged) {
            mPagerAdapter.notifyDataSetChanged();
            mTab.requestFocus();
        }
    }

    /**
     * The pending index is looked up through view.getMiViewHolder(), which has to be the holder
     * added just before.
     */
    private void addWebViewHolderToAdapter(MiWebView view) {
        mPagerAdapter.add(new MiViewHolder(mContext, view));
        mPagerAdapter.notifyDataSetChanged();
        mPendingViewIndex = mPagerAdapter
                .getItemPosition(view.getMiViewHolder());
    }

    /**
     * The pending mark is cleared last. setCurrentItem runs the page listener while the mark is
     * still set, so the listener only reports a content change and fires no synthetic load events.
     * The old page is paused only when it differs from the pending one.
     */
    public void showPendingWebView() {
        if (mPendingViewIndex == INVALID_PENDING_WEBVIEW_ID)
            return;
        if (getCurrentItem() != mPendingViewIndex) {
            pauseMiWebView(getCurrentMiViewHolder());
        }
        setCurrentItem(mPendingViewIndex, false);
        ((MiWebView) ((MiViewHolder) mPagerAdapter
                .getItemView(mPendingViewIndex)).getMiView()).onResume();
        mTab.requestFocus();
        mPendingViewIndex = INVALID_PENDING_WEBVIEW_ID;
    }

    /**
     * Progress is dropped when no tab is attached.
     */
    public void notifyLoadProgress(int progress) {
        if (mTab == null)
            return;

        mTab.notifyLoadProgress(progress);
    }

    /**
     * Null when nothing is pending, or when the pending holder has no view.
     */
    public IMiView getPendingWebView() {
        if (mPendingViewIndex == INVALID_PENDING_WEBVIEW_ID)
            return null;
        return ((MiViewHolder) mPagerAdapter.getItemView(mPendingViewIndex))
                .getMiView();
    }

    /**
     * The pending view's progress comes first. With no current view it returns 100, so nothing
     * appears to be loading.
     */
    public int getProgress() {
        if (mPendingViewIndex != INVALID_PENDING_WEBVIEW_ID
                && getPendingWebView() != null)
            return getPendingWebView().getProgress();
        IMiView currentView = getCurrentMiView();
        if (currentView == null) {
            return 100;
        }
        return currentView.getProgress();
    }

    /**
     * Like the find methods below, it acts only on a live web view as the current page; custom
     * pages and missing views are ignored.
     */
    public void setFindListener(WebView.FindListener listener) {
        if (getCurrentMiViewHolder() == null
                || getCurrentMiViewHolder().isCustomView())
            return;

        IMiView view = getCurrentMiView();
        if (view != null) {
            ((MiWebView) view).setFindListener(listener);
        }
    }

    public void find(String wordToFind) {
        if (getCurrentMiViewHolder() == null
                || getCurrentMiViewHolder().isCustomView())
            return;

        IMiView view = getCurrentMiView();
        if (view != null) {
            ((MiWebView) view).findAllAsync(wordToFind);
        }
    }

    /**
     * Clears the highlights that find produced on the current web view.
     */
    public void cancelFind() {
        if (getCurrentMiViewHolder() == null
                || getCurrentMiViewHolder().isCustomView())
            return;

        IMiView view = getCurrentMiView();
        if (view != null) {
            ((MiWebView) view).clearMatches();
        }
    }

    /**
     * findNext(false) moves to the previous match and findNext(true) moves to the next one.
     */
    public void findPre() {
        if (getCurrentMiViewHolder() == null
                || getCurrentMiViewHolder().isCustomView())
            return;

        IMiView view = getCurrentMiView();
        if (view != null) {
            ((MiWebView) view).findNext(false);
        }
    }

    public void findNext() {
        if (getCurrentMiViewHolder() == null
                || getCurrentMiViewHolder().isCustomView())
            return;

        IMiView view = getCurrentMiView();
        if (view != null) {
            ((MiWebView) view).findNext(true);
        }
    }

    public void closePopupTab() {
        mTab.closePopupTab();
    }

    public void requestTabFocus() {
        mTab.putTabToInForeground();
    }

    /**
     * The string is not used; the tab reads the title again through its own update.
     */
    public void onReceivedTitle(String titleString) {
        mTab.updateTitle();
    }

    /**
     * Null when there is no current view.
     */
    public Bitmap getFavicon() {
        IMiView view = getCurrentMiView();
        if (view != null) {
            return view.getFavicon();
        }
        return null;
    }

    /**
     * Same order as getUrl: pending view, then the stored title of a custom or frozen holder, then
     * the live view, or "" when there is none.
     */
    public String getTitle() {
        if (mPendingViewIndex != INVALID_PENDING_WEBVIEW_ID
                && getPendingWebView() != null)
            return getPendingWebView().getTitle();

        MiViewHolder currentHolder = getCurrentMiViewHolder();
        if (currentHolder != null) {
            if (currentHolder.isCustomView() || currentHolder.isFrozen()) {
                return currentHolder.getTitle();
            }
        }

        return getCurrentMiView() == null ? "" : getCurrentMiView().getTitle();
    }

    /**
     * Draws the current view into the bitmap: the third argument shifts it left and the fourth
     * shifts it up, and scaling is centred on that same point. The canvas state is restored, and
     * the bitmap is then detached from the canvas.
     */
    public void captureScreen(Bitmap bitmap, float scaleX, float scaleY, int height, int offset) {
        View target = (View) getCurrentMiView();
        Canvas canvas = new Canvas(bitmap);
        int saveCount = canvas.save();
        canvas.translate(-height, -offset);
        canvas.scale(scaleX, scaleY, height, offset);
        target.draw(canvas);
        canvas.restoreToCount(saveCount);
        canvas.setBitmap(null);
    }

    /**
     * Checks the pending view, or the current one when nothing is pending. Each reflective step
     * returns false, leaving the pages as they are, when its target is missing. The page is
     * removed only if its view is destroyed or has not yet left its first navigation. Example: a
     * pending page at 3 that never navigated is removed and destroyed, and page 2 is selected.
     */
    public boolean closeBlankWebView() {
        IMiView webView = mPendingViewIndex != INVALID_PENDING_WEBVIEW_ID ?
                getPendingWebView() : getCurrentMiView();

        final Class<?>[] emptyClassArray = new Class[]{};
        final Object[] emptyObjectArray = new Object[]{};

        Object webViewProvider = ReflectUtils.invokeMethod(webView, "getWebViewProvider", emptyClassArray, emptyObjectArray);
        if (webViewProvider == null)
            return false;
        Object awContent = ReflectUtils.getField(webViewProvider, "mAwContents");
        if (awContent == null)
            return false;
        Object navigationHistory = ReflectUtils.getField(awContent, "mNavigationController");
        if (navigationHistory == null)
            return false;
        Object isInitialNavigationObject = ReflectUtils.invokeMethod(navigationHistory,
                "isInitialNavigation", emptyClassArray, emptyObjectArray);
        if (isInitialNavigationObject == null) {
            LogUtil.w(LOG_TAG, "Can not invoke reflected method NavigationController.isInitialNavigation, current use google webview.");
            return false;
        }
        // Unboxing is safe here because null was rejected above.
        boolean isInitialNavigation = (boolean) isInitialNavigationObject;

        if (!((MiWebView) webView).isDestroyed() && !isInitialNavigation) {
            return false;
        }

        // A view not found in the adapter gives a negative index and leaves everything as it is.
        int index = mPagerAdapter.getItemPosition(webView.getMiViewHolder());
        if (index < 0) {
            return false;
        }
        if (index == mPendingViewIndex) {
            mPendingViewIndex = INVALID_PENDING_WEBVIEW_ID;
        }
        mPagerAdapter.remove(index);
        if (mPagerAdapter.getCount() == 0) {
            LogUtil.i(LOG_TAG, "The last webview was destroyed caused close blank webview. url：" + webView.getUrl());
        }
        mPagerAdapter.notifyDataSetChanged();
        ((MiWebView) webView).destroy();
        setCurrentItem(index - 1);
        // The mark is cleared again whatever the removed index was, and the tab is told loading
        // stopped.
        mPendingViewIndex = INVALID_PENDING_WEBVIEW_ID;
        onLoadStopped();
        return true;
    }

    public void removeSslErrorWebView(WebView sslErrorWebView) {
    }

    /**
     * Sliding is always off, so the pager never takes touches itself; pages change only through
     * setCurrentItem calls in this class.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isMiWebviewGroupSlideEnabled())
            return false;
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isMiWebviewGroupSlideEnabled())
            return false;
        return super.onTouchEvent(ev);
    }

    /**
     * Always false, which turns off both touch overrides above.
     */
    private boolean isMiWebviewGroupSlideEnabled() {
        return false;
    }
}
