package calvovia.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.happy.browser.R;

import calvovia.homepage.provider.QuickLinksDataProvider;
import calvovia.homepage.provider.ServerSite;

import org.android.chrome.browser.bookmark.AddQuickLinkOrBookmarkActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * The add tile's screen as the host opens it: the URL is validated, a link already on the home
 * page is refused, and a new one is written and shows in the grid's data.
 */
@RunWith(RobolectricTestRunner.class)
public class AddQuickLinkTest {

    @Test
    public void theAddScreenValidatesRefusesDuplicatesAndWritesTheLink() throws Exception {
        QuickLinksTestSupport.resetDataProvider();
        Context context = RuntimeEnvironment.getApplication();
        QuickLinksDataProvider provider = QuickLinksDataProvider.getInstance(context);
        provider.loadData(false);
        QuickLinksTestSupport.settle();

        Intent intent = new Intent(context, AddQuickLinkOrBookmarkActivity.class)
                .putExtra(AddQuickLinkOrBookmarkActivity.EXTRA_QUICKLINK_ADDED, true);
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
        ArrayList<ServerSite> user = new ArrayList<>();
        for (int i = 0; i < 1000 && user.isEmpty(); i++) {
            Thread.sleep(100);
            QuickLinksTestSupport.settle();
            user = provider.getAllUserAddTopGrid();
        }
        assertEquals("Example", user.get(0).site.name);
        assertEquals("http://example.org/", user.get(0).site.link_url);
    }

    private static void ok(AddQuickLinkOrBookmarkActivity activity) {
        activity.getWindow().getDecorView().findViewById(android.R.id.button2).performClick();
    }
}
