/*
 * Format entry for a list adapter that also holds the audio bitrate, a display label and a
 * category. It replaces the parent's order with one based on the audio-only flag, then bitrate,
 * then size.
 */
package org.android.chrome.browser.jsdownloader.youtubeDl;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class FormatEx extends Format implements MultiItemEntity {

    private String formatNode;
    private int abr;
    private boolean isOnlyAudio;
    private int itemType;
    private String category;

    public void setOnlyAudio(boolean onlyAudio) {
        isOnlyAudio = onlyAudio;
    }

    public void setAbr(int abr) {
        this.abr = abr;
    }

    public void setFormatNode(String formatNode) {
        this.formatNode = formatNode;
    }

    public boolean isOnlyAudio() {
        return isOnlyAudio;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getNode() {
        // Audio-only entries show their bitrate, so 128 gives "128K"; other entries show
        // formatNode.
        return isOnlyAudio ? (abr + "K") : formatNode;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    @Override
    public int compareTo(Format another) {
        // The argument must be a FormatEx; any other Format makes this cast throw
        // ClassCastException.
        FormatEx formatEx = (FormatEx) another;
        if (isOnlyAudio && formatEx.isOnlyAudio) {
            return abr == formatEx.abr ? Long.compare(getSize(), formatEx.getSize()) : abr - formatEx.abr;
        }
        if (isOnlyAudio || formatEx.isOnlyAudio) {
            return isOnlyAudio ? -1 : 1;
        }
        // Audio-only entries come before all video and are ordered by bitrate, then size. Among
        // video entries a size of -1 sorts last and known sizes go smallest first.
        if (getSize() == -1 && formatEx.getSize() == -1) {
            return 0;
        }
        if (getSize() == -1 || formatEx.getSize() == -1) {
            return getSize() != -1 ? -1 : 1;
        }
        return Long.compare(getSize(), formatEx.getSize());
    }
}
