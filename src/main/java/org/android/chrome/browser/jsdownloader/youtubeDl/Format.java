/*
 * Video format entry that adds an id and a pixel size to the download info it extends, with a
 * natural order by resolution.
 */
package org.android.chrome.browser.jsdownloader.youtubeDl;

import org.android.chrome.browser.jsdownloader.JSDownloaderInfo;

public class Format extends JSDownloaderInfo implements Comparable<Format> {

    private String formatId;
    private int width;
    private int height;

    public String getFormatId() {
        return formatId;
    }

    public void setFormatId(String formatId) {
        this.formatId = formatId;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    //降序排序(高画质在前)
    @Override
    public int compareTo(Format format) {
        // A null argument counts as greater, so this format sorts ahead of it.
        if (format == null) {
            return -1;
        } else if (height != format.height) {
            // Taking this height from the other puts the taller format first: 1080 against 720
            // gives 360, so the 720 one sorts after it. Equal heights compare by width in the same
            // way.
            return format.height - height;
        } else {
            return format.width - width;
        }
    }

    @Override
    public String toString() {
        return "Format{" +
                "formatId='" + formatId + '\'' +
                ", width=" + width +
                ", height=" + height +
                '}';
    }
}
