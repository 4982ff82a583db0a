/*
 * Adapts AbstractSyncModel to the bookmarks content provider. queryDirtyData reads every row
 * flagged dirty, oldest edit first, into a single BookmarkPushData whose JSON body Gson builds
 * from the entity fields. invalidateDirty writes pushed entities back through a URI carrying the
 * invalidate-dirty flag and matches on both _id and modified. freeToDatabase writes pulled JSON
 * through a URI carrying the sync-adapter flag. BookmarkSyncManager's observer checks both flags
 * to tell these writes apart from user edits. The pull watermark lives in BrowserSettings, and the
 * pull and push URLs come from the base class's getSyncUrl.
 */
package org.android.chrome.browser.bookmark.sync.bookmark;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.support.annotation.WorkerThread;

import com.google.gson.Gson;

import calvovia.common2.provider.BrowserContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.android.chrome.browser.BrowserSettings;
import org.android.chrome.browser.bookmark.sync.AbstractSyncModel;
import org.android.chrome.browser.bookmark.sync.IPushData;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookmarkSyncModel extends AbstractSyncModel<BookmarkEntity> {
    private static final String TAG = "BookmarkSyncModel";

    @Override
    protected long getLastUpdateTime() {
        // Setting value read by the base model; setLastUpdateTime is its writer.
        return BrowserSettings.getInstance().getBookmarkLastUpdateTime();
    }

    @Override
    protected void setLastUpdateTime(long time) {
        BrowserSettings.getInstance().setBookmarkLastUpdateTime(time);
    }

    /**
     * Applies pulled server data by updating the rows whose _id already exists locally. An entry
     * with no matching row is inserted with its _id after the batch. Missing keys fall back to 0
     * or "". Errors are printed and swallowed, so the caller sees no SyncException from here.
     */
    @Override
    protected void freeToDatabase(JSONObject body) {
        try {
            JSONArray bookmarks = body.getJSONArray("bookmarks");
            List<ContentProviderOperation> operations = new ArrayList<>();
            List<ContentValues> valuesList = new ArrayList<>();
            // The sync-adapter flag makes BookmarkSyncManager's observer skip these writes, so
            // applying a pull never counts toward an automatic push.
            Uri uri = BrowserContract.Bookmarks.CONTENT_URI.buildUpon().appendQueryParameter(
                    BrowserContract.CALLER_IS_SYNCADAPTER, "true").build();
            for(int i = 0; i < bookmarks.length(); i++) {
                final ContentValues values = new ContentValues();
                JSONObject bookmark = bookmarks.getJSONObject(i);
                // JSON keys match BookmarkEntity field names, and the ContentValues keys are
                // provider columns.
                values.put("_id", bookmark.optLong("bmId"));
                values.put("title", bookmark.optString("name"));
                values.put("url", bookmark.optString("href"));
                values.put("created", bookmark.optLong("createTime"));
                values.put("modified", bookmark.optLong("updateTime"));
                values.put("folder", bookmark.optInt("isFolder"));
                values.put("parent", bookmark.optLong("parent"));
                values.put("position", bookmark.optLong("position"));
                values.put("version", bookmark.optLong("version"));
                values.put("deleted", bookmark.optLong("deleted"));
                // The values include _id itself, and the selection targets the row with that _id.
                ContentProviderOperation op =
                        ContentProviderOperation.newUpdate(uri).withValues(values)
                                .withSelection("_id = ?", new String[]{values.getAsString("_id")})
                                .build();
                operations.add(op);
                valuesList.add(values);
            }
            // Results line up with operations by index, so results[i] belongs to
            // valuesList.get(i). For example, in a batch of three where only the second bmId is
            // unknown locally, results[1].count is 0 and valuesList.get(1) is inserted.
            if (operations.size() > 0) {
                ContentProviderResult[] results = mContext.getContentResolver().applyBatch("com.happy.browser", (ArrayList<ContentProviderOperation>)operations);
                for (int i = 0; i < results.length; i++) {
                    if (results[i].count == 0) {
                        // The same flagged URI is used, so the insert is also ignored by the
                        // change observer, and the server's _id is kept.
                        mContext.getContentResolver().insert(uri, valuesList.get(i));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    @Override
    @WorkerThread
    protected List<BookmarkPushData> queryDirtyData() {
        Cursor cursor = null;
        Uri uri = BrowserContract.Bookmarks.CONTENT_URI;
        String[] projection = new String[]{"_id", "title", "url",
                "created", "modified", "folder", "parent", "position",
                "version", "deleted", "dirty"};
        // The show_deleted parameter is set to true so rows flagged deleted are requested along
        // with live ones.
        uri = uri.buildUpon().appendQueryParameter("show_deleted", String.valueOf(true)).build();
        String whereClause = "dirty" + " = ?";
        String[] whereArgs = new String[]{"1"};
        List<BookmarkEntity> bookmarks = new ArrayList<>();
        try {
            // The sort column is modified, ascending, so the oldest edits come first in the batch.
            cursor = mContext.getContentResolver().query(uri, projection, whereClause, whereArgs,
                    "modified ASC");
            // If query returns null, moveToNext throws. The catch prints the error and the method
            // returns null, as when nothing is dirty. A failure part-way keeps the entities read
            // before it.
            while (cursor.moveToNext()) {
                BookmarkEntity entity = new BookmarkEntity();
                // Cursor indexes follow the projection order.
                entity.setBmId(cursor.getLong(0));
                entity.setName(cursor.getString(1));
                entity.setHref(cursor.getString(2));
                entity.setCreateTime(cursor.getLong(3));
                entity.setUpdateTime(cursor.getLong(4));
                entity.setIsFolder(cursor.getInt(5));
                entity.setParent(cursor.getLong(6));
                entity.setPosition(cursor.getLong(7));
                entity.setVersion(cursor.getInt(8));
                entity.setDeleted(cursor.getInt(9));

                bookmarks.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // All dirty rows go into one push item. When there are none, the result is null rather
        // than an empty list.
        if (bookmarks.size() > 0) {
            List<BookmarkPushData> pushDatas = new ArrayList<>();
            pushDatas.add(new BookmarkPushData(bookmarks));
            return pushDatas;
        } else {
            return null;
        }
    }

    @Override
    protected void invalidateDirty(IPushData<BookmarkEntity> data) {
        List<BookmarkEntity> bookmarks = data.getData();
        List<ContentProviderOperation> operations = new ArrayList<>();
        Uri uri = BrowserContract.Bookmarks.CONTENT_URI.buildUpon().appendQueryParameter(
                BrowserContract.IS_INVALIDATE_DIRTY, "true").build();
        for(int i = 0; i < bookmarks.size(); i++) {
            final ContentValues values = new ContentValues();
            BookmarkEntity bookmark = bookmarks.get(i);
            values.put("_id", bookmark.getBmId());
            values.put("title", bookmark.getName());
            values.put("url", bookmark.getHref());
            values.put("created", bookmark.getCreateTime());
            values.put("modified", bookmark.getUpdateTime());
            values.put("folder", bookmark.getIsFolder());
            values.put("parent", bookmark.getParent());
            values.put("position", bookmark.getPosition());
            values.put("version", bookmark.getVersion());
            values.put("deleted", bookmark.getDeleted());
            // Matching on modified protects newer edits. If a row pushed with modified 1000 is
            // edited to 2000 before this runs, the selection matches nothing and the newer row is
            // left untouched.
            ContentProviderOperation op =
                    ContentProviderOperation.newUpdate(uri).withValues(values)
                            .withSelection("_id = ? AND modified = ?", new String[]{
                                    values.getAsString("_id"), values.getAsString("modified")})
                            .build();
            operations.add(op);
        }
        if (operations.size() > 0) {
            try {
                // Failures are printed, not rethrown, so the caller cannot tell whether the rows
                // were rewritten.
                mContext.getContentResolver().applyBatch("com.happy.browser", (ArrayList<ContentProviderOperation>)operations);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected String getPullUrl() {
        return getSyncUrl("bookmark/pull");
    }

    /**
     * Wraps the whole dirty list as one push unit.
     */
    private static class BookmarkPushData implements IPushData<BookmarkEntity> {
        private List<BookmarkEntity> mData;

        public BookmarkPushData(List<BookmarkEntity> data) {
            mData = data;
        }

        @Override
        public List<BookmarkEntity> getData() {
            return mData;
        }

        @Override
        public String parseToJsonBody() {
            // Produces a body of the form {"bookmarks": [...]}. Each element is keyed by the
            // entity field names that freeToDatabase reads when pulling.
            Map<String, Object> map = new HashMap<>();
            map.put("bookmarks", getData());
            Gson gson = new Gson();
            return gson.toJson(map);
        }

        @Override
        public int getPushType() {
            return 1;
        }

        @Override
        public String getPushUrl() {
            // Calls the outer class's static getSyncUrl with the push path.
            return getSyncUrl("bookmark/push");
        }
    }
}
