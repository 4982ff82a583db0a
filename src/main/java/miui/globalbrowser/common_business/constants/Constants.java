/*
 * Gathers the content-provider authorities, URIs and column names the business module uses to
 * reach the browser's bookmark, history, image and quick-link providers, plus two fragment index
 * values. Fields declared in the nested interfaces are implicitly public static final, so each URI
 * is built once, when its interface is first initialized, from the parent authority URI.
 */
package miui.globalbrowser.common_business.constants;

import android.net.Uri;

/**
 * Constants for the business
 */
public class Constants {

    /**
     * These two indexes are plain static ints rather than final constants, so any assignment
     * elsewhere changes what every later reader sees.
     */
    public static int NEWS_FLOW_FRAGMENT_INDEX = 0;
    public static int QUICK_LINK_FRAGMENT_INDEX = 1;

    public interface QuickLinks {
        String AUTHORITY = "com.happy.browser.homepage.provider.quicklinks";
        Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);
    }

    public interface BrowserContract {
        // Common columns that can be used with multiple tables
        String TITLE = "title";
        String URL = "url";
        String FAVICON = "favicon";

        String BOOKMARK = "bookmark";
        String VISITS = "visits";
        // Authority for the content provider
        String AUTHORITY = "com.happy.browser";
        // The content URI for the top-level provider.
        Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

        /**
         * The trailing numbers give each column's position, which is the index used when reading a
         * cursor by position; inserting or reordering entries shifts every index after it.
         */
        String[] HISTORY_PROJECTION = new String[] {
                "_id",          // 0
                URL,            // 1
                VISITS,         // 2
                "date",         // 3
                BOOKMARK,       // 4
                TITLE,          // 5
                FAVICON,        // 6
                "thumbnail",    // 7
                "touch_icon",   // 8
                "user_entered"  // 9
        };

        interface Bookmarks {
            Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "bookmarks");
            /**
             * Nested under the bookmarks URI, so the path is bookmarks followed by folder, under
             * the browser authority.
             */
            Uri CONTENT_URI_DEFAULT_FOLDER =
                    Uri.withAppendedPath(CONTENT_URI, "folder");
        }

        interface History {
            Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "history");
        }

        interface HistoryDelete {
            Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "history_delete");
        }

        interface Images {
            Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "images");
        }
    }

    public interface QuickLinksDatabaseHelper {
        /**
         * Both quick-link URIs hang off the QuickLinks authority, not BrowserContract's; they
         * differ only in the last path segment, homepage versus homepage_quick.
         */
        Uri OLD_QUICKLINK_URI = Uri.withAppendedPath(QuickLinks.AUTHORITY_URI,
                "homepage");
        Uri QUICKLINK_URI = Uri.withAppendedPath(QuickLinks.AUTHORITY_URI,
                "homepage_quick");
    }
}
