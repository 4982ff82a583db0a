package org.android.chrome.browser.omnibox.suggestions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row of the suggestion list: local history, most visited, server or engine suggestions, and
 * the special rows (hot words, clear record, url operation) that only carry a type.
 */
public class SuggestItem {

    public String id;
    public String type;
    public String docType;
    public String title;
    public String subtitle;
    public String image;
    public String extra;
    public String appPackageName;
    public String discription;
    public int index;
    /**
     * Above 0 a rating bar is shown.
     */
    public float score;
    public Label[] labels;
    public Url actionUrl;
    public Url auxiliaryUrl;
    public Url detailUrl;
    public CommonUrl[] activityUrls;
    public CommonUrl[] subsectionUrls;
    public CommonUrl[] navSiteUrls;
    public ImageUrl[] navImageSiteUrls;
    public AdsInfo ads;

    /**
     * The web address the row opens; null for a plain search word.
     */
    private String mWebUrl;

    public static class Label {
        public String text;
        public String icon;
    }

    public static class Url {
        public String url;
        public String text;
        public String packageName;

        public Url() {
        }

        public Url(String url) {
            this.url = url;
        }
    }

    public static class CommonUrl {
        public String text;
        public String url;
    }

    public static class ImageUrl {
        public String text;
        public String url;
        public String image;
    }

    /**
     * Ad data of a row, kept as the JSON it came in.
     */
    public static class AdsInfo {
        private final JSONObject mJson;

        public AdsInfo(JSONObject json) {
            mJson = json;
        }

        public JSONObject toJson() {
            return mJson;
        }
    }

    public SuggestItem() {
    }

    public SuggestItem(String title, String site, String type) {
        this.title = title;
        this.mWebUrl = site;
        this.type = type;
    }

    public SuggestItem(String id, String title, String url, String type) {
        this.id = id;
        this.title = title;
        this.mWebUrl = url;
        this.type = type;
    }

    public SuggestItem(String id, String title, String subTitle, String type, String docType,
            String detailUrl, String webUrl) {
        this.id = id;
        this.title = title;
        this.subtitle = subTitle;
        this.type = type;
        this.docType = docType;
        if (detailUrl != null) {
            this.detailUrl = new Url(detailUrl);
        }
        this.mWebUrl = webUrl;
    }

    public String getUrl() {
        return mWebUrl;
    }

    /**
     * Text that is not a JSON object leaves the row without ads.
     */
    public void setAdsInfo(String json) {
        try {
            ads = new AdsInfo(new JSONObject(json));
        } catch (JSONException e) {
            ads = null;
        }
    }
}
