package org.android.chrome.browser.bookmark.sync;

import java.util.List;

/**
 * One push request: the entries it carries, its body and its type (1 add or update, 2 delete by
 * ids, 3 update, 4 clear all).
 */
public interface IPushData<T> {

    List<T> getData();

    String parseToJsonBody();

    int getPushType();

    String getPushUrl();
}
