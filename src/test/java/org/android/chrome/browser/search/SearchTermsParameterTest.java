package org.android.chrome.browser.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.android.chrome.browser.omnibox.OmniboxTestState;
import org.android.chrome.browser.update.SearchEngineVersionableData;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The name of the query parameter that carries the search words, which the bar uses to show the
 * words of a results page: taken from each engine's search URI, shipped or downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTermsParameterTest {

    @Before
    public void setUp() throws Exception {
        OmniboxTestState.reset();
    }

    @Test
    public void parameterNameComesFromTheEngineSearchUri() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("p", SearchEngines.getSearchEngineInfo(context, "yahoo")
                .getQueryParameterNameForSearchTerms());
        assertNull(SearchEngines.getSearchEngineInfo(context, "nosuchengine"));

        SearchEngineVersionableData.getInstance().update(context, "{\"data\":{"
                + "\"one\":{\"keyword\":\"one\",\"search_uri\":\"http://one.test/s?fr=x&w={searchTerms}\"},"
                + "\"two\":{\"keyword\":\"two\",\"search_uri\":\"http://two.test/{searchTerms}\"}},"
                + "\"search_engines\":[\"one\",\"two\"]}");
        SearchEngineSwitchUtil util = SearchEngineSwitchUtil.getInstance(context);
        assertEquals("w", util.getQueryParameterNameForSearchTermsMap("one"));
        assertNull(util.getQueryParameterNameForSearchTermsMap("two"));
    }
}
