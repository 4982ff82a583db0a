package org.android.chrome.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import calvovia.common.Env;
import calvovia.common2.provider.KVPrefs;
import calvovia.common2.report.BrowserReportUtils;
import calvovia.common2.transaction.proxy.BrowserProviderProxy;
import calvovia.common2.utils.UrlUtils;

import org.android.base.ApplicationStatus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ChromeApplicationTest {

    @Test
    public void startInitialisesBaseLayer() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof ChromeApplication);
        assertSame(app, Env.getContext());

        assertTrue(KVPrefs.isNeedShowPrivacyAlert());
        KVPrefs.setNeedShowPrivacyAlert(false);
        assertFalse(KVPrefs.isNeedShowPrivacyAlert());

        assertEquals(Locale.getDefault().getLanguage(), BrowserProviderProxy.getInstance().getLanguage());
        assertTrue(UrlUtils.composeSearchUrl("cats").contains("cats"));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertSame(activity, ApplicationStatus.getLastTrackedFocusedActivity());
        assertSame(app, ApplicationStatus.getApplicationContext());
    }

    @Test
    public void analyticsStartWithInitSdkNotWithStartUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File log = new File(app.getFilesDir(), MobclickAgent.LOG_FILE_NAME);

        BrowserReportUtils.report("before_consent");
        assertFalse(log.exists());

        ChromeApplication.initSDK(app);
        BrowserReportUtils.report("after_consent");
        String recorded = new String(Files.readAllBytes(log.toPath()));
        assertTrue(recorded.contains("after_consent"));
        assertFalse(recorded.contains("before_consent"));
    }
}
