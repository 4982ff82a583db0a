package org.android.chrome.browser.signin;

/**
 * This interface contains the mandatory methods requirements for all Views in the MVP pattern.
 *
 * @param <T> the concrete Presenter instance
 */
public interface BaseView<T> {
    /**
     * Sets the presenter of this view
     * @param presenter the instance of the actual implementation
     */
    void setPresenter(T presenter);
}
