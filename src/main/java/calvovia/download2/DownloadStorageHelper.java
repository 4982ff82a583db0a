/*
 * Reads and writes download records through the content provider at
 * DownloadStorageItem.CONTENT_URI, and keeps the shared DownloadStorageMemCache in step with
 * deletes and with saves of DownloadTask objects. A single process-wide instance serves every
 * query; it is built from the first Context passed to getInstance. Reads turn cursor rows into
 * DownloadInfo or DownloadTaskInfo objects and list unfinished records ahead of completed ones.
 * Writes first check whether each id already exists, then choose between an update and an insert.
 * getQuickTable supplies the id, path and status rows that the memory cache loads when it starts.
 */
package calvovia.download2;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import calvovia.common.util.LogUtil;
import calvovia.download.DownloadStorageItem;
import calvovia.download2.multithread.DownloadTaskInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadStorageHelper {
    /**
     * Published through a volatile field so that the double-checked lock in getInstance never
     * hands out a partly built object.
     */
    private static volatile DownloadStorageHelper sInstance = null;
    /**
     * Root directory Download/Browser under the external storage path, computed once when the
     * class loads; init creates it on disk. It is public and non-final, so other code can reassign
     * it before init runs.
     */
    public static String DOWNLOAD_FILE_ROOT = Environment.getExternalStorageDirectory()
            .getPath().concat(File.separator).concat("Download").concat(File.separator)
            .concat("Browser");

    private Context mContext = null;
    /**
     * Static, so a successful init is remembered for the whole process. It stays false if mkdirs
     * fails, which lets a later init try again.
     */
    private static boolean isInited = false;
    private DownloadStorageMemCache mMemCache;

    private DownloadStorageHelper(Context context) {
        mContext = context;
        mMemCache = DownloadStorageMemCache.get();
    }

    /**
     * Only the first call's context is kept; later calls return the same instance and ignore their
     * argument. The outer null check avoids taking the lock once the instance exists.
     */
    public static DownloadStorageHelper getInstance(Context context) {
        if (null == sInstance) {
            synchronized (DownloadStorageHelper.class) {
                if (null == sInstance)
                    sInstance = new DownloadStorageHelper(context);
            }
        }
        return sInstance;
    }

    /**
     * Creates DOWNLOAD_FILE_ROOT if it is missing. isInited becomes true when the directory
     * already exists or mkdirs succeeds, so after a failed attempt the next call tries again.
     */
    public synchronized void init() {
        if (!isInited) {
            File path = new File(DOWNLOAD_FILE_ROOT);
            if (!path.exists()) {
                isInited = path.mkdirs();
            } else {
                isInited = true;
            }

        }
    }

    /**
     * Only the three columns the memory cache needs: row id, local path and status.
     */
    private String[] PROJECTION_QUICKTABLE = new String[] { "_id",
            "localuri", "status" };

    /**
     * 获取本地悬停getLocalUri的本地快速索引
     */
    List<DownloadInfo> getQuickTable() {
        // Package-private loader used by DownloadStorageMemCache.init. It builds one DownloadInfo
        // per row in provider order, with only path, id and status filled. A null cursor yields an
        // empty list.
        List<DownloadInfo> downloadRecord = new ArrayList<DownloadInfo>();
        Cursor cursor = mContext.getContentResolver().query(DownloadStorageItem.CONTENT_URI,
                PROJECTION_QUICKTABLE, null, null, null);
        while (cursor != null && cursor.moveToNext()) {
            DownloadInfo quickItem = new DownloadInfo();
            quickItem.setLocalFilePath(cursor.getString(cursor
                    .getColumnIndex("localuri")));
            quickItem.setDownloadId(cursor.getInt(cursor
                    .getColumnIndex("_id")));
            quickItem.setDownloadStatus(cursor.getInt(cursor
                    .getColumnIndex("status")));
            downloadRecord.add(quickItem);
        }
        if (cursor != null) {
            cursor.close();
        }
        return downloadRecord;
    }

    /**
     * Reads the per-thread downloaded sizes stored as "threadId-size" pairs separated by commas.
     */
    public DownloadTaskInfo geTaskInfo(int id) {
        // Returned even when no row matches; in that case its thread-size map stays as
        // constructed.
        DownloadTaskInfo taskInfo = new DownloadTaskInfo();
        Cursor mc = null;
        try {
            mc = mContext.getContentResolver().query(DownloadStorageItem.CONTENT_URI,
                    new String[] { "currentdownloadsize" }, "_id=" + id, null, null);
            while (mc != null && mc.moveToNext()) {
                // Example: the value "1-2048,2-1024" yields {1=2048, 2=1024}. A piece such as "3"
                // or "1-2-3" does not split into exactly two parts and is dropped. A piece with
                // non-numeric parts is logged and dropped.
                String[] threadSizes = mc.getString(mc
                        .getColumnIndex("currentdownloadsize")).split(",");
                Map<Integer, Long> sizeMap = new HashMap<>();
                for (int index = 0; index < threadSizes.length; index++) {
                    String[] pair = threadSizes[index].split("-");
                    if (pair.length == 2) {
                        try {
                            sizeMap.put(Integer.parseInt(pair[0]), Long.parseLong(pair[1]));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The map is fully rebuilt before it replaces the cached one, so a row's sizes
                // overwrite the earlier contents rather than merging with them.
                taskInfo.cacheThreadDownloadSize.clear();
                taskInfo.cacheThreadDownloadSize.putAll(sizeMap);
            }
        } finally {
            if (mc != null) {
                mc.close();
            }
        }
        return taskInfo;
    }

    /**
     * Columns read by getDownloadRecords and getDownloadTasks; only getDownloadTasks reads
     * coverurl.
     */
    private String[] PROJECTION_DOWNLOADINFO = new String[] {
            "_id",
            "createtime",
            "update_time",
            "totalsize",
            "filename",
            "localuri",
            "url",
            "status",
            "currentdownloadsize",
            "downloadedsize",
            "useragent",
            "ordertime",
            "referer",
            "mimetype",
            "coverurl" };

    /**
     * 获取所有下载记录
     */
    public List<DownloadInfo> getDownloadRecords() {
        // Rows are split into unfinished and completed lists by DownloadInfo.isCompleted. Each
        // list is sorted on its own, then the two are joined with the unfinished records first.
        List<DownloadInfo> mDownloadRecord = new ArrayList<DownloadInfo>();
        List<DownloadInfo> mCompletedDownloadRecord = new ArrayList<DownloadInfo>();
        Cursor mc = mContext.getContentResolver().query(DownloadStorageItem.CONTENT_URI,
                PROJECTION_DOWNLOADINFO, null, null, null);
        try {
            while (mc != null && mc.moveToNext()) {
                DownloadInfo mCursorItem = new DownloadInfo();
                mCursorItem
                        .setCreateTime(mc.getLong(mc
                                .getColumnIndex("createtime")));
                mCursorItem
                        .setLastModifiedTime(mc
                                .getLong(mc
                                        .getColumnIndex("update_time")));
                mCursorItem.setTotalBytes(mc.getLong(mc
                        .getColumnIndex("totalsize")));
                mCursorItem.setFileName(mc.getString(mc
                        .getColumnIndex("filename")));
                mCursorItem.setLocalFilePath(mc.getString(mc
                        .getColumnIndex("localuri")));
                mCursorItem.setDownloadUrl(mc.getString(mc
                        .getColumnIndex("url")));
                mCursorItem.setDownloadStatus(mc.getInt(mc
                        .getColumnIndex("status")));
                mCursorItem
                        .setDownloadId(mc.getInt(mc
                                .getColumnIndex("_id")));
                mCursorItem
                        .setDownloadedBytes(mc.getLong(mc
                                .getColumnIndex("downloadedsize")));
                mCursorItem
                        .setCurrentDownloadSize(mc.getString(mc
                                .getColumnIndex("currentdownloadsize")));
                mCursorItem.setUserAgent(mc.getString(mc
                        .getColumnIndex("useragent")));
                mCursorItem
                        .setOrderTime(mc.getLong(mc
                                .getColumnIndex("ordertime")));
                mCursorItem.setRerfer(mc.getString(mc
                        .getColumnIndex("referer")));
                mCursorItem.setMimeType(mc.getString(mc
                        .getColumnIndex("mimetype")));
                // The continue keeps a completed record out of the unfinished list, so each record
                // lands in exactly one of the two lists.
                if (mCursorItem.isCompleted()) {
                    mCompletedDownloadRecord.add(mCursorItem);
                    continue;
                }
                mDownloadRecord.add(mCursorItem);
            }
            // Completed records sort by order time descending, so the largest ordertime comes
            // first. Example: lhs 100 and rhs 200 give rhs minus lhs = 100 > 0, so the comparator
            // returns 1 and places lhs after rhs.
            Collections.sort(mCompletedDownloadRecord, new Comparator<DownloadInfo>() {

                @Override
                public int compare(DownloadInfo lhs, DownloadInfo rhs) {

                    if (rhs.getOrderTime() - lhs.getOrderTime() > 0) {
                        return 1;
                    }
                    if (rhs.getOrderTime() - lhs.getOrderTime() < 0) {
                        return -1;
                    }
                    if (rhs.getOrderTime() - lhs.getOrderTime() == 0) {
                        return 0;
                    }
                    return -1;
                }
            });
            // Unfinished records sort by order time ascending. Example: lhs 300 and rhs 200 give a
            // positive difference, so lhs goes after rhs.
            Collections.sort(mDownloadRecord, new Comparator<DownloadInfo>() {

                @Override
                public int compare(DownloadInfo lhs, DownloadInfo rhs) {

                    if (lhs.getOrderTime() - rhs.getOrderTime() > 0) {
                        return 1;
                    }
                    if (lhs.getOrderTime() - rhs.getOrderTime() < 0) {
                        return -1;
                    }
                    if (lhs.getOrderTime() - rhs.getOrderTime() == 0) {
                        return 0;
                    }
                    return 1;
                }
            });
            mDownloadRecord.addAll(mCompletedDownloadRecord);
        } catch (Exception e) {
            LogUtil.e("MintBrowserDownload", "DownloadItem.getDownloadRecords()=" + e);
        } finally {
            if (mc != null) {
                mc.close();
            }
        }

        return mDownloadRecord;
    }

    public List<DownloadTaskInfo> getDownloadTasks(){
        // Uses the same unfinished/completed split as getDownloadRecords but does no sorting: each
        // group keeps the provider's row order, with unfinished rows first. It also fills the
        // cover URL.
        List<DownloadTaskInfo> mDownloadRecord = new ArrayList<>();
        List<DownloadTaskInfo> mCompletedDownloadRecord = new ArrayList<>();
        Cursor mc = mContext.getContentResolver().query(DownloadStorageItem.CONTENT_URI,
                PROJECTION_DOWNLOADINFO, null, null, null);
        try {
            while (mc != null && mc.moveToNext()) {
                DownloadTaskInfo mCursorItem = new DownloadTaskInfo();
                mCursorItem.mCreateTime = mc
                                .getLong(mc
                                        .getColumnIndex("createtime"));
                mCursorItem.mLastModifiedTime =
                    mc.getLong(mc
                                        .getColumnIndex("update_time"));
                mCursorItem.mFileSize = mc.getLong(mc
                        .getColumnIndex("totalsize"));
                mCursorItem.mLocalFilePath = mc.getString(mc
                        .getColumnIndex("localuri"));
                mCursorItem.mFileName = mc.getString(mc
                        .getColumnIndex("filename"));
                mCursorItem.mUrl = mc.getString(mc
                        .getColumnIndex("url"));
                mCursorItem.mDownloadStatus = mc.getInt(mc
                        .getColumnIndex("status"));
                mCursorItem.mDownloadFileSize = mc.getLong(mc
                        .getColumnIndex("downloadedsize"));
                // mDownloadTotalSize takes the downloadedsize column, the same value as
                // mDownloadFileSize, not the totalsize column.
                mCursorItem.mDownloadTotalSize = mCursorItem.mDownloadFileSize;
                mCursorItem.id = mc.getInt(mc
                                .getColumnIndex("_id"));
                mCursorItem.mCurrentDownloadSize = mc.getString(mc
                                .getColumnIndex("currentdownloadsize"));
                mCursorItem.mUserAgent = mc.getString(mc
                        .getColumnIndex("useragent"));
                mCursorItem.mOrderTime =
                    mc.getLong(mc
                                        .getColumnIndex("ordertime"));
                mCursorItem.mReferer = mc.getString(mc
                        .getColumnIndex("referer"));
                mCursorItem.mMimeType = mc.getString(mc
                        .getColumnIndex("mimetype"));
                mCursorItem.mCoverUrl = mc.getString(mc
                        .getColumnIndex("coverurl"));
                if (mCursorItem.isCompleted()) {
                    mCompletedDownloadRecord.add(mCursorItem);
                }
                else {
                    mDownloadRecord.add(mCursorItem);
                }
            }
            mDownloadRecord.addAll(mCompletedDownloadRecord);
        } catch (Exception e) {
            LogUtil.e("MintBrowserDownload", "DownloadTaskInfo.getDownloadRecords = " + e.toString());
        } finally {
            if (mc != null) {
                mc.close();
            }
        }

        return mDownloadRecord;
    }

    public DownloadTaskInfo getDownloadRecordById(int id) {
        // Binds the id as a selection argument and returns a DownloadTaskInfo for the first
        // matching row only. The result is null when no row matches, when the cursor is null or
        // when reading throws. Only the size, path, name, url, status, current-size and id fields
        // are filled.
        DownloadTaskInfo mCursorItem = null;
        Cursor mc = mContext.getContentResolver().query(
                DownloadStorageItem.CONTENT_URI,
                new String[] { "_id",
                        "createtime",
                        "update_time",
                        "totalsize",
                        "filename",
                        "localuri",
                        "url", "status",
                        "currentdownloadsize",
                        "downloadedsize" },
                "_id = ? ", new String[] { String.valueOf(id) },
                null, null);
        try {
            while (mc != null && mc.moveToNext()) {
                mCursorItem = new DownloadTaskInfo();
                mCursorItem.mFileSize = mc.getLong(mc
                        .getColumnIndex("totalsize"));
                mCursorItem.mLocalFilePath = mc.getString(mc
                        .getColumnIndex("localuri"));
                mCursorItem.mFileName = mc.getString(mc
                        .getColumnIndex("filename"));
                mCursorItem.mUrl = mc.getString(mc
                        .getColumnIndex("url"));
                mCursorItem.mDownloadStatus = mc.getInt(mc
                        .getColumnIndex("status"));
                mCursorItem.mDownloadFileSize = mc.getLong(mc
                        .getColumnIndex("downloadedsize"));
                mCursorItem.mDownloadTotalSize = mCursorItem.mDownloadFileSize;
                mCursorItem.id = mc.getInt(mc.getColumnIndex("_id"));
                mCursorItem.mCurrentDownloadSize = mc.getString(mc
                                .getColumnIndex("currentdownloadsize"));
                // Returning from inside the loop still runs the finally block, so the cursor is
                // closed.
                return mCursorItem;
            }
        } catch (Exception e) {
            LogUtil.e("MintBrowserDownload", "DownloadTaskInfo.getDownloadRecords = " + e.toString());
        } finally {
            if (mc != null) {
                mc.close();
            }
        }
        return null;
    }

    /**
     * 删除数据库记录
     *
     * @param ids
     */
    public synchronized int deleteDownloadRecord(List<Integer> ids) {
        // Deletes one row per id. For each row actually removed, the id is dropped from the memory
        // cache; the null path makes the cache scan its path table for entries with that id.
        LogUtil.d("MintBrowserDownload", "DownloadStorageHelper.deleteDownloadRecord() ");

        // Returned unchanged when ids is empty. Otherwise the result is the row count of the last
        // id's delete only; for example, ids [4, 7] where only row 4 exists return 0.
        int count = -11;

        for (int id : ids) {
            count = mContext.getContentResolver().delete(DownloadStorageItem.CONTENT_URI,
                            "_id='" + id + "'", null);
            if(count > 0) {
                mMemCache.delete(null, id);
            }
        }

        return count;
    }

    /**
     * 更新数据库记录
     *
     * @param downloadInfo
     */
    public synchronized int updateDownloadRecord(DownloadTaskInfo downloadInfo) {
        // Logs the task's state, then delegates as a one-element list, so the return value follows
        // updateMultiDownloadRecord's rules.
        LogUtil.i("MintBrowserDownload", String.format("DownloadStorageHelper.updateDownloadRecord(): " +
                "taskId=%d status=%s  downloadedSize=%d fileSize=%d",
                downloadInfo.id, DownloadTaskInfo.statusToString(downloadInfo.mDownloadStatus),
                downloadInfo.mDownloadFileSize, downloadInfo.mFileSize));
        List<DownloadTaskInfo> downloadTaskInfos = new ArrayList<>();
        downloadTaskInfos.add(downloadInfo);
        return updateMultiDownloadRecord(downloadTaskInfos);
    }

    public synchronized int updateMultiDownloadRecord(List<DownloadTaskInfo> downloadTaskInfos){
        // Every record written in this call shares one timestamp. Unlike the DownloadTask
        // overloads, this method leaves DownloadStorageMemCache unchanged.
        long modefyTime = System.currentTimeMillis();
        // Holds the outcome of the last item only: the updated-row count for an existing id, or
        // the new row id for an insert. It stays 0 when the list is empty or an insert returns
        // null.
        int result = 0;
        for(DownloadTaskInfo info : downloadTaskInfos) {
            // Each item costs one existence query before its write.
            if (isTaskExists(info.getId())) {
                ContentValues values = new ContentValues();
                values.put("update_time", modefyTime);
                values.put("totalsize", info.mFileSize);
                values.put("filename", info.mFileName);
                values.put("localuri", info.getLocalUri());
                values.put("url", info.getDownloadUrl());
                values.put("status", info.mDownloadStatus);
                values.put("currentdownloadsize", info.getCurrentDownloadState());
                values.put("downloadedsize", info.mDownloadFileSize);
                values.put("filenametail", info.getFileNameTail());
                values.put("useragent", info.mUserAgent);
                values.put("referer", info.mReferer);
                values.put("mimetype", info.mMimeType);
                // On update, ordertime is rewritten only for completed tasks, so an unfinished
                // task keeps its stored order time.
                if (info.isCompleted()) {
                    values.put("ordertime", info.mOrderTime);
                }

                result = mContext.getContentResolver().update(DownloadStorageItem.CONTENT_URI, values,
                        "_id = ?", new String[]{info.getId() + ""});
            } else {
                ContentValues values = new ContentValues();
                values.put("update_time", modefyTime);
                values.put("totalsize", info.mFileSize);
                values.put("filename", info.mFileName);
                values.put("localuri", info.getLocalUri());
                values.put("url", info.getDownloadUrl());
                values.put("status", info.mDownloadStatus);
                values.put("currentdownloadsize", info.getCurrentDownloadState());
                values.put("downloadedsize", info.mDownloadFileSize);
                values.put("filenametail", info.getFileNameTail());
                values.put("useragent", info.mUserAgent);
                values.put("referer", info.mReferer);
                values.put("mimetype", info.mMimeType);
                // Inserts also set ordertime, createtime and coverurl; the update path never
                // writes the last two.
                values.put("ordertime", info.mOrderTime);
                values.put("createtime", info.mCreateTime);
                values.put("coverurl", info.mCoverUrl);

                Uri uri = mContext.getContentResolver().insert(DownloadStorageItem.CONTENT_URI, values);
                if (uri != null) {
                    // ContentUris.parseId reads the trailing numeric segment of the returned URI;
                    // for example, a URI ending in /12 gives 12.
                    result = (int) ContentUris.parseId(uri);
                }
            }

        }
        return result;
    }


    /**
     * Wraps a single task so that it follows the list overload's write and cache rules.
     */
    public synchronized void updateDownloadRecord(DownloadTask task) {
        List<DownloadTask> list = new ArrayList<>();
        list.add(task);
        updateDownloadRecord(list);
    }

    public synchronized void updateDownloadRecord(List<DownloadTask> tasks) {
        long modefyTime = System.currentTimeMillis();
        int updateID = 0;

        for (DownloadTask task : tasks) {
            if (isTaskExists(task.getId())) {
                ContentValues values = new ContentValues();
                values.put("update_time", modefyTime);
                values.put("totalsize", task.getTotalSize());
                values.put("filename", task.getDownloadFile()
                        .getName());
                values.put("localuri", task.getDownloadFile()
                        .toString());
                values.put("url", task.getUrl());
                values.put("status", task.getDownloadStatus());
                values.put("_id", task.getId());
                // On update, currentdownloadsize holds the plain download size, while the insert
                // path prefixes it with "id=:". Both paths store the same size in downloadedsize.
                values.put("currentdownloadsize", task.getDownloadSize());
                values.put("downloadedsize", task.getDownloadSize());
                values.put("filenametail", task.getFileNameTail());
                mContext.getContentResolver().update(DownloadStorageItem.CONTENT_URI, values,
                        "_id = ?", new String[]{task.getId() + ""});
            } else {
                ContentValues values = new ContentValues();
                values.put("update_time", modefyTime);
                values.put("totalsize", task.getTotalSize());
                values.put("filename", task.getDownloadFile()
                        .getName());
                values.put("localuri", task.getDownloadFile()
                        .toString());
                values.put("url", task.getUrl());
                values.put("status", task.getDownloadStatus());
                // _id is written explicitly, so an inserted row takes the task's own id instead of
                // one assigned by the provider.
                values.put("_id", task.getId());
                values.put("currentdownloadsize", "id=:"
                        + task.getDownloadSize());
                values.put("downloadedsize", task.getDownloadSize());
                values.put("filenametail", task.getFileNameTail());
                // A new row's creation time is the same timestamp as its update_time.
                values.put("createtime",
                        modefyTime);
                mContext.getContentResolver().insert(DownloadStorageItem.CONTENT_URI, values);
            }

            // On both paths the memory cache takes this task's own id, once it is positive.
            updateID = task.getId();
            if (updateID > 0) {
                // The cache is keyed by the path from the task's DownloadInfo, while the database
                // row stores getDownloadFile().toString().
                mMemCache.insertOrUpdate(task.getDownloadInfo().getLocalFilePath(), updateID,
                        task.getDownloadStatus());
            }
        }
    }

    public boolean isTaskCompleted(int id) {
        // Answers from the memory cache alone, without querying the provider. The result is true
        // only when the cache holds this id with status 3 and its file exists on disk, so it is
        // false for any id the cache has not been given.
        String localUri = mMemCache.getLocalUri(id);
        return !TextUtils.isEmpty(localUri);
    }

    /**
     * 判断数据库中是否存在
     * @param id
     * @return
     */
    public boolean isTaskExists(int id) {
        // Becomes true as soon as the query returns at least one row with this _id; the loop
        // breaks after the first row.
        boolean isExists = false;

        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(
                    DownloadStorageItem.CONTENT_URI, new String[] {
                            "_id" },
                    "_id = ?", new String[] {
                            id + "" }, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    isExists = true;
                    break;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return isExists;
    }

    /**
     * 根据 downloadUrl 判断数据库中是否存在
     * @param urlKey
     * @return
     */
    public boolean isTaskExists(String urlKey) {
        // Matches the url column exactly; any row with that url makes the result true.
        boolean isExists = false;

        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(
                    DownloadStorageItem.CONTENT_URI,
                    new String[] { "url" },
                    "url = ?",
                    new String[] { urlKey },
                    null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    isExists = true;
                    break;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isExists;
    }

    public int getFileNameTail(String url) {
        // Returns the largest filenametail among rows sharing this url, or 0 when none match; for
        // example, stored tails 0, 2 and 1 give 2. Because tail starts at 0 and only rises,
        // negative stored values leave it at 0.
        int tail = 0;
        Cursor mc = null;
        try {
            mc = mContext.getContentResolver().query(
                    DownloadStorageItem.CONTENT_URI,
                    new String[] { "url",
                            "filenametail" },
                    "url = ?",
                    new String[] { url }, null, null);
            while (mc.moveToNext()) {
                int ugt = mc
                        .getInt(mc
                                .getColumnIndex("filenametail"));
                if (tail <= ugt)
                    tail = ugt;
            }
        } finally {
            if (mc != null) {
                mc.close();
            }
        }

        return tail;
    }

}
