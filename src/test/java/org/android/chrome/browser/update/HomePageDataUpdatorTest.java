package org.android.chrome.browser.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.DataSetObserver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;

import com.happy.browser.R;

import calvovia.common.util.LanguageUtil;
import calvovia.common.util.MD5;
import calvovia.common2.provider.KVPrefs;
import calvovia.common2.provider.VersionableData;
import calvovia.common2.report.ReportConstants;
import calvovia.common2.utils.DeviceUtils;
import calvovia.homepage.provider.QuickLinksVersionableData;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.android.chrome.browser.BrowserSettings;
import org.android.chrome.browser.ChromeTabbedActivity;
import org.android.chrome.browser.omnibox.OmniboxTestState;
import org.android.chrome.browser.omnibox.suggestions.HomepageKeywordsProvider;
import org.android.chrome.browser.search.SearchEngineDataProvider;
import org.android.chrome.browser.toolbar.ToolBarButtonsProvider;
import org.android.chrome.browser.toolbar.ToolBarItem;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class HomePageDataUpdatorTest {
    private Context mContext;
    private NetworkInfo mNetwork;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        mNetwork = DeviceUtils.getNetworkInfo();
        // the updater is a process singleton: earlier runs in this JVM leave their state in it
        for (String name : new String[]{"mQuickLink", "mSearchEngine", "mKeywords", "mFastSearch"}) {
            Object agent = agent(name);
            set(agent, "mTryCount", 0);
            set(agent, "mIsInUpdate", false);
        }
        set(HomePageDataUpdator.getInstance(), "mContext", null);
        OmniboxTestState.reset();
    }

    @After
    public void tearDown() throws Exception {
        DeviceUtils.update(mNetwork);
        OmniboxTestState.reset();
        // the hot words provider is a singleton too: leave it without the stored set
        KeywordsVersionableData.getInstance().removeLocalVersion(mContext);
        HomepageKeywordsProvider.getInstance(mContext, true);
    }

    private static Object get(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    private static void set(Object target, String name, Object value) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    private static String read(VersionableData.ZipInputStream in) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in.getInputStream(), "UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (String line; (line = reader.readLine()) != null; ) {
            sb.append(line);
        }
        in.close();
        return sb.toString();
    }

    @Test
    public void storedKeywordsAreWhatTheHotWordsRead() throws Exception {
        String resp = "{\"keywords\":[{\"id\":\"1\",\"t\":\"cats\",\"url\":\"http://cats.example/\"}],\"page_row\":\"3\"}";
        KeywordsVersionableData data = KeywordsVersionableData.getInstance();
        assertTrue(data.update(mContext, resp));

        String hash = MD5.MD5_16(resp);
        File stored = new File(mContext.getFilesDir(),
                "data/kw/kw-" + LanguageUtil.info + "-" + hash + "/keywords.json");
        assertEquals(resp, new String(Files.readAllBytes(stored.toPath()), "UTF-8"));
        assertEquals(hash, data.getLocalVersion(mContext));
        assertEquals(hash, data.getVersionHash(mContext));

        HomepageKeywordsProvider provider = HomepageKeywordsProvider.getInstance(mContext, true);
        assertEquals("cats", provider.getKeywords()[0].t);
        assertEquals(3, provider.getPageRow());
    }

    @Test
    public void storedEnginesReachTheEngineListWhenTheUpdaterTellsItsObservers() throws Exception {
        SearchEngineDataProvider provider = SearchEngineDataProvider.getInstance(mContext);
        assertNull(provider.getSearchEngines());

        String resp = "{\"search_engines\":[\"bing\",\"duck\"],\"data\":{}}";
        assertTrue(SearchEngineVersionableData.getInstance().update(mContext, resp));
        HomePageDataUpdator.getInstance().notifyChanged();
        assertArrayEquals(new String[]{"bing", "duck"}, provider.getSearchEngines());

        // the provider outlives this test's application: stop it observing the updater
        HomePageDataUpdator.getInstance().unregisterObserver(
                (DataSetObserver) get(provider, "observer"));
    }

    @Test
    public void quickLinksReadTheAssetsUntilASetIsStored() throws Exception {
        QuickLinksVersionableData data = QuickLinksVersionableData.getInstance();
        String asset = read(data.getInputStream(mContext, ""));
        assertTrue(asset.length() > 0);

        String resp = "{\"topsites\":[]}";
        assertTrue(data.update(mContext, resp));
        assertEquals(resp, read(data.getInputStream(mContext, "")));
    }

    private static Object agent(String name) throws Exception {
        Field f = HomePageDataUpdator.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(HomePageDataUpdator.getInstance());
    }

    private static int tryCount(Object agent) throws Exception {
        Field f = agent.getClass().getDeclaredField("mTryCount");
        f.setAccessible(true);
        return f.getInt(agent);
    }

    private static boolean inUpdate(Object agent) throws Exception {
        Field f = agent.getClass().getDeclaredField("mIsInUpdate");
        f.setAccessible(true);
        return f.getBoolean(agent);
    }

    private static void settle(Object agent) throws Exception {
        for (int i = 0; i < 500 && inUpdate(agent); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(inUpdate(agent));
    }

    private static NetworkInfo network(int type, int subtype) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype,
                true, NetworkInfo.State.CONNECTED);
    }

    @Test
    public void startSkipsInPowerSaveAndOn2gAndRetriesAnEmptyAddressThreeTimes() throws Exception {
        HomePageDataUpdator updator = HomePageDataUpdator.getInstance();
        Object keywords = agent("mKeywords");
        String forceKey = "searchengine_force_update";

        // power save: no data set is even asked for its schedule
        Settings.System.putInt(mContext.getContentResolver(), "POWER_SAVE_MODE_OPEN", 1);
        DeviceUtils.update(network(ConnectivityManager.TYPE_WIFI, 0));
        updator.startUpdate(mContext, false);
        assertFalse(mContext.getSharedPreferences("VersionableDataInfo", 0).contains(forceKey));
        Settings.System.putInt(mContext.getContentResolver(), "POWER_SAVE_MODE_OPEN", 0);

        // no network, then 2G: skipped as well
        DeviceUtils.update(null);
        updator.startUpdate(mContext, false);
        DeviceUtils.update(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_GPRS));
        updator.startUpdate(mContext, false);
        assertFalse(mContext.getSharedPreferences("VersionableDataInfo", 0).contains(forceKey));

        // wifi: each set is checked; the address is blank, so the check fails and is retried
        // five minutes later, three tries in all
        DeviceUtils.update(network(ConnectivityManager.TYPE_WIFI, 0));
        updator.startUpdate(mContext, false);
        assertTrue(mContext.getSharedPreferences("VersionableDataInfo", 0).contains(forceKey));
        settle(keywords);
        for (int i = 1; i <= 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
            settle(keywords);
            assertEquals(i, tryCount(keywords));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertEquals(3, tryCount(keywords));
        assertFalse(inUpdate(keywords));

        // a blocked network start gives every set its three tries back
        DeviceUtils.update(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE));
        updator.startUpdate(mContext, false);
        assertEquals(0, tryCount(keywords));
    }

    @Test
    public void browserStartChecksEachSetAndCleansOldFolders() throws Exception {
        // a hot-words set stored by an earlier run, and a folder an older version left behind
        String resp = "{\"keywords\":[{\"id\":\"1\",\"t\":\"cats\",\"url\":\"http://cats.example/\"}]}";
        File kw = new File(mContext.getFilesDir(), "data/kw");
        File current = new File(kw, "kw-" + LanguageUtil.info + "-" + MD5.MD5_16(resp));
        assertTrue(current.mkdirs());
        Files.write(new File(current, "keywords.json").toPath(), resp.getBytes("UTF-8"));
        KeywordsVersionableData.getInstance().persistLocalVersion(mContext, MD5.MD5_16(resp));
        KeywordsVersionableData.getInstance().setVersionHash(mContext, MD5.MD5_16(resp));
        File stale = new File(kw, "kw-" + LanguageUtil.info + "-0123456789abcdef");
        assertTrue(stale.mkdirs());

        DeviceUtils.update(network(ConnectivityManager.TYPE_WIFI, 0));
        KVPrefs.setNeedShowPrivacyAlert(false);
        Robolectric.buildActivity(ChromeTabbedActivity.class).setup();

        // each set was checked at start; the address is blank, so each check ends with nothing
        // fetched and its retry waits five minutes
        assertTrue(mContext.getSharedPreferences("VersionableDataInfo", 0)
                .contains("searchengine_force_update"));
        for (String name : new String[]{"mQuickLink", "mSearchEngine", "mKeywords", "mFastSearch"}) {
            settle(agent(name));
            assertEquals(0, tryCount(agent(name)));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        settle(agent("mKeywords"));
        assertEquals(1, tryCount(agent("mKeywords")));

        // the stored set stays what the reader gets; the old folder is gone
        for (int i = 0; i < 500 && stale.exists(); i++) {
            Thread.sleep(10);
        }
        assertFalse(stale.exists());
        assertTrue(new File(current, "keywords.json").exists());
        assertEquals("cats", HomepageKeywordsProvider.getInstance(mContext, true).getKeywords()[0].t);
    }

    private static View waitForView(View root, int id) throws Exception {
        for (int i = 0; i < 500 && root.findViewById(id) == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return root.findViewById(id);
    }

    private static boolean tipShown(View item) {
        return item.findViewById(R.id.tips_item).getVisibility() == View.VISIBLE;
    }

    @Test
    public void storedToolbarButtonsReachTheBottomBarAndATapClearsTheirRedDot() throws Exception {
        final byte[] png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJ"
                + "AAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody(new Buffer().write(png));
            }
        });
        server.start();
        JSONObject back = new JSONObject().put("buttonType", 1).put("buttonLinkType", 2)
                .put("showRedDot", 1).put("url", "mibrowser://quicksearch")
                .put("dayIcon", server.url("/back-day.png").toString())
                .put("nightIcon", server.url("/back-night.png").toString())
                .put("horizontalDayIcon", "").put("horizontalNightIcon", "")
                .put("impTrackUrl", new JSONArray()).put("clickTrackUrl", new JSONArray());
        assertTrue(ToolBarButtonsVersionableData.getInstance()
                .update(mContext, new JSONArray().put(back).toString()));
        // the provider is a process singleton: point it at this test's application, unloaded
        ToolBarButtonsProvider provider = ToolBarButtonsProvider.getInstance(mContext);
        set(provider, "mContext", mContext);
        provider.destroy();

        KVPrefs.setNeedShowPrivacyAlert(false);
        ChromeTabbedActivity activity = Robolectric.buildActivity(ChromeTabbedActivity.class).setup().get();
        View bar = (View) activity.getBottomBar();
        // the home page shows the stored button, with its icons, in the back slot
        ToolBarItem cms = (ToolBarItem) waitForView(bar, R.id.action_cms_back);
        assertTrue(cms != null && cms.isEnabled());
        assertEquals(2, server.getRequestCount());
        assertFalse(tipShown(cms));

        // the updater tells of a new version: the button gets its red dot
        HomePageDataUpdator.getInstance().notifyChanged();
        for (int i = 0; i < 500 && !tipShown(cms); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(tipShown(cms));

        // a tap clears the dot for good and marks the next search as from this button
        ReportConstants.setSearchPosition("other");
        cms.performClick();
        assertFalse(tipShown(cms));
        assertFalse(BrowserSettings.getInstance().getToolBarButtonNeedNotify(1));
        assertEquals("adplace", ReportConstants.getSearchPosition());

        // later tests' bars find no set through the singleton
        ToolBarButtonsVersionableData.getInstance().removeLocalVersion(mContext);
        provider.destroy();
        server.shutdown();
    }
}
