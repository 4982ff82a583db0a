/*
 * Unchecked exception thrown when input checks or extraction fail.
 */
package org.android.chrome.browser.jsdownloader.youtubeDl;

public class ExtractException extends RuntimeException {

    public ExtractException(String message) {
        super(message);
    }

}
