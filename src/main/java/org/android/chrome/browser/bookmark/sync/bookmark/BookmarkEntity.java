/*
 * Holds one bookmark row as it travels between the local bookmarks provider and the sync server.
 * BookmarkSyncModel fills it from a cursor of dirty rows and writes it back in invalidateDirty.
 * Gson uses its public field names as the keys of the push JSON, and freeToDatabase reads the same
 * keys from pulled data.
 */
package org.android.chrome.browser.bookmark.sync.bookmark;

public class BookmarkEntity {
    /**
     * Stored as the provider's _id column. Both write-back paths select rows by this value.
     */
    public long bmId;
    public String name;
    public String href;
    public long createTime;
    /**
     * Mirrors the modified column. invalidateDirty's update matches a row only while its modified
     * value still equals this one.
     */
    public long updateTime;
    /**
     * Written to the folder column as an int.
     */
    public int isFolder;
    public long parent;
    public long position;
    /**
     * Held as an int here, although freeToDatabase reads the pulled version with optLong.
     */
    public int version;
    public int deleted;

    /**
     * Used by queryDirtyData, which then fills every field through the setters.
     */
    public BookmarkEntity() {
    }

    public BookmarkEntity(long bmId, String name, String href, long createTime, long updateTime, int isFolder, long parent, long position, int version, int deleted) {
        this.bmId = bmId;
        this.name = name;
        this.href = href;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.isFolder = isFolder;
        this.parent = parent;
        this.position = position;
        this.version = version;
        this.deleted = deleted;
    }

    public long getBmId() {
        return bmId;
    }

    public String getName() {
        return name;
    }

    public String getHref() {
        return href;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public int getIsFolder() {
        return isFolder;
    }

    public long getParent() {
        return parent;
    }

    public long getPosition() {
        return position;
    }

    public int getVersion() {
        return version;
    }

    public int getDeleted() {
        return deleted;
    }

    public void setBmId(long bmId) {
        this.bmId = bmId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setIsFolder(int isFolder) {
        this.isFolder = isFolder;
    }

    public void setParent(long parent) {
        this.parent = parent;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

}
