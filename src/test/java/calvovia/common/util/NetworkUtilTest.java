package calvovia.common.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Update intervals come per network type, in minutes, from a config string.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkUtilTest {
    private static final String CONFIG = "{\"WIFI\":30,\"4G\":60,\"3G\":120,\"2G\":240}";
    private static final long DEFAULT = 12 * 60 * 60 * 1000L;

    private static void connect(Context context, int type, int subtype) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype,
                true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    @Test
    public void intervalFollowsTheActiveNetwork() {
        Context context = RuntimeEnvironment.getApplication();
        connect(context, ConnectivityManager.TYPE_WIFI, 0);
        assertEquals(30 * 60 * 1000L, NetworkUtil.getTimeInterval(context, CONFIG, DEFAULT));
        assertEquals("wifi", NetworkUtil.getNetworkType(context));

        connect(context, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals(60 * 60 * 1000L, NetworkUtil.getTimeInterval(context, CONFIG, DEFAULT));

        connect(context, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
        assertEquals(240 * 60 * 1000L, NetworkUtil.getTimeInterval(context, CONFIG, DEFAULT));
        assertEquals(true, NetworkUtil.is2GNetwork(context));
    }

    @Test
    public void badOrMissingConfigFallsBackToTheDefault() {
        Context context = RuntimeEnvironment.getApplication();
        connect(context, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS);
        assertEquals(DEFAULT, NetworkUtil.getTimeInterval(context, "", DEFAULT));
        assertEquals(DEFAULT, NetworkUtil.getTimeInterval(context, "{\"WIFI\":30}", DEFAULT));
        assertEquals(DEFAULT, NetworkUtil.getTimeInterval(context, "12h", DEFAULT));
    }
}
