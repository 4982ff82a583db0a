package calvovia.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.happy.browser.R;

import calvovia.common2.provider.KVPrefs;
import calvovia.homepage.provider.QuickLinksDataProvider;
import calvovia.homepage.provider.ServerSite;
import calvovia.homepage.view.QuickLinkView;

import org.android.chrome.browser.ChromeTabbedActivity;
import org.android.chrome.browser.bookmark.AddQuickLinkOrBookmarkActivity;
import org.android.content_public.browser.LoadUrlParams;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

/**
 * The add tile's screen as the browser's home page opens it: the URL is validated, a link already
 * on the home page is refused, and a new one is written and drawn in the grid.
 */
@RunWith(RobolectricTestRunner.class)
public class AddQuickLinkTest {

    @Test
    public void theAddScreenValidatesRefusesDuplicatesAndWritesTheLink() throws Exception {
        QuickLinksTestSupport.resetDataProvider();
        KVPrefs.setNeedShowPrivacyAlert(false);
        ChromeTabbedActivity browser = Robolectric.buildActivity(ChromeTabbedActivity.class).setup().get();
        QuickLinksDataProvider provider = QuickLinksDataProvider.getInstance(browser);
        QuickLinksTestSupport.settle();
        // a page opened, then home again: the laid-out home page is put back into the tab
        browser.getActivityTab().loadUrl(new LoadUrlParams("https://a.test/"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((View) browser.getBottomBar()).findViewById(R.id.action_home).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        BrowserQuickLinksPage page =
                ((NewMiuiHome) browser.getHomeView().getMiuiHome()).getQuickLinksPageFragment();
        ViewGroup grid = (ViewGroup) ((ViewGroup) ((ViewGroup) page.getView()).getChildAt(0)).getChildAt(0);
        grid.getChildAt(grid.getChildCount() - 1).performClick(); // the Add tile

        Intent intent = shadowOf(browser).getNextStartedActivity();
        AddQuickLinkOrBookmarkActivity activity =
                Robolectric.buildActivity(AddQuickLinkOrBookmarkActivity.class, intent).setup().get();
        EditText title = activity.findViewById(R.id.bookmark_title);
        EditText url = activity.findViewById(R.id.bookmark_url);
        title.setText("Example");

        url.setText("hello world");
        ok(activity);
        assertNotNull(url.getError());
        assertFalse(activity.isFinishing());

        url.setText("http://www.wikipedia.org");
        ok(activity);
        assertEquals(activity.getString(R.string.quicklink_saved_before), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        url.setText("example.org");
        ok(activity);
        assertTrue(activity.isFinishing());
        ArrayList<ServerSite> user = userLinksWritten(provider);
        assertEquals("Example", user.get(0).site.name);
        assertEquals("http://example.org/", user.get(0).site.link_url);

        // the running browser draws the new tile in its place, before the Add tile
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        QuickLinkView tile = (QuickLinkView) grid.getChildAt(grid.getChildCount() - 2);
        assertEquals("Example", tile.getTitle().getText().toString());
        assertTrue(tile.getWidth() > 0 && tile.getHeight() > 0);
    }

    /** With no quick link stored yet, as before the home page has filled them in, the new one is written. */
    @Test
    public void theAddScreenWritesTheFirstLinkWhenNoneIsStored() throws Exception {
        QuickLinksTestSupport.resetDataProvider();
        Context context = RuntimeEnvironment.getApplication();
        QuickLinksDataProvider provider = QuickLinksDataProvider.getInstance(context);
        Intent intent = new Intent(context, AddQuickLinkOrBookmarkActivity.class)
                .putExtra(AddQuickLinkOrBookmarkActivity.EXTRA_QUICKLINK_ADDED, true);
        AddQuickLinkOrBookmarkActivity activity =
                Robolectric.buildActivity(AddQuickLinkOrBookmarkActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.bookmark_title)).setText("Example");
        ((EditText) activity.findViewById(R.id.bookmark_url)).setText("example.org");
        ok(activity);
        assertTrue(activity.isFinishing());
        ArrayList<ServerSite> user = userLinksWritten(provider);
        assertEquals("http://example.org/", user.get(0).site.link_url);
    }

    /** The user's quick links, once the add screen's write has reached the provider. */
    private static ArrayList<ServerSite> userLinksWritten(QuickLinksDataProvider provider) throws Exception {
        ArrayList<ServerSite> user = new ArrayList<>();
        for (int i = 0; i < 1000 && user.isEmpty(); i++) {
            Thread.sleep(100);
            QuickLinksTestSupport.settle();
            user = provider.getAllUserAddTopGrid();
        }
        return user;
    }

    private static void ok(AddQuickLinkOrBookmarkActivity activity) {
        activity.getWindow().getDecorView().findViewById(android.R.id.button2).performClick();
    }
}
