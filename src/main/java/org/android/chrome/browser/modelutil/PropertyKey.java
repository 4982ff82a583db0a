/*
 * Empty marker interface with no members; implementing it only tags a type.
 */
package org.android.chrome.browser.modelutil;

public interface PropertyKey {}
