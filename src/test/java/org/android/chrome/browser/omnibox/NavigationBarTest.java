package org.android.chrome.browser.omnibox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import calvovia.common.threadpool.BrowserExecutorManager;
import calvovia.common2.provider.KVPrefs;

import com.happy.browser.R;

import org.android.chrome.browser.ChromeTabbedActivity;
import org.android.chrome.browser.omnibox.suggestions.MostVisitedDataProvider;
import org.android.chrome.browser.omnibox.suggestions.SearchHistoryDataProvider;
import org.android.chrome.browser.omnibox.suggestions.SuggestItem;
import org.android.chrome.browser.omnibox.suggestions.SuggestionAdapter;
import org.android.chrome.browser.tab.Tab;
import org.android.chrome.browser.webview.MiWebView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The address bar in the running browser: a typed URL opens in the tab, typed words search the
 * current engine and then show in the bar; the clear button empties the bar.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationBarTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        OmniboxTestState.reset();
        KVPrefs.setNeedShowPrivacyAlert(false);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void go(UrlBar urlBar, String text) {
        urlBar.requestFocus();
        idle();
        urlBar.setText(text);
        urlBar.onEditorAction(EditorInfo.IME_ACTION_GO);
        idle();
    }

    private ChromeTabbedActivity open(String url) {
        ChromeTabbedActivity browser = Robolectric.buildActivity(ChromeTabbedActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        .setClass(mContext, ChromeTabbedActivity.class)).setup()
                .windowFocusChanged(true).get();
        // The window manager of a device tells a shown window it is visible; Robolectric does not.
        browser.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        idle();
        return browser;
    }

    /** Idles until the condition holds, for at most about ten seconds. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(20);
            idle();
        }
    }

    /** The rows the dropdown shows, as type:title. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            SuggestItem item = ((SuggestionAdapter) list.getAdapter()).getItem(i);
            rows.add(item.type + ":" + item.title);
        }
        return rows;
    }

    @Test
    public void dropdownWhileTypingOpensCopiesDeletesAndClears() throws Exception {
        ChromeTabbedActivity browser = open("https://a.test/");
        NavigationBar bar = (NavigationBar) browser.getToolbar().getLocationBar();
        UrlBar urlBar = (UrlBar) bar.findViewById(R.id.url_bar);
        go(urlBar, "red cats");
        go(urlBar, "blue dogs");
        go(urlBar, "green fish");
        waitFor(() -> MostVisitedDataProvider.getMostVisited(mContext).size() == 3);

        // Typing lists the local history; the arrow copies a row into the bar, a tap opens it.
        urlBar.requestFocus();
        urlBar.setText("re");
        waitFor(bar::isPopupShowing);
        ListView list = (ListView) ((ViewGroup) bar.mAutocompleteCoordinator
                .getSuggestionContainerView()).getChildAt(0);
        waitFor(() -> rows(list).toString().equals("[search:red cats]"));
        assertEquals("[search:red cats]", rows(list).toString());
        list.getChildAt(0).findViewById(R.id.key_in_button).performClick();
        idle();
        assertEquals("red cats", urlBar.getText().toString());
        urlBar.setText("bl");
        waitFor(() -> rows(list).toString().equals("[search:blue dogs]"));
        list.getChildAt(0).performClick();
        idle();
        assertEquals("https://www.google.com/search?q=blue+dogs",
                browser.getActivityTab().getUrl());

        // An empty bar lists the recent inputs (the opened row now first) under "clear records".
        urlBar.requestFocus();
        bar.findViewById(R.id.delete_button).performClick();
        waitFor(() -> list.getChildCount() == 4 && list.getAdapter().getCount() == 4);
        assertEquals("[clearrecord:null, search:blue dogs, search:green fish, search:red cats]",
                rows(list).toString());

        // A long press offers "delete" for one input.
        list.getChildAt(2).performLongClick();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(
                browser.getWindowManager())).getViews();
        View delete = windows.get(windows.size() - 1);
        idle();
        delete.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                delete.getWidth() / 2f, delete.getHeight() / 2f, 0));
        waitFor(() -> MostVisitedDataProvider.getMostVisited(mContext).size() == 2);
        assertEquals("[clearrecord:null, search:blue dogs, search:red cats]",
                rows(list).toString());

        // "clear" deletes them all.
        list.getChildAt(0).findViewById(calvovia.ui.R.id.icon).performClick();
        waitFor(() -> MostVisitedDataProvider.getMostVisited(mContext).isEmpty());
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, MostVisitedDataProvider.getMostVisited(mContext).size());
    }

    @Test
    public void rightButtonStopsALoadingPageReloadsALoadedOneAndGoesWhenEdited() throws Exception {
        ChromeTabbedActivity browser = open("https://a.test/");
        NavigationBar bar = (NavigationBar) browser.getToolbar().getLocationBar();
        View right = bar.findViewById(R.id.right_button);
        Tab tab = browser.getActivityTab();
        MiWebView webView = (MiWebView) tab.getCurrentMiView();
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://a.test/", null);
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        assertTrue(tab.isLoading());

        right.performClick();
        assertFalse(tab.isLoading());
        right.performClick();
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        UrlBar urlBar = (UrlBar) bar.findViewById(R.id.url_bar);
        urlBar.requestFocus();
        idle();
        urlBar.setText("c.test");
        right.performClick();
        idle();
        assertEquals("http://c.test", tab.getUrl());
    }

    @Test
    public void typedUrlOpensTypedWordsSearchTheCurrentEngine() throws Exception {
        ChromeTabbedActivity browser = open("https://a.test/");
        NavigationBar bar = (NavigationBar) browser.getToolbar().getLocationBar();
        UrlBar urlBar = (UrlBar) bar.findViewById(R.id.url_bar);

        go(urlBar, "b.test/page");
        Tab tab = browser.getActivityTab();
        assertEquals("http://b.test/page", tab.getUrl());
        assertEquals(NavigationBar.State.STATE_NORMAL, bar.getState());
        browser.onTabStateChanged(tab);
        assertEquals("b.test/page", bar.getUrlText());

        go(urlBar, "red cats");
        assertEquals("https://www.google.com/search?q=red+cats", tab.getUrl());
        browser.onTabStateChanged(tab);
        assertEquals("red cats", bar.getUrlText());
        BrowserExecutorManager.dbExecutor().submit(() -> { }).get();
        assertEquals(1, SearchHistoryDataProvider.getSearchHistory(mContext, "red").size());

        urlBar.requestFocus();
        idle();
        assertTrue(urlBar.getText().length() > 0);
        bar.findViewById(R.id.delete_button).performClick();
        assertEquals("", urlBar.getText().toString());

        // The engine icon opens the engine selector; the engine picked there takes the next
        // search typed in the bar.
        bar.findViewById(R.id.search_icon).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        PopupWindow popup = shadowOf(browser.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView engines = (ListView) popup.getContentView()
                .findViewById(R.id.search_engine_list_view);
        View bing = engines.getChildAt(1);
        assertEquals("Bing", ((TextView) bing.findViewById(R.id.tv_search_engine_title))
                .getText().toString());
        bing.performClick();
        assertFalse(popup.isShowing());
        go(urlBar, "red cats");
        assertEquals("https://www.bing.com/search?q=red+cats", tab.getUrl());
    }
}
