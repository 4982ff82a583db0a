package calvovia.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import calvovia.common2.constants.Constants;
import calvovia.common2.transaction.Interface.INightModeChanged;
import calvovia.common2.transaction.runtime.ObserverManager;
import calvovia.homepage.data.QuickLinksDataCRUDHelper;
import calvovia.homepage.provider.QuickLinksDataProvider;
import calvovia.homepage.provider.ServerSite;
import calvovia.homepage.view.FolderView;
import calvovia.homepage.view.QuickLinkView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The home page as a host activity creates it through MiuiHomeFactory: the grid of default quick
 * links, edit mode with its save and cancel, the add tile and the download page.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserQuickLinksPageTest {

    /** The host side of the contract, recording what the home page asks for. */
    static class Host implements HomePageHostApi {
        final List<String> mUrls = new ArrayList<>();
        int mAddClicks;

        @Override
        public void loadUrlFromMiuiHome(String url) {
            mUrls.add(url);
        }

        @Override
        public void handleQuickLinkAddButton(Context context, boolean isEdit) {
            mAddClicks++;
        }
    }

    private ActivityController<Activity> mController;
    private Activity mActivity;
    private Host mHost;
    private IMiuiHome mHome;

    @Before
    public void setUp() throws Exception {
        QuickLinksTestSupport.resetDataProvider();
        mController = Robolectric.buildActivity(Activity.class).setup();
        mActivity = mController.get();
        mHost = new Host();
        mHome = MiuiHomeFactory.createMiuiHome(mActivity, mHost);
        mActivity.setContentView(mHome.getHomePageRootView());
        mHome.onCreate();
        mHome.show();
        QuickLinksTestSupport.settle();
    }

    private ViewGroup grid() {
        BrowserQuickLinksPage page = ((NewMiuiHome) mHome).getQuickLinksPageFragment();
        ViewGroup container = (ViewGroup) ((ViewGroup) page.getView()).getChildAt(0);
        return (ViewGroup) container.getChildAt(0);
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        ViewGroup grid = grid();
        for (int i = 0; i < grid.getChildCount(); i++) {
            titles.add(((QuickLinkView) grid.getChildAt(i)).getTitle().getText().toString());
        }
        return titles;
    }

    private QuickLinkView tile(String title) {
        ViewGroup grid = grid();
        for (int i = 0; i < grid.getChildCount(); i++) {
            QuickLinkView view = (QuickLinkView) grid.getChildAt(i);
            if (title.equals(view.getTitle().getText().toString())) {
                return view;
            }
        }
        throw new AssertionError("no tile " + title);
    }

    private int deleted(String siteId) {
        return column("is_deleted", siteId);
    }

    private int column(String column, String siteId) {
        try (Cursor c = mActivity.getContentResolver().query(Constants.QuickLinksDatabaseHelper.QUICKLINK_URI,
                new String[]{column}, "site_id=?", new String[]{siteId}, null)) {
            assertTrue(c.moveToFirst());
            return c.getInt(0);
        }
    }

    @Test
    public void gridShowsTheDefaultLinksAndOpensThem() throws Exception {
        assertEquals("[Wikipedia, Weather, Maps, News, Media, Add]", titles().toString());

        tile("Wikipedia").performClick();
        assertEquals("[https://www.wikipedia.org/]", mHost.mUrls.toString());

        // a recommended link shows a red dot until it is opened
        View dot = tile("Weather").findViewById(R.id.iv_reddot);
        assertEquals(View.VISIBLE, dot.getVisibility());
        assertEquals(1, column("red_point", "102"));
        tile("Weather").performClick();
        assertEquals(View.GONE, dot.getVisibility());
        QuickLinksTestSupport.settle();
        assertEquals(0, column("red_point", "102"));

        // a folder opens its overlay over the page
        tile("Media").performClick();
        ViewGroup content = mActivity.findViewById(android.R.id.content);
        View overlay = content.getChildAt(content.getChildCount() - 1);
        assertTrue(overlay instanceof FolderView);
        assertEquals("Media", ((TextView) overlay.findViewById(R.id.quick_link_folder_title)).getText().toString());
        assertTrue(mHome.onBackPressed());
    }

    @Test
    public void editModeOkSavesADeletionAndCancelDropsIt() throws Exception {
        assertTrue(tile("Maps").performLongClick());
        assertTrue(mHome.isQuickLinkPageInEditMode());
        tile("Maps").findViewById(R.id.ib_close).performClick();
        assertFalse(titles().contains("Maps"));
        mActivity.findViewById(android.R.id.button1).performClick(); // Cancel
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(mHome.isQuickLinkPageInEditMode());
        assertEquals("[Wikipedia, Weather, Maps, News, Media, Add]", titles().toString());
        assertEquals(0, deleted("103"));

        tile("Maps").performLongClick();
        tile("Maps").findViewById(R.id.ib_close).performClick();
        mActivity.findViewById(android.R.id.button2).performClick(); // OK
        QuickLinksTestSupport.settle();
        assertEquals("[Wikipedia, Weather, News, Media, Add]", titles().toString());
        assertEquals(1, deleted("103"));

        // the next start reads the saved state
        QuickLinksTestSupport.resetDataProvider();
        QuickLinksDataProvider provider = QuickLinksDataProvider.getInstance(mActivity);
        provider.loadData(false);
        QuickLinksTestSupport.settle();
        for (ServerSite site : provider.getAllServerTopGrid()) {
            assertFalse("103".equals(site.site_id));
        }
    }

    /** The user's links One and Two stored after the defaults and shown on the page. */
    private void showUserLinksOneAndTwo() {
        addUserLink("One", "http://one.example/");
        addUserLink("Two", "http://two.example/");
        QuickLinksDataProvider.getInstance(mActivity).reloadFromDatabaseSync();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void addUserLink(String name, String url) {
        ServerSite data = new ServerSite();
        data.site = new ServerSite.Site();
        data.grid_type = ServerSite.GridType.SITE;
        data.site.allow_delete = true;
        data.site.site_id = "_" + name;
        data.site.name = name;
        data.site.link_url = url;
        data.site.link_type = 1;
        data.from_type = 1;
        int count = QuickLinksDataCRUDHelper.getTopQuickLinkCount(mActivity);
        QuickLinksDataCRUDHelper.insertQuickLinkToDatabaseSync(mActivity, data, count + 1);
    }

    private static MotionEvent touch(int action, float x, float y) {
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    /** A long press on one tile, then a drag to the middle of the other. */
    private void dragOnto(QuickLinkView from, QuickLinkView onto) {
        ViewGroup grid = grid();
        // the page reads touch positions below a title bar
        int titleBar = mActivity.getResources().getDimensionPixelSize(R.dimen.title_bar_height);
        float x = onto.getLeft() + onto.getWidth() / 2f;
        float y = grid.getTop() + onto.getTop() + onto.getHeight() / 2f + titleBar;
        from.performLongClick();
        grid.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, from.getLeft() + 1, grid.getTop() + from.getTop() + 1));
        grid.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x, y));
        grid.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
    }

    @Test
    public void editModeDragMovesAUserLinkAndOkSavesTheOrder() throws Exception {
        showUserLinksOneAndTwo();
        assertEquals("[Wikipedia, Weather, Maps, News, Media, One, Two, Add]", titles().toString());

        dragOnto(tile("One"), tile("Two"));
        assertEquals("[Wikipedia, Weather, Maps, News, Media, Two, One, Add]", titles().toString());

        mActivity.findViewById(android.R.id.button2).performClick(); // OK
        QuickLinksTestSupport.settle();
        QuickLinksTestSupport.resetDataProvider();
        QuickLinksDataProvider provider = QuickLinksDataProvider.getInstance(mActivity);
        provider.loadData(false);
        QuickLinksTestSupport.settle();
        ArrayList<ServerSite> user = provider.getAllUserAddTopGrid();
        assertEquals("Two", user.get(0).site.name);
        assertEquals("One", user.get(1).site.name);
    }

    @Test
    public void aDefaultLinkStaysInPlaceAfterAUserLinkIsDeleted() throws Exception {
        showUserLinksOneAndTwo();

        tile("Wikipedia").performLongClick();
        tile("One").findViewById(R.id.ib_close).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("[Wikipedia, Weather, Maps, News, Media, Two, Add]", titles().toString());

        // dragging the last default link onto the user link leaves both where they are
        dragOnto(tile("Media"), tile("Two"));
        assertEquals("[Wikipedia, Weather, Maps, News, Media, Two, Add]", titles().toString());
    }

    @Test
    public void tilesAreCountedAgainWhenTheBrowserComesBackToTheQuickLinksPage() throws Exception {
        UMConfigure.init(mActivity, UMConfigure.DEVICE_TYPE_PHONE, null);
        NewMiuiHome home = (NewMiuiHome) mHome;
        home.showDownload();
        home.setCurrentItem(NewMiuiHome.BROWSER_QUICKLINK_PAGE, false);
        shadowOf(Looper.getMainLooper()).idle();
        File log = new File(mActivity.getFilesDir(), MobclickAgent.LOG_FILE_NAME);
        log.delete();

        mController.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        assertTrue(log.exists()
                && new String(Files.readAllBytes(log.toPath())).contains("imp_speed_dial"));
    }

    @Test
    public void nightModeReachesTheGrid() {
        ObserverManager.getCallBackInterface(INightModeChanged.class).updateNightMode(true);
        mHome.updateNightMode(true);
        BrowserQuickLinksPage page = ((NewMiuiHome) mHome).getQuickLinksPageFragment();
        assertEquals(mActivity.getColor(R.color.homepage_bg_color_night),
                ((ColorDrawable) page.getView().getBackground()).getColor());
        assertEquals(mActivity.getColor(R.color.quicklink_panel_title_night),
                tile("Maps").getTitle().getCurrentTextColor());
    }

    @Test
    public void aSiteDeletedInsideAFolderIsSavedWithOk() throws Exception {
        tile("Media").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        RecyclerView folder = mActivity.findViewById(R.id.rv_folder);
        assertEquals(3, folder.getChildCount());
        folder.getChildAt(1).performLongClick();
        assertTrue(mHome.isQuickLinkPageInEditMode());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        folder.getChildAt(1).findViewById(R.id.iv_delete).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(2, folder.getAdapter().getItemCount());

        mActivity.findViewById(android.R.id.button2).performClick(); // OK
        QuickLinksTestSupport.settle();
        assertEquals(1, deleted("202"));
        assertEquals(0, deleted("201"));
    }

    @Test
    public void aFolderOpenedAgainRightAfterClosingStaysOpen() throws Exception {
        tile("Media").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(mHome.onBackPressed());
        // the close animation has ended and the overlay is not yet taken off the page
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(220));

        tile("Media").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ViewGroup content = mActivity.findViewById(android.R.id.content);
        View overlay = content.getChildAt(content.getChildCount() - 1);
        assertTrue(overlay instanceof FolderView);
        assertTrue(((FolderView) overlay).isShowFolderWindow());
    }

    @Test
    public void theAddTileAsksTheHostToAddALink() {
        ViewGroup grid = grid();
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        assertEquals(1, mHost.mAddClicks);
    }

    @Test
    public void theSecondPageShowsTheDownloadList() {
        mHome.showDownload();
        shadowOf(Looper.getMainLooper()).idle();
        NewMiuiHome home = (NewMiuiHome) mHome;
        assertEquals(1, home.getCurrentItem());
        Fragment page = home.getCurrentFragment();
        assertTrue(page instanceof HomeDownloadFragment);
        assertTrue(page.isAdded());
        assertTrue(page.getView().isShown());
    }
}
