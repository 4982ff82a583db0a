package org.android.chrome.browser.navscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.happy.browser.R;

import calvovia.common2.provider.KVPrefs;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.android.chrome.browser.BrowserSettings;
import org.android.chrome.browser.ChromeTabbedActivity;
import org.android.chrome.browser.tab.Tab;
import org.android.chrome.browser.tabmodel.TabModel;
import org.android.chrome.browser.tabmodel.TabModelSelector;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The tab overview in the running browser, opened with the tabs button.
 */
@RunWith(RobolectricTestRunner.class)
public class NavScreenTest {

    private ChromeTabbedActivity mActivity;
    private TabModelSelector mSelector;
    private NavScreenContainer mContainer;
    private NavScreen mNavScreen;

    @Before
    public void openBrowser() {
        KVPrefs.setNeedShowPrivacyAlert(false);
        mActivity = Robolectric.buildActivity(ChromeTabbedActivity.class).setup().get();
        settle();
        mSelector = mActivity.getTabModelSelector();
        mContainer = mActivity.findViewById(R.id.nav_screen_container);
        mNavScreen = mActivity.findViewById(R.id.nav_screen);
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Opens tabs at the urls after the home tab the launch opened; the last one is selected. */
    private List<Tab> openTabs(String... urls) {
        List<Tab> tabs = new ArrayList<Tab>();
        tabs.add(mActivity.getActivityTab());
        for (String url : urls) {
            tabs.add(mActivity.getTabCreator(false).launchUrl(url,
                    TabModel.TabLaunchType.FROM_MENU_OR_OVERVIEW));
        }
        return tabs;
    }

    private void tapTabsButton() {
        ((View) mActivity.getBottomBar()).findViewById(R.id.action_tabs).performClick();
        settle();
    }

    private List<NavTabView> cards() {
        List<NavTabView> cards = new ArrayList<NavTabView>();
        for (int i = 0; i < mNavScreen.getChildCount(); i++) {
            if (mNavScreen.getChildAt(i) instanceof NavTabView) {
                cards.add((NavTabView) mNavScreen.getChildAt(i));
            }
        }
        return cards;
    }

    private void click(int id) {
        mContainer.findViewById(id).performClick();
        settle();
    }

    private void swipeAcross(NavTabView card) {
        float x = card.getLeft() + card.getTranslationX() + card.getWidth() / 2f;
        float y = card.getTop() + card.getTranslationY() + card.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        mNavScreen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        mNavScreen.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + 40, y, 0));
        mNavScreen.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + card.getWidth() / 2f, y, 0));
        mNavScreen.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x + card.getWidth() / 2f, y, 0));
        settle();
    }

    @Test
    public void tabsButtonShowsOneCardPerTabAndTapSwitches() {
        List<Tab> tabs = openTabs("https://a.test/", "https://b.test/");
        tapTabsButton();
        assertTrue(mContainer.showingNavScreen());
        List<NavTabView> cards = cards();
        assertEquals(3, cards.size());
        for (int i = 0; i < 3; i++) {
            assertSame(tabs.get(i), cards.get(i).getTab());
        }

        cards.get(1).performClick();
        settle();
        assertFalse(mContainer.showingNavScreen());
        assertSame(tabs.get(1), mActivity.getActivityTab());
        assertTrue(tabs.get(1).getWebViewGroup().isShown());

        tapTabsButton();
        mActivity.onBackPressed();
        settle();
        assertFalse(mContainer.showingNavScreen());
        assertSame(tabs.get(1), mActivity.getActivityTab());
    }

    @Test
    public void newTabOpensHomePageAndTabCountFollows() {
        tapTabsButton();
        click(R.id.nav_action_new_tab);
        assertFalse(mContainer.showingNavScreen());
        assertEquals(2, mSelector.getCurrentModel().getCount());
        Tab tab = mActivity.getActivityTab();
        assertEquals(BrowserSettings.getInstance().getHomePage(), tab.getUrl());
        assertTrue(tab.isHome());
        assertEquals("2", ((TextView) ((View) mActivity.getBottomBar())
                .findViewById(R.id.action_tabs_tv)).getText().toString());
    }

    @Test
    public void closeButtonAndSwipeCloseTabs() {
        List<Tab> tabs = openTabs("https://a.test/", "https://b.test/");
        tapTabsButton();
        cards().get(0).findViewById(R.id.closeBtn).performClick();
        settle();
        assertEquals(2, mSelector.getCurrentModel().getCount());
        assertEquals(2, cards().size());
        assertSame(tabs.get(1), cards().get(0).getTab());

        swipeAcross(cards().get(0));
        assertEquals(1, mSelector.getCurrentModel().getCount());
        assertSame(tabs.get(2), cards().get(0).getTab());
    }

    @Test
    public void closeAllLeavesOneNewHomeTabInTheModel() {
        openTabs("https://a.test/", "https://b.test/");
        tapTabsButton();
        cards().get(0).performLongClick();
        assertTrue(mNavScreen.isInCloseAllTabsMode());
        View closeAll = null;
        for (int i = 0; i < mNavScreen.getChildCount(); i++) {
            View child = mNavScreen.getChildAt(i);
            if (child instanceof TextView && child.getVisibility() == View.VISIBLE) closeAll = child;
        }
        closeAll.performClick();
        settle();
        assertFalse(mContainer.showingNavScreen());
        assertFalse(mSelector.isIncognitoSelected());
        assertEquals(1, mSelector.getCurrentModel().getCount());
        assertTrue(mActivity.getActivityTab().isHome());
        assertEquals("1", ((TextView) ((View) mActivity.getBottomBar())
                .findViewById(R.id.action_tabs_tv)).getText().toString());
    }

    @Test
    public void incognitoSwitchOpensIncognitoTabsAndSwitchesBack() {
        Tab normal = mActivity.getActivityTab();
        tapTabsButton();
        click(R.id.incognito_tab);
        assertTrue(mSelector.isIncognitoSelected());
        assertEquals(0, cards().size());
        TextView header = mContainer.findViewById(R.id.nav_incognito_text);
        assertEquals(mActivity.getColor(R.color.nav_screen_incognito_text_color),
                header.getCurrentTextColor());
        assertEquals(View.VISIBLE, mContainer.findViewById(R.id.nav_screen_incognito).getVisibility());

        click(R.id.nav_action_new_tab);
        Tab incognito = mActivity.getActivityTab();
        assertTrue(incognito.isIncognito());
        assertFalse(mContainer.showingNavScreen());

        tapTabsButton();
        assertEquals(1, cards().size());
        assertSame(incognito, cards().get(0).getTab());
        click(R.id.nav_incognito_text);
        assertFalse(mSelector.isIncognitoSelected());
        assertEquals(1, cards().size());
        assertSame(normal, cards().get(0).getTab());
        assertEquals(View.GONE, mContainer.findViewById(R.id.nav_screen_incognito).getVisibility());
        assertEquals(mActivity.getColor(R.color.nav_screen_normal_text_color),
                header.getCurrentTextColor());
        assertEquals(1, mSelector.getModel(true).getCount());
    }

    @Test
    public void layoutToggleSwitchesListAndGrid() {
        openTabs("https://a.test/", "https://b.test/");
        tapTabsButton();
        assertEquals(NavScreen.LayoutMode.PORTRAIT_PAVE, mNavScreen.getScreenMode());
        List<NavTabView> cards = cards();
        assertEquals(cards.get(0).getTranslationX(), cards.get(1).getTranslationX(), 0.5f);
        assertTrue(cards.get(1).getTranslationY() > cards.get(0).getTranslationY());

        mContainer.onLayoutModeChanged();
        settle();
        assertEquals(NavScreen.LayoutMode.PORTRAIT_GRID, mNavScreen.getScreenMode());
        assertEquals(cards.get(0).getTranslationY(), cards.get(1).getTranslationY(), 0.5f);
        assertTrue(cards.get(1).getTranslationX() > cards.get(0).getTranslationX());
        assertTrue(cards.get(2).getTranslationY() > cards.get(0).getTranslationY());
    }

    @Test
    public void closingTheCurrentTabSelectsTheTabBeforeIt() {
        List<Tab> tabs = openTabs("https://a.test/", "https://b.test/");
        tapTabsButton();
        cards().get(1).performClick();
        settle();
        tapTabsButton();
        cards().get(1).findViewById(R.id.closeBtn).performClick();
        settle();
        mActivity.onBackPressed();
        settle();
        assertSame(tabs.get(0), mActivity.getActivityTab());
        assertEquals("2", ((TextView) ((View) mActivity.getBottomBar())
                .findViewById(R.id.action_tabs_tv)).getText().toString());

        // The first tab has none before it: the next one takes its place.
        tapTabsButton();
        cards().get(0).findViewById(R.id.closeBtn).performClick();
        settle();
        mActivity.onBackPressed();
        settle();
        assertSame(tabs.get(2), mActivity.getActivityTab());
    }

    @Test
    public void closeAllInIncognitoKeepsTheNormalTabs() {
        openTabs("https://a.test/");
        tapTabsButton();
        click(R.id.nav_incognito_text);
        click(R.id.nav_action_new_tab);
        mActivity.getTabCreator(true).launchUrl("https://b.test/",
                TabModel.TabLaunchType.FROM_MENU_OR_OVERVIEW);
        tapTabsButton();
        mContainer.closeAllTabs();
        settle();
        assertTrue(mSelector.isIncognitoSelected());
        assertEquals(1, mSelector.getModel(true).getCount());
        assertTrue(mActivity.getActivityTab().isIncognito());
        assertEquals(2, mSelector.getModel(false).getCount());
    }
}
