package org.android.chrome.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.happy.browser.R;

import calvovia.common2.provider.KVPrefs;

import com.iflytek.voiceads.config.AdError;

import java.time.Duration;

import org.android.chrome.browser.privacy.BrowserPrivacyActivity;
import org.android.chrome.browser.privacy.BrowserPrivacyHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: splash, the consent gate and the way into the browser.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void splashCountsDownThenOpensBrowser() {
        NativeSplashAdActivity splash =
                Robolectric.buildActivity(NativeSplashAdActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.count_down_text).getVisibility());
        assertNull(shadowOf(splash).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(ChromeTabbedActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void skipOpensBrowserOnce() {
        NativeSplashAdActivity splash =
                Robolectric.buildActivity(NativeSplashAdActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        splash.findViewById(R.id.count_down_text).performClick();
        assertEquals(ChromeTabbedActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // The countdown was stopped, so its end opens nothing more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void adFailureOpensBrowserAndLeavesNoSplashBehind() {
        NativeSplashAdActivity splash =
                Robolectric.buildActivity(NativeSplashAdActivity.class).setup().get();
        splash.onAdFailed(new AdError(70200, "no ad"));
        assertEquals(ChromeTabbedActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void firstLaunchAsksConsentAndAgreeOpensTheLaunchIntent() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://a.test/"))
                .setClass(mContext, ChromeTabbedActivity.class);
        ChromeTabbedActivity browser =
                Robolectric.buildActivity(ChromeTabbedActivity.class, view).setup().get();
        assertTrue(browser.isFinishing());
        Intent consent = shadowOf(browser).getNextStartedActivity();
        assertEquals(BrowserPrivacyActivity.class.getName(), consent.getComponent().getClassName());

        BrowserPrivacyActivity privacy =
                Robolectric.buildActivity(BrowserPrivacyActivity.class, consent).setup().get();
        privacy.findViewById(R.id.privacy_accept_tv).performClick();
        assertFalse(KVPrefs.isNeedShowPrivacyAlert());
        assertTrue(privacy.isFinishing());
        Intent next = shadowOf(privacy).getNextStartedActivity();
        assertEquals(ChromeTabbedActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://a.test/", next.getDataString());

        // Agreed once: the browser now opens the page instead of the consent screen.
        browser = Robolectric.buildActivity(ChromeTabbedActivity.class, next).setup().get();
        assertFalse(browser.isFinishing());
        assertEquals("https://a.test/", browser.getActivityTab().getUrl());
    }

    @Test
    public void disagreeClosesAndAsksAgainNextLaunch() {
        Intent launch = new Intent(mContext, BrowserPrivacyActivity.class);
        BrowserPrivacyActivity privacy =
                Robolectric.buildActivity(BrowserPrivacyActivity.class, launch).setup().get();
        privacy.findViewById(R.id.privacy_disagree_tv).performClick();
        assertTrue(privacy.isFinishing());
        assertNull(shadowOf(privacy).getNextStartedActivity());
        assertTrue(KVPrefs.isNeedShowPrivacyAlert());

        ChromeTabbedActivity browser =
                Robolectric.buildActivity(ChromeTabbedActivity.class).setup().get();
        assertEquals(BrowserPrivacyActivity.class.getName(),
                shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void agreementAndPolicyLinksOpenInWebViewActivity() {
        BrowserPrivacyActivity privacy = Robolectric.buildActivity(BrowserPrivacyActivity.class,
                new Intent(mContext, BrowserPrivacyActivity.class)).setup().get();
        TextView message = privacy.findViewById(R.id.privacy_message_tv);
        Spanned text = (Spanned) message.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);

        links[0].onClick(message);
        Intent agreement = shadowOf(privacy).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals(BrowserPrivacyHelper.getAgreementUrl(), agreement.getStringExtra("url"));
        links[1].onClick(message);
        assertEquals(BrowserPrivacyHelper.getPolicyUrl(),
                shadowOf(privacy).getNextStartedActivity().getStringExtra("url"));

        WebViewActivity page =
                Robolectric.buildActivity(WebViewActivity.class, agreement).setup().get();
        assertEquals(BrowserPrivacyHelper.getAgreementUrl(),
                shadowOf(findWebView(page.getWindow().getDecorView())).getLastLoadedUrl());
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
