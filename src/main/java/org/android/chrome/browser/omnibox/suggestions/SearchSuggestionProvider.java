package org.android.chrome.browser.omnibox.suggestions;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import calvovia.common.threadpool.BrowserExecutorManager;
import calvovia.common.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;

import org.android.chrome.browser.search.SearchEngineDataProvider;

/**
 * Suggestions of the current search engine: its suggest_uri with {searchTerms} filled in, answered
 * in the OpenSearch form ["query", ["suggestion", ...], ...]. An engine without a suggest address
 * reports an empty list.
 */
public class SearchSuggestionProvider {
    private static final String TAG = "SearchSuggestionProvider";
    private static final int INDEX_SUGGEST_URI = 5;

    private static SearchSuggestionProvider sInstance;

    private final Context mContext;
    private final OkHttpClient mClient = new OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS)
            .readTimeout(5, TimeUnit.SECONDS)
            .build();
    private SearchSuggestionListener mListener;

    public interface SearchSuggestionListener {
        void onFinishGetDataFromSearchEngine(CharSequence prefix, long searchId,
                List<SuggestItem> items);
    }

    private SearchSuggestionProvider(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized SearchSuggestionProvider getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SearchSuggestionProvider(context);
        }
        return sInstance;
    }

    public void setSearchSuggestionListener(SearchSuggestionListener listener) {
        mListener = listener;
    }

    public void startQuerySearchSuggestion(final long searchId, final CharSequence prefix) {
        BrowserExecutorManager.postForLongTimeTasks(new Runnable() {
            @Override
            public void run() {
                List<SuggestItem> items = querySuggestions(prefix.toString().trim());
                if (mListener != null) {
                    mListener.onFinishGetDataFromSearchEngine(prefix, searchId, items);
                }
            }
        });
    }

    private List<SuggestItem> querySuggestions(String query) {
        List<SuggestItem> items = new ArrayList<>();
        SearchEngineDataProvider provider = SearchEngineDataProvider.getInstance(mContext);
        String[] content = provider.getSearchEngineContent(provider.getSearchEngine());
        if (content == null || TextUtils.isEmpty(content[INDEX_SUGGEST_URI])
                || TextUtils.isEmpty(query)) {
            return items;
        }
        String url = content[INDEX_SUGGEST_URI].replace("{searchTerms}", Uri.encode(query));
        try (Response response = mClient.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return items;
            }
            JSONArray answer = new JSONArray(response.body().string());
            JSONArray words = answer.getJSONArray(1);
            for (int i = 0; i < words.length(); i++) {
                items.add(new SuggestItem(words.getString(i), null, "search"));
            }
        } catch (Exception e) {
            if (LogUtil.enable()) {
                LogUtil.w(TAG, "suggestions failed: " + e.getMessage());
            }
        }
        return items;
    }
}
