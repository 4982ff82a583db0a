package calvovia.homepage.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import calvovia.homepage.QuickLinksTestSupport;
import calvovia.homepage.data.QuickLinksDataCRUDHelper;
import calvovia.homepage.provider.QuickLinksDataProvider;
import calvovia.homepage.provider.ServerSite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/**
 * Adding a quick link the way the add screen does it: the URL is validated, a link already on the
 * home page is refused, and a new one is written after the others and shows in the user grid.
 */
@RunWith(RobolectricTestRunner.class)
public class QuicklinkUtilsTest {

    @Test
    public void addingALinkValidatesRefusesDuplicatesAndWritesIt() throws Exception {
        QuickLinksTestSupport.resetDataProvider();
        Context context = RuntimeEnvironment.getApplication();
        QuickLinksDataProvider provider = QuickLinksDataProvider.getInstance(context);
        provider.loadData(false);
        QuickLinksTestSupport.settle();

        // what the add screen accepts and refuses
        assertEquals("http://example.org/", QuicklinkUtils.validateUrl(context, "example.org"));
        assertEquals("https://example.org/a", QuicklinkUtils.validateUrl(context, "https://example.org/a"));
        assertNull(QuicklinkUtils.validateUrl(context, "hello world"));
        assertNull(QuicklinkUtils.validateUrl(context, "ftp2://x"));
        // a default link is already there, with or without scheme details
        assertTrue(QuicklinkUtils.checkSameQuicklink(context, "http://www.wikipedia.org", false, null));
        assertFalse(QuicklinkUtils.checkSameQuicklink(context, "http://example.org/", false, null));

        // the save writes a user link after the others, then reloads the grid
        ServerSite data = new ServerSite();
        data.site = new ServerSite.Site();
        data.grid_type = ServerSite.GridType.SITE;
        data.site.allow_delete = true;
        data.site.site_id = "_" + System.currentTimeMillis();
        data.site.name = "Example";
        data.site.link_url = "http://example.org/";
        data.site.link_type = 1;
        data.from_type = 1;
        int count = QuickLinksDataCRUDHelper.getTopQuickLinkCount(context);
        QuickLinksDataCRUDHelper.insertQuickLinkToDatabaseSync(context, data, count + 1);
        provider.reloadFromDatabaseSync();
        QuickLinksTestSupport.settle();

        assertEquals("Example", provider.getAllUserAddTopGrid().get(0).site.name);
        assertTrue(QuicklinkUtils.checkSameQuicklink(context, "http://example.org/", false, null));
    }
}
