package org.android.content_public.common;

/**
 * The page that led to a load and the policy for sending it on.
 */
public class Referrer {
    private final String mUrl;
    private final int mPolicy;

    public Referrer(String url, int policy) {
        mUrl = url;
        mPolicy = policy;
    }

    public String getUrl() {
        return mUrl;
    }
}
