/*
 * Shows the top-level bookmark list inside the bookmark-and-history screen. onCreate builds the
 * whole view: it inflates the root, configures the SortableListView, gives it to the base class
 * and restarts the loader, and onCreateView then returns that prebuilt root. A row tap either
 * toggles selection in edit mode, opens a folder in BookmarkContentActivity for a result, or opens
 * a bookmark's url through the host callback. URLs returned from a folder come back through
 * onActivityResult and are opened the same way. The options menu drives adding bookmarks and
 * folders and entering edit mode, and edit-mode changes are mirrored to the host activity.
 */
package org.android.chrome.browser.bookmark;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.happy.browser.R;

import calvovia.common.util.LogUtil;
import calvovia.common2.provider.BrowserContract;
import calvovia.common2.report.BrowserReportUtils;

import org.android.chrome.browser.bookmark.view.SortableListView;
import org.android.chrome.browser.signin.AccountUtils;
import org.android.chrome.browser.util.BookmarkUtils;

public class BrowserBookmarkFragment extends BaseBookmarkFragment
        implements View.OnClickListener {

    public static final long DEFAULT_FOLDER_ID = 1;
    /**
     * Extra keys read from the folder-content result in onActivityResult.
     */
    public static final String EXTRA_URL_LIST = "url_list";
    public static final String EXTRA_SET_ACTIVE = "set_active";

    /**
     * Assigned only when the host is a BookmarkAndHistoryActivity. Every url open goes through it.
     */
    private CombinedBookmarksCallbacks mCallback;

    private static final String LOGTAG = BrowserBookmarkFragment.class.getCanonicalName();

    private SortableListView mListView;
    private View mRootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (mCallback == null) {
            if (getActivity() instanceof BookmarkAndHistoryActivity) {
                mCallback = (BookmarkAndHistoryActivity) getActivity();
            }
        }
        // The view is built here, so mRootView exists before onCreateView returns it.
        initView();
        BrowserReportUtils.report("imp_bookmark");
    }

    void initView() {
        LayoutInflater li = (LayoutInflater) getActivity().getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent. The returned view becomes this fragment's view as is.
        mRootView = li.inflate(R.layout.v6_bookmarks_management, null, false);
        mListView = (SortableListView) mRootView.findViewById(R.id.bookmark_list_view);
        mListView.setDivider(null);
        mListView.setOnItemClickListener(new OnBookmarkClickListener());
        // The fragment itself receives reorder events from the list.
        mListView.setOnOrderChangedListener(this);

        registerForContextMenu(mListView);
        super.init(mListView, mRootView, null);
        // restartLoader drops any previous load for id 100, so each creation queries again, with
        // this fragment as callbacks.
        getLoaderManager().restartLoader(100, null, this);
        mRootView.findViewById(R.id.to_sign_in).setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so returning from sign-in hides the tip.
        if (AccountUtils.checkSignIn(getActivity())) {
            mRootView.findViewById(R.id.tip_sign_in_container).setVisibility(View.GONE);
        } else {
            mRootView.findViewById(R.id.tip_sign_in_container).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == BookmarkUtils.RESULT_CODE_LOAD_FOLDER_CONTENT) {
            if (intent != null) {
                String[] urlList = intent.getStringArrayExtra(EXTRA_URL_LIST);
                if (urlList != null) {
                    // Whatever set_active holds (true if absent), each returned url is passed to
                    // openUrl in array order.
                    boolean isSetActive = intent.getBooleanExtra(EXTRA_SET_ACTIVE, true);
                    if (isSetActive) {
                        for (String newUrl : urlList) {
                            mCallback.openUrl(newUrl);
                        }
                    } else {
                        for (String newUrl : urlList) {
                            mCallback.openUrl(newUrl);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void enterEditMode() {
        super.enterEditMode();
        // Mirrors the base edit state into the host activity so its own UI follows.
        if (getActivity() != null) {
            ((BookmarkAndHistoryActivity) getActivity()).setEditMode(true);
        }
    }

    @Override
    public void exitEditMode() {
        super.exitEditMode();
        if (getActivity() != null) {
            ((BookmarkAndHistoryActivity) getActivity()).setEditMode(false);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            // The sign-in tip button is the only view routed here. It opens sign-in and records
            // two report events.
            case R.id.to_sign_in: {
                AccountUtils.startSignInActivity(getActivity());
                BrowserReportUtils.report("imp_sign_in", "from", "bookmark_login");
                reportBookMarkBtnClick("sign_in");
                break;
            }
            default: {
                break;
            }
        }
    }

    private class OnBookmarkClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            CheckBox checkbox = (CheckBox) view.findViewById(calvovia.ui.R.id.checkbox);
            BrowserBookmarkAdapter bookmarkAdapter = (BrowserBookmarkAdapter)mCurrentAdapter;
            if (bookmarkAdapter == null) {
                LogUtil.e(LOGTAG, "Error: current bookmark adapter is null.");
                return;
            }
            // getItem moves the adapter's cursor to the tapped position before the columns are
            // read.
            Cursor cursor = (Cursor) bookmarkAdapter.getItem(position);
            if (cursor == null) {
                LogUtil.e(LOGTAG, "Error: current bookmark adapter is null.");
                return;
            }
            if (bookmarkAdapter.getEditMode()) {
                // In edit mode, tapping a row toggles its checkbox, just like tapping the box
                // itself.
                mCurrentAdapter.selectCheckbox(checkbox);
            } else {
                boolean isFolder = cursor.getInt(6) != 0;
                if (isFolder) {
                    loadFolderFragment(cursor);
                } else {
                    String url = cursor.getString(1);
                    // Tells the host that this url open came from a bookmark tap.
                    if(getActivity() != null && getActivity() instanceof BookmarkAndHistoryActivity){
                    	((BookmarkAndHistoryActivity)getActivity()).setIsBookmarkClick(true);
                    }
                    mCallback.openUrl(url);
                }
            }
        }
    }

    private void loadFolderFragment(final Cursor cursor) {
        final String titleText = cursor.getString(2);
        long folderId = cursor.getLong(0);

        // Column 0 is the folder's row id, appended to the default-folder content URI. For
        // example, id 7 gives that URI followed by /7.
        final Uri uri = ContentUris.withAppendedId(BrowserContract.Bookmarks.CONTENT_URI_DEFAULT_FOLDER, folderId);

        Intent intent = new Intent(getActivity(), BookmarkContentActivity.class);
        Bundle extras = new Bundle();
        extras.putString("type", "load_folder_content");
        extras.putString("folder_name", titleText);
        extras.putString("folder_uri", uri.toString());
        extras.putBoolean("force_touch", mIsForceTouch);
        intent.putExtras(extras);
        // The request code matches the one onActivityResult checks, so the urls the folder screen
        // returns get opened.
        startActivityForResult(intent, BookmarkUtils.RESULT_CODE_LOAD_FOLDER_CONTENT);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.bookmark_page_option_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        final MenuItem item = menu.findItem(R.id.edit_bookmark_menu_id);
        // The edit item is disabled until the data is ready. It is kept in mItem so updateMenu can
        // change it later.
        if (!isDataReady() && item != null) {
            item.setEnabled(false);
        }
        mItem = item;
        if (mCurrentAdapter != null) {
            updateMenu();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        // Handled items return true; any other id goes to the base handler.
        switch (id) {
            case R.id.add_bookmark_menu_id:
                addNewBookmark();
                reportBookMarkBtnClick("add");
                break;
            case R.id.add_group_menu_id:
                newFolder();
                reportBookMarkBtnClick("new_folder");
                break;
            case R.id.edit_bookmark_menu_id:
                enterEditMode();
                reportBookMarkBtnClick("edit");
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
    
    private void reportBookMarkBtnClick(String position) {
        BrowserReportUtils.report("click_bookmark", "position", position);
    }
}
