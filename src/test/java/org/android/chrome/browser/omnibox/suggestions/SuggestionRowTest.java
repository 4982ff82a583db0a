package org.android.chrome.browser.omnibox.suggestions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.happy.browser.R;

import org.android.chrome.browser.omnibox.OmniboxTestState;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Suggestion rows as the list shows them: a tap on a search row submits its words, a tap on a
 * site row its address, and the arrow copies the row's text into the bar.
 */
@RunWith(RobolectricTestRunner.class)
public class SuggestionRowTest {

    @Before
    public void setUp() throws Exception {
        OmniboxTestState.reset();
    }

    @Test
    public void tapSubmitsTheRowAndTheArrowCopiesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> calls = new ArrayList<>();
        SuggestionAdapter adapter = new SuggestionAdapter(activity,
                new SuggestionAdapter.CompletionListener() {
                    @Override
                    public void onAutoComplete(String query) {
                    }

                    @Override
                    public void onSearch(String query) {
                    }

                    @Override
                    public void onKeyIn(String keyword) {
                        calls.add("keyIn " + keyword);
                    }

                    @Override
                    public void onSelect(String url, String urlid, String embeddedUrl) {
                        calls.add("select " + url);
                    }
                });
        adapter.resetResults(adapter.new SuggestionResult(new ArrayList<>(Arrays.asList(
                new SuggestItem("red cats", null, "search"),
                new SuggestItem("A test", "http://a.test/", "website")))));
        FrameLayout parent = new FrameLayout(activity);

        View search = adapter.getView(0, null, parent);
        assertEquals("red cats",
                ((TextView) search.findViewById(R.id.title)).getText().toString());
        search.performClick();
        ShadowLooper.idleMainLooper();
        search.findViewById(R.id.key_in_button).performClick();
        ShadowLooper.idleMainLooper();
        adapter.getView(1, null, parent).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("[select red cats, keyIn red cats, select http://a.test/]",
                calls.toString());
    }

    @Test
    public void rowHearsIconDownloadsOnlyWhileShown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SuggestionIconUtil icons = SuggestionIconUtil.getInstance();
        int before = icons.countObservers();

        activity.setContentView(new SuggestionViewItem(activity));
        assertEquals(before + 1, icons.countObservers());
        activity.setContentView(new FrameLayout(activity));
        assertEquals(before, icons.countObservers());
    }

    /** Height of a site-navigation row 1080 px wide that shows {@code earlier}, then {@code item}. */
    private static int navRowHeight(SuggestItem earlier, SuggestItem item) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SuggestionViewWebsiteNav row = new SuggestionViewWebsiteNav(activity);
        row.bindItem(earlier);
        row.bindItem(item);
        row.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return row.getMeasuredHeight();
    }

    @Test
    public void reboundNavRowDropsTheEarlierImageSites() {
        SuggestItem plain = new SuggestItem("Sites", null, "nav");
        SuggestItem withImages = new SuggestItem("Sites", null, "nav");
        withImages.navImageSiteUrls = new SuggestItem.ImageUrl[] {new SuggestItem.ImageUrl()};

        assertEquals(navRowHeight(plain, plain), navRowHeight(withImages, plain));
    }

    @Test
    public void reboundNavRowDropsTheEarlierTextLinks() {
        SuggestItem plain = new SuggestItem("Sites", null, "nav");
        SuggestItem withLinks = new SuggestItem("Sites", null, "nav");
        withLinks.navSiteUrls = new SuggestItem.CommonUrl[] {new SuggestItem.CommonUrl()};

        assertEquals(navRowHeight(plain, plain), navRowHeight(withLinks, plain));
    }

    @Test
    public void labelsStandSideBySide() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SuggestItem item = new SuggestItem("Sites", null, "nav");
        item.labels = new SuggestItem.Label[] {new SuggestItem.Label(), new SuggestItem.Label()};
        item.labels[0].text = "hot";
        item.labels[1].text = "new";
        SuggestionViewWebsiteNav row = new SuggestionViewWebsiteNav(activity);
        row.bindItem(item);
        row.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());

        // The title and the icon come first, then the labels.
        View hot = row.getChildAt(2);
        View fresh = row.getChildAt(3);
        assertEquals("hot new", ((TextView) hot).getText() + " " + ((TextView) fresh).getText());
        assertTrue(fresh.getLeft() >= hot.getRight());
    }

    @Test
    public void reboundRowDropsTheEarlierLabels() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SuggestItem item = new SuggestItem("red cats", null, "search");
        item.labels = new SuggestItem.Label[] {new SuggestItem.Label()};
        SuggestionViewItem row = new SuggestionViewItem(activity);
        row.bindItem(item);
        int children = row.getChildCount();

        row.bindItem(item);
        assertEquals(children, row.getChildCount());
    }
}
