package calvovia.common2.utils;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;

import calvovia.common.util.LogUtil;
import calvovia.common2.report.BrowserReportUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The device location for request parameters. initLocate listens for updates on the calling
 * thread's looper until stopLocate; the last fix is kept in the preferences, so it outlives the
 * process.
 */
public class LocationUtil {
    private static final String TAG = "LocationUtil";

    private static final long MIN_UPDATE_TIME = 60 * 1000;
    private static final float MIN_UPDATE_DISTANCE = 100f;

    private static LocationUtil sInstance;

    private final Context mContext;
    private final LocationManager mLocationManager;
    private final SharedPreferences mPrefs;
    private boolean mLocating;

    private final LocationListener mListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            saveLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private LocationUtil(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    public static synchronized LocationUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LocationUtil(context);
        }
        return sInstance;
    }

    private boolean hasPermission() {
        return ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Takes the last known fix at once and then listens on the network provider (or GPS when that
     * is the only one on). Without a location permission nothing happens.
     */
    public synchronized void initLocate() {
        if (mLocating || mLocationManager == null || !hasPermission()) {
            return;
        }
        String provider = null;
        if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        } else if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        }
        if (provider == null) {
            return;
        }
        try {
            Location last = mLocationManager.getLastKnownLocation(provider);
            if (last != null) {
                saveLocation(last);
            }
            Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
            mLocationManager.requestLocationUpdates(provider, MIN_UPDATE_TIME, MIN_UPDATE_DISTANCE,
                    mListener, looper);
            mLocating = true;
        } catch (SecurityException | IllegalArgumentException e) {
            LogUtil.e(TAG, "initLocate failed", e);
        }
    }

    public synchronized void stopLocate() {
        if (!mLocating) {
            return;
        }
        mLocationManager.removeUpdates(mListener);
        mLocating = false;
    }

    private void saveLocation(Location location) {
        mPrefs.edit()
                .putString(PreferenceKeys.SEARCH_SUGGEST_LATITUDE, String.valueOf(location.getLatitude()))
                .putString(PreferenceKeys.SEARCH_SUGGEST_LONGITUDE, String.valueOf(location.getLongitude()))
                .putString(PreferenceKeys.SEARCH_SUGGEST_LOCATION_PROVIDER, location.getProvider())
                .putString(PreferenceKeys.SEARCH_SUGGEST_LOCATION_ACCURACY, String.valueOf(location.getAccuracy()))
                .putLong(PreferenceKeys.SEARCH_SUGGEST_LOCATION_UPDATE_TIME, location.getTime())
                .apply();
    }

    /**
     * The last fix as request parameters; empty when no fix was ever taken.
     */
    public Map<String, String> createLocationInfo() {
        Map<String, String> info = new HashMap<>();
        String latitude = mPrefs.getString(PreferenceKeys.SEARCH_SUGGEST_LATITUDE, null);
        String longitude = mPrefs.getString(PreferenceKeys.SEARCH_SUGGEST_LONGITUDE, null);
        if (latitude == null || longitude == null) {
            return info;
        }
        info.put("latitude", latitude);
        info.put("longitude", longitude);
        info.put("location_provider", mPrefs.getString(PreferenceKeys.SEARCH_SUGGEST_LOCATION_PROVIDER, ""));
        info.put("location_accuracy", mPrefs.getString(PreferenceKeys.SEARCH_SUGGEST_LOCATION_ACCURACY, ""));
        info.put("location_time", String.valueOf(mPrefs.getLong(PreferenceKeys.SEARCH_SUGGEST_LOCATION_UPDATE_TIME, 0)));
        return info;
    }

    /**
     * Reports the browser's location switch, with whether the system location service is on.
     */
    public static void sendLocationAnalytic(Context context, String action) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean systemOn = lm != null && (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                || lm.isProviderEnabled(LocationManager.GPS_PROVIDER));
        BrowserReportUtils.report(action, "system_location", systemOn ? "on" : "off");
    }
}
