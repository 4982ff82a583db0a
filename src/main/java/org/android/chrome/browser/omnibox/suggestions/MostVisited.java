/*
 * Holds the content URI and column names for the most-visited suggestion rows, so code that reads
 * and code that writes this provider table agree on one set of keys; the class cannot be
 * instantiated.
 */
package org.android.chrome.browser.omnibox.suggestions;

import android.net.Uri;

import calvovia.common2.provider.BrowserContract;

public final class MostVisited {
    private MostVisited() {}

    public static final Uri CONTENT_URI = Uri.withAppendedPath(BrowserContract.AUTHORITY_URI, "mostvisitedresults");

    public static final String DOC_TYPE = "doc_type";

    public static final String TITLE = "title";

    public static final String URL = "url";

    public static final String WEB_URL = "web_url";

    public static final String TYPE = "type";
    
    public static final String ADS_INFO = "ads_info";
    
    public static final String _ID = "_id";
    
    public static final String DATE = "date";
    
    public static final String SUB_TITLE = "sub_title";
}
