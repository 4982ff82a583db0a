package org.android.chrome.browser.omnibox.suggestions;

import com.google.gson.stream.JsonReader;

import calvovia.common.annotation.KeepAll;
import calvovia.common.util.JsonUtil;

import java.io.IOException;

/**
 * Entries of the server prefix suggestions: {"sites":[{"name":..,"domain":..}, ...]}.
 */
public class SearchHistoryItem {

    @KeepAll
    public static class SitesBean {
        private String name;
        private String domain;

        public String getName() {
            return name;
        }

        public String getDomain() {
            return domain;
        }

        /**
         * Unknown keys are skipped; a missing key stays null.
         */
        public static class Factory extends JsonUtil.DeserializeFactory<SitesBean> {
            @Override
            public SitesBean deserialize(JsonReader reader) throws IOException {
                SitesBean bean = new SitesBean();
                reader.beginObject();
                while (reader.hasNext()) {
                    String key = reader.nextName();
                    if ("name".equals(key)) {
                        bean.name = reader.nextString();
                    } else if ("domain".equals(key)) {
                        bean.domain = reader.nextString();
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
                return bean;
            }
        }
    }
}
