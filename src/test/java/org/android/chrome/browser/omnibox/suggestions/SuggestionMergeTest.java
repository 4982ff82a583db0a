package org.android.chrome.browser.omnibox.suggestions;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import calvovia.common.threadpool.BrowserExecutorManager;

import com.sun.net.httpserver.HttpServer;

import org.android.chrome.browser.BrowserSettings;
import org.android.chrome.browser.update.SearchEngineVersionableData;
import org.junit.After;
import org.android.chrome.browser.omnibox.OmniboxTestState;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Typing in the bar: the local search history comes first, then the current engine's
 * suggestions (served from this machine through the engine data's suggest_uri), and a suggestion
 * already in the history is dropped. The server prefix suggestions have no address and add
 * nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class SuggestionMergeTest {
    private HttpServer mServer;

    @Before
    public void setUp() throws Exception {
        OmniboxTestState.reset();
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/suggest", exchange -> {
            byte[] body = "[\"ca\",[\"cake\",\"cats\"]]".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        mServer.start();
    }

    @After
    public void tearDown() {
        mServer.stop(0);
    }

    @Test
    public void historyThenEngineSuggestionsWithoutDuplicates() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String engines = "{\"data\":{\"local\":{\"label\":\"Local\",\"keyword\":\"local\","
                + "\"search_uri\":\"http://127.0.0.1:" + mServer.getAddress().getPort()
                + "/search?q={searchTerms}\",\"encoding\":\"UTF-8\",\"suggest_uri\":"
                + "\"http://127.0.0.1:" + mServer.getAddress().getPort()
                + "/suggest?q={searchTerms}\",\"title\":\"Local\"}},"
                + "\"default_search_engine\":{\"name\":\"local\"},\"search_engines\":[\"local\"]}";
        SearchEngineVersionableData.getInstance().update(context, engines);
        BrowserSettings.getInstance().setSearchEngineName("local");

        SearchHistoryDataProvider.addSearchUrl(context, "cats", "http://s.test/?q=cats", true);
        Thread.sleep(5);
        SearchHistoryDataProvider.addSearchUrl(context, "cat.test", "http://cat.test/", false);
        BrowserExecutorManager.dbExecutor().submit(() -> { }).get();

        SuggestionAdapter adapter = new SuggestionAdapter(context, null);
        adapter.getFilter().filter("ca");
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 1000 && titles.size() < 3; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            titles.clear();
            for (SuggestItem item : adapter.getResults()) {
                titles.add(item.title == null ? item.getUrl() : item.title);
            }
        }
        assertEquals("[cat.test, cats, cake]", titles.toString());
    }
}
