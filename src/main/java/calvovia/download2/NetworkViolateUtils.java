/*
 * Decides whether downloads or playback may go ahead on the current connection. It sorts the
 * active network into Wi-Fi, mobile or none, and keeps static state shared by every caller: the
 * last accepted type and whether mobile data was denied. The check methods compare the current
 * type with sLastNetworkType. When the type changes to mobile, they queue the listener in
 * sListeners and, if no check is running, may start a prompt. On Wi-Fi or no network they clear
 * any denial and accept at once. Queued listeners are answered together by onAcceptNetwork or
 * onDenyNetwork, reached through acceptNetwork() or the broadcast receiver. These record the type,
 * clear sOnChecking and empty the set.
 */
package calvovia.download2;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import calvovia.common.Env;
import calvovia.common.util.NetworkUtil;
import calvovia.common.util.SafeToast;

import java.util.HashSet;
import java.util.Set;

/**
 * 用于检查网络环境
 */
public class NetworkViolateUtils {
	private static final String ACTION_DENY = "com.android.music.deny_network";
	private static final String ACTION_ACCEPT = "com.android.music.accept_network";

	/**
	 * Internal codes returned by getNetworkState; they are not the ConnectivityManager type
	 * values.
	 */
	private static final int WIFI = 1;
	private static final int MOBILE = 2;
	private static final int NONE = 3;

	private static Activity sFocusActivity = null;
	private static boolean sDenyNetwork = false;
	/**
	 * Starting at WIFI means the first check made on mobile data counts as a change of type and
	 * goes down the queue-and-prompt path.
	 */
	private static int sLastNetworkType = WIFI;
	/**
	 * Public, so other code may set it; any nonzero value stops checkNetworkViolatedDownload and
	 * isFirstPlayAfterAlertOk from treating mobile as already accepted.
	 */
	public static int sAccessFreeFlowHelperCheckState = 0;

	/**
	 * While true, new listeners on mobile are only queued and no further prompt is started; set in
	 * alertMobileDataDialog, cleared when the choice is resolved.
	 */
	private static boolean sOnChecking = false;
	/**
	 * Created lazily; being a set, a listener queued twice is called once per resolution.
	 */
	private static Set<OnAcceptViolateNetworkListener> sListeners = null;

	public static void setFocusActivity(Activity activity) {
		sFocusActivity = activity;
	}

	/**
	 * Clears only when the given activity is the registered one, so a leaving activity cannot wipe
	 * a newer one's registration.
	 */
	public static void clearFocusActivity(Activity activity) {
		if (sFocusActivity == activity) {
			sFocusActivity = null;
		}
	}

	public static interface OnAcceptViolateNetworkListener {
		void acceptNetwork();

		void denyNetwork();
	}

	/**
	 * Unlike checkNetworkViolated, this also takes the first branch when the Wi-Fi-only preference
	 * blocks mobile even though the type is unchanged. On mobile it never calls
	 * alertMobileDataDialog, so a queued listener waits for acceptNetwork() or a broadcast.
	 */
	public static void checkNetworkViolatedDownload(
			OnAcceptViolateNetworkListener listener, boolean startFromNotificiation) {
		int currentNetState = getNetworkState();
		// Example: last WIFI, now MOBILE, enters here; last MOBILE, now MOBILE with the preference
		// on, also enters here.
		if (currentNetState != sLastNetworkType || isMobileNetworkNotAcceptable()) {
			if (currentNetState == MOBILE) {
				if (sListeners == null) {
					sListeners = new HashSet<NetworkViolateUtils.OnAcceptViolateNetworkListener>();
				}
				if (listener != null) {
					sListeners.add(listener);
				}
				if (!sOnChecking) {
					if (isMobileNetworkNotAcceptable()) {
						showWifiSettingsDialog(sFocusActivity);
					}
				}
			} else if (currentNetState == WIFI) {
				informOnWifi();
				sDenyNetwork = false;
				sLastNetworkType = WIFI;
				if (listener != null) {
					listener.acceptNetwork();
				}
			} else if (currentNetState == NONE) {
				// Losing the network resets the free-flow state, as switching to Wi-Fi does in
				// informOnWifi.
				sAccessFreeFlowHelperCheckState = 0;
				sDenyNetwork = false;
				sLastNetworkType = NONE;
				if (listener != null) {
					listener.acceptNetwork();
				}
			}
		} else if (currentNetState == sLastNetworkType && currentNetState == MOBILE
				&& sAccessFreeFlowHelperCheckState == 0 && !sDenyNetwork) {
			// Mobile data already accepted: queue the listener while a check is running, else
			// accept it now.
			if (sOnChecking) {
				if (sListeners == null) {
					sListeners = new HashSet<NetworkViolateUtils.OnAcceptViolateNetworkListener>();
				}
				if (listener != null) {
					sListeners.add(listener);
				}
			} else if (listener != null) {
				listener.acceptNetwork();
			}
		} else if (listener != null) {
			if (currentNetState != WIFI && sDenyNetwork) {
				listener.denyNetwork();
			} else {
				listener.acceptNetwork();
			}
		}
	}

	private static void informOnWifi() {
		SafeToast.makeText(Env.getContext(), "wifi", 0).show();
		sAccessFreeFlowHelperCheckState = 0;
	}

	/**
	 * Wi-Fi or no network never counts; on mobile it is true until mobile has been accepted, or
	 * whenever it was denied.
	 */
	public static boolean isNetworkViolated() {
		int currentNetState = getNetworkState();
		if (currentNetState != MOBILE) {
			return false;
		}
		if (currentNetState != sLastNetworkType || sDenyNetwork) {
			return true;
		}
		return false;
	}

	public static void checkNetworkViolated(OnAcceptViolateNetworkListener listener) {
		checkNetworkViolated(listener, false);
	}

	public static void checkNetworkViolated(
			OnAcceptViolateNetworkListener listener, boolean startFromNotificiation) {

		int currentNetState = getNetworkState();
		if (currentNetState != sLastNetworkType) {

			if (currentNetState == MOBILE) {
				if (sListeners == null) {
					sListeners = new HashSet<NetworkViolateUtils.OnAcceptViolateNetworkListener>();
				}
				if (listener != null) {
					sListeners.add(listener);
				}
				if (!sOnChecking) {
					if (isMobileNetworkNotAcceptable()) {
						showWifiSettingsDialog(sFocusActivity);
					} else if (sFocusActivity != null || startFromNotificiation) {
						alertMobileDataDialog(sFocusActivity);
					}
				}
			} else if (currentNetState == WIFI) {
				sDenyNetwork = false;
				sLastNetworkType = WIFI;
				if (listener != null) {
					listener.acceptNetwork();
				}
			} else if (currentNetState == NONE) {
				sDenyNetwork = false;
				sLastNetworkType = NONE;
				if (listener != null) {
					listener.acceptNetwork();
				}
			}
		} else {
			if (listener != null) {
				if (currentNetState != WIFI && sDenyNetwork) {
					listener.denyNetwork();
				} else {
					listener.acceptNetwork();
				}
			}
		}
	}

	/**
	 * Reads the default preferences on every call; an absent key counts as false, so mobile is
	 * allowed by default.
	 */
	private static boolean isMobileNetworkNotAcceptable() {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(Env.getContext());
		boolean internetOnlyWifi = p.getBoolean("key_internet_only_wifi", false);
		if (internetOnlyWifi && getNetworkState() == MOBILE) {
			return true;
		}
		return false;
	}

	/**
	 * With an activity, resolution is left to a later acceptNetwork() call; without one, the
	 * receiver is registered on Env's context.
	 */
	private static void alertMobileDataDialog(Activity activity) {
		if (activity != null) {
			cancelNotification();
			sOnChecking = true;
		} else {
			Intent acceptintent = new Intent(ACTION_ACCEPT);
			PendingIntent acceptPendingIntent = PendingIntent.getBroadcast(Env.getContext(), 0,
					acceptintent, PendingIntent.FLAG_UPDATE_CURRENT);
			Intent denyIntent = new Intent(ACTION_DENY);
			PendingIntent denyPendingIntent = PendingIntent.getBroadcast(Env.getContext(), 0,
					denyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			IntentFilter filter = new IntentFilter();
			filter.addAction(ACTION_DENY);
			filter.addAction(ACTION_ACCEPT);
			// The receiver unregisters itself after one broadcast, so each registration answers
			// exactly one choice.
			Env.getContext().registerReceiver(mNotificationActionReceiver, filter);
		}

	}

	private static void showWifiSettingsDialog(Activity activity) {
	}

	public static void acceptNetwork() {
		onAcceptNetwork();
	}

	/**
	 * Storing the current type makes later checks on that type take the unchanged path; an
	 * exception from one listener is logged so the rest are still called.
	 */
	private static void onAcceptNetwork() {
		sLastNetworkType = getNetworkState();
		sOnChecking = false;
		if (sListeners != null) {
			for (OnAcceptViolateNetworkListener listener : sListeners) {
				try {
					listener.acceptNetwork();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// Cleared after the loop rather than inside it, since removing during the for-each would
		// throw ConcurrentModificationException.
		if (sListeners != null)
			sListeners.clear();

	}

	/**
	 * Stores a denial, so later checks on mobile deny until Wi-Fi or no network clears it.
	 */
	private static void onDenyNetwork() {
		sLastNetworkType = getNetworkState();
		sDenyNetwork = true;
		sOnChecking = false;
		if (sListeners != null) {
			for (OnAcceptViolateNetworkListener listener : sListeners) {
				try {
					listener.denyNetwork();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if (sListeners != null)
			sListeners.clear();

	}

	public static BroadcastReceiver mNotificationActionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ACTION_ACCEPT.equals(intent.getAction())) {
				onAcceptNetwork();
			} else if (ACTION_DENY.equals(intent.getAction())) {
				onDenyNetwork();
			}
			cancelNotification();
			context.unregisterReceiver(this);
		}
	};

	private static void cancelNotification() {
		NotificationManager nm = (NotificationManager) Env.getContext().getSystemService(
				Context.NOTIFICATION_SERVICE);
		nm.cancel(333);
	}

	/**
	 * Example: TYPE_WIFI gives WIFI and TYPE_MOBILE gives MOBILE; every other value, including no
	 * connection, gives NONE.
	 */
	private static int getNetworkState() {
		int activeNetworkType = NetworkUtil.getActiveNetworkType(Env.getContext());
		if (activeNetworkType == ConnectivityManager.TYPE_WIFI) {
			return WIFI;
		} else if (activeNetworkType == ConnectivityManager.TYPE_MOBILE) {
			return MOBILE;
		} else {
			return NONE;
		}
	}

	/**
	 * Same condition under which checkNetworkViolatedDownload accepts a listener on mobile without
	 * prompting.
	 */
	public static boolean isFirstPlayAfterAlertOk() {
		int currentNetState = getNetworkState();
		if (currentNetState == sLastNetworkType && currentNetState == MOBILE
				&& sAccessFreeFlowHelperCheckState == 0) {
			if (!sDenyNetwork) {
				return true;
			}
		}
		return false;
	}
}
