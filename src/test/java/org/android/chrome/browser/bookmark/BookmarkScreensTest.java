package org.android.chrome.browser.bookmark;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DateSorter;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.happy.browser.R;

import calvovia.common2.provider.BrowserContract;
import calvovia.common2.provider.KVPrefs;
import calvovia.common2.utils.BackgroundThread;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import miui.support.app.AlertDialog;

import org.android.chrome.browser.ChromeTabbedActivity;
import org.android.chrome.browser.bookmark.provider.BrowserProvider2;
import org.android.chrome.browser.bookmark.provider.BrowserProviderUtil;
import org.android.chrome.browser.tab.Tab;
import org.android.chrome.browser.tabmodel.TabModel;
import org.android.chrome.browser.util.BookmarkUtils;
import org.android.chrome.browser.webview.MiWebView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The bookmark jobs through their screens: a visit recorded into history, a folder's content
 * opened, reordered and edited, a folder renamed, and a bookmark added from the add screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarkScreensTest {
    private ContentResolver mResolver;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(BrowserProvider2.class, BrowserContract.AUTHORITY);
        mResolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    private static void await(BooleanSupplier done) {
        for (int i = 0; ; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", i < 3000);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static void awaitIoThread() throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        BackgroundThread.postOnIOThread(latch::countDown);
        assertTrue(latch.await(5, TimeUnit.SECONDS));
    }

    private long insert(String title, String url, boolean folder, long parent) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("url", url);
        values.put("folder", folder ? 1 : 0);
        values.put("parent", parent);
        return ContentUris.parseId(mResolver.insert(BrowserContract.Bookmarks.CONTENT_URI, values));
    }

    private String column(long id, String column) {
        try (Cursor c = mResolver.query(ContentUris.withAppendedId(
                BrowserContract.Bookmarks.CONTENT_URI, id), new String[]{column}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private static View findButton(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v instanceof Button && v.isShown()) {
                return v;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** A touch on the middle of a row, in its list's coordinates. */
    private static MotionEvent touch(int action, View row) {
        return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 5,
                row.getTop() + row.getHeight() / 2f, 0);
    }

    @Test
    public void visitsAreRecordedAndReadWithTheirBookmark() throws Exception {
        String url = "http://example.com/";
        Bitmap icon = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        BrowserProviderUtil.updateVisitedHistory(mResolver, url, "Example", icon);
        BrowserProviderUtil.updateVisitedHistory(mResolver, url, "Example page", null);
        awaitIoThread();
        long bookmarkId = insert("Mine", url, false, 1);

        String[] projection = {"_id", "title", "favicon", "visits", "bookmark", "history_id"};
        try (Cursor c = mResolver.query(BrowserContract.Combined.CONTENT_URI, projection,
                "visits > 0", null, "date DESC")) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(bookmarkId, c.getLong(0));
            assertEquals("Mine", c.getString(1));
            assertNotNull(c.getBlob(2));
            assertEquals(2, c.getInt(3));
            assertEquals(1, c.getInt(4));
            assertTrue(c.getLong(5) > 0);
        }
    }

    private Activity openFolder(long folderId, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookmarkContentActivity.class);
        intent.putExtra("folder_name", name);
        intent.putExtra("folder_uri", ContentUris.withAppendedId(
                BrowserContract.Bookmarks.CONTENT_URI_DEFAULT_FOLDER, folderId).toString());
        return Robolectric.buildActivity(BookmarkContentActivity.class, intent).setup().get();
    }

    @Test
    public void folderContentOpensReordersAndDeletes() {
        long folder = insert("Work", "2020-01-01", true, 1);
        long a = insert("a", "http://a.example/", false, folder);
        long b = insert("b", "http://b.example/", false, folder);
        long c = insert("c", "http://c.example/", false, folder);
        insert("elsewhere", "http://d.example/", false, 1);
        Activity activity = openFolder(folder, "Work");
        assertEquals("Work", ((BookmarkContentActivity) activity).getSupportActionBar().getTitle());
        ListView list = activity.findViewById(R.id.bookmark_list_view);
        await(() -> list.getChildCount() == 3);

        // Dragging the first row's handle onto the last moves it there.
        list.getChildAt(0).findViewById(R.id.drag_handle)
                .dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, list.getChildAt(0)));
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, list.getChildAt(2)));
        await(() -> Long.parseLong(column(a, "position")) > Long.parseLong(column(c, "position")));
        assertTrue(Long.parseLong(column(b, "position")) < Long.parseLong(column(c, "position")));
        await(() -> list.getAdapter().getItemId(2) == a);

        // Edit mode: select two rows and delete them.
        View edit = findButton(activity.getWindow().getDecorView(), "Edit");
        assertTrue(edit.isEnabled());
        edit.performClick();
        list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        list.performItemClick(list.getChildAt(1), 1, list.getAdapter().getItemId(1));
        View delete = findButton(activity.getWindow().getDecorView(), "Delete");
        assertTrue(delete.isEnabled());
        delete.performClick();
        await(() -> list.getCount() == 1);
        assertEquals(null, column(b, "title"));
        assertEquals("a", column(a, "title"));

        // A tap hands the bookmark back to the bookmark list.
        list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        Intent result = shadowOf(activity).getResultIntent();
        assertArrayEquals(new String[]{"http://a.example/"}, result.getStringArrayExtra("url_list"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void folderDialogsKeepNamesUniqueAndRenameOnlyTheFolder() {
        long folder = insert("Work", "2020-01-01", true, 1);
        long bookmark = insert("Work", "http://work.example/", false, 1);
        BookmarkContentActivity activity = (BookmarkContentActivity) openFolder(folder, "Work");
        BaseBookmarkFragment fragment = (BaseBookmarkFragment) activity.getFragmentManager()
                .findFragmentByTag("folder_content");

        // A new folder may not take an existing folder's name.
        fragment.newFolder();
        AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.add_group_text)).setText("Work");
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(add.isShowing());
        ((EditText) add.findViewById(R.id.add_group_text)).setText("Home");
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> !add.isShowing());
        try (Cursor c = mResolver.query(BrowserContract.Bookmarks.CONTENT_URI,
                new String[]{"folder", "parent"}, "title = ?", new String[]{"Home"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(0));
            assertEquals(1, c.getLong(1));
        }

        fragment.renameFolder("Work");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.add_group_text)).setText("Jobs");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> "Jobs".equals(column(folder, "title")));
        assertEquals("Work", column(bookmark, "title"));
    }

    @Test
    public void addScreenSavesAVisitedPageIntoAFolder() throws Exception {
        long folder = insert("Work", "2020-01-01", true, 1);
        BrowserProviderUtil.updateVisitedHistory(mResolver, "http://visited.example/", "Visited", null);
        awaitIoThread();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                AddQuickLinkOrBookmarkActivity.class).putExtra("only_show_bookmark_part", true);
        Activity activity = Robolectric.buildActivity(AddQuickLinkOrBookmarkActivity.class, intent)
                .setup().get();
        ExpandableListView history = activity.findViewById(R.id.elv_add_quick_link_history);
        Spinner folders = activity.findViewById(R.id.group_spinner);
        await(() -> history.getChildCount() == 2 && folders.getCount() == 2);

        // The quick-select row fills in the page; the spinner picks the folder.
        history.performItemClick(history.getChildAt(1), 1, 0);
        assertEquals("Visited", ((EditText) activity.findViewById(R.id.bookmark_title)).getText().toString());
        folders.setSelection(1);
        activity.findViewById(android.R.id.button2).performClick();
        await(activity::isFinishing);

        try (Cursor c = mResolver.query(BrowserContract.Bookmarks.CONTENT_URI,
                new String[]{"title", "parent"}, "url = ?", new String[]{"http://visited.example/"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Visited", c.getString(0));
            assertEquals(folder, c.getLong(1));
        }
        assertTrue(BookmarkUtils.haveSameUrlBookmark(activity, "http://visited.example/"));
    }

    @Test
    public void editingABookmarkUpdatesItsRow() {
        long id = insert("Old", "http://old.example/", false, 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                AddQuickLinkOrBookmarkActivity.class)
                .putExtra("only_show_bookmark_part", true).putExtra("bookmark_id", id)
                .putExtra("url", "http://old.example/").putExtra("title", "Old");
        Activity activity = Robolectric.buildActivity(AddQuickLinkOrBookmarkActivity.class, intent)
                .setup().get();
        ((EditText) activity.findViewById(R.id.bookmark_title)).setText("New");
        activity.findViewById(android.R.id.button2).performClick();
        await(activity::isFinishing);

        assertEquals("New", column(id, "title"));
        try (Cursor c = mResolver.query(BrowserContract.Bookmarks.CONTENT_URI, null,
                "folder = 0", null, null)) {
            assertEquals(1, c.getCount());
        }
    }

    @Test
    public void addScreenStoresAnAddressWithAPortAsAWebAddress() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                AddQuickLinkOrBookmarkActivity.class).putExtra("only_show_bookmark_part", true);
        Activity activity = Robolectric.buildActivity(AddQuickLinkOrBookmarkActivity.class, intent)
                .setup().get();
        ((EditText) activity.findViewById(R.id.bookmark_title)).setText("Router");
        ((EditText) activity.findViewById(R.id.bookmark_url)).setText("router.example:8080/admin");
        activity.findViewById(android.R.id.button2).performClick();
        await(activity::isFinishing);

        assertTrue(BookmarkUtils.haveSameUrlBookmark(activity, "http://router.example:8080/admin"));
    }

    @Test
    public void addQuickLinkStartsOnTheQuickLinkTabAndCanSwitch() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                AddQuickLinkOrBookmarkActivity.class).putExtra("quicklink_added", true);
        Activity activity = Robolectric.buildActivity(AddQuickLinkOrBookmarkActivity.class, intent)
                .setup().get();
        View quickLinkTab = activity.findViewById(R.id.add_quicklink);
        View bookmarkTab = activity.findViewById(R.id.add_bookmark);
        assertTrue(quickLinkTab.isSelected());

        bookmarkTab.performClick();
        assertTrue(bookmarkTab.isSelected());
        assertEquals(activity.getString(R.string.add_new_bookmark),
                ((android.widget.TextView) activity.findViewById(android.R.id.title)).getText().toString());
    }

    /** Long-presses a row and picks the context menu item with this title. */
    private static void contextItem(ListView list, int row, String title) {
        assertTrue(list.getChildAt(row).performLongClick());
        shadowOf(Looper.getMainLooper()).idle();
        ListView items = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (title.equals(items.getAdapter().getItem(i).toString())) {
                items.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no item " + title);
    }

    @Test
    public void bookmarkContextMenuEditsCopiesAndDeletes() {
        long folder = insert("Work", "2020-01-01", true, 1);
        long a = insert("a", "http://a.example/", false, folder);
        Activity activity = openFolder(folder, "Work");
        ListView list = activity.findViewById(R.id.bookmark_list_view);
        await(() -> list.getChildCount() == 1);

        contextItem(list, 0, "Edit bookmark");
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddQuickLinkOrBookmarkActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(a, edit.getLongExtra("bookmark_id", -1));
        assertEquals(folder, edit.getLongExtra("bookmark_group_id", -1));

        contextItem(list, 0, "Copy link");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://a.example/", clipboard.getText().toString());

        contextItem(list, 0, "Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> list.getCount() == 0);
        assertEquals(null, column(a, "title"));
    }

    private static ActivityController<ChromeTabbedActivity> browser(String url) {
        KVPrefs.setNeedShowPrivacyAlert(false);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                .setClass(RuntimeEnvironment.getApplication(), ChromeTabbedActivity.class);
        ActivityController<ChromeTabbedActivity> controller =
                Robolectric.buildActivity(ChromeTabbedActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** The engine reports the tab's page as started, then finished. */
    private static void pageLoads(Tab tab, String url) {
        MiWebView webView = (MiWebView) tab.getCurrentMiView();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, url, null);
        client.onPageFinished(webView, url);
    }

    @Test
    public void aNormalTabRecordsItsFinishedPageAndAnIncognitoTabDoesNot() throws Exception {
        ChromeTabbedActivity activity = browser("https://a.test/").get();
        pageLoads(activity.getActivityTab(), "https://a.test/");
        Tab incognito = activity.getTabCreator(true).launchUrl("https://b.test/",
                TabModel.TabLaunchType.FROM_MENU_OR_OVERVIEW);
        assertTrue(incognito.isIncognito());
        pageLoads(incognito, "https://b.test/");
        awaitIoThread();

        try (Cursor c = mResolver.query(BrowserContract.History.CONTENT_URI,
                new String[]{"url", "visits", "date"}, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("https://a.test/", c.getString(0));
            assertEquals(1, c.getInt(1));
            assertTrue(c.getLong(2) > 0);
        }
    }

    /** The menu's bookmarks and history item, followed to the screen it starts. */
    private static BookmarkAndHistoryActivity openFromMenu(ChromeTabbedActivity browser) {
        ((View) browser.getBottomBar()).findViewById(R.id.action_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.menu_bookmark_history).performClick();
        Intent intent = shadowOf(browser).getNextStartedActivity();
        return Robolectric.buildActivity(BookmarkAndHistoryActivity.class, intent).setup().get();
    }

    private long visit(String url, long date) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("title", url);
        values.put("date", date);
        values.put("visits", 1);
        return ContentUris.parseId(mResolver.insert(BrowserContract.History.CONTENT_URI, values));
    }

    /** The history tab's list once it shows groups groups, the first one expanded. */
    private static ExpandableListView historyTab(Activity screen, int groups) {
        screen.findViewById(R.id.history_tab).performClick();
        ExpandableListView list = screen.findViewById(R.id.history);
        await(() -> list.getExpandableListAdapter().getGroupCount() == groups
                && list.getChildCount() > 1);
        return list;
    }

    @Test
    public void menuScreenOpensABookmarkOrAHistoryEntryInTheTab() {
        insert("Mine", "http://mine.example/", false, 1);
        visit("http://visited.example/", System.currentTimeMillis());
        ActivityController<ChromeTabbedActivity> browser = browser("https://a.test/");

        BookmarkAndHistoryActivity screen = openFromMenu(browser.get());
        ListView bookmarks = screen.findViewById(R.id.bookmark_list_view);
        await(() -> bookmarks.getChildCount() == 1);
        bookmarks.performItemClick(bookmarks.getChildAt(0), 0, bookmarks.getAdapter().getItemId(0));
        assertTrue(screen.isFinishing());
        browser.newIntent(shadowOf(screen).getNextStartedActivity());
        assertEquals("http://mine.example/", browser.get().getActivityTab().getUrl());

        screen = openFromMenu(browser.get());
        ExpandableListView history = historyTab(screen, 1);
        history.performItemClick(history.getChildAt(1), 1, history.getItemIdAtPosition(1));
        assertTrue(screen.isFinishing());
        browser.newIntent(shadowOf(screen).getNextStartedActivity());
        assertEquals("http://visited.example/", browser.get().getActivityTab().getUrl());
    }

    @Test
    public void historyIsGroupedByDayNewestFirst() {
        long now = System.currentTimeMillis();
        long day = 24 * 3600 * 1000L;
        // Today (twice), yesterday, within the last days, within the month, older.
        long[] ages = {0, day, 3 * day, 10 * day, 60 * day, 1000};
        for (int i = 0; i < ages.length; i++) {
            visit("http://h" + i + ".example/", now - ages[i]);
        }
        Activity screen = Robolectric.buildActivity(BookmarkAndHistoryActivity.class).setup().get();
        ExpandableListView list = historyTab(screen, 5);

        DateSorter sorter = new DateSorter(screen);
        for (int group = 0; group < 5; group++) {
            assertEquals(sorter.getLabel(group), list.getExpandableListAdapter().getGroup(group));
            assertEquals(group == 0 ? 2 : 1, list.getExpandableListAdapter().getChildrenCount(group));
        }
        assertEquals("http://h0.example/", ((HistoryItem) list.getChildAt(1)).getUrl());
        assertEquals("http://h5.example/", ((HistoryItem) list.getChildAt(2)).getUrl());
    }

    /** Long-presses a history row and picks the context menu item with this title. */
    private static void historyContextItem(ExpandableListView list, int row, int title) {
        contextItem(list, row, list.getContext().getString(title));
    }

    private int count(Uri uri) {
        try (Cursor c = mResolver.query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void historyEntriesAreDeletedBookmarkedAndCleared() {
        long now = System.currentTimeMillis();
        visit("http://a.example/", now);
        long b = visit("http://b.example/", now - 1000);
        Activity screen = Robolectric.buildActivity(BookmarkAndHistoryActivity.class).setup().get();
        ExpandableListView list = historyTab(screen, 1);

        historyContextItem(list, 2, R.string.delete_history_menu);
        await(() -> list.getExpandableListAdapter().getChildrenCount(0) == 1);
        try (Cursor c = mResolver.query(BrowserContract.HistoryDelete.CONTENT_URI,
                new String[]{"delete_id"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(b, c.getLong(0));
        }

        historyContextItem(list, 1, R.string.add_bookmark_menu);
        Intent add = shadowOf(screen).getNextStartedActivity();
        Activity adding = Robolectric.buildActivity(AddQuickLinkOrBookmarkActivity.class, add)
                .setup().get();
        adding.findViewById(android.R.id.button2).performClick();
        await(adding::isFinishing);
        assertTrue(BookmarkUtils.haveSameUrlBookmark(screen, "http://a.example/"));

        shadowOf(screen).clickMenuItem(R.id.clear_history_menu_id);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE)
                .performClick();
        await(() -> count(BrowserContract.History.CONTENT_URI) == 0
                && list.getExpandableListAdapter().getGroupCount() == 0);
        assertEquals(2, count(BrowserContract.HistoryDelete.CONTENT_URI));
        assertEquals(View.VISIBLE, ((View) list.getParent()).findViewById(R.id.no_history_record)
                .getVisibility());
    }
}
