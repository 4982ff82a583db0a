package org.android.chrome.browser.omnibox.suggestions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import calvovia.common.threadpool.BrowserExecutorManager;

import org.android.chrome.browser.omnibox.OmniboxTestState;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The search-history provider as the address bar uses it: a search or a site is stored once per
 * input, found by prefix, deleted by URL and cleared.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchHistoryDataProviderTest {

    @Before
    public void setUp() throws Exception {
        OmniboxTestState.reset();
    }

    private static void waitForDb() throws Exception {
        BrowserExecutorManager.dbExecutor().submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get();
    }

    @Test
    public void storesFindsDeletesAndClears() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SearchHistoryDataProvider.addSearchUrl(context, "cats", "https://s.test/?q=cats", true);
        SearchHistoryDataProvider.addSearchUrl(context, "cat.test", "http://cat.test/", false);
        SearchHistoryDataProvider.addSearchUrl(context, "cats", "https://s.test/?q=cats", true);
        waitForDb();

        List<SearchHistoryDataProvider.SuggestSite> found =
                SearchHistoryDataProvider.getSearchHistory(context, "cat");
        assertEquals(2, found.size());
        SearchHistoryDataProvider.SuggestSite site = found.get(0).type.equals("website")
                ? found.get(0) : found.get(1);
        assertEquals("cat.test", site.getSite());

        SearchHistoryDataProvider.deleteSearchHistory(context, "http://cat.test/");
        waitForDb();
        found = SearchHistoryDataProvider.getSearchHistory(context, "cat");
        assertEquals(1, found.size());
        assertEquals("search", found.get(0).type);
        assertEquals("cats", found.get(0).getTitle());

        SearchHistoryDataProvider.clearSearchHistory(context);
        waitForDb();
        assertTrue(SearchHistoryDataProvider.getSearchHistory(context, "").isEmpty());
    }

    @Test
    public void clearingKeepsTheSearchesTypedAfterIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ContentValues[] rows = new ContentValues[1000];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new ContentValues();
            rows[i].put("input", "old" + i);
            rows[i].put("url", "https://s.test/?q=old" + i);
            rows[i].put("type", "search");
            rows[i].put("last_time", i);
        }
        context.getContentResolver().bulkInsert(SearchHistory.CONTENT_URI, rows);
        SearchHistoryDataProvider.addSearchUrl(context, "first", "https://s.test/?q=first", true);
        SearchHistoryDataProvider.clearSearchHistory(context);
        for (int i = 0; i <= 100; i++) {
            SearchHistoryDataProvider.addSearchUrl(context, "new" + i, "https://s.test/?q=new" + i, true);
        }
        waitForDb();

        try (Cursor c = context.getContentResolver().query(SearchHistory.CONTENT_URI, null,
                "input like ?", new String[] {"new%"}, null)) {
            assertEquals(101, c.getCount());
        }
    }
}
