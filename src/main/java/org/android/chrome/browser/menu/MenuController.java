/*
 * Routes clicks from the browser's custom menu to their actions: toggling night and data-saving
 * modes, reloading, opening history, settings and downloads, sharing, saving the page, and
 * exiting, with most clicks reported as analytics events. Browser-level operations go through the
 * IMenuHelper given at construction, and each wrapper does nothing when that helper is null.
 * Saving the page starts from a dialog whose callbacks add a bookmark, a quick link or a launcher
 * shortcut. Bookmark and quick link work runs on background executors and reports its outcome by
 * sending message codes to a Handler that shows toasts, and onDestroy clears any messages still
 * queued.
 */
package org.android.chrome.browser.menu;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.happy.browser.R;

import calvovia.common.os.SystemUtil;
import calvovia.common.threadpool.BrowserExecutorManager;
import calvovia.common2.report.BrowserReportUtils;
import calvovia.common2.utils.BackgroundThread;
import calvovia.common2.utils.ShortcutUtil;
import calvovia.download.DownloadUtils;
import calvovia.homepage.data.QuickLinksDataCRUDHelper;
import calvovia.homepage.provider.QuickLinksDataProvider;
import calvovia.homepage.provider.ServerSite;
import calvovia.homepage.utils.HomepageUtil;
import calvovia.homepage.utils.QuicklinkUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import miui.support.app.AlertDialog;

import org.android.chrome.browser.BrowserSettings;
import org.android.chrome.browser.ChromeActivity;
import org.android.chrome.browser.bookmark.AddShortcutDialogFragment;
import org.android.chrome.browser.bookmark.BookmarkAndHistoryActivity;
import org.android.chrome.browser.setting.BrowserSettingsActivity;
import org.android.chrome.browser.share.BrowserShareController;
import org.android.chrome.browser.signin.AccountUtils;
import org.android.chrome.browser.tab.Tab;
import org.android.chrome.browser.util.BookmarkUtils;

/**
 * This class serves as a Controller of the Menu.
 */
public class MenuController {

    private static final String LOGTAG = "MenuController";

    /**
     * Request code for the settings screen started in openPreferences; the host activity's result
     * callback receives this same value.
     */
    public static final int PREFERENCES_PAGE = 3;

    private static final String QR_CACHE_FOLDER = "browser_qr_cache";

    private static final int MAX_CAPTURE_HEIGHT = 20000;

    private static final int FOCUS_NODE_HREF = 16;

    private TextView mDirectoryTv = null;

    private View mDirectoryBtn = null;

    /**
     * Message codes understood by mHandler; bookmark outcomes use 48 to 50 and quick link outcomes
     * 64 to 66, so each outcome maps to exactly one toast.
     */
    private static final int MSG_ENTER_FULL_SCREEN_MODE = 32;

    private static final int MSG_MEDIA_SCAN = 80;

    private static final int MSG_BOOKMARK_URL_EXISTS = 48;

    private static final int MSG_BOOKMARK_SAVE_SUCCES = 49;

    private static final int MSG_BOOKMARK_SAVE_FAILED = 50;

    private static final int MSG_QUICKLINK_URL_EXISTS = 64;

    private static final int MSG_QUICKLINK_SAVE_SUCCES = 65;

    private static final int MSG_QUICKLINK_SAVE_FAILED = 66;

    /**
     * Created in the constructor and fed by the background runnables of addBookmark and
     * addQuicklink, so their results reach the UI thread.
     */
    private Handler mHandler;

    /**
     * Host activity, used to start activities, build toasts and dialogs, and obtain the
     * application context for background work.
     */
    private Activity mActivity;

    /**
     * May be null; every method that forwards to it checks first and then does nothing.
     */
    private IMenuHelper mMenuHelper;

    /**
     * The handler is built here, before any menu click, so background tasks posted later always
     * find one to message.
     */
    public MenuController(Activity activity, IMenuHelper menuHelper) {
        mActivity = activity;
        mMenuHelper = menuHelper;
        startHandler();
    }

    private void startHandler() {
        // A Handler built without a Looper binds to the constructing thread's Looper, so the
        // controller must be created on a thread that has one, normally the main thread, where the
        // toasts below are shown.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case MSG_ENTER_FULL_SCREEN_MODE:
                    enterFullScreenMode();
                    break;

                case MSG_MEDIA_SCAN:
                    break;

                // Each save outcome code shows one short toast; the codes come only from the
                // background tasks in this class.
                case MSG_BOOKMARK_URL_EXISTS:
                    Toast.makeText(mActivity, R.string.bookmark_url_already_exisit,
                            Toast.LENGTH_SHORT).show();
                    break;

                case MSG_BOOKMARK_SAVE_SUCCES:
                    Toast.makeText(mActivity, R.string.bookmark_saved, Toast.LENGTH_SHORT)
                            .show();
                    break;

                case MSG_BOOKMARK_SAVE_FAILED:
                    Toast.makeText(mActivity, R.string.bookmark_not_saved,
                            Toast.LENGTH_SHORT).show();
                    break;

                case MSG_QUICKLINK_URL_EXISTS:
                    Toast.makeText(mActivity, R.string.quicklink_saved_before,
                            Toast.LENGTH_SHORT).show();
                    break;

                case MSG_QUICKLINK_SAVE_SUCCES:
                    Toast.makeText(mActivity, R.string.quicklink_saved, Toast.LENGTH_SHORT)
                            .show();
                    break;

                case MSG_QUICKLINK_SAVE_FAILED:
                    Toast.makeText(mActivity, R.string.quicklink_not_saved,
                            Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
                }
            }
        };
    }

    /**
     * Dispatches on the clicked view's id; ids with no action here just break, and unknown ids
     * return without reporting anything.
     */
    public void onCustomMenuSelected(View v) {
        switch (v.getId()) {
        case R.id.action_menu_bookshelf:
            break;
        case R.id.action_menu_news_center:
            break;
        case R.id.action_menu_fullscreen:
            break;

        // Signed-in users go to their profile, others to sign-in; each branch reports a different
        // function name, and sign-in also reports an impression tagged with the menu as its
        // source.
        case R.id.account_layout:
            if (AccountUtils.checkSignIn(mActivity)) {
                AccountUtils.startProfileActivity(mActivity, "portal_menu");
                trackCustomMenuClickEvent("my_account");
            } else {
                AccountUtils.startSignInActivity(mActivity);
                BrowserReportUtils.report("imp_sign_in", "from", "portal_menu");
                trackCustomMenuClickEvent("sign_in");
            }
            break;

        case R.id.action_menu_nightmode:
            // The old value is read once and its inverse is written both to the browser settings
            // and to the system night mode; the reported status is the new state, so an old value
            // of true reports "off".
            boolean oldNightMode = BrowserSettings.getInstance().isNightModeEnabled();
            BrowserSettings.getInstance().setNightModeEnabled(!oldNightMode);
            SystemUtil.setForceNightMode(!oldNightMode);
            trackCustomMenuClickEvent("port_night_mode");
            Map<String, String> nightModeMap = new HashMap<String, String>();
            nightModeMap.put("mode_type", "night_mode");
            nightModeMap.put("status", oldNightMode ? "off" : "on");
            BrowserReportUtils.report("mode_switch", nightModeMap);
            break;

        case R.id.action_menu_bandwidth:
            // Same toggle-and-report pattern as night mode, but no system-level call follows.
            boolean oldBandwidthMode = BrowserSettings.getInstance()
                    .isSaveBandwidthModeEnabled();
            BrowserSettings.getInstance().setSaveBandwidthModeEnabled(!oldBandwidthMode);
            trackCustomMenuClickEvent("port_data_save");
            Map<String, String> bandMap = new HashMap<String, String>();
            bandMap.put("mode_type", "data_save_mode");
            bandMap.put("status", oldBandwidthMode ? "off" : "on");
            BrowserReportUtils.report("mode_switch", bandMap);
            break;

        case R.id.action_menu_refresh:
            trackCustomMenuClickEvent("port_refresh");
            Tab tab = getCurrentTab();
            // Reload needs a current tab; with no tab, or no helper, the click is only reported.
            if (tab != null) {
                tab.reload();
            }
            break;

        case R.id.action_menu_collection:
            trackCustomMenuClickEvent("port_menu_collection");
            collectionPages();
            break;

        case R.id.action_menu_snapshot:
            // Shows a context menu anchored on the clicked menu view itself.
            openContextMenu(v);
            break;

        case R.id.action_menu_history:
            trackCustomMenuClickEvent("port_history");
            Intent intent = new Intent(mActivity, BookmarkAndHistoryActivity.class);
            mActivity.startActivity(intent);
            break;

        case R.id.action_menu_setting:
            trackCustomMenuClickEvent("port_preference");
            openPreferences();
            break;

        case R.id.action_menu_find_in_page:
            showFindOnPageBar();
            break;

        case R.id.action_menu_toolbox:
            trackCustomMenuClickEvent("port_tool_box");
            enterToolBoxMenuMode();
            break;

        case R.id.action_menu_video:
            trackCustomMenuClickEvent("port_video");
            startVideoCollectActivity();
            break;
        case R.id.action_menu_download_management:
            trackCustomMenuClickEvent("port_download");
            DownloadUtils.startDownloadListActivity(mActivity);
            break;

        case R.id.action_menu_exit:
            trackCustomMenuClickEvent("port_exit");
            // The score dialog, if shown, runs the exit action itself afterwards
            if (((ChromeActivity) mActivity)
                    .checkShowScoreDialogWhenExit(new Runnable() {
                        @Override
                        public void run() {
                            onClickActionMenuExit();
                        }
                    })) {
            } else {
                // When checkShowScoreDialogWhenExit returns false, no score dialog will run the
                // exit action, so it is called directly here.
                onClickActionMenuExit();
            }
            break;

        case R.id.action_menu_share:
            trackCustomMenuClickEvent("port_share");
            // The current tab may be null here; it is handed to the share controller as is, tagged
            // with the "menu" source.
            BrowserShareController.shareCurrentPage(mActivity, getCurrentTab(), null, null,
                    null, null, "menu");
            break;
        default:
            return;
        }
    }

    /**
     * Every tracked click becomes a "port_menu_click" event whose function_name names the menu
     * item.
     */
    private void trackCustomMenuClickEvent(String functionName) {
        BrowserReportUtils.report("port_menu_click", "function_name",
                functionName);
    }

    /**
     * Writes the chosen folder description into mDirectoryTv, which this class never assigns, so
     * it is null unless something outside sets it.
     */
    public void onFolderSelected(String tabDes) {
        mDirectoryTv.setText(tabDes);
    }

    private void openPreferences() {
        Intent intent = new Intent(mActivity, BrowserSettingsActivity.class);
        // The extra carries the string resource id of the title, not the text, so the settings
        // screen must resolve it.
        intent.putExtra("browser_preference_show_fragment_title",
                R.string.menu_preferences);
        mActivity.startActivityForResult(intent, PREFERENCES_PAGE);
    }

    /**
     * Registering first makes the activity the view's context-menu creator, so the menu that opens
     * is built by the activity's context-menu callback.
     */
    private void openContextMenu(View view) {
        mActivity.registerForContextMenu(view);
        mActivity.openContextMenu(view);
    }

    private void saveTabPage(final Tab tab) {
    }

    private void realSavePage(ContentValues values, Tab tab, File folder,
            File f, File thumbnailFile, String url, boolean writeThumbnailFile) {
    }

    public void startVideoCollectActivity() {
    }

    /**
     * Snapshots the current tab's title and original URL when the dialog opens; the callbacks
     * receive the values the user confirms, which may differ. With no current tab nothing is
     * shown.
     */
    public void collectionPages() {
        Tab tab = getCurrentTab();
        if (tab == null) {
            return;
        }
        String title = tab.getTitle();
        String url = tab.getOriginalUrl();
        AddShortcutDialogFragment m = new AddShortcutDialogFragment(
                title, url);
        m.show(mActivity.getFragmentManager()
                        .beginTransaction(), "addShortcutdialog");
        m.setAddShortcutListener(new AddShortcutDialogFragment.AddShortcutListener() {
            @Override
            public void sendHomePage(String title, String url) {
                addQuicklink(title, url);
                Map<String, String> homePageMap = new HashMap<String, String>();
                homePageMap.put("fover_url", HomepageUtil.getReportWrapperUrl(url));
                homePageMap.put("add_position", "add_to_speed_dial");
                BrowserReportUtils.report("port_add", homePageMap);
            }

            @Override
            public void sendDesktop(String title, String url) {
                // Empty title or URL stops here without reporting. The favicon is read from
                // whatever tab is current when the button is pressed, and a null favicon is still
                // passed to the icon builder.
                if (TextUtils.isEmpty(title) || TextUtils.isEmpty(url)) {
                    return;
                }
                Context context = mActivity.getApplicationContext();
                Bitmap favIcon = getCurrentTab() != null ? getCurrentTab().getFavicon() : null;
                Bitmap shortcutIcon = ShortcutUtil.createShortcutIcon(mActivity.getApplicationContext(),
                        favIcon);
                ShortcutUtil.sendShortcut(context, title, url, shortcutIcon);
                Map<String, String> deskTopMap = new HashMap<String, String>();
                deskTopMap.put("fover_url", HomepageUtil.getReportWrapperUrl(url));
                deskTopMap.put("add_position", "add_to_launcher");
                BrowserReportUtils.report("port_add", deskTopMap);
            }

            @Override
            public void sendAddBookmark(String title, String url) {
                addBookmark(title, url);
                Map<String, String> bookMarkMap = new HashMap<String, String>();
                bookMarkMap.put("fover_url", HomepageUtil.getReportWrapperUrl(url));
                bookMarkMap.put("add_position", "add_to_bookmark");
                BrowserReportUtils.report("port_add", bookMarkMap);
            }
        });
    }

    /**
     * Empty title or URL returns without any toast. Otherwise the duplicate check and the insert
     * both run on the database executor, and the outcome comes back to the UI as a handler
     * message.
     */
    private void addBookmark(final String title, final String url) {
        getCurrentTab();
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(url)) {
            return;
        }
        BrowserExecutorManager.postForDbTasks(new Runnable() {
            @Override
            public void run() {
                // The task may run after the controller has been torn down, so it bails out if the
                // activity reference is gone.
                if (mActivity == null) {
                    return;
                }
                Context applicationContext = mActivity.getApplicationContext();

                // An existing bookmark with the same URL shows the "already exists" toast and
                // nothing is inserted.
                if (BookmarkUtils.haveSameUrlBookmark(applicationContext, url)) {
                    mHandler.sendEmptyMessage(MSG_BOOKMARK_URL_EXISTS);
                    return;
                }

                // The insert's boolean result chooses between the success and failure toast codes.
                boolean result = BookmarkUtils.addBookmark(applicationContext,
                        false, url, title, null, 1L);
                mHandler.sendEmptyMessage(result ? MSG_BOOKMARK_SAVE_SUCCES
                        : MSG_BOOKMARK_SAVE_FAILED);
            }
        });
    }

    /**
     * The duplicate check runs synchronously on the calling thread and shows its own long toast
     * directly, not through the handler. Icon work then runs on the IO executor and the database
     * insert on a further background thread.
     */
    private void addQuicklink(final String title, final String url) {
        final Tab tab = getCurrentTab();
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(url)) {
            return;
        }

        final Context context = mActivity.getApplicationContext();
        if (QuicklinkUtils.checkSameQuicklink(context, url, false, null)) {
            Toast.makeText(mActivity, R.string.quicklink_saved_before,
                    Toast.LENGTH_LONG).show();
            return;
        }

        // The favicon is captured on the calling thread so the background task works on a fixed
        // bitmap even if the tab changes.
        final Bitmap bitmap = tab.getFavicon();
        BrowserExecutorManager.postForIoTasks(new Runnable() {
            @Override
            public void run() {
                if (mActivity == null) {
                    return;
                }

                Bitmap cbitmap = bitmap;
                // Integer division in kilobytes: a 64x64 ARGB_8888 icon is 16384 bytes, 16 KB, and
                // is kept as is; a 128x128 one is 65536 bytes, 64 KB, and is re-encoded. 33791
                // bytes gives 32 and is not re-encoded.
                if (cbitmap != null
                        && cbitmap.getByteCount() / 1024 > 32) {
                    // compress icon
                    ByteArrayOutputStream baos = null;
                    byte[] imageBytes = null;

                    try {
                        baos = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality argument has no effect; the bytes are
                        // then decoded back into a new bitmap, which may be null if decoding
                        // fails.
                        cbitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        baos.flush();
                        imageBytes = baos.toByteArray();
                        cbitmap = BitmapFactory.decodeByteArray(imageBytes, 0,
                                imageBytes.length);
                    } catch (IOException e) {
                        // On an IOException the icon becomes null, and a null icon is still passed
                        // to saveQuicklinkIcon below.
                        cbitmap = null;
                    } finally {
                        // Closing is attempted even after a failure, and any exception from close
                        // is ignored.
                        if (baos != null) {
                            try {
                                baos.close();
                            } catch (Exception e) {
                            }
                        }
                    }
                }
                QuicklinkUtils.saveQuicklinkIcon(context, url, cbitmap);
                // Building and inserting the site record is handed to another background thread,
                // so it runs after the icon has been saved.
                BackgroundThread.postOnIOThread(new Runnable() {

                    @Override
                    public void run() {
                        // Describes a user-added, deletable, non-recommended site grid entry
                        // holding the given title and URL.
                        ServerSite site = new ServerSite();
                        site.site = new ServerSite.Site();
                        site.grid_type = ServerSite.GridType.SITE;
                        site.site.rec = false;
                        site.site.allow_delete = true;
                        site.recommend_app = false;
                        site.is_virtual_app = false;
                        site.site.is_deleted = false;
                        // The id is an underscore followed by the current time in milliseconds.
                        site.site.site_id = "_" + System.currentTimeMillis();
                        site.site.name = title;
                        site.site.link_url = url;
                        site.site.link_type = 1;
                        site.from_type = 1;
                        site.site.version = 0;
                        int quickLinkCount = QuickLinksDataCRUDHelper.getTopQuickLinkCount(context);
                        // The new link is appended at position count + 1, e.g. 8 existing links
                        // put it at 9 and none put it at 1. When the count is -1 after a failed query, nothing is inserted or reloaded.
                        if (quickLinkCount >= 0) {
                            QuickLinksDataCRUDHelper.insertQuickLinkToDatabaseSync(context, site, quickLinkCount + 1);
                            QuickLinksDataProvider.getInstance(context).reloadFromDatabaseSync();
                        }
                    }
                });

                // Sent right after the insert is posted, so the success toast does not wait for
                // the database insert to finish.
                mHandler.sendEmptyMessage(MSG_QUICKLINK_SAVE_SUCCES);
            }
        });
    }

    /**
     * The exit-confirmation setting decides whether a dialog is shown first or the browser exits
     * at once.
     */
    void onClickActionMenuExit() {
        if (BrowserSettings.getInstance().isConfirmForExitEnabled()) {
            displayExitDialog();
        } else {
            exitBrowser();
        }
    }

    /**
     * Clicking the clear-history row changes the setting at once, even if the dialog is later
     * cancelled, while the not-remind checkbox only matters when OK is pressed.
     */
    private void displayExitDialog() {
        LayoutInflater inflater = (LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ViewGroup viewGroup = (ViewGroup) inflater.inflate(
                R.layout.exit_dialog, null, false);
        final ViewGroup clearHistoryViewGroup = (ViewGroup) viewGroup
                .findViewById(R.id.clear_history);
        final CheckBox clearHistoryCheckbox = (CheckBox) clearHistoryViewGroup
                .findViewById(calvovia.ui.R.id.checkbox);
        // The checkbox starts from the stored clear-history setting.
        clearHistoryCheckbox.setChecked(BrowserSettings.getInstance().isClearHistoryForExitEnabled());
        clearHistoryViewGroup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flips the stored setting and then re-reads it, so the checkbox always mirrors
                // what was saved.
                BrowserSettings.getInstance().setClearHistoryForExitEnabled(
                        !BrowserSettings.getInstance().isClearHistoryForExitEnabled());
                CheckBox checkBox = (CheckBox) ((ViewGroup) v)
                        .findViewById(calvovia.ui.R.id.checkbox);
                checkBox.setChecked(BrowserSettings.getInstance().isClearHistoryForExitEnabled());
            }
        });
        final ViewGroup notRemindViewGroup = (ViewGroup) viewGroup.findViewById(R.id.not_remind_again);
        final CheckBox notRemindAgainCheckbox = (CheckBox) notRemindViewGroup.findViewById(R.id.checkbox1);
        notRemindViewGroup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles only the checkbox's own state; nothing is saved until OK.
                if (notRemindAgainCheckbox.isChecked())
                    notRemindAgainCheckbox.setChecked(false);
                else
                    notRemindAgainCheckbox.setChecked(true);
            }
        });
        new AlertDialog.Builder(mActivity)
                .setTitle(R.string.exit_browser_warning).setView(viewGroup)
                .setPositiveButton(calvovia.ui.R.string.common_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is shown only while exit confirmation is enabled, so flipping
                        // the setting here turns confirmation off for later exits.
                        if (notRemindAgainCheckbox.isChecked()) {
                            BrowserSettings.getInstance()
                                    .setConfirmForExitEnabled(!BrowserSettings.getInstance()
                                            .isConfirmForExitEnabled());
                        }
                        // OK always exits, whether or not the checkbox was ticked; the cancel
                        // button has no listener and just dismisses the dialog.
                        exitBrowser();
                    }
                }).setNegativeButton(calvovia.ui.R.string.common_cancel, null).show();
    }

    /**
     * Starts an implicit intent for the system downloads view; if no activity handles that action,
     * startActivity throws.
     */
    void viewDownloads() {
        Intent intent = new Intent("android.intent.action.VIEW_DOWNLOADS");
        mActivity.startActivity(intent);
    }

    /**
     * Null when there is no helper or the helper has no current tab, so callers must handle null.
     */
    private Tab getCurrentTab() {
        return mMenuHelper != null ? mMenuHelper.getCurrentTab() : null;
    }

    /**
     * Forwards to the helper, so nothing happens when none was supplied; the same holds for the
     * three forwarders below.
     */
    private void exitBrowser() {
        if (mMenuHelper != null) {
            mMenuHelper.exitBrowser();
        }
    }

    private void showFindOnPageBar() {
        if (mMenuHelper != null) {
            mMenuHelper.showFindOnPageBar();
        }
    }

    private void enterToolBoxMenuMode() {
        if (mMenuHelper != null) {
            mMenuHelper.enterToolBoxMenuMode();
        }
    }

    private void enterFullScreenMode() {
        if (mMenuHelper != null) {
            mMenuHelper.enterFullScreenMode();
        }
    }

    /**
     * Needs to be called when its activity is destroyed.
     */
    public void onDestroy() {
        // Passing null removes every pending message and callback on this handler, so queued save
        // toasts are dropped.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Implemented by the host to give the controller the current tab and browser-level actions it
     * cannot perform on its own.
     */
    public static interface IMenuHelper {

        Tab getCurrentTab();

        void exitBrowser();

        void showFindOnPageBar();

        void enterToolBoxMenuMode();

        void enterFullScreenMode();
    }

}
