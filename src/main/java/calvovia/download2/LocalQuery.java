/*
 * Holds the parameters of a query against the local download table: the download records, an HTTP
 * URI, a local URI and a status, which defaults to -1. Setters return the query so calls can be
 * chained. The overrides cast the superclass result back to LocalQuery so a chain can keep using
 * these setters.
 */
package calvovia.download2;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 查询本地下载表的任务
 */
public class LocalQuery extends Query {
    List<DownloadInfo> infos;
    String httpUri = "";
    String localUri;
    int downloadStatus = -1;

    public LocalQuery() {
        super();
    }


    /**
     * Replaces any earlier list with a new one holding only this record.
     */
    public LocalQuery setInfo(DownloadInfo info) {
        infos = new ArrayList<DownloadInfo>();
        infos.add(info);
        return this;
    }

    public List<DownloadInfo> getInfos() {
        return infos;
    }

    /**
     * The records are copied into a fresh list, so later changes to the caller's list do not
     * affect this query. A null argument makes addAll throw.
     */
    public LocalQuery setInfos(List<DownloadInfo> infos) {
        this.infos = new ArrayList<DownloadInfo>();
        this.infos.addAll(infos);
        return this;
    }


    public LocalQuery setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
        return this;
    }


    @Override
    public LocalQuery setRequestCode(int requestCode) {
         return (LocalQuery) super.setRequestCode(requestCode);
    }

    @Override
    public LocalQuery setListener(AsyncTaskListener listener) {
         return (LocalQuery) super.setListener(listener);
    }

    @Override
    public LocalQuery setDevBundle(Bundle devBundle) {
         return (LocalQuery) super.setDevBundle(devBundle);
    }


 }
