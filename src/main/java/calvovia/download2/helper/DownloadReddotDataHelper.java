/*
 * Keeps a persisted set of download task ids, stored as strings in KVPrefs, for finished downloads
 * whose red dot is still pending. Each change is reported to registered listeners on the UI
 * thread. The writers addReddotData, removeReddotDataList and invalidate are synchronized on the
 * class, read the stored set, write back a changed set and notify only when something changed.
 * needShowReddot and existNewCompletedNoShowed only read.
 */
package calvovia.download2.helper;

import calvovia.common2.provider.KVPrefs;
import calvovia.common2.utils.ThreadHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 这里用于记录更新完成的下载任务 的红点提醒缓存
 * 这里的reddot 记录的 是任务的 ID
 */

public class DownloadReddotDataHelper {
    public interface ReddotDataChangeListener {
        void onAdd(int id);
        void onRemove(Integer[] ids);
    }

    /**
     * A copy-on-write list, so registering or unregistering during a notification loop does not
     * disturb that loop.
     */
    private static List<ReddotDataChangeListener> mReddotDataChangeListeners =
            new CopyOnWriteArrayList<>();

    public static void registerChangeListener(ReddotDataChangeListener listener) {
        mReddotDataChangeListeners.add(listener);
    }

    public static void unRegisterChangeListener(ReddotDataChangeListener listener) {
        mReddotDataChangeListeners.remove(listener);
    }

    /**
     * 外部调用前需判断参数id合法
     */
    public static synchronized void addReddotData(final int id) {
        Set<String> reddotDataList = KVPrefs.getDownloadReddotList();
        Set<String> newSet;
        if (reddotDataList == null) {
            newSet = new HashSet<>();
        } else {
            // A copy is edited rather than the set KVPrefs returned, and the copy is written back.
            newSet = new HashSet<>(reddotDataList);
        }
        // add returns false for an id already present, so a duplicate neither rewrites the store
        // nor notifies anyone.
        if (newSet.add(String.valueOf(id))) {
            KVPrefs.setDownloadReddotList(newSet);
            for (final ReddotDataChangeListener reddotDataChangeListener : mReddotDataChangeListeners) {
                // One UI-thread post per listener; each callback runs later, not inside this call.
                ThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        reddotDataChangeListener.onAdd(id);
                    }
                });
            }
        }
    }

    public static void removeReddotDataList(int id) {
        removeReddotDataList(new Integer[] {id});
    }

    /**
     * 外部调用前需判断参数ids合法
     */
    public static synchronized void removeReddotDataList(final Integer[] ids) {
        if (ids == null || ids.length == 0) {
            return;
        }
        Set<String> reddotDataList = KVPrefs.getDownloadReddotList();
        if (reddotDataList == null || reddotDataList.size() == 0) {
            return;
        }
        Set<String> setsAfterRemove = new HashSet<>(reddotDataList);
        final Set<Integer> successRemovedList = new HashSet<>();
        for (int i = 0; i < ids.length; i ++) {
            int id = ids[i];
            // Only ids actually present are collected, so listeners get just the removed subset.
            // Example: stored {1,2} with ids [2,5] stores {1} and reports [2].
            if (setsAfterRemove.remove(String.valueOf(id))) {
                successRemovedList.add(id);
            }
        }

        if (successRemovedList.size() > 0) {
            KVPrefs.setDownloadReddotList(setsAfterRemove);
            for (final ReddotDataChangeListener listener : mReddotDataChangeListeners) {
                ThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRemove(successRemovedList.toArray(new Integer[]{}));
                    }
                });
            }
        }
    }

    /**
     * 逐个解析集合中的String 类型, 如果发生异常,  集合应当存在脏数据
     * 脏数据这里直接跳过  保证用户本身不受影响
     */
    public static boolean needShowReddot(int id) {
        Set<String> reddotDataList = KVPrefs.getDownloadReddotList();
        if (reddotDataList == null || reddotDataList.size() == 0) {
            return false;
        }

        // Entries that do not parse as integers are logged and skipped, so a bad entry cannot hide
        // a matching one.
        for (String idTemp : reddotDataList) {
            try {
                if (Integer.valueOf(idTemp) == id) {
                    return true;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                //异常情况 集合中存在脏数据 -- 不进行清理
            }
        }
        return false;
    }


    public static synchronized void invalidate() {
        Set<String> reddotDataList = KVPrefs.getDownloadReddotList();
        if (reddotDataList == null || reddotDataList.size() == 0) {
            return;
        }
        // The store is cleared first. Every former entry is then parsed back to an Integer and
        // reported in one onRemove call per listener.
        KVPrefs.setDownloadReddotList(null);

        final Set<Integer> allRemoveIds = new HashSet<>();
        for (String idTemp : reddotDataList) {
            allRemoveIds.add(Integer.valueOf(idTemp));
        }
        for (final ReddotDataChangeListener reddotDataChangeListener: mReddotDataChangeListeners) {
            ThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reddotDataChangeListener.onRemove(allRemoveIds.toArray(new Integer[]{}));
                }
            });
        }
    }

    /**
     * 如果有一个存在，那么返回true
     */
    public static boolean existNewCompletedNoShowed() {
        Set<String> reddotDataList = KVPrefs.getDownloadReddotList();
        // True when at least one entry is stored, whether or not it parses.
        return !(reddotDataList == null || reddotDataList.size() == 0);
    }
}
