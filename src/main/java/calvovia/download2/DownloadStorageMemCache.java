/*
 * Keeps an in-memory index of download rows, keyed both by download id and by local file path, so
 * status and path lookups need no content-provider query. init asks DownloadStorageHelper for its
 * quick table and passes it to onTaskComplete, which replaces both maps. After that, the helper
 * keeps the maps current through insertOrUpdate and delete. Each map holds its own QuickInfo
 * objects, so a status change has to be written to both.
 */
package calvovia.download2;

import android.os.Bundle;
import android.text.TextUtils;

import calvovia.common.Env;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DownloadStorageMemCache implements AsyncTaskListener{
    private Map<String, QuickInfo> localQuickTable = new HashMap<String, QuickInfo>();
    private Map<Integer, QuickInfo> downloadQuickTable = new HashMap<Integer, QuickInfo>();

    private static DownloadStorageMemCache sInstance;

    /**
     * Takes the class lock on every call and creates the instance only once.
     */
    public static DownloadStorageMemCache get() {
        synchronized (DownloadStorageMemCache.class) {
            if (sInstance == null) {
                synchronized (DownloadStorageMemCache.class) {
                    sInstance = new DownloadStorageMemCache();
                }
            }
        }

        return sInstance;
    }

    public void init(){
        onTaskComplete(0, 0, DownloadStorageHelper.getInstance(Env.getContext()).getQuickTable(), null);
    }

    private DownloadStorageMemCache() {
    }

    /**
     * Returns the stored path only when the id's status is 3 and the file still exists; otherwise
     * it returns null.
     */
    public String getLocalUri(int downloadId) {
        String localUri = null;
        QuickInfo tmp = downloadQuickTable.get(downloadId);

        if (tmp != null) {
            if (tmp.status == 3) {
                if (new File(tmp.localUri).exists()) {
                    localUri = tmp.localUri;
                }
            }
        }

        return localUri;
    }

    /**
     * Returns 0 when the path is not in the table.
     */
    public int getDownloadId(String localUri) {
        int downloadId = 0;
        QuickInfo tmp = localQuickTable.get(localUri);
        if (tmp != null) {
            downloadId = tmp.downloadId;
        }

        return downloadId;
    }

    /**
     * Unknown ids report 5. A status of 3 is also reported as 5 once its file is gone; for
     * example, deleting the file turns 3 into 5.
     */
    public int getDownloadStatus(int downloadId) {
        int status = 5;
        QuickInfo tmp = downloadQuickTable.get(downloadId);

        if (tmp != null) {
            status = tmp.status;
            if (status == 3) {
                if (!new File(tmp.localUri).exists()) {
                    status = 5;
                }
            }
        }
        return status;
    }

    /**
     * An existing entry only gets its status replaced; its stored path and id stay as first
     * inserted.
     */
    public synchronized void insertOrUpdate(String localUri, int downloadId, int status) {
        if (!downloadQuickTable.containsKey(downloadId)) {
            QuickInfo quickInfo = new QuickInfo();
            quickInfo.localUri = localUri;
            quickInfo.downloadId = downloadId;
            quickInfo.status = status;
            downloadQuickTable.put(downloadId, quickInfo);
        } else {
            QuickInfo tmp = downloadQuickTable.get(downloadId);
            tmp.status = status;
        }

        if (!localQuickTable.containsKey(localUri)) {
            QuickInfo quickInfo = new QuickInfo();
            quickInfo.localUri = localUri;
            quickInfo.downloadId = downloadId;
            quickInfo.status = status;
            localQuickTable.put(localUri, quickInfo);
        } else {
            QuickInfo tmp = localQuickTable.get(localUri);
            tmp.status = status;
        }
    }

    /**
     * A non-empty path removes that path's entry, then removes the id's entry, or for a negative
     * id every id entry with that path. An empty path with an id of 0 or more removes the id's
     * entry and scans the path table for entries with that id. An empty path with a negative id
     * changes nothing.
     */
    public synchronized void delete(String localUri, int downloadId) {
        if(!TextUtils.isEmpty(localUri)) {
            localQuickTable.remove(localUri);

            if (downloadId >= 0) {
                downloadQuickTable.remove(downloadId);
            } else {
                Iterator<Integer> iterator = downloadQuickTable.keySet().iterator();
                while (iterator.hasNext()) {
                    QuickInfo tmp = downloadQuickTable.get(iterator.next());
                    if (tmp != null && TextUtils.equals(tmp.localUri, localUri)) {
                        iterator.remove();
                    }
                }
            }
        }else if(downloadId >= 0) {
            downloadQuickTable.remove(downloadId);
            if (!TextUtils.isEmpty(localUri)) {
                localQuickTable.remove(localUri);
            } else {
                Iterator<String> iterator = localQuickTable.keySet().iterator();
                while (iterator.hasNext()) {
                    QuickInfo tmp = localQuickTable.get(iterator.next());
                    if (tmp != null && tmp.downloadId == downloadId) {
                        iterator.remove();
                    }
                }
            }
        }
    }
    private static class QuickInfo {

        public int downloadId = 0;
        public String localUri = "";
        public int status = -100;

    }

    /**
     * Ignores taskId, uniqueId and extras. Null data leaves both maps as they are; otherwise both
     * maps are cleared and rebuilt from the List of DownloadInfo passed as data.
     */
    @Override
    public synchronized void onTaskComplete(int taskId, int uniqueId, Object data, Bundle extras) {
        if (data != null) {
            downloadQuickTable.clear();
            localQuickTable.clear();
            for (DownloadInfo item : (List<DownloadInfo>) data) {
                insertOrUpdate(item.getLocalFilePath(), item.getDownloadId(),
                        item.getDownloadStatus());
            }
        }
    }
}
