package org.android.chrome.browser.omnibox;

/**
 * The text of the URL bar while it is edited, with and without the inline completion.
 */
public interface UrlBarEditingTextStateProvider {
    int getSelectionStart();

    int getSelectionEnd();

    boolean shouldAutocomplete();

    String getTextWithAutocomplete();

    String getTextWithoutAutocomplete();
}
