/*
 * Runs download-record database work off the calling thread. Each static method builds an
 * anonymous AsyncTaskExecutor, copies the query onto it and submits it to DATABASE_EXECUTOR. Its
 * run loads or deletes records through the DownloadStorageHelper instance, and whatever run
 * returns is the task's Object result.
 */
package calvovia.download2;

import calvovia.common.Env;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DownloadProvider{
    public static AsyncTaskExecutor getDownloadInfoRecords(LocalQuery query){
        return new AsyncTaskExecutor() {
            @Override
            public Object run() {
                List<DownloadInfo> resultList = DownloadStorageHelper.getInstance(Env.getContext()).getDownloadRecords();

                // Only status -1 triggers sorting. Any other value returns records in storage
                // order, since no filtering happens here.
                if(query.downloadStatus == -1){
                    // If either record is completed (3), differing statuses compare by difference,
                    // e.g. 1 and 3 give -2, so the unfinished one comes first. Two completed
                    // records sort by most recent modification. Otherwise records sort oldest
                    // created first.
                    Collections.sort(resultList, new Comparator<DownloadInfo>() {
                        @Override
                        public int compare(DownloadInfo o1, DownloadInfo o2) {
                            // 3 = completed
                            if(o1.getDownloadStatus() == 3||
                                    o2.getDownloadStatus() == 3){

                                if(o1.getDownloadStatus() !=o2.getDownloadStatus()){
                                    return o1.getDownloadStatus() -o2.getDownloadStatus();
                                }

                                return Long.compare(o2.getLastModifiedTime(), o1.getLastModifiedTime());
                            }
                            return Long.compare(o1.getCreateTime(), o2.getCreateTime());
                        }
                    });
                }

                // Returns a fresh list so the caller gets its own ArrayList rather than the one
                // from storage.
                List<DownloadInfo> result = new ArrayList<>();
                result.addAll(resultList);
                return result;
            }
        }.copyQuery(query)
                .executeOnExecutor(AsyncTaskExecutor.DATABASE_EXECUTOR);

    }

    // delete_infos
    public static AsyncTaskExecutor deleteDownloadInfos(LocalQuery query){
        return new AsyncTaskExecutor(){
            @Override
            public Object run() {

                // Collects only ids from query.infos. An empty infos list passes an empty id list
                // to deleteDownloadRecord.
                List<Integer> ids = new ArrayList<>();
                for(DownloadInfo info : query.infos){
                    ids.add(info.getDownloadId());
                }
                return DownloadStorageHelper.getInstance(Env.getContext()).deleteDownloadRecord(ids);
            }
        }.copyQuery(query)
                .executeOnExecutor(AsyncTaskExecutor.DATABASE_EXECUTOR);
    }
}
