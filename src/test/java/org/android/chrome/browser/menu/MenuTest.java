package org.android.chrome.browser.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.happy.browser.R;

import calvovia.common2.provider.BrowserContract;
import calvovia.common2.provider.KVPrefs;
import calvovia.common2.utils.PreferenceKeys;
import calvovia.homepage.QuickLinksTestSupport;
import calvovia.homepage.data.QuickLinksDataCRUDHelper;
import calvovia.homepage.provider.QuickLinksDataProvider;
import calvovia.homepage.view.QuickLinkView;

import java.time.Duration;
import java.util.List;

import miui.support.app.AlertDialog;

import org.android.chrome.browser.BrowserSettings;
import org.android.chrome.browser.ChromeActivity;
import org.android.chrome.browser.ChromeTabbedActivity;
import org.android.chrome.browser.FindOnPageBar;
import org.android.chrome.browser.bookmark.BookmarkAndHistoryActivity;
import org.android.chrome.browser.setting.BrowserSettingsActivity;
import org.android.chrome.browser.tab.Tab;
import org.android.chrome.browser.util.BookmarkUtils;
import org.android.chrome.browser.webview.MiWebView;
import org.android.content_public.browser.LoadUrlParams;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The main menu, used from the running browser as a user would: the more button of the bottom
 * bar opens it and its items are tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    private static final String URL = "https://a.test/";
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void agreed() {
        KVPrefs.setNeedShowPrivacyAlert(false);
    }

    private ChromeTabbedActivity open(String url) {
        Intent intent = url == null ? new Intent(mContext, ChromeTabbedActivity.class)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setClass(mContext, ChromeTabbedActivity.class);
        ChromeTabbedActivity activity = Robolectric.buildActivity(ChromeTabbedActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MiWebView webView(ChromeActivity activity) {
        return (MiWebView) activity.getActivityTab().getCurrentMiView();
    }

    private static MenuWindow openMenu(ChromeActivity activity) {
        ((View) activity.getBottomBar()).findViewById(R.id.action_more).performClick();
        idle();
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        return (MenuWindow) window;
    }

    private static GridView grid(MenuWindow menu) {
        return (GridView) menu.getContentView().findViewById(R.id.menu_gridview);
    }

    /** Taps the grid item at position, as the grid reports a tap. */
    private static void tap(ChromeActivity activity, int position) {
        GridView grid = grid(openMenu(activity));
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        idle();
    }

    private static Intent nextStarted(ChromeActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            Thread.sleep(20);
            idle();
        }
    }

    /** Opens "Add to" from the menu, picks the choice and confirms. */
    private static void addTo(ChromeActivity activity, int choice) {
        tap(activity, MenuAdapter.MENU_ADD_BOOKMARK);
        DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag("addShortcutdialog");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        dialog.findViewById(choice).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Add to: start page writes a quick link the home page shows; adding it again reports it saved before. */
    @Test
    public void addPageToStartPageShowsOnHomeThenReportsDuplicate() throws Exception {
        QuickLinksTestSupport.resetDataProvider();
        ChromeTabbedActivity activity = open(URL);
        addTo(activity, R.id.sendstartpage_layout);
        final QuickLinksDataProvider links = QuickLinksDataProvider.getInstance(mContext);
        waitFor(() -> !links.getAllUserAddTopGrid().isEmpty());
        assertEquals(URL, links.getAllUserAddTopGrid().get(0).site.link_url);
        assertEquals(mContext.getString(R.string.quicklink_saved), ShadowToast.getTextOfLatestToast());
        String title = links.getAllUserAddTopGrid().get(0).site.name;
        ((View) activity.getBottomBar()).findViewById(R.id.action_home).performClick();
        waitFor(() -> tile(activity, title) != null);
        assertNotNull(tile(activity, title));

        activity.getActivityTab().loadUrl(new LoadUrlParams(URL));
        idle();
        int toasts = ShadowToast.shownToastCount();
        addTo(activity, R.id.sendstartpage_layout);
        assertEquals(mContext.getString(R.string.quicklink_saved_before), ShadowToast.getTextOfLatestToast());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(1, links.getAllUserAddTopGrid().size());
    }

    /** Add to: start page writes the first quick link when none is stored yet. */
    @Test
    public void addPageToStartPageWritesTheFirstLink() throws Exception {
        QuickLinksTestSupport.resetDataProvider();
        ChromeTabbedActivity activity = open(URL);
        QuickLinksTestSupport.settle();
        QuickLinksDataCRUDHelper.deleteAllQuickLinkSync(mContext);
        addTo(activity, R.id.sendstartpage_layout);
        final QuickLinksDataProvider links = QuickLinksDataProvider.getInstance(mContext);
        waitFor(() -> !links.getAllUserAddTopGrid().isEmpty());
        assertEquals(URL, links.getAllUserAddTopGrid().get(0).site.link_url);
    }

    /** Add to: a browser recreated while the dialog is open comes back without it, and the menu opens it again. */
    @Test
    public void addToDialogClosesWhenTheBrowserIsRecreated() throws Exception {
        ActivityController<ChromeTabbedActivity> controller = Robolectric.buildActivity(ChromeTabbedActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(URL)).setClass(mContext, ChromeTabbedActivity.class)).setup();
        idle();
        tap(controller.get(), MenuAdapter.MENU_ADD_BOOKMARK);
        controller.recreate();
        idle();
        assertNull(controller.get().getFragmentManager().findFragmentByTag("addShortcutdialog"));
        addTo(controller.get(), R.id.bookmark_layout);
        waitFor(() -> BookmarkUtils.haveSameUrlBookmark(mContext, URL));
        assertTrue(BookmarkUtils.haveSameUrlBookmark(mContext, URL));
    }

    /** Add to: home screen asks the launcher to pin a shortcut that opens the page in this app. */
    @Test
    public void addPageToHomeScreenPinsAShortcut() {
        ChromeTabbedActivity activity = open(URL);
        addTo(activity, R.id.senddesktop_layout);
        List<ShortcutInfo> pinned = mContext.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        Intent intent = pinned.get(0).getIntent();
        assertEquals(Uri.parse(URL), intent.getData());
        assertEquals(mContext.getPackageName(), intent.getPackage());
    }

    private static QuickLinkView tile(ChromeActivity activity, String title) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
                if (p instanceof QuickLinkView) return (QuickLinkView) p;
            }
        }
        return null;
    }

    /** Add to: bookmarks saves the page once; saving it again reports it as saved before. */
    @Test
    public void addPageToBookmarksOnceThenReportsDuplicate() throws Exception {
        ChromeTabbedActivity activity = open(URL);
        for (int round = 0; round < 2; round++) {
            addTo(activity, R.id.bookmark_layout);
            final String expected = mContext.getString(round == 0 ? R.string.bookmark_saved : R.string.bookmark_url_already_exisit);
            waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(expected, ShadowToast.getTextOfLatestToast());
            assertTrue(BookmarkUtils.haveSameUrlBookmark(mContext, URL));
        }
    }

    @Test
    public void noImagesTogglesSaveBandwidthOnTheWebView() {
        ChromeTabbedActivity activity = open(URL);
        tap(activity, MenuAdapter.MENU_NO_IMAGE);
        assertTrue(BrowserSettings.getInstance().isSaveBandwidthModeEnabled());
        assertTrue(webView(activity).getSettings().getBlockNetworkImage());
        tap(activity, MenuAdapter.MENU_NO_IMAGE);
        assertFalse(webView(activity).getSettings().getBlockNetworkImage());
    }

    @Test
    public void nightModeTogglesSettingAndPage() {
        ChromeTabbedActivity activity = open(URL);
        tap(activity, MenuAdapter.MENU_NIGHT_MODE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(BrowserSettings.getInstance().isNightModeEnabled());
        String js = shadowOf(webView(activity)).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("onNightModeResult"));
        tap(activity, MenuAdapter.MENU_NIGHT_MODE);
        assertFalse(BrowserSettings.getInstance().isNightModeEnabled());
    }

    @Test
    public void refreshReloadsAndShareSendsThePage() {
        ChromeTabbedActivity activity = open(URL);
        tap(activity, MenuAdapter.MENU_REFRESH);
        assertEquals(1, shadowOf(webView(activity)).getReloadInvocations());
        tap(activity, MenuAdapter.MENU_SHARE);
        Intent chooser = nextStarted(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(URL));
    }

    /** Find in page: from the menu, typing searches the page and back ends it; from the tools sheet, a toolbar tap ends it. */
    @Test
    public void findInPageSearchesFromMenuOrToolsAndBackOrToolbarHidesIt() {
        ChromeTabbedActivity activity = open(URL);
        tap(activity, MenuAdapter.MENU_FIND);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        ((EditText) findBar(content).findViewById(R.id.find_text)).setText("word");
        assertTrue(webView(activity).isFinding());
        activity.onBackPressed();
        assertNull(findBar(content));
        assertFalse(webView(activity).isFinding());

        openTools(activity).performItemClick(null, SafariMenuToolAdapter.ACTION_MENU_FIND_IN_PAGE,
                SafariMenuToolAdapter.ACTION_MENU_FIND_IN_PAGE);
        assertNotNull(findBar(content));
        ((View) activity.getBottomBar()).findViewById(R.id.action_forward).performClick();
        assertNull(findBar(content));
    }

    private static FindOnPageBar findBar(ViewGroup content) {
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof FindOnPageBar) return (FindOnPageBar) content.getChildAt(i);
        }
        return null;
    }

    private static GridView openTools(ChromeActivity activity) {
        openMenu(activity).getContentView().findViewById(R.id.menu_tool).performClick();
        idle();
        return (GridView) activity.getWindow().getDecorView().getRootView().findViewById(R.id.safari_menu_gridview);
    }

    private static int color(Drawable shape) {
        return ((GradientDrawable) shape).getColor().getDefaultColor();
    }

    @Test
    public void toolsSheetCopiesThePageUrl() {
        ChromeTabbedActivity activity = open(URL);
        GridView tools = openTools(activity);
        // In day mode the find entry shows the day icon, as in the menu grid.
        ImageView find = (ImageView) tools.getAdapter().getView(SafariMenuToolAdapter.ACTION_MENU_FIND_IN_PAGE, null, tools)
                .findViewById(R.id.menu_item_tool_image);
        assertEquals(color(mContext.getDrawable(R.drawable.menu_icon_find_in_page)), color(find.getDrawable()));
        tools.performItemClick(null, SafariMenuToolAdapter.ACTION_COPY_URL, SafariMenuToolAdapter.ACTION_COPY_URL);
        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(URL, clipboard.getText().toString());
    }

    @Test
    public void menuOpensSettingsBookmarksAndDownloads() {
        ChromeTabbedActivity activity = open(URL);
        tap(activity, MenuAdapter.MENU_SETTING);
        assertEquals(BrowserSettingsActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        openMenu(activity).getContentView().findViewById(R.id.menu_bookmark_history).performClick();
        assertEquals(BookmarkAndHistoryActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        openMenu(activity).getContentView().findViewById(R.id.menu_download).performClick();
        assertNotNull(nextStarted(activity));
    }

    /**
     * Exit asks first: Cancel stays; OK leaves, clearing the history when its box is ticked and the
     * cache when the settings ask; after "don't remind again" the next Exit leaves at once.
     */
    @Test
    public void exitAsksThenClosesTabsAndClearsCacheAndHistoryBySetting() {
        for (boolean clear : new boolean[] {true, false}) {
            ChromeTabbedActivity activity = open(URL);
            MiWebView page = webView(activity);
            BrowserSettings.getInstance().getPreferences().edit()
                    .putBoolean(PreferenceKeys.PREF_CLEAR_CACHE_FOR_EXIT_ENABLED, clear).commit();
            ContentValues values = new ContentValues();
            values.put("url", URL);
            mContext.getContentResolver().insert(BrowserContract.History.CONTENT_URI, values);
            if (clear) {
                tap(activity, MenuAdapter.MENU_EXIT);
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE)
                        .performClick();
                assertEquals(1, activity.getTabModelSelector().getCurrentModel().getCount());
                tap(activity, MenuAdapter.MENU_EXIT);
                AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
                dialog.findViewById(R.id.clear_history).performClick();
                dialog.findViewById(R.id.not_remind_again).performClick();
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                idle();
            } else {
                BrowserSettings.getInstance().setClearHistoryForExitEnabled(false);
                tap(activity, MenuAdapter.MENU_EXIT);
            }
            assertEquals(0, activity.getTabModelSelector().getCurrentModel().getCount());
            assertEquals("clear " + clear, clear, shadowOf(page).wasClearCacheCalled());
            try (Cursor c = mContext.getContentResolver().query(BrowserContract.History.CONTENT_URI,
                    new String[] {"url"}, null, null, null)) {
                assertEquals("clear " + clear, clear, c.getCount() == 0);
            }
        }
    }

    /** On the home page refresh, find and add are greyed and do nothing; share too. */
    @Test
    public void homePageItemsDisabledAndInert() {
        ChromeTabbedActivity activity = open(null);
        Tab tab = activity.getActivityTab();
        assertTrue(tab.isHome());
        MenuWindow menu = openMenu(activity);
        MenuAdapter adapter = (MenuAdapter) grid(menu).getAdapter();
        for (int item : new int[] {MenuAdapter.MENU_ADD_BOOKMARK, MenuAdapter.MENU_REFRESH,
                MenuAdapter.MENU_SHARE, MenuAdapter.MENU_FIND}) {
            assertFalse("item " + item, adapter.canTouch(item));
        }
        grid(menu).performItemClick(null, MenuAdapter.MENU_FIND, MenuAdapter.MENU_FIND);
        assertTrue(menu.isShowing());
        assertNull(findBar((ViewGroup) activity.findViewById(android.R.id.content)));
    }
}
