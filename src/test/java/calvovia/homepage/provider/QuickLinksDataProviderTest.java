package calvovia.homepage.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import calvovia.homepage.QuickLinksTestSupport;
import calvovia.homepage.data.QuickLinksDataCRUDHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The quick-links data layer as the home page drives it: the first load reads the default links
 * shipped in the assets, writes them through the registered provider and publishes them; a
 * forced reload merges the server list with the links the user deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickLinksDataProviderTest {

    private Context mContext;

    @Before
    public void setUp() throws Exception {
        QuickLinksTestSupport.resetDataProvider();
        mContext = RuntimeEnvironment.getApplication();
    }

    private static ArrayList<String> names(ArrayList<ServerSite> grid) {
        ArrayList<String> names = new ArrayList<>();
        for (ServerSite site : grid) {
            names.add(site.isFolder() ? site.folder.folder_name : site.site.name);
        }
        return names;
    }

    @Test
    public void firstLoadServesTheDefaultLinksAndKeepsUserDeletionsOnReload() throws Exception {
        QuickLinksDataProvider provider = QuickLinksDataProvider.getInstance(mContext);
        provider.loadData(false);
        QuickLinksTestSupport.settle();

        ArrayList<ServerSite> top = provider.getAllServerTopGrid();
        assertEquals("[Wikipedia, Weather, Maps, News, Media]", names(top).toString());
        assertEquals(3, top.get(4).folder.siteList.size());
        assertFalse(top.get(0).allow_delete);
        assertTrue(top.get(1).allow_delete);
        // written to the database behind the provider
        assertEquals(7, QuickLinksDataCRUDHelper.getTopQuickLinkCount(mContext));

        // the user deletes "Maps" and "Music" inside the folder; a forced reload of the server
        // list keeps both deleted
        ArrayList<ServerSite> all = provider.getAllTopGrid();
        all.get(2).site.is_deleted = true;
        all.get(4).folder.siteList.get(1).is_deleted = true;
        QuickLinksDataCRUDHelper.updateQuickLinkLocationInfoSync(mContext, all);
        provider.loadData(true);
        QuickLinksTestSupport.settle();

        top = provider.getAllServerTopGrid();
        assertEquals("[Wikipedia, Weather, News, Media]", names(top).toString());
        assertEquals(2, top.get(3).folder.siteList.size());
    }

    @Test
    public void linksOfTheOlderQuickLinksDatabaseMoveOverOnceAndStay() throws Exception {
        SQLiteDatabase old = new QuickLinksDatabaseHelper(mContext).getWritableDatabase();
        for (String[] row : new String[][]{{"Mail", "http://mail.example/", "1"},
                {"Maps", "http://maps.example/", "2"}}) {
            ContentValues values = new ContentValues();
            values.put("type", 1);
            values.put("title", row[0]);
            values.put("url", row[1]);
            values.put("position", Integer.parseInt(row[2]));
            old.insert("homepage", null, values);
        }
        old.close();

        QuickLinksDataProvider.getInstance(mContext).loadData(false);
        QuickLinksTestSupport.settle();

        // the next start reads them back from the new database
        QuickLinksTestSupport.resetDataProvider();
        QuickLinksDataProvider provider = QuickLinksDataProvider.getInstance(mContext);
        provider.loadData(false);
        QuickLinksTestSupport.settle();
        ArrayList<ServerSite> user = provider.getAllUserAddTopGrid();
        assertEquals("[Mail, Maps]", names(user).toString());
    }
}
