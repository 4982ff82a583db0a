/*
 * Builds lookup tables keyed by search engine name: the URL from the data provider, the query
 * parameter that carries the search terms, and a lowercased keyword. getInstance creates one
 * shared object on first use, and its constructor runs initSearchEngineSwitchUtil. That method
 * must load the engine names first, because each of the three map builders walks
 * mSearchEngineNames and adds nothing while it is null. The maps are only ever added to, so
 * running init again overwrites entries for names still listed and keeps entries from any earlier
 * list.
 */
package org.android.chrome.browser.search;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.android.chrome.browser.BrowserSettings;

public class SearchEngineSwitchUtil {

    /**
     * Stays null until getSearchEngineNames returns; the map builders then skip their loops and
     * leave their maps empty.
     */
    private String[] mSearchEngineNames = null;
    protected Context mContext = null;
    private SearchEngineDataProvider mSearchEngineDataProvider = null;
    private Map<String, String> mSearchEngineUrlMap = new HashMap();
    private HashMap<String, String> mQueryParameterNameForSearchTermsMap = new HashMap();
    private HashMap<String, String> mKeywordMap = new HashMap();

    private final static String PATTERN_TOP_DOMAIN = "[\\w-]+\\.(com.cn|net.cn|gov.cn|org\\.nz|org.cn|com|net|org|gov|cc|biz|info|cn|co)\\b()*";
    private static SearchEngineSwitchUtil mInstance = null;

    protected SearchEngineSwitchUtil(Context context) {
        // The shared instance outlives any caller, so it keeps the application context rather than
        // the caller's context.
        mContext = context.getApplicationContext();
        mSearchEngineDataProvider = SearchEngineDataProvider.getInstance(mContext);
        initSearchEngineSwitchUtil();
    }

    /**
     * Engines with no info or a null keyword get no entry, so a lookup returns null for them.
     */
    private HashMap<String, String> getKeywordMap() {
        if(mSearchEngineNames != null) {
            for(String searchEngineName : mSearchEngineNames) {
                SearchEngineInfo searchEngineInfo = SearchEngines.getSearchEngineInfo(mContext, searchEngineName);
                if(searchEngineInfo != null) {
                    String keyword = searchEngineInfo.getFieldKeyword();
                    if(keyword != null) {
                        // Lowercases with the default locale; for example a keyword of "ABC" is
                        // stored as "abc".
                        keyword = keyword.toLowerCase();
                        mKeywordMap.put(searchEngineName, keyword);
                    }
                }
            }
        }

        return mKeywordMap;
    }

    private HashMap<String, String> initParameterNameForSearchTermsMap() {
        if(mSearchEngineNames != null) {
            for(String searchEngineName : mSearchEngineNames) {
                SearchEngineInfo searchEngineInfo = SearchEngines.getSearchEngineInfo(mContext, searchEngineName);
                if(searchEngineInfo != null) {
                    String queryParameterNameForSearchTerms = searchEngineInfo.getQueryParameterNameForSearchTerms();
                    // The value is stored even when null, so a null lookup can mean either an
                    // unknown engine or one with no parameter name.
                    mQueryParameterNameForSearchTermsMap.put(searchEngineName, queryParameterNameForSearchTerms);
                }
            }
        }

        return mQueryParameterNameForSearchTermsMap;
    }

    public Map<String, String> initSearchEngineUrlMap() {
        if(mSearchEngineNames != null) {
            for(String searchEngineName : mSearchEngineNames) {
                String searchEngineUrl = mSearchEngineDataProvider.getSearchUri(searchEngineName);
                // Each listed name gets an entry here, whatever value getSearchUri returns for it.
                mSearchEngineUrlMap.put(searchEngineName, searchEngineUrl);
            }
        }

        return mSearchEngineUrlMap;
    }

    private String[] getSearchEngineNames() {
        String[] searchEngineNames;

        // The source of the name list depends on the launch origin, so init gives different tables
        // for each origin.
        if (BrowserSettings.isLaunchFromNavScreen()) {
            ExternalSearchEngineDataProvider externalSearchEngineDataProvide = ExternalSearchEngineDataProvider.getInstance(mContext);
            searchEngineNames = externalSearchEngineDataProvide.getSearchEngines();
        } else {
            searchEngineNames = mSearchEngineDataProvider.getSearchEngines();
        }

        return searchEngineNames;
    }


    /**
     * Only the first call uses its context; later calls return the same object with the tables it
     * built when first created.
     */
    public static SearchEngineSwitchUtil getInstance(Context context) {
        if(mInstance == null) {
            mInstance = new SearchEngineSwitchUtil(context);
        }

        return mInstance;
    }

    /**
     * Order matters: the names must be set before the three builders run, or they all see the
     * previous list.
     */
    public void initSearchEngineSwitchUtil() {
        mSearchEngineNames = getSearchEngineNames();
        mSearchEngineUrlMap = initSearchEngineUrlMap();
        mQueryParameterNameForSearchTermsMap = initParameterNameForSearchTermsMap();
        mKeywordMap = getKeywordMap();
    }

    public String getQueryParameterNameForSearchTermsMap(String searchEngineName) {
        // Returns null for names not in the current or any earlier list.
        return mQueryParameterNameForSearchTermsMap.get(searchEngineName);
    }
}
