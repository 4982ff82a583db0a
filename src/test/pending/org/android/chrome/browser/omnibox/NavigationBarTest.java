package org.android.chrome.browser.omnibox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;

import java.time.Duration;

import calvovia.common.threadpool.BrowserExecutorManager;
import calvovia.common2.provider.KVPrefs;

import com.happy.browser.R;

import org.android.chrome.browser.ChromeTabbedActivity;
import org.android.chrome.browser.omnibox.suggestions.SearchHistoryDataProvider;
import org.android.chrome.browser.tab.Tab;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

    @Test
    public void typedUrlOpensTypedWordsSearchTheCurrentEngine() throws Exception {
        ChromeTabbedActivity browser = Robolectric.buildActivity(ChromeTabbedActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://a.test/"))
                        .setClass(mContext, ChromeTabbedActivity.class)).setup().get();
        idle();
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

        // The engine icon opens the engine selector.
        bar.findViewById(R.id.search_icon).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shadowOf(browser.getApplication()).getLatestPopupWindow().isShowing());
    }
}
