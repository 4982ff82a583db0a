/*
 * Holds one browsing-history record as it is read from the local history table and exchanged with
 * the sync server. Every field carries @Expose, so the Gson built with
 * excludeFieldsWithoutExposeAnnotation in HistorySyncModel writes all six fields, under their Java
 * names, into push bodies.
 */
package org.android.chrome.browser.bookmark.sync.history;

import com.google.gson.annotations.Expose;

/**
 * 历史实体
 * */
public class HistoryEntity {
    /**
     * Row _id of the history table; for delete and clear records HistorySyncModel stores the
     * tombstone's delete_id here, where 0 means clear all.
     */
    @Expose
    private long hId;
    @Expose
    private String href;
    @Expose
    private long createTime;
    @Expose
    private String name;
    /**
     * Maps to the table's date column and is the sort key when dirty changes are merged; pullMore
     * sends it as its lastVisitedTime parameter.
     */
    @Expose
    private long lastVisitedTime;
    @Expose
    private int visits;

    public HistoryEntity() {
    }

    /**
     * @param hId 数据主键id
     * @param href 历史链接
     * @param createTime 创建时间
     * @param name 历史标题
     * @param lastVisitedTime 最后访问时间
     * @param visitCount 访问次数
     * */
    public HistoryEntity(long hId, String href, long createTime, String name, long lastVisitedTime, int visitCount) {
        this.hId = hId;
        this.href = href;
        this.createTime = createTime;
        this.name = name;
        this.lastVisitedTime = lastVisitedTime;
        this.visits = visitCount;
    }

    public long getHId() {
        return hId;
    }

    public String getHref() {
        return href;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getName() {
        return name;
    }

    public long getLastVisitedTime() {
        return lastVisitedTime;
    }

    public int getVisits(){
        return visits;
    }

    public void setHId(long hId) {
        this.hId = hId;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLastVisitedTime(long lastVisitedTime) { this.lastVisitedTime = lastVisitedTime;}

    public void setVisits(int visitCount){
        this.visits = visitCount;
    }
}
