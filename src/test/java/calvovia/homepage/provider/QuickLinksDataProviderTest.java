package calvovia.homepage.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import calvovia.common2.utils.BackgroundThread;
import calvovia.homepage.data.QuickLinksDataCRUDHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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
        // The singleton keeps the first context it is given; each test has a fresh application.
        Field instance = QuickLinksDataProvider.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        mContext = RuntimeEnvironment.getApplication();
    }

    /** Waits for the work queued on the IO thread, then runs what it posted to the UI thread. */
    static void settle() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        BackgroundThread.postOnIOThread(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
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
        settle();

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
        settle();

        top = provider.getAllServerTopGrid();
        assertEquals("[Wikipedia, Weather, News, Media]", names(top).toString());
        assertEquals(2, top.get(3).folder.siteList.size());
    }
}
