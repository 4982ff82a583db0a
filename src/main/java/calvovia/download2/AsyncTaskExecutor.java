/*
 * Runs a unit of work off the main thread and hands the result to a listener, together with a
 * request code, a response code and a bundle. A subclass supplies run(). InnerTask, an AsyncTask,
 * calls run() and then handleData() in the background, lets an AsyncTaskAdvListener transform the
 * result there, and finally calls onTaskComplete on the main thread. The listener is held through
 * a WeakReference, and an optional strong reference keeps it alive. HttpJsonExecutor puts a
 * network check in front of every start and turns a JSON reply into a result and a response code.
 */
package calvovia.download2;

import android.os.AsyncTask;
import android.os.Bundle;

import calvovia.common.Env;
import calvovia.common.util.LogUtil;
import calvovia.common.util.NetworkUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 异步任务执行器基类，通过向上层回调数据，这样可以保证UI和数据的传递保持一致性
 */
public abstract class AsyncTaskExecutor {
	/**
	 * This pool has one worker thread, and its queue holds at most one waiting task. During a
	 * burst, LIFOBlockingQueue drops the older waiting task, so only the running task and the
	 * newest submission get to run.
	 */
	public static final ThreadPoolExecutor BLUR_BACKGROUND_EXECUTOR=new ThreadPoolExecutor(1,1,1, TimeUnit.SECONDS,new LIFOBlockingQueue<Runnable>(1));
	/**
	 * This pool has one thread and an unbounded FIFO queue, so tasks run one after another in
	 * submission order.
	 */
	public static final ThreadPoolExecutor PLAYBACK_EXECUTOR = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>());
	/**
	 * 无界的数据库执行器
	 */
	public static ThreadPoolExecutor DATABASE_EXECUTOR  = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

	/**
	 * 轻量级的封装执行器
	 */
	public static final class QuickExecutor extends AsyncTaskExecutor {

		private Runnable runnable;

		public QuickExecutor(Runnable runnable) {
			this.runnable = runnable;
		}

		@Override
		public Object run() {
			// Because run() returns null, the listener gets null data and response code 0 unless
			// some other code changed them.
			runnable.run();
			return null;
		}
	}

	public static final class HttpJsonExecutor extends AsyncTaskExecutor {
		public static final int METHOD_GET = 1;
		public static final int METHOD_POST = 2;
		public static final int METHOD_PUT = 3;
		public static final int METHOD_DELETE = 4;

		public static final int PARAMS_FORM_QUERY_STRING = 1;
		public static final int PARAMS_FORM_REQUEST_BODY = 2;
		private int method;
		private int paramsForm;
		private String url;
		private String[] keys;
		private Object[] values;

		/**
		 * A parsed value is returned only when its runtime class equals this type exactly. If
		 * returnType is null, every parse yields null.
		 */
		private Class<?> returnType;
		private Parser parser;
		/**
		 * In KV mode the data object becomes a key-to-value map. With escaping also on, only the
		 * first value in the map's iteration order is returned, or null if the map is empty.
		 */
		private boolean isKVType;
		private boolean isKVEscaping;

		public HttpJsonExecutor setReturnType(Class<?> returnType) {
			this.returnType = returnType;
			return this;
		}

		public HttpJsonExecutor setKVType(boolean isKVType) {
			this.isKVType = isKVType;
			return this;
		}

		public HttpJsonExecutor setKVEscaping(boolean isKVEscaping) {
			this.isKVEscaping = isKVEscaping;
			return this;
		}

		public HttpJsonExecutor setParser(Parser parser) {
			this.parser = parser;
			return this;
		}

		public HttpJsonExecutor configRequest(int method, String url) {
			return configRequest(method, url, null, null);
		}

		public HttpJsonExecutor configRequest(int method, String url, String[] keys, Object[] values) {
			// With GET the keys and values go in the query string; every other method sends them
			// in the request body.
			return configRequest(method, method == METHOD_GET ? PARAMS_FORM_QUERY_STRING: PARAMS_FORM_REQUEST_BODY, url, keys, values);
		}

		public HttpJsonExecutor configRequest(int method, int paramsForm, String url, String[] keys, Object[] values) {
			this.method = method;
			this.paramsForm = paramsForm;
			this.url = url;
			this.keys = keys;
			this.values = values;
			return this;
		}

		@Override
		public AsyncTaskExecutor executeExclusive() {
			// NetworkViolateUtils decides whether to start. Acceptance runs the base start; denial
			// reports code -14 with null data through returnQuickly. This returns either way,
			// whether or not the task has started.
			NetworkViolateUtils.checkNetworkViolated(new NetworkViolateUtils.OnAcceptViolateNetworkListener() {

				@Override
				public void acceptNetwork() {
					HttpJsonExecutor.super.executeExclusive();
				}

				@Override
				public void denyNetwork() {
					returnQuickly(-14);
				}
			});
			return this;
		}

		@Override
		public AsyncTaskExecutor execute() {
			NetworkViolateUtils.checkNetworkViolated(new NetworkViolateUtils.OnAcceptViolateNetworkListener() {

				@Override
				public void acceptNetwork() {
					HttpJsonExecutor.super.execute();
				}

				@Override
				public void denyNetwork() {
					returnQuickly(-14);
				}
			});
			return this;
		}

		@Override
		public AsyncTaskExecutor executeOnExecutor(Executor exec) {
			final Executor executor = exec;
			// exec is copied to a final local so the anonymous listener can capture it.
			NetworkViolateUtils.checkNetworkViolated(new NetworkViolateUtils.OnAcceptViolateNetworkListener() {

				@Override
				public void acceptNetwork() {
					HttpJsonExecutor.super.executeOnExecutor(executor);
				}

				@Override
				public void denyNetwork() {
					returnQuickly(-14);
				}
			});
			return this;
		}

		@Override
		public Object run() {
			// 请求未实现，始终没有返回数据
			String json = null;
			switch (method) {
			case METHOD_GET:
				break;
			case METHOD_POST:
				break;
			case METHOD_PUT:
				break;
			case METHOD_DELETE:
				break;
			}
			return json;
		}

		@Override
		protected Object handleData(Object data) {
			// The finally block stores errorNo as the response code, so every return path leaves a
			// code for onPostExecute, including the exception paths.
			int errorNo = 0;
			try {
				String json = (String) data;
				if (json != null) {
					JSONObject jsonObj = new JSONObject(json);
					// Example: {"errno":10000,"data":"ok"} with returnType String gives code 0 and
					// returns "ok", because there is no status, isValid or rows and no parser or
					// KV mode. Any other nonzero errno stays as the code, yet the data is still
					// parsed and returned.
					errorNo = jsonObj.optInt("errno", 0);
					// 10000 视为成功
					errorNo = errorNo == 10000 ? 0
							: errorNo;
					int status=jsonObj.optInt("status",-99);
					int isValid=jsonObj.optInt("isValid",-99);
					// Either key with any value other than -99 forces code 0. The whole object,
					// not its data field, is then parsed below.
					if(status!=-99||isValid!=-99){
						// 带status/isValid的响应按成功处理
						errorNo = 0;
					}else{
						// The order of precedence is: a rows array first, then the parser, then KV
						// mode, then plain data.
						if(jsonObj.optJSONArray("rows")!=null){
						    return parse(jsonObj.opt("rows"));	
						}else{
							if(parser != null){
								return parser.parse(jsonObj);
							}
							if (isKVType) {
								Map<String, Object> kv = parseKVData(jsonObj.optJSONObject("data"));
								return isKVEscaping ? (kv == null || kv.values().size() <= 0 ? null : kv.values().iterator().next()) : kv;
							}
							return parse(jsonObj.opt("data"));
						}

					}
					// The package array is also copied under the key tickets. parse then returns
					// the object only if returnType is JSONObject.
					JSONArray ja = jsonObj.optJSONArray("package");
					if (ja != null) {
						jsonObj.put("tickets", ja);
					}
					return parse(jsonObj);
				} else {
					// A null reply gives code -14 when the device has a network and -13 when it
					// has none.
					errorNo = NetworkUtil.hasNetwork(Env.getContext()) ? -14 : -13;
				}
				return null;
			} catch (JSONException e) {
				e.printStackTrace();
				errorNo = -12;
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				errorNo = -12;
				return null;
			} finally {
				setResponseCode(errorNo);
			}
		}

		/**
		 * A null object gives an empty map, never null. Entries whose values fail parse are left
		 * out.
		 */
		private Map<String, Object> parseKVData(JSONObject json) {
			Map<String, Object> result = new HashMap<String, Object>();
			if (json != null) {
				Iterator<?> it = json.keys();
				while (it.hasNext()) {
					String key = (String) it.next();
					Object val = json.opt(key);

					if (val != null) {
						val = parse(val);
						if (val != null) {
							result.put(key, val);
						}
					}
				}
			}
			return result;
		}

		/**
		 * Only an exact class match counts. For example, an Integer value is dropped when
		 * returnType is Long.
		 */
		private Object parse(Object value) {
			if (value == null) {
				return null;
			}

			Class<?> clz = value.getClass();
			if (clz.equals(returnType)) {
				return value;
			} else {
				return null;
			}
		}

		public interface Parser {
			Object parse(JSONObject json);
		}
	}

	/**
	 * When full, this queue evicts its head so the newest offer fits. ThreadPoolExecutor queues
	 * tasks with the untimed offer, so that is the path that evicts.
	 */
	private static class LIFOBlockingQueue<E> extends
			LinkedBlockingQueue<E> {

		public LIFOBlockingQueue(int capacity) {
			super(capacity);
		}

		@Override
		public boolean offer(E o) {
			if (remainingCapacity() < 1) {
				// The specified capacity is reached. Remove the older
				// offering
				// in the queue to make room to the new one
				poll();
			}
			return super.offer(o);
		}

		@Override
		public boolean offer(E o, long timeout,
				TimeUnit unit) throws InterruptedException {
			// The timed form keeps the normal blocking behaviour and never evicts.
			return super.offer(o, timeout, unit);
		}

	}

	private int mRequestCode;
	private int mResponseCode;
	private Bundle mDevBundle;

	/**
	 * This is replaced on every start, so cancel only reaches the most recently started task.
	 */
	private InnerTask mTask;

	private WeakReference<AsyncTaskListener> mListener;
	/**
	 * Keeps the listener reachable while this executor lives; cancel clears it.
	 */
	private AsyncTaskListener mStrongRefListener;

	public AsyncTaskExecutor(int requestCode) {
		mRequestCode = requestCode;
	}

	public AsyncTaskExecutor() {
		this(0);
	}

	public final AsyncTaskExecutor copyQuery(Query query) {
		if (query == null)
			return this;
		// A strong listener takes priority. Otherwise the query's WeakReference object is shared
		// as is, so clear() in cancel also empties it on the query.
		if (query.strongListener != null) {
			setListener(query.strongListener);
		} else {
			setListener(query.listener);
		}
		setRequestCode(query.requestCode);
		setDevBundle(query.getDevBundle());
		return this;
	}

	public final AsyncTaskExecutor setListener(AsyncTaskListener strongRefListener) {
		mStrongRefListener = strongRefListener;
		return setListener(new WeakReference<AsyncTaskListener>(mStrongRefListener));
	}

	public final AsyncTaskExecutor setListener(WeakReference<AsyncTaskListener> listener) {
		mListener = listener;
		return this;
	}

	public final AsyncTaskExecutor setDevBundle(Bundle devBundle) {
		this.mDevBundle = devBundle;
		return this;
	}

	public final AsyncTaskExecutor setRequestCode(int requestCode) {
		this.mRequestCode = requestCode;
		return this;
	}

	public final AsyncTaskExecutor setResponseCode(int errorCode) {
		this.mResponseCode = errorCode;
		return this;
	}

	public AsyncTaskExecutor executeOnExecutor(Executor exec) {
		mTask = new InnerTask();
		mTask.executeOnExecutor(exec, new Void[0]);
		return this;
	}

	public AsyncTaskExecutor executeExclusive() {
		mTask = new InnerTask();
		// Uses AsyncTask's default executor, not THREAD_POOL_EXECUTOR as execute() does.
		mTask.execute(new Void[0]);
		return this;
	}

	public AsyncTaskExecutor execute() {
		mTask = new InnerTask();
		mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		return this;
	}

	/**
	 * The listener references are dropped first. AsyncTask never calls onPostExecute for a
	 * cancelled task, so no completion callback follows.
	 */
	public final AsyncTaskExecutor cancel() {
		if (mListener != null)
			mListener.clear();
		mStrongRefListener = null;
		if (mTask != null)
			mTask.cancel(true);
		return this;
	}

	/**
	 * Calls the listener on the calling thread with null data and never starts the background
	 * task.
	 */
	protected void returnQuickly(int errorCode) {
		AsyncTaskListener listener = mListener != null ? mListener.get() : null;
		if (listener != null)
			listener.onTaskComplete(mRequestCode, errorCode, null, mDevBundle);
	}

	public abstract Object run();

	protected Object handleData(Object data) {
		return data;
	}

	private class InnerTask extends AsyncTask<Void, Void, Object> {
		@Override
		protected Object doInBackground(Void... params) {
			// handleData sets mResponseCode here, before onPostExecute reads it.
			Object temp = run();
			temp = handleData(temp);
			AsyncTaskListener listener = mListener != null ? mListener.get() : null;
			// The advanced listener sees the result on the background thread. Its return value
			// replaces the result that is later delivered on the main thread.
			if (listener instanceof AsyncTaskAdvListener) {
				return ((AsyncTaskAdvListener) listener).onBackgroundTaskComplete(temp);
			}
			return temp;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// The listener is looked up again here, so one collected since doInBackground gets no
			// callback.
			AsyncTaskListener listener = mListener != null ? mListener.get() : null;
			if (listener != null) {
				if (mResponseCode == -10) {
					LogUtil.d("MintBrowserDownload", "AsyncTaskExecutor.InnerTask :Error:=ERROR_DATABASE_CONFLICT");
				} else if (mResponseCode == -11) {
					LogUtil.d("MintBrowserDownload", "AsyncTaskExecutor.InnerTask :Error:=ERROR_DATABASE_NOT_EXISTS");
				}
				listener.onTaskComplete(mRequestCode, mResponseCode, result, mDevBundle);
			}
		}

	}
}
