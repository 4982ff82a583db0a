package org.android.chrome.browser.util;

import org.android.base.ThreadUtils;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Fetches a JSON object over HTTP when run (on a background executor) and hands it to the
 * callback on the UI thread. Non-empty params are sent as a JSON POST body, else it is a GET.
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
    private final JSONObject mParams;
    private final RequestCallback mCallback;

    public JsonObjectHttpRequest(String url, String userAgent, String acceptLanguage, JSONObject params,
                                 RequestCallback callback) throws MalformedURLException {
        mUrl = new URL(url);
        mUserAgent = userAgent;
        mAcceptLanguage = acceptLanguage;
        mParams = params;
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
            if (mParams != null && mParams.length() > 0) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(mParams.toString().getBytes("UTF-8"));
                out.close();
            }
            status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new Exception("HTTP " + status);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                body.write(buf, 0, n);
            }
            in.close();
            final JSONObject object = new JSONObject(body.toString("UTF-8"));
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
