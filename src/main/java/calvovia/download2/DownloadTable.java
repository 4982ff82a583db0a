/*
 * Holds one download record as mutable fields, alongside the column names of the "downloadtable"
 * table that such records map to. The constants are only names and the class does no database work
 * itself, so code that builds rows or queries pairs each column with the matching accessor, for
 * example COLUMN_LAST_MODIFIED_TIMESTAMP ("update_time") with lastmodifiedtime. Every field starts
 * as an empty string or zero, so an unpopulated instance returns "" or 0 from its getters instead
 * of null.
 */
package calvovia.download2;

public class DownloadTable {
    /**
     * The table that stores all the downloads
     */
    public static final String TABLE_NAME = "downloadtable";
    /**
     * The internal ID of the download, which is used in the database
     */
    public static final String COLUMN_ID = "_id";
    /**
     * Pairs with the int field filenametail, not a string.
     */
    public static final String COLUMN_FILENAME_TAIL = "filenametail";
    public static final String COLUMN_MIMETYPE = "mimetype";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_REFERER = "referer"; //下载任务的相关的上一个页面的url
    public static final String COLUMN_CREATE_TIMESTAMP = "createtime"; //下载任务的创建时刻
    /**
     * Despite the constant's name, its column value "downloadedsize" matches the downloadedsize
     * field, which holds bytes received so far; the full expected size goes in COLUMN_BYTES_TOTAL
     * ("totalsize").
     */
    public static final String COLUMN_DOWNLOAD_TOTAL_SIZE = "downloadedsize"; //已下载的总大小，值对应字节数
    public static final String COLUMN_BYTES_TOTAL = "totalsize"; //总共要下载的大小，值对应字节数
    /**
     * Pairs with the lastmodifiedtime field, whose name differs from this column value.
     */
    public static final String COLUMN_LAST_MODIFIED_TIMESTAMP = "update_time"; //下载任务的最后修改时刻
    public static final String COLUMN_USER_AGENT = "useragent"; //下载任务相关的userAgent
    public static final String COLUMN_LOCAL_FILENAME = "filename"; //文件名
    public static final String COLUMN_CURRENT_DOWNLOAD_SIZE = "currentdownloadsize";
    public static final String COLUMN_LOCAL_URI = "localuri";
    public static final String COLUMN_ORDER_TIMESTAMP = "ordertime";
    public static final String COLUMN_URI = "url";
    public static final String COLUMN_COVER_URL = "coverurl";
    /**
     * Kept as a String and separate from the int id that pairs with COLUMN_ID.
     */
    private String downloadid = "";
    private String filename = "";//本地文件名
    private String localuri = "";//本地文件uri
    private String url = "";//下载链接地址
    /**
     * Stored as a String, unlike the long byte counts below, so callers doing arithmetic on it
     * must parse it first.
     */
    private String currentdownloadsize = "";
    private int status = 0;
    private int id = 0;
    private long createtime = 0;
    private long lastmodifiedtime = 0;

    private int filenametail = 0;
    private String useragent = "";
    private String referer = "";
    private String mimetype = "";
    private long ordertime = 0;
    /**
     * Together with downloadedsize this gives progress, for example 512 of 2048 bytes is 25
     * percent; while totalsize is still 0 a caller dividing by it must check for zero first.
     */
    private long totalsize = 0;
    private long downloadedsize = 0;

    public String getMimetype() {
        return mimetype;
    }

    public void setMimetype(String mimetype) {
        this.mimetype = mimetype;
    }

    public String getReferer() {
        return referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public long getOrdertime() {
        return ordertime;
    }

    public void setOrdertime(long ordertime) {
        this.ordertime = ordertime;
    }

    public String getUseragent() {
        return useragent;
    }

    public void setUseragent(String useragent) {
        this.useragent = useragent;
    }

    public int getFilenametail() {
        return filenametail;
    }

    public void setFilenametail(int filenametail) {
        this.filenametail = filenametail;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDownloadid() {
        return downloadid;
    }

    public void setDownloadid(String downloadid) {
        this.downloadid = downloadid;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getLocaluri() {
        return localuri;
    }

    public void setLocaluri(String localuri) {
        this.localuri = localuri;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCurrentdownloadsize() {
        return currentdownloadsize;
    }

    public void setCurrentdownloadsize(String currentdownloadsize) {
        this.currentdownloadsize = currentdownloadsize;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public long getLastmodifiedtime() {
        return lastmodifiedtime;
    }

    public void setLastmodifiedtime(long lastmodifiedtime) {
        this.lastmodifiedtime = lastmodifiedtime;
    }

    public long getTotalsize() {
        return totalsize;
    }

    public void setTotalsize(long totalsize) {
        this.totalsize = totalsize;
    }

    public long getDownloadedsize() {
        return downloadedsize;
    }

    /**
     * Accepts any long; nothing here keeps it at or below totalsize, so callers maintain that
     * relation.
     */
    public void setDownloadedsize(long downloadedsize) {
        this.downloadedsize = downloadedsize;
    }
}
