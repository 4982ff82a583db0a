/*
 * Shows the browser's visit history as a date-grouped expandable list fed by a CursorLoader over
 * the combined bookmarks-and-history provider, newest visit first. Each finished load passes the
 * cursor to the adapter, expands the first group, switches between the list and an empty-state
 * layout, and enables or disables the clear-history menu item. When the user scrolls to the bottom
 * while signed in, the last visible entry is sent to HistorySyncManager to pull older records; a
 * footer shows progress and the loader is restarted when the pull ends. Context and option menus
 * act on single entries or clear all history off the UI thread. In edit mode the adapter tracks
 * checked rows by cursor position and reports the count to a listener that retitles the action
 * mode.
 */
package org.android.chrome.browser.bookmark;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.happy.browser.R;

import calvovia.common.util.LogUtil;
import calvovia.common2.provider.BrowserContract;
import calvovia.common2.report.BrowserReportUtils;

import java.util.HashMap;

import miui.support.app.AlertDialog;

import org.android.chrome.browser.bookmark.provider.BrowserProviderUtil;
import org.android.chrome.browser.bookmark.sync.ISyncModel;
import org.android.chrome.browser.bookmark.sync.history.HistoryEntity;
import org.android.chrome.browser.bookmark.sync.history.HistorySyncManager;
import org.android.chrome.browser.omnibox.suggestions.SearchHistoryDataProvider;
import org.android.chrome.browser.signin.AccountUtils;
import org.android.chrome.browser.util.BookmarkUtils;

/**
 * Acts as its own loader callback, child-click listener and scroll listener, so the list's data,
 * taps and paging all pass through this one instance.
 */
public class BrowserHistoryFragment extends Fragment
   implements LoaderManager.LoaderCallbacks<Cursor>, ExpandableListView.OnChildClickListener, NightModeSupportable, AbsListView.OnScrollListener {
    private static final String LOGTAG = "org.android.chrome.browser.bookmark.BrowserHistoryFragment";
    /**
     * Everywhere else the literal 1 is used for the same loader; onLoadFinished rejects any other
     * id.
     */
    private static final int LOADER_HISTORY = 1;
    private View mHistoryRootView;
    private CombinedBookmarksCallbacks mCallback;
    private MiuiHistoryAdapter mHistoryAdapter;
    private MenuItem mDeleteMenuItem;
    private ExpandableListView mHistoryExpandableList;
    private ActionMode mHistoryActionMode;
    private boolean mIsNightMode = false;
    private boolean mIsInited = false;
    private boolean mIsForceTouch = false;
    private View mLoadMoreView;
    /**
     * Set true when a pull starts and cleared only when the next load finishes or the pull fails;
     * while set, canLoadMore refuses new pulls and onLoadFinished skips expanding group 0.
     */
    private boolean mIsLoading = false;
    /**
     * Starts true so the first scroll to the bottom may pull; checkHasMore and a failed pull set
     * it.
     */
    private boolean mHasMore = true;
    /**
     * The -1 start value means the first non-empty cursor with a positive date always counts as a
     * new oldest date.
     */
    private long mLastVisitedDate = -1L;
    /**
     * Captured when a child row's context menu opens and read when an item is picked; reset to
     * null each time, so a group header's menu leaves it null.
     */
    private HistoryItem mContextMenuHistoryItem;

    /**
     * Only does anything while an action mode exists; it turns the number of selected rows into
     * the action mode title.
     */
    private BrowserHistoryFragment.OnSelectionChangeListener mOnSelectionChangeListener = new BrowserHistoryFragment.OnSelectionChangeListener() {
        public void onSelectionChanged(HashMap<Integer, Object> selectedItems) {
            if (selectedItems != null && mHistoryActionMode != null) {
                int size = selectedItems.size();
                // A count of 0 takes the separate empty-title string; for example 3 takes the
                // plural form for quantity 3, and String.format puts the count into the text.
                String title = String.format(size == 0 ? BrowserHistoryFragment.this.getResources().getString(R.string.common_business_v5_edit_mode_title_empty) : BrowserHistoryFragment.this.getResources().getQuantityString(R.plurals.common_business_v5_edit_mode_title, size), new Object[]{Integer.valueOf(size)});
                mHistoryActionMode.setTitle(title);
                // Invalidating the action mode makes it prepare its menu again for the new
                // selection.
                mHistoryActionMode.invalidate();
            }
        }
    };

    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri.Builder builder = BrowserContract.Combined.CONTENT_URI.buildUpon();
        switch(id) {
            case 1:
                // Only rows with visits > 0 are loaded, sorted by date descending, so the cursor's
                // last row is the oldest visit; checkHasMore depends on that order.
                return new CursorLoader(this.getActivity(), builder.build(), HistoryQuery.PROJECTION, "visits > 0", null, "date DESC");
            default:
                throw new IllegalArgumentException();
        }
    }

    public void onLoaderReset(Loader<Cursor> loader) {
    }

    void selectGroup(int groupPosition) {
        this.mHistoryExpandableList.expandGroup(groupPosition);
    }

    /**
     * Does nothing until the adapter has received a cursor, so the empty state never shows before
     * the first load finishes.
     */
    void checkIfEmpty() {
        if(mHistoryAdapter.mHistoryCursor != null) {
            LinearLayout emptyLayout = (LinearLayout)this.mHistoryRootView.findViewById(R.id.no_history_record);
            ImageView emptyIcon = (ImageView)this.mHistoryRootView.findViewById(calvovia.ui.R.id.icon);
            TextView emptyText = (TextView)this.mHistoryRootView.findViewById(android.R.id.empty);
            if(mHistoryAdapter.isEmpty()) {
                // 8 is View.GONE and 0 is View.VISIBLE; the list and the empty layout are always
                // shown one at a time.
                this.mHistoryRootView.findViewById(R.id.history).setVisibility(8);
                emptyIcon.setImageResource(this.mIsNightMode?R.drawable.no_history_icon_night:R.drawable.no_history_icon);
                emptyText.setTextColor(this.getResources().getColor(this.mIsNightMode?R.color.no_history_night:R.color.no_history));
                emptyText.setText(R.string.empty_history_hint);
                emptyLayout.setVisibility(0);
            } else {
                this.mHistoryRootView.findViewById(R.id.history).setVisibility(0);
                emptyLayout.setVisibility(8);
            }
            // Keeps the clear-history menu item in step with whether the list has any entries.
            this.updateOptionMenuState();
        }
    }

    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if(loader.getId() != 1) {
            throw new IllegalArgumentException();
        } else {
            // checkHasMore runs before the adapter gets the cursor because it moves the cursor to
            // the last row and back to the first.
            this.checkHasMore(cursor);
            this.mHistoryAdapter.changeCursor(cursor);
            // A load started by a pull-more finishes with mIsLoading still true, so only initial
            // and ordinary reloads expand group 0.
            if(!this.mHistoryAdapter.isEmpty() && !this.mIsLoading) {
                this.selectGroup(0);
            }

            this.checkIfEmpty();
            // The footer is removed and the flag cleared only after the new rows are in place, so
            // onScroll cannot start another pull in between.
            if(this.mIsLoading) {
                this.removeLoadMoreViewFrom(this.mHistoryExpandableList);
                this.mIsLoading = false;
            }

        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
        // mCallback is only assigned here, from the host activity when it is a
        // BookmarkAndHistoryActivity; onChildClick uses it to open URLs.
        if(this.mCallback == null && this.getActivity() instanceof BookmarkAndHistoryActivity) {
            this.mCallback = (BookmarkAndHistoryActivity)this.getActivity();
        }

        BrowserReportUtils.report("imp_history");
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The adapter must exist before inflateSinglePane attaches it to the list; restartLoader
        // discards any earlier result and queries again each time the view is created.
        this.mHistoryRootView = inflater.inflate(R.layout.history, null, false);
        this.mHistoryAdapter = this.getHistoryAdapter();
        this.mHistoryAdapter.setOnSelectionChangeListener(this.mOnSelectionChangeListener);
        this.inflateSinglePane();
        this.getLoaderManager().restartLoader(1, null, this);
        this.mIsInited = true;
        return this.mHistoryRootView;
    }

    /**
     * Reuses the existing adapter when the view is recreated, so its selection state and listener
     * carry over.
     */
    private MiuiHistoryAdapter getHistoryAdapter() {
        return this.mHistoryAdapter == null?new MiuiHistoryAdapter(this.getActivity()):this.mHistoryAdapter;
    }

    private void inflateSinglePane() {
        this.mHistoryExpandableList = (ExpandableListView)this.mHistoryRootView.findViewById(R.id.history);
        this.mHistoryExpandableList.setAdapter(this.mHistoryAdapter);
        this.mHistoryExpandableList.setOnChildClickListener(this);
        // 2 is View.OVER_SCROLL_NEVER.
        this.mHistoryExpandableList.setOverScrollMode(2);
        this.registerForContextMenu(this.mHistoryExpandableList);
        this.mHistoryExpandableList.setOnScrollListener(this);
    }

    /**
     * In edit mode a tap toggles the row's checkbox; otherwise the row, always a HistoryItem from
     * getChildView, supplies the URL to open. Returning true marks the click as handled.
     */
    public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
        if(mHistoryAdapter.getEditMode()) {
            CheckBox checkBox = (CheckBox)view.findViewById(calvovia.ui.R.id.checkbox);
            if(this.mHistoryAdapter == null) {
                LogUtil.e(LOGTAG, "Error: current history adapter is null.");
                return false;
            }

            if(this.mHistoryAdapter.getChild(groupPosition, childPosition) == null) {
                LogUtil.e(LOGTAG, "Error: current historyItemCursor is null.");
                return false;
            }

            this.mHistoryAdapter.selectCheckbox(checkBox);
        } else {
            // Tells the host activity the URL comes from history, not a bookmark, before it is
            // opened.
            if(this.getActivity() != null && this.getActivity() instanceof BookmarkAndHistoryActivity) {
                ((BookmarkAndHistoryActivity)this.getActivity()).setIsBookmarkClick(false);
            }

            this.mCallback.openUrl(((HistoryItem)view).getUrl());
        }

        return true;
    }

    public void onDestroy() {
        super.onDestroy();
        // The adapter is released before the loader is destroyed.
        this.mHistoryAdapter.onDestroy();
        this.getLoaderManager().destroyLoader(1);
    }

    /**
     * Handles both plain list and expandable list menu info; for any other kind it returns null
     * and onCreateContextMenu adds no items.
     */
    View getTargetView(ContextMenu.ContextMenuInfo menuInfo) {
        return menuInfo instanceof AdapterView.AdapterContextMenuInfo?((AdapterView.AdapterContextMenuInfo)menuInfo).targetView:(menuInfo instanceof ExpandableListView.ExpandableListContextMenuInfo?((ExpandableListView.ExpandableListContextMenuInfo)menuInfo).targetView:null);
    }

    /**
     * Acts only when the mode really changes and swaps the root background if the view exists.
     */
    public void updateNightMode(boolean isNightMode) {
        if(this.mIsNightMode != isNightMode) {
            this.mIsNightMode = isNightMode;
            if(this.mHistoryRootView != null) {
                this.mHistoryRootView.setBackgroundResource(this.mIsNightMode?R.drawable.miui_home_fragment_bg_night:R.drawable.miui_home_fragment_bg);
            }

            if(this.mIsInited) {
                return;
            }

        }
    }

    public void setIsForceTouch(boolean isForceTouch) {
        this.mIsForceTouch = isForceTouch;
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.history_page_option_menu, menu);
        // The item is kept so later loads can enable or disable it through updateOptionMenuState.
        this.mDeleteMenuItem = menu.findItem(R.id.clear_history_menu_id);
        this.updateOptionMenuState();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.clear_history_menu_id:
                this.promptToClearHistory();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The report is logged when the dialog is shown, whether or not the user confirms. On OK, a
     * background thread clears browsing and search history, and a local broadcast asks for the
     * WebView history to be cleared.
     */
    private void promptToClearHistory() {
        final Context context = this.getActivity();
        (new AlertDialog.Builder(context)).setMessage(R.string.pref_privacy_clear_history_dlg).setIconAttribute(android.R.attr.alertDialogIcon).setNegativeButton(calvovia.ui.R.string.common_cancel, null).setPositiveButton(calvovia.ui.R.string.common_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                (new BrowserHistoryFragment.ClearHistoryTask(context, context.getContentResolver())).start();
                BrowserHistoryFragment.this.clearHistoryWebView();
            }
        }).create().show();
        BrowserReportUtils.report("click_history_clear");
    }

    /**
     * Group headers get no menu. For a child row, only one of add-bookmark and delete-bookmark
     * stays visible, based on whether the entry is already a bookmark, and open-in-background is
     * always hidden.
     */
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        this.mContextMenuHistoryItem = null;
        View targetView = this.getTargetView(menuInfo);
        if(!(targetView instanceof HistoryGroupItem)) {
            if(targetView instanceof HistoryItem) {
                this.mContextMenuHistoryItem = (HistoryItem)targetView;
                this.getActivity().getMenuInflater().inflate(R.menu.history_page_context_menu, menu);
                if(this.mContextMenuHistoryItem.isBookmark()) {
                    menu.findItem(R.id.add_bookmark_menu_id).setVisible(false);
                } else {
                    menu.findItem(R.id.delete_bookmark_menu_id).setVisible(false);
                }

                menu.findItem(R.id.open_in_background_menu_id).setVisible(false);
            }

        }
    }

    public boolean onContextItemSelected(MenuItem item) {
        // Returning false when no child row was captured leaves the selection to other handlers.
        if(this.mContextMenuHistoryItem == null) {
            return false;
        } else {
            String url = this.mContextMenuHistoryItem.getUrl();
            String name = this.mContextMenuHistoryItem.getName();
            switch(item.getItemId()) {
                case R.id.add_bookmark_menu_id:
                    this.addBookmark(url, name);
                    break;
                case R.id.copy_url_menu_id:
                    this.copyToClipboard(url);
                    break;
                case R.id.delete_bookmark_menu_id:
                    this.deleteBookmark(name, this.mContextMenuHistoryItem.getHistoryOrBookmarkId());
                    break;
                case R.id.delete_history_menu_id:
                    // The row is removed using its URL, last visit date and real history id, and
                    // the matching search-history entry is removed as well.
                    BookmarkUtils.deleteFromHistory(this.getActivity().getContentResolver(), url, this.mContextMenuHistoryItem.getDateLastVisited(), this.mContextMenuHistoryItem.getRealHistoryId());
                    SearchHistoryDataProvider.deleteSearchHistory(this.getActivity(), url);
                    // One group holding one child means the deleted row was the last entry, so the
                    // WebView history is cleared as if all history had gone.
                    if(this.mHistoryAdapter != null && this.mHistoryAdapter.getGroupCount() == 1 && this.mHistoryAdapter.getChildrenCount(0) == 1) {
                        this.clearHistoryWebView();
                    }
                    break;
                case R.id.open_in_background_menu_id:
                    this.openInBackgroudTab(url);
                    break;
            }

            return true;
        }
    }

    private void copyToClipboard(CharSequence text) {
        ((ClipboardManager)this.getActivity().getSystemService("clipboard")).setText(text);
        Toast.makeText(this.getActivity(), R.string.url_copy_done, 0).show();
    }

    private void addBookmark(String url, String title) {
        Intent intent = new Intent(this.getActivity(), AddQuickLinkOrBookmarkActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        // only_show_bookmark_part is passed as true together with the URL and title.
        intent.putExtra("only_show_bookmark_part", true);
        this.startActivity(intent);
    }

    private void deleteBookmark(String title, long id) {
        // The confirmation dialog and the deletion are left to BookmarkUtils, using the id the row
        // holds from getHistoryOrBookmarkId.
        BookmarkUtils.displayRemoveBookmarkDialog(id, title, this.getActivity(), null);
    }

    private void openInBackgroudTab(String url) {
        // Sent through LocalBroadcastManager, so only receivers registered in this process get the
        // intent; set_active, display_ui and click_type_is_bookmark are false and show_toast is
        // true.
        Intent intent = new Intent("browser.action.open_tab");
        intent.putExtra("browser.extra.url", url);
        intent.putExtra("browser.extra.set_active", false);
        intent.putExtra("browser.extra.show_toast", true);
        intent.putExtra("browser.extra.display_ui", false);
        intent.putExtra("click_type_is_bookmark", false);
        LocalBroadcastManager.getInstance(this.getActivity()).sendBroadcast(intent);
    }

    private void clearHistoryWebView() {
        Intent intent = new Intent("browser.action.clear_history_webview");
        LocalBroadcastManager.getInstance(this.getActivity()).sendBroadcast(intent);
    }

    private void updateOptionMenuState() {
        // Before the options menu is created there is no item to update; afterwards the item is
        // enabled only while the adapter has entries.
        if(this.mDeleteMenuItem != null) {
            this.mDeleteMenuItem.setEnabled(!this.mHistoryAdapter.isEmpty());
        }

    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires only when the last adapter row is on screen; the anchor is the last child view
        // before any footers, for example index 8 when 10 children include 1 footer.
        if(totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount && this.canLoadMore()) {
            ExpandableListView listView = (ExpandableListView)view;
            int lastItemIndex = view.getChildCount() - listView.getFooterViewsCount() - 1;
            HistoryItem lastItem = (HistoryItem)view.getChildAt(lastItemIndex);
            this.loadMore(lastItem);
        }

    }

    /**
     * Refuses while a pull is running. When the very last row is visible it must be a history
     * entry, not a group header, which keeps the cast in onScroll valid. It then requires a
     * signed-in account and mHasMore.
     */
    private boolean canLoadMore() {
        if(this.mIsLoading) {
            return false;
        } else {
            if(this.mHistoryExpandableList.getLastVisiblePosition() == this.mHistoryExpandableList.getCount() - 1) {
                int lastItemIndex = this.mHistoryExpandableList.getChildCount() - this.mHistoryExpandableList.getFooterViewsCount() - 1;
                if(!(this.mHistoryExpandableList.getChildAt(lastItemIndex) instanceof HistoryItem)) {
                    return false;
                }
            }

            if(!AccountUtils.checkSignIn(this.getActivity().getApplicationContext())) {
                return false;
            } else {
                return this.mHasMore;
            }
        }
    }

    private void addLoadMoreViewTo(ExpandableListView listView) {
        // The footer is inflated once and reused; the parent check stops it from being added twice
        // while it is already attached.
        if(this.mLoadMoreView == null) {
            this.mLoadMoreView = LayoutInflater.from(listView.getContext()).inflate(R.layout.list_load_more, this.mHistoryExpandableList, false);
        }

        if(listView != null && this.mLoadMoreView.getParent() == null) {
            listView.addFooterView(this.mLoadMoreView);
        }

    }

    private void removeLoadMoreViewFrom(ExpandableListView listView) {
        if(this.mLoadMoreView != null && listView != null) {
            listView.removeFooterView(this.mLoadMoreView);
        }

    }

    // More history can be pulled only while the oldest loaded visit date keeps changing.
    private void checkHasMore(Cursor cursor) {
        // A null or empty cursor leaves mHasMore unchanged. For example, if the oldest date is
        // 1000 after the first load, it is stored and pulling stays on; if a later load's oldest
        // date is still 1000, or is 0 or less, pulling stops.
        if(cursor != null && cursor.getCount() > 0) {
            cursor.moveToLast();
            long lastVisitedDate = cursor.getLong(1);
            cursor.moveToFirst();
            if(lastVisitedDate > 0L && lastVisitedDate != this.mLastVisitedDate) {
                this.mLastVisitedDate = lastVisitedDate;
                this.mHasMore = true;
            } else {
                this.mHasMore = false;
            }
        }

    }

    /**
     * The anchor entry is copied into a HistoryEntity and passed to pullMore. onFinish restarts
     * the loader, and onLoadFinished then clears mIsLoading and removes the footer; onFail does
     * both directly and also turns off mHasMore.
     */
    private void loadMore(HistoryItem item) {
        HistoryEntity entity = new HistoryEntity();
        entity.setHId(item.getRealHistoryId());
        entity.setCreateTime(item.getCreateTime());
        entity.setHref(item.getUrl());
        entity.setLastVisitedTime(item.getDateLastVisited());
        entity.setVisits(item.getVisits());
        entity.setName(item.getName());
        HistorySyncManager.getInstance().pullMore(entity, new ISyncModel.PullMoreCallback() {
            public void onStart() {
                BrowserHistoryFragment.this.mIsLoading = true;
                // Posting to the view's queue makes the footer change run on the UI thread.
                BrowserHistoryFragment.this.getView().post(new Runnable() {
                    public void run() {
                        BrowserHistoryFragment.this.addLoadMoreViewTo(BrowserHistoryFragment.this.mHistoryExpandableList);
                    }
                });
            }

            public void onFinish() {
                // The fragment may have been detached by the time the pull ends, so the loader is
                // restarted only while it is still added.
                if(BrowserHistoryFragment.this.isAdded()) {
                    BrowserHistoryFragment.this.getLoaderManager().restartLoader(1, null, BrowserHistoryFragment.this);
                }

            }

            public void onFail() {
                BrowserHistoryFragment.this.mIsLoading = false;
                BrowserHistoryFragment.this.mHasMore = false;
                BrowserHistoryFragment.this.removeLoadMoreViewFrom(BrowserHistoryFragment.this.mHistoryExpandableList);
            }
        });
    }

    /**
     * The index constants must follow PROJECTION's order; getChildView and checkHasMore read
     * columns by these literal positions.
     */
    private interface HistoryQuery {
        String[] PROJECTION = new String[]{"_id", "date", "title", "url", "favicon", "visits", "bookmark", "history_id"};
        int INDEX_ID = 0;
        int INDEX_DATE_LAST_VISITED = 1;
        int INDEX_TITE = 2;
        int INDEX_URL = 3;
        int INDEX_FAVICON = 4;
        int INDEX_VISITS = 5;
        int INDEX_IS_BOOKMARK = 6;
        int INDEX_HISTORY_ID = 7;
    }

    /**
     * Runs the two clears one after the other on its own thread, using the context and resolver it
     * was given.
     */
    private static class ClearHistoryTask extends Thread {
        private Context mContext;
        private ContentResolver mResolver;

        public ClearHistoryTask(Context context, ContentResolver resolver) {
            this.mContext = context;
            this.mResolver = resolver;
        }

        public void run() {
            BrowserProviderUtil.clearHistory(this.mResolver);
            SearchHistoryDataProvider.clearSearchHistory(this.mContext);
        }
    }

    /**
     * Keeps its own reference to the current cursor so rows can be read after the superclass
     * positions it for a group and child.
     */
    private class MiuiHistoryAdapter extends DateSortedExpandableListAdapter {
        private Cursor mHistoryCursor;
        private boolean mEditMode = false;
        /**
         * Keys are cursor row positions and values are always null; a key's presence alone marks
         * the row as selected.
         */
        private HashMap<Integer, Object> mSelectedItems = new HashMap();
        /**
         * Maps the cursor position of each bound child to its checkbox; it is cleared when edit
         * mode ends.
         */
        private HashMap<Integer, Object> mVisiableAllItems = new HashMap();
        Drawable mFaviconBackground;
        private OnSelectionChangeListener mOnSelectionChangeListener;

        public void setOnSelectionChangeListener(BrowserHistoryFragment.OnSelectionChangeListener listener) {
            this.mOnSelectionChangeListener = listener;
        }

        MiuiHistoryAdapter(Context context) {
            // The 1 passed to the superclass equals the date column's index in HistoryQuery.
            super(context, 1);
            this.mFaviconBackground = BookmarkUtils.createListFaviconBackground(context);
        }

        public void changeCursor(Cursor cursor) {
            // The reference is stored before the superclass gets the cursor.
            this.mHistoryCursor = cursor;
            super.changeCursor(cursor);
        }

        public long getChildId(int groupPosition, int childPosition) {
            // Returns the row's _id, or 0 when the cursor cannot be moved to that child.
            return this.moveCursorToChildPosition(groupPosition, childPosition)?this.mHistoryCursor.getLong(0):0L;
        }

        public int getGroupCount() {
            return super.getGroupCount();
        }

        public int getChildrenCount(int groupPosition) {
            return super.getChildrenCount(groupPosition);
        }

        public boolean isEmpty() {
            return super.isEmpty();
        }

        /**
         * Group 0 gets its own header background, and the label's trailing arrow points up when
         * the group is expanded and down when collapsed.
         */
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            HistoryGroupItem groupView = (HistoryGroupItem)super.getGroupView(groupPosition, isExpanded, convertView, parent);
            TextView groupLabel = (TextView)groupView.findViewById(R.id.group_label);
            if(groupView instanceof HistoryGroupItem) {
                ((HistoryGroupItem)groupView).setGroupPosition(groupPosition);
                if(groupPosition == 0) {
                    groupView.setBackgroundResource(calvovia.ui.R.drawable.history_header_bg_first);
                } else {
                    groupView.setBackgroundResource(calvovia.ui.R.drawable.history_header_bg);
                }
            }

            groupLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, isExpanded?R.drawable.history_header_arrow_up:R.drawable.history_header_arrow_down, 0);
            return groupView;
        }

        boolean moveCursorToChildPosition(int groupPosition, int childPosition) {
            return super.moveCursorToChildPosition(groupPosition, childPosition);
        }

        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            HistoryItem item;
            // Recycles a HistoryItem when one is offered; otherwise builds a new one with the
            // shared favicon background.
            if(convertView != null && convertView instanceof HistoryItem) {
                item = (HistoryItem)convertView;
            } else {
                item = new HistoryItem(this.getContext(), false);
                item.setPadding(item.getPaddingLeft(), item.getPaddingTop(), item.getPaddingRight(), item.getPaddingBottom());
                item.setFaviconBackground(this.mFaviconBackground);
            }

            CheckBox checkBox = (CheckBox)item.findViewById(calvovia.ui.R.id.checkbox);
            // If the cursor cannot reach the child, the item is returned without being bound.
            if(!this.moveCursorToChildPosition(groupPosition, childPosition)) {
                return item;
            } else {
                Cursor cursor = this.mHistoryCursor;
                item.setName(cursor.getString(2));
                item.setUrl(cursor.getString(3));
                byte[] favicon = cursor.getBlob(4);
                if(favicon != null) {
                    // The favicon blob is decoded again every time the row is bound; a null blob
                    // clears the icon.
                    item.setFavicon(BitmapFactory.decodeByteArray(favicon, 0, favicon.length));
                } else {
                    item.setFavicon(null);
                }

                item.setIsBookmark(cursor.getInt(6) == 1);
                item.setDateLastVisited(cursor.getLong(1));
                item.setHistoryOrBookmarkId(cursor.getLong(0));
                item.setVisits(cursor.getInt(5));
                item.setRealHistoryId(cursor.getLong(7));
                checkBox.setVisibility(this.mEditMode?0:8);
                // The checkbox is tagged with the cursor row position, which stays tied to the row
                // even as views are recycled, so selection survives scrolling.
                int position = cursor.getPosition();
                checkBox.setTag(R.id.child_position, Integer.valueOf(position));
                if(this.mSelectedItems.containsKey(position)) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }

                this.mVisiableAllItems.put(position, checkBox);
                // Each bound row is also registered for the context menu.
                BrowserHistoryFragment.this.registerForContextMenu(item);
                return item;
            }
        }

        public Object getChild(int groupPosition, int childPosition) {
            // Returns the row's _id as a Long, or Integer -1 when the cursor cannot be moved.
            return this.moveCursorToChildPosition(groupPosition, childPosition)?Long.valueOf(this.mHistoryCursor.getLong(0)):Integer.valueOf(-1);
        }

        public boolean getEditMode() {
            return this.mEditMode;
        }

        /**
         * Clears the selection and the checkbox map but does not notify the selection listener or
         * refresh the bound rows.
         */
        public void exitEditMode() {
            this.mEditMode = false;
            if(this.mSelectedItems != null) {
                this.mSelectedItems.clear();
            }

            if(this.mVisiableAllItems != null) {
                this.mVisiableAllItems.clear();
            }

        }

        /**
         * Toggles the position stored in the checkbox's tag, then passes the live selection map to
         * the listener so the title shows the new count.
         */
        public void selectCheckbox(CheckBox checkBox) {
            if(this.mSelectedItems == null) {
                LogUtil.e(LOGTAG, "Error: mSelectedItems is null when clicking checkbox image");
                return;
            }

            Integer position = (Integer)checkBox.getTag(R.id.child_position);
            if(this.mSelectedItems.containsKey(position)) {
                this.mSelectedItems.remove(position);
                checkBox.setChecked(false);
            } else {
                this.mSelectedItems.put(position, null);
                checkBox.setChecked(true);
            }

            if(this.mOnSelectionChangeListener != null) {
                this.mOnSelectionChangeListener.onSelectionChanged(this.mSelectedItems);
            }

        }
    }

    /**
     * Takes the adapter's selection map, keyed by cursor row position.
     */
    private interface OnSelectionChangeListener {
        void onSelectionChanged(HashMap<Integer, Object> selectedItems);
    }
}
