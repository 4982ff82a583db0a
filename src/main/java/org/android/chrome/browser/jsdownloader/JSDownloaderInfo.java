package org.android.chrome.browser.jsdownloader;

/**
 * One video or image found on a page: sent as JSON by downloader.js (field names below) or built
 * by an extractor. The fileType holds a value from {@link FileType}; a size of -1 means unknown.
 */
public class JSDownloaderInfo {
    private String url;
    private String name;
    private long size = -1;
    private String domain;
    private String typeName;
    private int fileType;
    private String coverUrl;
    private String duration;
    private String originUrl;
    private String type;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isDefaultMP4() {
        return fileType == FileType.SD_MP4 || fileType == FileType.HD_MP4;
    }

    public boolean isM3U8() {
        return fileType == FileType.M3U8;
    }
}
