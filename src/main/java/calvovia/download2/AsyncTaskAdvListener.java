/*
 * Adds a completion hook that runs on the background thread and may replace the result. The nested
 * abstract wrapper forwards main-thread completion to a query's weakly held listener, but only
 * while that listener still exists.
 */
package calvovia.download2;

import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * 一个扩展的AsyncTaskListener，提供第二入口函数，
 * 为了避免对原有AsyncTaskListener的侵入；
 * 将原来在主线程触发的回调扩展到后台线程。
 */
public interface AsyncTaskAdvListener extends AsyncTaskListener {
	public Object onBackgroundTaskComplete(Object data);

	public abstract class AsyncTaskWrapperListener implements
			AsyncTaskAdvListener {

		private WeakReference<AsyncTaskListener> mListener;

		public AsyncTaskWrapperListener(Query query) {
			mListener = query.listener;
		}

		@Override
		public void onTaskComplete(int requestCode, int responseCode,
				Object data, Bundle devBundle) {
			AsyncTaskListener listener = mListener != null ? mListener.get() : null;
			if (listener != null) {
				listener.onTaskComplete(requestCode, responseCode, data,
						devBundle);
			}
		}
	}
}
