/*
 * Callback contract for reporting a finished asynchronous task with its codes and data.
 */
package calvovia.download2;

import android.os.Bundle;

/**
 * 异步任务结束回调指定接口
 */
public interface AsyncTaskListener {
	public void onTaskComplete(int requestCode,int errorCode, Object data, Bundle devBundle);
}
