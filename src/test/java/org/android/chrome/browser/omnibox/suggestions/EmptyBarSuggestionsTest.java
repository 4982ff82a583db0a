package org.android.chrome.browser.omnibox.suggestions;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.android.chrome.browser.omnibox.OmniboxTestState;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * An empty bar lists the recent inputs under a "clear records" row; one entry can be deleted, and
 * "clear" deletes them all, from the list and from the browser provider.
 */
@RunWith(RobolectricTestRunner.class)
public class EmptyBarSuggestionsTest {

    @Before
    public void setUp() throws Exception {
        OmniboxTestState.reset();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    private static List<String> rows(SuggestionAdapter adapter) {
        List<String> rows = new ArrayList<>();
        for (SuggestItem item : adapter.getResults()) {
            rows.add(item.type + ":" + item.title);
        }
        return rows;
    }

    @Test
    public void recentInputsShowDeleteOneAndClearAll() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        MostVisitedDataProvider.addSearchOrLoadUrlHistory(context, "red cats");
        waitFor(() -> MostVisitedDataProvider.getMostVisited(context).size() == 1);
        MostVisitedDataProvider.addSearchOrLoadUrlHistory(context, "http://a.test/x");
        waitFor(() -> MostVisitedDataProvider.getMostVisited(context).size() == 2);
        MostVisitedDataProvider.addSearchOrLoadUrlHistory(context, "blue dogs");
        waitFor(() -> MostVisitedDataProvider.getMostVisited(context).size() == 3);

        final SuggestionAdapter adapter = new SuggestionAdapter(context, null);
        adapter.getFilter().filter("");
        waitFor(() -> adapter.getCount() == 4);
        assertEquals("[clearrecord:null, search:blue dogs, website:a.test, search:red cats]",
                rows(adapter).toString());

        adapter.onClearRecordItem(adapter.getItem(2));
        waitFor(() -> MostVisitedDataProvider.getMostVisited(context).size() == 2);
        assertEquals("[clearrecord:null, search:blue dogs, search:red cats]",
                rows(adapter).toString());
        assertEquals(2, MostVisitedDataProvider.getMostVisited(context).size());

        adapter.onClearRecord();
        waitFor(() -> MostVisitedDataProvider.getMostVisited(context).isEmpty());
        assertEquals(0, adapter.getCount());
        assertEquals(0, MostVisitedDataProvider.getMostVisited(context).size());
    }
}
