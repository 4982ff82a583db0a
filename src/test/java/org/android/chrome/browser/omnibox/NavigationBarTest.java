package org.android.chrome.browser.omnibox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import calvovia.common.threadpool.BrowserExecutorManager;
import calvovia.common2.provider.KVPrefs;
import calvovia.common2.utils.UrlUtils;

import com.happy.browser.R;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.android.chrome.browser.BrowserSettings;
import org.android.chrome.browser.ChromeTabbedActivity;
import org.android.chrome.browser.omnibox.suggestions.MostVisitedDataProvider;
import org.android.chrome.browser.omnibox.suggestions.SearchHistoryDataProvider;
import org.android.chrome.browser.omnibox.suggestions.SuggestItem;
import org.android.chrome.browser.omnibox.suggestions.SuggestionAdapter;
import org.android.chrome.browser.tab.Tab;
import org.android.chrome.browser.update.KeywordsVersionableData;
import org.android.chrome.browser.update.SearchEngineVersionableData;
import org.android.chrome.browser.util.UrlUtilities;
import org.android.chrome.browser.webview.MiWebView;
import org.android.content_public.browser.LoadUrlParams;
import org.junit.After;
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
 * current engine and then show in the bar; the clear button empties the bar; the right button
 * stops, reloads or goes; the dropdown lists suggestions while typing; the engine picked from the
 * icon takes the next search. Then the rules: address or search, and the words of a results page.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationBarTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private final MockWebServer mServer = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        OmniboxTestState.reset();
        KVPrefs.setNeedShowPrivacyAlert(false);
    }

    @After
    public void tearDown() throws Exception {
        mServer.shutdown();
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
        // The current engine's suggestions come from this machine, through its suggest_uri.
        mServer.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody("re".equals(request.getRequestUrl()
                        .queryParameter("q")) ? "[\"re\",[\"red cats\",\"red fox\"]]" : "[]");
            }
        });
        mServer.start(InetAddress.getByName("127.0.0.1"), 0);
        String local = "http://127.0.0.1:" + mServer.getPort();
        SearchEngineVersionableData.getInstance().update(mContext, "{\"data\":{\"local\":{"
                + "\"label\":\"Local\",\"keyword\":\"local\",\"search_uri\":\"" + local
                + "/search?q={searchTerms}\",\"suggest_uri\":\"" + local
                + "/suggest?q={searchTerms}\"}},\"search_engines\":[\"local\"]}");
        BrowserSettings.getInstance().setSearchEngineName("local");
        KeywordsVersionableData.getInstance().update(mContext, "{\"keywords\":[{\"id\":\"1\","
                + "\"t\":\"cats\",\"url\":\"http://cats.test/\"}],\"page_row\":\"1\"}");
        ChromeTabbedActivity browser = open("https://a.test/");
        NavigationBar bar = (NavigationBar) browser.getToolbar().getLocationBar();
        UrlBar urlBar = (UrlBar) bar.findViewById(R.id.url_bar);
        go(urlBar, "red cats");
        go(urlBar, "blue dogs");
        go(urlBar, "green fish");
        waitFor(() -> MostVisitedDataProvider.getMostVisited(mContext).size() == 3);

        // Typing lists the local history, then the engine's suggestions without the one already
        // listed; the arrow copies a row into the bar, a tap opens it.
        urlBar.requestFocus();
        urlBar.setText("re");
        waitFor(bar::isPopupShowing);
        ListView list = (ListView) ((ViewGroup) bar.mAutocompleteCoordinator
                .getSuggestionContainerView()).getChildAt(0);
        waitFor(() -> rows(list).size() == 2);
        assertEquals("[search:red cats, search:red fox]", rows(list).toString());
        list.getChildAt(0).findViewById(R.id.key_in_button).performClick();
        idle();
        assertEquals("red cats", urlBar.getText().toString());
        urlBar.setText("bl");
        waitFor(() -> rows(list).toString().equals("[search:blue dogs]"));
        list.getChildAt(0).performClick();
        idle();
        assertEquals(local + "/search?q=blue+dogs", browser.getActivityTab().getUrl());

        // An empty bar shows the hot words, then the recent inputs (the opened row now first)
        // under "clear records".
        urlBar.requestFocus();
        bar.findViewById(R.id.delete_button).performClick();
        waitFor(() -> list.getChildCount() == 5 && list.getAdapter().getCount() == 5);
        assertEquals("[hotwords:null, clearrecord:null, search:blue dogs, search:green fish, "
                + "search:red cats]", rows(list).toString());

        // A long press offers "delete" for one input.
        list.getChildAt(3).performLongClick();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(
                browser.getWindowManager())).getViews();
        View delete = windows.get(windows.size() - 1);
        idle();
        delete.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                delete.getWidth() / 2f, delete.getHeight() / 2f, 0));
        waitFor(() -> MostVisitedDataProvider.getMostVisited(mContext).size() == 2);
        assertEquals("[hotwords:null, clearrecord:null, search:blue dogs, search:red cats]",
                rows(list).toString());

        // "clear" deletes them all; the hot words stay, and a tap on one opens it.
        list.getChildAt(1).findViewById(calvovia.ui.R.id.icon).performClick();
        waitFor(() -> MostVisitedDataProvider.getMostVisited(mContext).isEmpty());
        assertEquals("[hotwords:null]", rows(list).toString());
        assertEquals(0, MostVisitedDataProvider.getMostVisited(mContext).size());
        idle();
        ArrayList<View> words = new ArrayList<>();
        list.getChildAt(0).findViewsWithText(words, "cats", View.FIND_VIEWS_WITH_TEXT);
        words.get(0).performClick();
        idle();
        assertEquals("http://cats.test/", browser.getActivityTab().getUrl());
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

        // The engine icon opens the engine selector; the engine picked there shows as the icon
        // and takes the next search typed in the bar.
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
        ImageView icon = (ImageView) bar.findViewById(R.id.search_icon);
        waitFor(() -> engineIcon(icon) == R.drawable.ic_search_engine_bing);
        assertEquals(R.drawable.ic_search_engine_bing, engineIcon(icon));
        go(urlBar, "red cats");
        assertEquals("https://www.bing.com/search?q=red+cats", tab.getUrl());
    }

    private static int engineIcon(ImageView icon) {
        return shadowOf(((BitmapDrawable) icon.getDrawable()).getBitmap()).getCreatedFromResId();
    }

    /** What the bar shows once the tab has gone to the url. */
    private static String shown(ChromeTabbedActivity browser, NavigationBar bar, String url) {
        Tab tab = browser.getActivityTab();
        tab.loadUrl(new LoadUrlParams(url));
        browser.onTabStateChanged(tab);
        return bar.getUrlText();
    }

    @Test
    public void resultsPagesShowTheirSearchWordsOtherPagesTheirAddress() throws Exception {
        ChromeTabbedActivity browser = open("https://a.test/");
        NavigationBar bar = (NavigationBar) browser.getToolbar().getLocationBar();
        assertEquals("red cats",
                shown(browser, bar, "https://search.yahoo.com/search?fr=x&p=red+cats&q=no"));
        assertEquals("cats", shown(browser, bar, "https://yandex.ru/search/?text=cats"));
        assertEquals("b.test/x?y=1", shown(browser, bar, "https://b.test/x?y=1"));
    }

    @Test
    public void typedTextIsAnAddressOrASearchOnTheCurrentEngine() {
        assertEquals("http://b.test", UrlUtilities.smartUrlFilter("  b.test  "));
        assertEquals("http://192.168.1.1", UrlUtilities.smartUrlFilter("192.168.1.1"));
        assertEquals("https://A.test/x", UrlUtilities.smartUrlFilter("HTTPS://A.test/x"));
        assertEquals("about:blank", UrlUtilities.smartUrlFilter("about:blank"));
        assertEquals("https://www.google.com/search?q=cats", UrlUtilities.smartUrlFilter("cats"));
        assertEquals("https://www.google.com/search?q=a.test%2Fx+y",
                UrlUtilities.smartUrlFilter("a.test/x y"));
        assertFalse(UrlUtils.isSearch("b.test"));
        assertTrue(UrlUtils.isSearch("a.test/x y"));
    }
}
