package org.android.chrome.browser.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import calvovia.common2.transaction.runtime.ObserverManager;

import com.happy.browser.R;

import org.android.chrome.browser.BrowserSettings;
import org.android.chrome.browser.omnibox.OmniboxTestState;
import org.android.chrome.browser.util.UrlUtilities;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * Switching the engine in the selector: with no downloaded engine set the shipped engines are
 * listed, a tap stores the picked one and tells the listeners, and the next search goes to it.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchEngineSelectorTest {

    @Before
    public void setUp() throws Exception {
        OmniboxTestState.reset();
    }

    @Test
    public void pickingAnEngineStoresItAndTheNextSearchUsesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View anchor = new View(activity);
        activity.setContentView(anchor);
        final int[] changes = {0};
        OnSearchEngineChangedListener listener = new OnSearchEngineChangedListener() {
            @Override
            public void onSearchEngineChanged() {
                changes[0]++;
            }
        };
        ObserverManager.register(OnSearchEngineChangedListener.class, listener);
        assertEquals("https://www.google.com/search?q=red+cats",
                UrlUtilities.smartUrlFilter("red cats"));

        new SearchEngineSelector(activity).show(anchor, false, false);
        ShadowLooper.idleMainLooper();
        PopupWindow popup = Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow();
        ListAdapter adapter =
                ((ListView) popup.getContentView().findViewById(R.id.search_engine_list_view))
                        .getAdapter();
        assertEquals(4, adapter.getCount());
        View bing = adapter.getView(1, null, null);
        assertEquals("Bing",
                ((TextView) bing.findViewById(R.id.tv_search_engine_title)).getText().toString());
        bing.performClick();

        assertEquals("bing", BrowserSettings.getInstance().getSearchEngineName());
        assertEquals(1, changes[0]);
        assertFalse(popup.isShowing());
        assertEquals("https://www.bing.com/search?q=red+cats",
                UrlUtilities.smartUrlFilter("red cats"));
        assertEquals("http://example.com", UrlUtilities.smartUrlFilter("example.com"));
        ObserverManager.unregister(OnSearchEngineChangedListener.class, listener);
    }
}
