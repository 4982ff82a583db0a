package org.android.chrome.browser.jsdownloader.youtubeDl.youtube;

import android.text.TextUtils;

/**
 * Cache key of a signature function: the player url and the signature's shape (the lengths of its
 * dot-separated parts), so one function serves every signature of the same shape.
 */
public class PlayId {
    private final String mPlayerUrl;
    private final String mSigCacheId;

    public PlayId(String playerUrl, String sig) {
        mPlayerUrl = playerUrl;
        mSigCacheId = signatureCacheId(sig);
    }

    static String signatureCacheId(String sig) {
        String[] parts = sig.split("\\.", -1);
        String[] lengths = new String[parts.length];
        for (int i = 0; i < parts.length; i++) {
            lengths[i] = String.valueOf(parts[i].length());
        }
        return TextUtils.join(".", lengths);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PlayId)) {
            return false;
        }
        PlayId other = (PlayId) o;
        return TextUtils.equals(mPlayerUrl, other.mPlayerUrl) && TextUtils.equals(mSigCacheId, other.mSigCacheId);
    }

    @Override
    public int hashCode() {
        return (mPlayerUrl == null ? 0 : mPlayerUrl.hashCode()) * 31 + mSigCacheId.hashCode();
    }
}
