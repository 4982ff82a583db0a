package org.android.chrome.browser.bookmark;

import android.content.ContentUris;
import android.content.Context;
import android.content.CursorLoader;

import calvovia.common2.provider.BrowserContract;

/**
 * Loads the bookmarks and folders of the root folder (or of the folder URI set with setUri),
 * folders first, each kind in its stored order; or every folder when foldersOnly.
 * Column indexes are those of PROJECTION.
 */
public class BookmarksLoader extends CursorLoader {

    public static final String[] PROJECTION = new String[]{
            BrowserContract.Bookmarks._ID, // 0
            BrowserContract.Bookmarks.URL, // 1
            BrowserContract.Bookmarks.TITLE, // 2
            BrowserContract.Bookmarks.FAVICON, // 3
            BrowserContract.Bookmarks.THUMBNAIL, // 4
            BrowserContract.Bookmarks.TOUCH_ICON, // 5
            BrowserContract.Bookmarks.IS_FOLDER, // 6
            BrowserContract.Bookmarks.POSITION, // 7
            BrowserContract.Bookmarks.PARENT, // 8
    };

    private static final String SORT_ORDER = BrowserContract.Bookmarks.IS_FOLDER + " DESC, "
            + BrowserContract.Bookmarks.POSITION + " ASC, " + BrowserContract.Bookmarks._ID
            + " ASC";

    public BookmarksLoader(Context context, String accountType, String accountName) {
        this(context, accountType, accountName, false);
    }

    public BookmarksLoader(Context context, String accountType, String accountName,
                           boolean foldersOnly) {
        super(context, ContentUris.withAppendedId(
                BrowserContract.Bookmarks.CONTENT_URI_DEFAULT_FOLDER, BaseBookmarkFragment.DEFAULT_FOLDER_ID),
                PROJECTION, null, null, SORT_ORDER);
        if (foldersOnly) {
            // The root folder itself is not listed.
            setUri(BrowserContract.Bookmarks.CONTENT_URI);
            setSelection(BrowserContract.Bookmarks.IS_FOLDER + " = 1 AND "
                    + BrowserContract.Bookmarks._ID + " != " + BaseBookmarkFragment.DEFAULT_FOLDER_ID);
        }
    }
}
