/*
 * Bulk-edits the browser's bookmark, history and video tables through the ContentResolver. Each
 * resolver call here passes its URI through addCallerIsSyncAdapterParameter. Delete methods remove
 * matching rows, while update methods null the account and sync columns. The video updates also
 * set dirty to 1. The methods share no state and can be called in any order.
 */
package org.android.chrome.browser.bookmark.util;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import calvovia.common.os.MiuiSdkUtil;
import calvovia.common2.provider.BrowserContract;

import org.android.chrome.browser.bookmark.provider.BrowserProvider2;

public class BrowserUtil {
    /**
     * Returns a new Uri with the CALLER_IS_SYNCADAPTER query parameter set to "true". The given
     * Uri is left as it was.
     */
    public static Uri addCallerIsSyncAdapterParameter(Uri uri) {
        return uri.buildUpon().appendQueryParameter(BrowserContract.CALLER_IS_SYNCADAPTER, "true").build();
    }

    public static void deleteBookmark(Context context) {
        // Matches rows whose account_type equals the constant, plus rows with a null account_type
        // except the row with _id 1. Rows of any other non-null account type survive.
        context.getContentResolver().delete(addCallerIsSyncAdapterParameter(BrowserContract.Bookmarks.CONTENT_URI), "account_type=? OR ( account_type is null  AND _id != 1)", new String[]{MiuiSdkUtil.XIAOMI_ACCOUNT_TYPE});
    }

    public static void deleteSyncedBookmark(Context context) {
        // Only bookmarks with a sourceid are removed. Rows never given one stay.
        context.getContentResolver().delete(addCallerIsSyncAdapterParameter(BrowserContract.Bookmarks.CONTENT_URI), "sourceid is not null ", null);
    }

    private static void updateBookmark(Context context) {
        ContentValues contentValues = new ContentValues();
        contentValues.putNull("account_name");
        contentValues.putNull("account_type");
        contentValues.putNull("sourceid");
        contentValues.putNull("sync1");
        contentValues.putNull("sync2");
        // Uses the same selection as deleteBookmark, but clears account_name, account_type,
        // sourceid, sync1 and sync2 instead of deleting the rows.
        context.getContentResolver().update(addCallerIsSyncAdapterParameter(BrowserContract.Bookmarks.CONTENT_URI), contentValues, "account_type=? OR ( account_type is null  AND _id != 1)", new String[]{MiuiSdkUtil.XIAOMI_ACCOUNT_TYPE});
    }

    public static void deleteHistory(Context context) {
        // A null selection deletes every history row.
        context.getContentResolver().delete(addCallerIsSyncAdapterParameter(BrowserContract.History.CONTENT_URI), null, null);
    }

    public static void deleteTabsInfo(Context context) {
    }

    public static void updateQuicklinks(Context context) {
    }

    public static void updateVideoInfo(Context context) {
        ContentValues contentValues = new ContentValues();
        contentValues.putNull("sourceId");
        contentValues.putNull("sourceTag");
        // The null selection applies dirty=1 and the cleared sourceId and sourceTag to every video
        // info row.
        contentValues.put("dirty", Integer.valueOf(1));
        context.getContentResolver().update(addCallerIsSyncAdapterParameter(BrowserProvider2.VideoInfo.CONTENT_URI), contentValues, null, null);
    }

    public static void deleteVideoInfo(Context context) {
        // Removes every video info row.
        context.getContentResolver().delete(addCallerIsSyncAdapterParameter(BrowserProvider2.VideoInfo.CONTENT_URI), null, null);
    }

    public static void updateVideoHistory(Context context) {
        ContentValues contentValues = new ContentValues();
        contentValues.putNull("sourceId");
        contentValues.putNull("sourceTag");
        // Same column changes as updateVideoInfo, applied to every video history row.
        contentValues.put("dirty", Integer.valueOf(1));
        context.getContentResolver().update(addCallerIsSyncAdapterParameter(BrowserProvider2.VideoHistory.CONTENT_URI), contentValues, null, null);
    }

    public static void deleteVideoHistory(Context context) {
        // Removes every video history row.
        context.getContentResolver().delete(addCallerIsSyncAdapterParameter(BrowserProvider2.VideoHistory.CONTENT_URI), null, null);
    }
}
