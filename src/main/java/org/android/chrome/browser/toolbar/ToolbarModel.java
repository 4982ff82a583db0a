package org.android.chrome.browser.toolbar;

public class ToolbarModel {

    /**
     * Zero means no native component is attached; destroy() resets it to zero, and
     * wouldReplaceURL() reports whether it is nonzero.
     */
    private long mNativeToolbarModelAndroid;

    public ToolbarModel() {
    }

    /**
     * Release the native component associated with this object
     */
    public void destroy() {
        // Just reset the handle here.
        if (mNativeToolbarModelAndroid == 0) {
            return;
        }
        mNativeToolbarModelAndroid = 0;
    }

    public String getText() {
        if (mNativeToolbarModelAndroid == 0) {
            return null;
        }
        return null;
    }

    public String getCorpusChipText() {
        if (mNativeToolbarModelAndroid == 0) {
            return null;
        }
        return null;
    }

    /**
     * @return Whether a native ToolbarModelAndroid is attached.
     */
    public boolean wouldReplaceURL() {
        return (mNativeToolbarModelAndroid != 0);
    }
}
