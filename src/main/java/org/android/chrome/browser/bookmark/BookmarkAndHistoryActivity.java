package org.android.chrome.browser.bookmark;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.happy.browser.R;

import miui.support.app.ActionBarActivity;

import org.android.chrome.browser.ChromeTabbedActivity;

/**
 * The bookmarks and history screen opened from the menu: a bookmarks tab and a history tab. An
 * entry chosen in either opens in the browser's tab, and the screen closes.
 */
public class BookmarkAndHistoryActivity extends ActionBarActivity
        implements CombinedBookmarksCallbacks, View.OnClickListener {

    private static final String TAG_BOOKMARKS = "bookmarks";
    private static final String TAG_HISTORY = "history";
    private static final String STATE_HISTORY_SHOWN = "history_shown";

    private View mTabs;
    private View mBookmarkTab;
    private View mHistoryTab;
    private boolean mIsBookmarkClick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookmark_and_history);
        setTitle(R.string.bookmarks_and_history);
        mTabs = findViewById(R.id.bookmark_history_tabs);
        mBookmarkTab = findViewById(R.id.bookmark_tab);
        mHistoryTab = findViewById(R.id.history_tab);
        mBookmarkTab.setOnClickListener(this);
        mHistoryTab.setOnClickListener(this);
        FragmentManager fm = getFragmentManager();
        if (fm.findFragmentByTag(TAG_BOOKMARKS) == null) {
            fm.beginTransaction()
                    .add(R.id.bookmark_history_content, new BrowserBookmarkFragment(), TAG_BOOKMARKS)
                    .add(R.id.bookmark_history_content, new BrowserHistoryFragment(), TAG_HISTORY)
                    .commitNow();
        }
        showTab(savedInstanceState != null
                && savedInstanceState.getBoolean(STATE_HISTORY_SHOWN));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_HISTORY_SHOWN, mHistoryTab.isSelected());
    }

    @Override
    public void onClick(View v) {
        if (v == mBookmarkTab) {
            showTab(false);
        } else if (v == mHistoryTab) {
            showTab(true);
        }
    }

    private void showTab(boolean history) {
        FragmentManager fm = getFragmentManager();
        Fragment shown = fm.findFragmentByTag(history ? TAG_HISTORY : TAG_BOOKMARKS);
        Fragment hidden = fm.findFragmentByTag(history ? TAG_BOOKMARKS : TAG_HISTORY);
        fm.beginTransaction().show(shown).hide(hidden).commitNow();
        mBookmarkTab.setSelected(!history);
        mHistoryTab.setSelected(history);
        invalidateOptionsMenu();
    }

    /**
     * The tabs are hidden while the bookmark list is in edit mode.
     */
    public void setEditMode(boolean editMode) {
        mTabs.setVisibility(editMode ? View.GONE : View.VISIBLE);
    }

    public void setIsBookmarkClick(boolean isBookmarkClick) {
        mIsBookmarkClick = isBookmarkClick;
    }

    /**
     * Hands the url to the browser, which loads it in its current tab.
     */
    @Override
    public void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url), this,
                ChromeTabbedActivity.class);
        intent.putExtra("click_type_is_bookmark", mIsBookmarkClick);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        BaseBookmarkFragment bookmarks =
                (BaseBookmarkFragment) getFragmentManager().findFragmentByTag(TAG_BOOKMARKS);
        if (bookmarks != null && bookmarks.isEditMode()) {
            bookmarks.onBackPressed();
            return;
        }
        super.onBackPressed();
    }
}
