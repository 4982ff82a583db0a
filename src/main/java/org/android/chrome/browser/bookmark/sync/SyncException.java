package org.android.chrome.browser.bookmark.sync;

/**
 * A pull or push that did not reach the server or that the server refused.
 */
public class SyncException extends Exception {

    public SyncException(String message) {
        super(message);
    }

    public SyncException(String message, Throwable cause) {
        super(message, cause);
    }
}
