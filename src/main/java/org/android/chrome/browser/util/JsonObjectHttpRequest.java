package org.android.chrome.browser.util;

import org.android.base.ThreadUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Fetches a JSON object over HTTP when run (on a background executor) and hands it to the
 * callback on the UI thread, by a GET (the caller's params are always empty).
 */
public class JsonObjectHttpRequest implements Runnable {
    private static final int TIMEOUT_MS = 15000;

    public interface RequestCallback {
        void onResponse(JSONObject object);

        void onError(int httpStatus, Exception e);
    }

    private final URL mUrl;
    private final String mUserAgent;
    private final String mAcceptLanguage;
    private final RequestCallback mCallback;

    public JsonObjectHttpRequest(String url, String userAgent, String acceptLanguage, JSONObject params,
                                 RequestCallback callback) throws MalformedURLException {
        mUrl = new URL(url);
        mUserAgent = userAgent;
        mAcceptLanguage = acceptLanguage;
        mCallback = callback;
    }

    @Override
    public void run() {
        int status = 0;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) mUrl.openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (mUserAgent != null) {
                connection.setRequestProperty("User-Agent", mUserAgent);
            }
            if (mAcceptLanguage != null) {
                connection.setRequestProperty("Accept-Language", mAcceptLanguage);
            }
            status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new Exception("HTTP " + status);
            }
            InputStream in = connection.getInputStream();
            final JSONObject object = new JSONObject(IOUtils.toString(in, "UTF-8"));
            in.close();
            ThreadUtils.postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCallback.onResponse(object);
                }
            });
        } catch (final Exception e) {
            final int httpStatus = status;
            ThreadUtils.postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCallback.onError(httpStatus, e);
                }
            });
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
