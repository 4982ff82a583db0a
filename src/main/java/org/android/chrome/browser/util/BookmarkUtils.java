package org.android.chrome.browser.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.happy.browser.R;

import calvovia.common.util.WebAddress;
import calvovia.common2.provider.BrowserContract;
import calvovia.common2.utils.BackgroundThread;

import java.util.ArrayList;
import java.util.List;

import miui.support.app.AlertDialog;

import org.android.chrome.browser.bookmark.provider.BrowserProviderUtil;

/**
 * Bookmark writes and checks shared by the bookmark screens and the menu, through the browser
 * provider.
 */
public class BookmarkUtils {

    /** Request code of the folder content screen. */
    public static final int RESULT_CODE_LOAD_FOLDER_CONTENT = 1001;

    /**
     * Removes a bookmark, or a folder with the bookmarks in it.
     */
    public static void removeBookmarkFolderOrBookmarks(long id, String url, boolean isFolder,
                                                       Context context) {
        ContentResolver resolver = context.getContentResolver();
        if (isFolder) {
            resolver.delete(BrowserContract.Bookmarks.CONTENT_URI,
                    BrowserContract.Bookmarks.PARENT + " = ?", new String[]{String.valueOf(id)});
        }
        resolver.delete(ContentUris.withAppendedId(BrowserContract.Bookmarks.CONTENT_URI, id),
                null, null);
    }

    /**
     * Whether parentId already holds a folder (isFolder) or a bookmark with this title (and url,
     * when given), other than the row excludeId.
     */
    public static boolean checkIfSameBookmarkOrFolderExist(Context context, String title,
                                                           String url, long parentId,
                                                           boolean isFolder, int excludeId) {
        StringBuilder where = new StringBuilder(BrowserContract.Bookmarks.PARENT + " = ? AND "
                + BrowserContract.Bookmarks.IS_FOLDER + " = ? AND "
                + BrowserContract.Bookmarks.TITLE + " = ? AND "
                + BrowserContract.Bookmarks._ID + " != ?");
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(parentId));
        args.add(isFolder ? "1" : "0");
        args.add(title);
        args.add(String.valueOf(excludeId));
        if (url != null) {
            where.append(" AND " + BrowserContract.Bookmarks.URL + " = ?");
            args.add(url);
        }
        return count(context.getContentResolver(), where.toString(),
                args.toArray(new String[0])) > 0;
    }

    public static void displayRemoveBookmarkFolderDialog(long id, String title, Context context,
                                                         Message msg) {
        displayRemoveDialog(id, true, context.getString(R.string.delete_bookmark_folder_warning,
                title), context, msg);
    }

    public static void displayRemoveBookmarkDialog(long id, String title, Context context,
                                                   Message msg) {
        displayRemoveDialog(id, false, context.getString(R.string.delete_bookmark_warning, title),
                context, msg);
    }

    /**
     * Asks before removing; msg, when given, is sent once the row is gone.
     */
    private static void displayRemoveDialog(final long id, final boolean isFolder, String message,
                                            Context context, final Message msg) {
        final Context appContext = context.getApplicationContext();
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setNegativeButton(calvovia.ui.R.string.common_cancel, null)
                .setPositiveButton(calvovia.ui.R.string.common_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                BackgroundThread.postOnIOThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeBookmarkFolderOrBookmarks(id, null, isFolder,
                                                appContext);
                                        if (msg != null) {
                                            msg.sendToTarget();
                                        }
                                    }
                                });
                            }
                        })
                .show();
    }

    public static Drawable createListFaviconBackground(Context context) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(context.getResources().getColor(R.color.bookmark_list_favicon_bg));
        background.setCornerRadius(context.getResources().getDimension(
                R.dimen.bookmark_list_favicon_corner_radius));
        return background;
    }

    /**
     * Deletes the history row historyId; the provider keeps the deletion for sync.
     */
    public static void deleteFromHistory(ContentResolver resolver, String url, long date,
                                         long historyId) {
        resolver.delete(ContentUris.withAppendedId(BrowserContract.History.CONTENT_URI,
                historyId), null, null);
    }

    /**
     * The url to store for a bookmark, or "" when it is not a web address. An address typed
     * without a scheme gets one.
     */
    public static String getValidateUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String scheme = Uri.parse(url).getScheme();
        if (scheme != null && !scheme.equals("http") && !scheme.equals("https")
                && !scheme.equals("file") && url.indexOf("://") < 0
                && !url.matches("[^:/]*\\.[^:/]*:\\d+([/?#].*)?")) {
            // javascript:, about:, data: and the like are kept as typed.
            return url;
        }
        try {
            WebAddress address = new WebAddress(url);
            if (TextUtils.isEmpty(address.getHost())) {
                return "";
            }
            return url.contains("://") ? url : address.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean haveSameUrlBookmark(Context context, String url) {
        return count(context.getContentResolver(), BrowserContract.Bookmarks.URL + " = ? AND "
                + BrowserContract.Bookmarks.IS_FOLDER + " = 0", new String[]{url}) > 0;
    }

    /**
     * Adds a bookmark at the end of folder parentId; a thumbnail is kept with the page's images.
     */
    public static boolean addBookmark(Context context, boolean showToast, String url, String title,
                                      Bitmap thumbnail, long parentId) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(BrowserContract.Bookmarks.TITLE, title);
        values.put(BrowserContract.Bookmarks.URL, url);
        values.put(BrowserContract.Bookmarks.IS_FOLDER, 0);
        values.put(BrowserContract.Bookmarks.PARENT, parentId);
        Uri uri = resolver.insert(BrowserContract.Bookmarks.CONTENT_URI, values);
        if (uri != null && thumbnail != null) {
            BrowserProviderUtil.updateImage(resolver, url, BrowserContract.Images.THUMBNAIL, thumbnail);
        }
        if (showToast) {
            Toast.makeText(context, uri != null ? R.string.bookmark_saved
                    : R.string.bookmark_not_saved, Toast.LENGTH_SHORT).show();
        }
        return uri != null;
    }

    private static int count(ContentResolver resolver, String where, String[] args) {
        Cursor c = resolver.query(BrowserContract.Bookmarks.CONTENT_URI,
                new String[]{BrowserContract.Bookmarks._ID}, where, args, null);
        if (c == null) {
            return 0;
        }
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }
}
