package org.android.chrome.browser.bookmark.sync;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.Pair;

import calvovia.common.util.DataWrapperUtils;
import calvovia.common.util.LogUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.android.base.ApplicationStatus;
import org.android.chrome.browser.BrowserSettings;
import org.android.chrome.browser.signin.AccountUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pull and push over HTTP for one kind of synced data. A pull GETs the pull url with the last
 * update time and hands the JSON answer to {@link #freeToDatabase}; a push POSTs each group of
 * dirty data and then clears its dirty marks. Urls are built on the sync server setting, which is
 * blank unless set, and a blank url sends nothing.
 */
public abstract class AbstractSyncModel<T> implements ISyncModel<T> {
    private static final String TAG = "AbstractSyncModel";

    /**
     * The preference holding the sync server's base url.
     */
    public static final String PREF_SYNC_SERVER_URL = "sync_server_url";

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    protected Context mContext;

    private final OkHttpClient mClient = new OkHttpClient();

    public AbstractSyncModel() {
        mContext = ApplicationStatus.getApplicationContext();
    }

    protected abstract long getLastUpdateTime();

    protected abstract void setLastUpdateTime(long time);

    protected abstract void freeToDatabase(JSONObject body);

    protected abstract List<? extends IPushData<T>> queryDirtyData();

    protected abstract void invalidateDirty(IPushData<T> data);

    protected abstract String getPullUrl();

    /**
     * The server url for the given path, or "" while no sync server is set.
     */
    protected static String getSyncUrl(String path) {
        String server = BrowserSettings.getInstance().getPreferences()
                .getString(PREF_SYNC_SERVER_URL, "");
        if (TextUtils.isEmpty(server)) {
            return "";
        }
        return Uri.withAppendedPath(Uri.parse(server), path).toString();
    }

    @WorkerThread
    @Override
    public void pull() throws SyncException {
        String pullUrl = getPullUrl();
        if (TextUtils.isEmpty(pullUrl)) {
            LogUtil.w(TAG, "pull url is empty !");
            return;
        }
        Map<String, String> params = createUrlBaseParams();
        params.put("lastUpdateTime", String.valueOf(getLastUpdateTime()));
        long requestTime = System.currentTimeMillis();
        pullInto(buildUrl(pullUrl, params));
        setLastUpdateTime(requestTime);
    }

    /**
     * GETs url and writes the answer to the database.
     */
    protected void pullInto(String url) throws SyncException {
        String body = execute(new Request.Builder().url(url).get().build());
        try {
            freeToDatabase(new JSONObject(body));
        } catch (JSONException e) {
            throw new SyncException("bad pull answer", e);
        }
    }

    @WorkerThread
    @Override
    public void push() throws SyncException {
        List<? extends IPushData<T>> dataList = queryDirtyData();
        if (dataList == null) {
            return;
        }
        for (IPushData<T> data : dataList) {
            String pushUrl = data.getPushUrl();
            if (TextUtils.isEmpty(pushUrl)) {
                LogUtil.w(TAG, "push url is empty !");
                continue;
            }
            String json = data.parseToJsonBody();
            RequestBody body = RequestBody.create(JSON, json == null ? "" : json);
            execute(new Request.Builder().url(buildUrl(pushUrl, createUrlBaseParams()))
                    .post(body).build());
            invalidateDirty(data);
        }
    }

    @Override
    public void pullMore(T data, PullMoreCallback callback) {
    }

    /**
     * The signed-in user's type, id and token, sent with every request.
     */
    protected Map<String, String> createUrlBaseParams() {
        Map<String, String> params = new HashMap<>();
        Pair<Integer, String> userId = AccountUtils.getUserId(mContext);
        if (userId != null) {
            params.put("accountType", String.valueOf(userId.first));
            params.put("userId", userId.second);
        }
        Pair<Integer, String> userToken = AccountUtils.getUserToken(mContext);
        if (userToken != null) {
            params.put("token", userToken.second);
        }
        return params;
    }

    protected String buildUrl(String url, Map<String, String> params) {
        return DataWrapperUtils.wrapperUriWithParameter(url, null, params);
    }

    /**
     * Runs the request and returns the answer's body; a failed request or a refused one throws.
     */
    protected String execute(Request request) throws SyncException {
        try (Response response = mClient.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new SyncException("sync server answered " + response.code());
            }
            return response.body().string();
        } catch (IOException e) {
            throw new SyncException("sync request failed", e);
        }
    }
}
