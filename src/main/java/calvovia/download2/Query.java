/*
 * Describes one asynchronous request by its request code, listener and paging, and reports its
 * outcome. returnQuickly sends an error code with a null result; returnCorrect sends code 0 with
 * the result. Both also pass the bundle built by getDevBundle. The setters return this so calls
 * can be chained.
 */
package calvovia.download2;

import android.os.Bundle;

import java.lang.ref.WeakReference;

public class Query {

	public static final String BUNDLE_KEY_PAGE_SIZE = "page_size";

	public static final String BUNDLE_KEY_PAGE_INDEX = "page_index";

	public static final int DEFAULT_PAGE_SIZE = 10;

	public int requestCode;

	/**
	 * Held weakly so a pending query does not keep its listener alive; once it is collected, both
	 * return methods do nothing.
	 */
	public WeakReference<AsyncTaskListener> listener;

	public AsyncTaskListener strongListener;

	private Bundle mDevBundle;

	/**
	 * Stays 0 unless setPage is called.
	 */
	int pageSize = 0;

	int pageIndex = 0;

	public Query setRequestCode(int reqCode) {
		requestCode = reqCode;
		return this;
	}

	public Query setListener(AsyncTaskListener listener) {
		this.listener = new WeakReference<AsyncTaskListener>(listener);
		return this;
	}

	public Query setStrongListener(AsyncTaskListener listener) {
		this.strongListener = listener;
		return this;
	}

	public Query setDevBundle(Bundle bundle) {
		mDevBundle = bundle;
		return this;
	}

	public Query setPage(int pageSize, int pageIndex) {
		this.pageSize = pageSize;
		this.pageIndex = pageIndex;
		return this;
	}

	public void returnQuickly(int errorCode) {
		AsyncTaskListener l = listener != null ? listener.get() : null;
		if (l != null)
			l.onTaskComplete(requestCode, errorCode, null, getDevBundle());
	}

	public void returnCorrect(Object result) {
		AsyncTaskListener l = listener != null ? listener.get() : null;
		if (l != null)
			l.onTaskComplete(requestCode, 0, result, getDevBundle());
	}

	/**
	 * Copies the caller's bundle on each call so the page keys never change it; they overwrite any
	 * keys of the same name.
	 */
	public Bundle getDevBundle() {
		Bundle bundle;
		if (mDevBundle != null) {
			bundle = new Bundle(mDevBundle);
		} else {
			bundle = new Bundle();
		}
		bundle.putInt(BUNDLE_KEY_PAGE_SIZE, pageSize);
		bundle.putInt(BUNDLE_KEY_PAGE_INDEX, pageIndex);
		return bundle;
	}

}
