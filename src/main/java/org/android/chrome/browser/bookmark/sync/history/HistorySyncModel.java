/*
 * Moves browsing history between the local history provider and the sync server for the generic
 * flow in AbstractSyncModel. Pulled pages are written into the history table, updating rows
 * matched by _id and url or inserting new ones. For pushing, rows flagged dirty and tombstones
 * from the delete table are merged into one time-ordered list and cut into runs of the same push
 * type (1 add or update, 2 delete, 4 clear), each with its own endpoint and JSON body.
 * invalidateDirty then clears the dirty flags or tombstones of a given run.
 */
package org.android.chrome.browser.bookmark.sync.history;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.RemoteException;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import calvovia.common.util.LogUtil;
import calvovia.common2.provider.BrowserContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.android.base.ThreadUtils;
import org.android.chrome.browser.BrowserSettings;
import org.android.chrome.browser.bookmark.sync.AbstractSyncModel;
import org.android.chrome.browser.bookmark.sync.IPushData;
import org.android.chrome.browser.bookmark.sync.ISyncModel;
import org.android.chrome.browser.bookmark.sync.SyncException;
import org.android.chrome.browser.bookmark.sync.SyncThreadHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历史同步模块
 */
public class HistorySyncModel extends AbstractSyncModel<HistoryEntity> {
    private static final String TAG = "BookmarkSyncModel";
    /**
     * delete_id value that marks a clear-all tombstone rather than the deletion of one row.
     */
    public static final int CLEAR_ID = 0;

    @Override
    protected long getLastUpdateTime() {
        // Reads the history timestamp kept in BrowserSettings; setLastUpdateTime writes the same
        // setting.
        return BrowserSettings.getInstance().getHistoryLastUpdateTime();
    }

    /**
     *
     * @param newTimestamp 最新时间戳
     */
    @Override
    protected void setLastUpdateTime(long newTimestamp) {
        BrowserSettings.getInstance().setHistoryLastUpdateTime(newTimestamp);
    }

    /**
     * 解析服务端拉取json并写入数据库
     */
    @Override
    protected void freeToDatabase(JSONObject data) {
        try {
            // A missing histories array throws JSONException, which is caught below, so nothing is
            // written for that page.
            JSONArray collectionArray = data.getJSONArray("histories");
            ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
            ArrayList<ContentValues> valuesList = new ArrayList<ContentValues>();
            // Flagged as a sync-adapter write so that HistorySyncManager's observer does not count
            // it as a local change.
            Uri uri = BrowserContract.History.CONTENT_URI.buildUpon().appendQueryParameter(BrowserContract.CALLER_IS_SYNCADAPTER, "true").build();
            for (int i = 0; i < collectionArray.length(); i++) {
                ContentValues cv = new ContentValues();
                JSONObject historyObj = collectionArray.getJSONObject(i);
                // The opt getters turn a missing field into 0 or an empty string instead of
                // failing the whole page.
                cv.put("_id", historyObj.optLong("hId"));
                cv.put("title", historyObj.optString("name"));
                cv.put("url", historyObj.optString("href"));
                cv.put("created", historyObj.optLong("createTime"));
                cv.put("date", historyObj.optLong("lastVisitedTime"));
                cv.put("visits", historyObj.optLong("visits"));
                // Updates the local row with the same _id and url. An entry that changes no row is
                // inserted with its _id after the batch; where a local row with that _id holds
                // another url, that row is kept and the entry is not added.
                operationList.add(ContentProviderOperation.newUpdate(uri).withValues(cv).withSelection("_id = ? AND url = ?", new String[]{cv.getAsString("_id"), cv.getAsString("url")}).build());
                // valuesList stays index-aligned with operationList so that each batch result can
                // be matched to its values.
                valuesList.add(cv);
            }
            if (operationList.size() > 0) {
                // applyBatch returns one result per operation, in order; count is the number of
                // rows that update changed.
                ContentProviderResult[] results = mContext.getContentResolver().applyBatch("com.happy.browser", operationList);
                for (int i = 0; i < results.length; i++) {
                    // Example: with two entries where only the second already exists locally, the
                    // counts are 0 and 1, so only the first entry is inserted.
                    if (results[i].count == 0) {
                        mContext.getContentResolver().insert(uri, valuesList.get(i));
                    }
                }
            }
        } catch (JSONException e) {
            // These failures are printed and not rethrown, so the caller sees no error from this
            // method for them.
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询数据库脏数据
     */
    @WorkerThread
    @Override
    protected List<? extends IPushData<HistoryEntity>> queryDirtyData() {
        //查询脏数据包含新增/修改 + 删除
        List<HistoryEntityWrapper> list = sortByTimeASC(queryUpdateOrAdd(), queryDeleteOrClear());

        //将以时间为序的list按相邻的相同pushType分组
        List<IPushData<HistoryEntity>> dataList = new ArrayList<IPushData<HistoryEntity>>();
        // Holds the run being collected; it is flushed into dataList when the push type changes
        // and after the last element. Example: types 1,1,2,1 in time order give three runs, [1,1],
        // [2] and [1]. An empty merged list returns an empty result because the loop never runs.
        List<HistoryEntityWrapper> sameTypeRelationList = null;
        for (int i = 0; i < list.size(); i++) {
            if (null == sameTypeRelationList) {
                //分配分组list
                sameTypeRelationList = new ArrayList<HistoryEntityWrapper>();
            }
            HistoryEntityWrapper r = list.get(i);
            if (sameTypeRelationList.size() == 0) {
                sameTypeRelationList.add(r);
            } else {
                HistoryEntityWrapper lastR = sameTypeRelationList.get(sameTypeRelationList.size() - 1);
                // All elements in a run share one type, so the last element stands for the run's
                // type and URL.
                if (lastR.pushType == r.pushType) {
                    sameTypeRelationList.add(r);
                } else {
                    // The run is copied into a new list typed as HistoryEntity; the wrapper fields
                    // stay on the objects but are not serialised.
                    dataList.add(new HistoryPushData(new ArrayList<HistoryEntity>(sameTypeRelationList), lastR.pushType, lastR.pushUrl));
                    //开始新的分组
                    sameTypeRelationList = new ArrayList<HistoryEntityWrapper>();
                    sameTypeRelationList.add(r);
                }
            }
            // The final run is flushed here because no later change of type would flush it.
            if (i == list.size() - 1) {
                dataList.add(new HistoryPushData(new ArrayList<HistoryEntity>(sameTypeRelationList), r.pushType, r.pushUrl));
            }
        }
        return dataList;
    }

    /**
     * 以最新修改时间升序
     */
    private List<HistoryEntityWrapper> sortByTimeASC(List<HistoryEntityWrapper> updateList, List<HistoryEntityWrapper> deleteList) {
        // Merges two lists that are each already ascending by lastVisitedTime, as in the merge
        // step of merge sort; for deletes that time is the tombstone's modified value. On equal
        // times the delete goes first. Example: updates at 5 and 9 with a delete at 7 give 5, 7,
        // 9.
        List<HistoryEntityWrapper> sortedList = new ArrayList<HistoryEntityWrapper>();
        // When one side is empty, the other list is copied unchanged.
        if (updateList == null || updateList.size() == 0) {
            sortedList.addAll(deleteList);
            return sortedList;
        }
        if (deleteList == null || deleteList.size() == 0) {
            sortedList.addAll(updateList);
            return sortedList;
        }
        int updateListSeq = 0;
        int deleteListSeq = 0;
        while (updateListSeq < updateList.size() && deleteListSeq < deleteList.size()) {
            HistoryEntityWrapper update = updateList.get(updateListSeq);
            HistoryEntityWrapper delete = deleteList.get(deleteListSeq);
            if (update.getLastVisitedTime() < delete.getLastVisitedTime()) {
                sortedList.add(update);
                updateListSeq++;
            } else {
                sortedList.add(delete);
                deleteListSeq++;
            }
        }
        // At this point one list is exhausted, and the rest of the other, already in order, is
        // appended.
        if (updateListSeq == updateList.size()) {
            if (deleteListSeq < deleteList.size()) {
                for (int i = deleteListSeq; i < deleteList.size(); i++) {
                    sortedList.add(deleteList.get(i));
                }
            }
        } else if (updateListSeq < updateList.size()) {
            for (int i = updateListSeq; i < updateList.size(); i++) {
                sortedList.add(updateList.get(i));
            }
        }
        return sortedList;
    }

    /**
     * 查询新增与修改的网址
     */
    private List<HistoryEntityWrapper> queryUpdateOrAdd() {

        Uri uri = BrowserContract.History.CONTENT_URI;
        // The column indexes read below follow this projection order: 0 _id, 1 url, 2 title, 3
        // created, 4 date, 5 visits.
        String[] projects = new String[]{"_id", "url", "title", "created", "date", "visits"};
        String selection = "dirty = ?";
        String[] selectionArgs = new String[]{"1"};
        // sortByTimeASC relies on this ascending date order.
        String orderBy = "date ASC";
        List<HistoryEntityWrapper> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(uri, projects, selection, selectionArgs, orderBy);
            while (cursor.moveToNext()) {
                HistoryEntityWrapper historyEntity = new HistoryEntityWrapper();
                historyEntity.setHId(cursor.getLong(0));
                historyEntity.setHref(cursor.getString(1));
                historyEntity.setName(cursor.getString(2));
                historyEntity.setCreateTime(cursor.getLong(3));
                historyEntity.setLastVisitedTime(cursor.getLong(4));
                historyEntity.setVisits(cursor.getInt(5));
                // Type 1 covers both new and changed rows, and every such row goes to the
                // history/push endpoint.
                historyEntity.pushType = 1;
                historyEntity.pushUrl = getSyncUrl("history/push");
                list.add(historyEntity);
            }
        } catch (Exception ex) {
            // Any exception, including a null cursor, ends the read, and the rows collected so far
            // are returned.
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 查询删除与清空的网址
     */
    private List<HistoryEntityWrapper> queryDeleteOrClear() {

        Uri uri = BrowserContract.HistoryDelete.CONTENT_URI;
        // Tombstone table: delete_id names the removed history row, or holds CLEAR_ID for a clear,
        // and modified places the tombstone among the updates in time.
        String[] projects = new String[]{"_id", "delete_id", "modified"};
        String selection = null;
        String[] selectionArgs = null;
        String orderBy = "modified ASC";
        List<HistoryEntityWrapper> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(uri, projects, selection, selectionArgs, orderBy);
            while (cursor.moveToNext()) {
                HistoryEntityWrapper historyEntity = new HistoryEntityWrapper();
                long deleteId = cursor.getLong(1);
                historyEntity.setHId(deleteId);
                historyEntity.setLastVisitedTime(cursor.getLong(2));
                // Example: delete_id 42 becomes a type 2 delete of row 42, while delete_id 0
                // becomes a type 4 clear.
                if (deleteId == CLEAR_ID) {
                    historyEntity.pushType = 4;
                    historyEntity.pushUrl = getSyncUrl("history/clear");
                } else {
                    historyEntity.pushType = 2;
                    historyEntity.pushUrl = getSyncUrl("history/delete");
                }
                list.add(historyEntity);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    @Override
    protected String getPullUrl() {
        return getSyncUrl("history/pull");
    }

    /**
     * 重置数据库标记
     */
    @Override
    protected void invalidateDirty(IPushData<HistoryEntity> data) {
        // Type 3 is handled like 1 and type 4 like 2; any other type changes nothing.
        if (data.getPushType() == 1 || data.getPushType() == 3) {
            invalidateUpdateOrAddDirty(data);
        }
        if (data.getPushType() == 2 || data.getPushType() == 4) {
            invalidateDeleteOrClearDirty(data);
        }
    }

    /**
     * 重置脏数据,相当于commit提交
     */
    private void invalidateUpdateOrAddDirty(IPushData<HistoryEntity> data) {
        List<HistoryEntity> historyEntityList = data.getData();
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        // is_invalidate_dirty keeps HistorySyncManager's observer from counting this write as a
        // user change. Each row is rewritten with the values that were pushed, only if its date
        // and visits still match them, so a newer visit stays dirty.
        Uri uri = BrowserContract.History.CONTENT_URI.buildUpon().appendQueryParameter(BrowserContract.IS_INVALIDATE_DIRTY, "true").build();
        for (int i = 0; i < historyEntityList.size(); i++) {
            ContentValues cv = new ContentValues();
            HistoryEntity historyEntity = historyEntityList.get(i);
            cv.put("_id", historyEntity.getHId());
            cv.put("title", historyEntity.getName());
            cv.put("url", historyEntity.getHref());
            cv.put("created", historyEntity.getCreateTime());
            cv.put("date", historyEntity.getLastVisitedTime());
            cv.put("visits", historyEntity.getVisits());
            // Example: a row pushed with date 1000 and visits 3 but visited again since has a
            // newer date, so this update matches no row.
            operationList.add(ContentProviderOperation.newUpdate(uri).withValues(cv).withSelection("_id = ? AND date = ? AND visits = ?", new String[]{cv.getAsString("_id"), String.valueOf(historyEntity.getLastVisitedTime()), String.valueOf(historyEntity.getVisits())}).build());
        }
        // Batch failures are printed and not rethrown.
        if (operationList.size() > 0) {
            try {
                mContext.getContentResolver().applyBatch("com.happy.browser", operationList);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 重置脏数据,相当于commit提交(删除或清空)
     */
    private void invalidateDeleteOrClearDirty(IPushData<HistoryEntity> data) {
        List<HistoryEntity> historyEntityList = data.getData();
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        Uri uri = BrowserContract.HistoryDelete.CONTENT_URI;
        for (int i = 0; i < historyEntityList.size(); i++) {
            ContentValues cv = new ContentValues();
            HistoryEntity historyEntity = historyEntityList.get(i);
            cv.put("delete_id", historyEntity.getHId());
            // Deletes each pushed tombstone by its delete_id; for a clear run that id is CLEAR_ID.
            operationList.add(ContentProviderOperation.newDelete(uri).withSelection("delete_id = ?", new String[]{String.valueOf(historyEntity.getHId())}).build());
        }
        if (operationList.size() > 0) {
            try {
                mContext.getContentResolver().applyBatch("com.happy.browser", operationList);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 加载更多历史
     *
     * @param historyEntity  最后一个历史
     * @param pullMoreCallback  记录抓取结果
     */
    @Override
    public void pullMore(HistoryEntity historyEntity, final ISyncModel.PullMoreCallback pullMoreCallback) {

        // Returns without calling the callback when no sync server is set.
        if (TextUtils.isEmpty(getPullUrl())) {
            LogUtil.w(TAG, "pull url is empty !");
            return;
        }

        // From the given entry only lastVisitedTime is used, added to the base parameters; an
        // entry visited at 1000 adds lastVisitedTime with the value "1000".
        Map<String, String> params = new HashMap<>();
        params.putAll(createUrlBaseParams());
        params.put("lastVisitedTime", String.valueOf(historyEntity.getLastVisitedTime()));
        final String url = buildUrl(getPullUrl(), params);
        //请求处理
        try {
            // onStart runs on the caller's thread before the fetch is posted; an exception it
            // throws is printed and does not stop the fetch.
            pullMoreCallback.onStart();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The page is fetched on the sync thread; the callback hears the outcome on the UI thread.
        new Handler(SyncThreadHelper.getLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean succeed;
                try {
                    // Success means pullInto returned without a SyncException; the result is
                    // copied into a final variable for the UI runnable.
                    pullInto(url);
                    succeed = true;
                } catch (SyncException e) {
                    LogUtil.e(TAG, e.toString());
                    succeed = false;
                }
                final boolean finished = succeed;
                ThreadUtils.postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (finished) {
                            pullMoreCallback.onFinish();
                        } else {
                            pullMoreCallback.onFail();
                        }
                    }
                });
            }
        });
    }

    /**
     * One run of same-type records sent to a single endpoint, with its body built by
     * parseToJsonBody.
     */
    private static class HistoryPushData implements IPushData<HistoryEntity> {

        private List<HistoryEntity> mData;
        private int mType;
        private String mUrl;

        public HistoryPushData(List<HistoryEntity> data, int type, String url) {
            mData = data;
            mType = type;
            mUrl = url;
        }

        @Override
        public List<HistoryEntity> getData() {
            return mData;
        }

        @Override
        public int getPushType() {
            return mType;
        }

        @Override
        public String getPushUrl() {
            return mUrl;
        }

        @Override
        public String parseToJsonBody() {
            // Types 1 and 3 send {"histories": [...]} with only @Expose fields, so the wrapper's
            // pushType and pushUrl, marked serialize = false, are not written. Type 2 sends a bare
            // array of ids such as [12,15], type 4 sends an empty body, and any other type gives
            // null.
            if (mType == 1 || mType == 3) {
                Map<String, Object> jsonParamMap = new HashMap<String, Object>();
                jsonParamMap.put("histories", getData());
                Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                String json = gson.toJson(jsonParamMap);
                return json;
            } else if (mType == 2) {
                Map<String, String> jsonParamMap = new HashMap<String, String>();
                List<Long> ids = new ArrayList<>();
                for (HistoryEntity historyEntity : getData()) {
                    ids.add(historyEntity.getHId());
                }
                Gson gson = new Gson();
                String json = gson.toJson(ids);
                return json;
            } else if (mType == 4) {
                return "";
            }
            return null;
        }
    }

    private static class HistoryEntityWrapper extends HistoryEntity {

        @Expose(deserialize = false, serialize = false)
        public int pushType;
        @Expose(deserialize = false, serialize = false)
        public String pushUrl;
    }
}
