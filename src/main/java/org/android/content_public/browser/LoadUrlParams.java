package org.android.content_public.browser;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.android.content_public.common.Referrer;

/**
 * What a tab loads: the url, the page it came from and how it was reached.
 */
public class LoadUrlParams {
    private final String mUrl;
    private Referrer mReferrer;
    private int mTransitionType;

    public LoadUrlParams(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setReferrer(Referrer referrer) {
        mReferrer = referrer;
    }

    public void setTransitionType(int transitionType) {
        mTransitionType = transitionType;
    }

    /**
     * The extra request headers for the load: a "Referer" when a referrer url is known.
     */
    public Map<String, String> getExtraHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        if (mReferrer != null && !TextUtils.isEmpty(mReferrer.getUrl())) {
            headers.put("Referer", mReferrer.getUrl());
        }
        return headers;
    }
}
