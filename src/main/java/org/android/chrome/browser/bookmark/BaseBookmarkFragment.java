/*
 * Shows a list of bookmark rows and lets the user browse, select, delete, rename, add and reorder
 * them. A loader delivers a cursor to onLoadFinished, which creates the shared adapter on first
 * use and refreshes the empty-state view and menu flags. Edit mode pairs the adapter's selection
 * state with an action mode whose title, buttons and delete item follow onSelectionChanged. Folder
 * create and rename, and drag reordering, write to the bookmarks content provider on AsyncTask
 * worker threads and update the UI in onPostExecute. init must run before any load finishes, and
 * rows are read by column index: 0 id, 1 url, 2 title, 6 folder flag, 7 position, 8 parent.
 */
package org.android.chrome.browser.bookmark;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.happy.browser.R;

import calvovia.common2.provider.BrowserContract;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import miui.support.app.ActionBar;
import miui.support.app.ActionBarActivity;
import miui.support.app.AlertDialog;
import miui.support.view.ActionMode;
import miui.support.view.EditActionMode;

import org.android.chrome.browser.bookmark.view.SortableListView;
import org.android.chrome.browser.util.BookmarkUtils;

public class BaseBookmarkFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        SortableListView.OnOrderChangedListener, BrowserBookmarkAdapter.OnSelectionChangeListener {

    protected static final int RENAME_FOLDER_RESULT = 1;
    public static final String EXTRA_DATA_NEW_NAME = "extra_data_new_name";
    /**
     * Parent id given to newly added folders, and the folder under which the rename dialog looks
     * for duplicate names.
     */
    public static final long DEFAULT_FOLDER_ID = 1L;

    /**
     * Set by init and used only by the loader with id 2000.
     */
    private Uri mUri;
    /**
     * Stays null until the first onLoadFinished, so methods that use it without a null check need
     * a finished load.
     */
    public BrowserBookmarkAdapter mCurrentAdapter;
    private SortableListView mListView;
    private View mRootView;
    private AlertDialog mAddGroup;
    /**
     * Bound to the main looper in init and used to delay showing the soft keyboard in the folder
     * dialog.
     */
    private Handler mHandler;
    /**
     * Assigned in onCreateActionMode; onSelectionChanged does nothing while it is null.
     */
    private EditActionMode mEditActionMode = null;
    /**
     * Created on the first enterEditMode and reused after that; its mActionMode is how other
     * methods reach the running action mode.
     */
    public ModeCallback mModeCallback;
    /**
     * True while the selection is empty; it decides whether the action mode's delete item is
     * enabled.
     */
    public boolean mNoSelectRecord = true;
    /**
     * Recomputed on each load from whether the adapter is empty; updateMenu disables mItem while
     * it is true.
     */
    private boolean mNoRecord = false;
    /**
     * updateMenu skips it while it is null.
     */
    protected MenuItem mItem;
    /**
     * Picks the night or day icon and text color for the empty-state view.
     */
    private boolean mIsNightMode = false;
    protected boolean mIsForceTouch = false;

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == 100) {
            return new BookmarksLoader(getActivity(), null, null);
        } else if (id == 2000) {
            BookmarksLoader loader = new BookmarksLoader(getActivity(), null, null);
            loader.setUri(mUri);
            return loader;
        }
        throw new UnsupportedOperationException("Unknown loader id " + id);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (mCurrentAdapter != null) {
            mCurrentAdapter.changeCursor(data);
        } else {
            mCurrentAdapter = new BrowserBookmarkAdapter(getActivity(), 2);
            mCurrentAdapter.setSortableListView(mListView);
            mCurrentAdapter.setOnSelectionChangeListener(this);
            mCurrentAdapter.changeCursor(data);
            mListView.setAdapter(mCurrentAdapter);
        }
        if (mCurrentAdapter.isEmpty()) {
            mNoRecord = true;
        } else {
            mNoRecord = false;
        }
        updateMenu();
        // Only loader 100 toggles between the list and the empty-state view.
        if (loader.getId() == 100) {
            checkIfEmpty();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Must be called before any loader result arrives, because onLoadFinished and checkIfEmpty use
     * the list and root views.
     */
    public void init(SortableListView listView, View root, Uri uri) {
        mListView = listView;
        mRootView = root;
        mUri = uri;
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Does nothing until the adapter holds a cursor. An empty adapter hides the list and shows the
     * placeholder styled for night or day mode; otherwise the list is shown and the placeholder
     * hidden.
     */
    void checkIfEmpty() {
        if (mCurrentAdapter.getCursor() != null) {
            LinearLayout noHistoryView = (LinearLayout) mRootView.findViewById(R.id.no_history_record);
            ImageView emptyImage = (ImageView)mRootView.findViewById(calvovia.ui.R.id.icon);
            TextView emptyView = (TextView) mRootView.findViewById(android.R.id.empty);
            if (mCurrentAdapter.isEmpty()) {
                mRootView.findViewById(R.id.bookmark_list_view).setVisibility(View.GONE);
                emptyImage.setImageResource(mIsNightMode ? R.drawable.no_history_icon_night : R.drawable.no_history_icon);
                emptyView.setTextColor(getResources().getColor(mIsNightMode ? R.color.no_history_night : R.color.no_history));
                emptyView.setText(R.string.empty_bookmark);
                noHistoryView.setVisibility(View.VISIBLE);
            } else {
                mRootView.findViewById(R.id.bookmark_list_view).setVisibility(View.VISIBLE);
                noHistoryView.setVisibility(View.GONE);
            }
        }
    }

    public void updateMenu() {
        if (mItem != null) {
            mItem.setEnabled(!mNoRecord);
        }
    }

    /**
     * Casts the activity to ActionBarActivity and uses the adapter without a null check, so it
     * needs a finished load. Starting the action mode calls back into onCreateActionMode.
     */
    public void enterEditMode() {
        if (mModeCallback == null) {
            mModeCallback = new ModeCallback(getActivity());
        }
        ((ActionBarActivity) getActivity()).startSupportActionMode(mModeCallback);
        mCurrentAdapter.enterEditMode();
    }

    /**
     * The adapter leaves edit mode even when no action mode is running; finish is called only if
     * one was started.
     */
    public void exitEditMode() {
        mCurrentAdapter.exitEditMode();
        if (mModeCallback != null && mModeCallback.mActionMode != null) {
            mModeCallback.mActionMode.finish();
        }
    }

    /**
     * Also carries the activity context that deleteBookMark passes to BookmarkUtils.
     */
    private class ModeCallback implements ActionMode.Callback {

        public ActionMode mActionMode;
        /**
         * Inside this class this field hides the fragment's mItem.
         */
        public MenuItem mItem;
        public Context mContext;
        public ModeCallback(Context context) {
            mContext = context;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mActionMode = mode;
            String title = getActionModeTitle();
            if (!TextUtils.isEmpty(title)) {
                mode.setTitle(title);
            }
            mode.getMenuInflater().inflate(R.menu.bookmark_edit_mode_menu, menu);

            // The cast throws if the mode is not an EditActionMode; the null check only covers a
            // null mode.
            mEditActionMode = (EditActionMode) mode;
            if (mEditActionMode != null) {
                mEditActionMode.setButton(android.R.id.button1, android.R.string.cancel);
                mEditActionMode.setButton(android.R.id.button2,
                        R.string.bookmark_btn_select_all);
            }

            menu.findItem(R.id.delete_bookmark).setEnabled(!mNoSelectRecord);
            return true;
        }

        protected final String getActionModeTitle() {
            return getResources().getString(R.string.common_business_v5_edit_mode_title_empty);
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

            MenuItem deleteItem = menu.findItem(R.id.delete_bookmark);
            deleteItem.setEnabled(!mNoSelectRecord);

            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case android.R.id.button1:
                    exitEditMode();
                    break;
                case android.R.id.button2:
                    // Toggles between selecting every row and none, and relabels button2 to offer
                    // the opposite action next time.
                    if (mCurrentAdapter.isSelectAll()) {
                        mCurrentAdapter.setDeselectedAll();
                        mEditActionMode.setButton(android.R.id.button2,
                                R.string.bookmark_btn_select_all);
                    } else {
                        mCurrentAdapter.setSelectedAll();
                        mEditActionMode.setButton(android.R.id.button2,
                                R.string.bookmark_btn_select_none);
                    }
                    break;
                case R.id.delete_bookmark:
                    // Deletion reads the adapter's current selection, so it runs before edit mode
                    // is left.
                    deleteBookMark();
                    exitEditMode();
                    break;
                default:
                    break;
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {

        }

        /**
         * With everything selected it walks the whole cursor. Otherwise it deletes only the
         * selected positions. Each row is removed through BookmarkUtils using its id, url and
         * folder flag, so folders and plain bookmarks take their own removal path.
         */
        public void deleteBookMark() {
            if (mCurrentAdapter != null) {
                if (mCurrentAdapter.isSelectAll()) {
                    Cursor c = mCurrentAdapter.getCursor();
                    // Rewinds to before the first row so moveToNext starts at row 0 wherever list
                    // binding left the shared cursor.
                    c.moveToPosition(-1);
                    while (c.moveToNext()) {
                        long id = c.getLong(0);
                        boolean isFolder = c.getInt(6) != 0;
                        String url = c.getString(1);
                        BookmarkUtils.removeBookmarkFolderOrBookmarks(id, url, isFolder, mContext);
                    }
                } else {
                    HashMap<Integer, Object> checkedMap = mCurrentAdapter.getSelectItems();
                    // Keys are adapter positions; getItem moves the adapter's cursor to that
                    // position before the columns are read.
                    for (Integer i : checkedMap.keySet()) {

                        Cursor c = mCurrentAdapter.getItem(i);
                        try {
                            long id = c.getLong(0);
                            boolean isFolder = c.getInt(6) != 0;
                            String url = c.getString(1);
                            BookmarkUtils.removeBookmarkFolderOrBookmarks(id, url, isFolder,
                                    mContext);
                        } catch (CursorIndexOutOfBoundsException e) {
                            // Selected row is no longer in the cursor; skip it.
                        }
                    }
                }
            }
        }
    }

    public void setIsForceTouch(boolean isForceTouch) {
        mIsForceTouch = isForceTouch;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (!(menuInfo instanceof AdapterView.AdapterContextMenuInfo)) {
            return;
        }

        if (mCurrentAdapter.getEditMode()) {
            return;
        }

        int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
        // A nonzero value in column 6 marks a folder.
        boolean isFolder = mCurrentAdapter.getItem(position).getInt(6) != 0;

        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.bookmark_page_context_menu, menu);
        if (isFolder) {
            menu.setGroupVisible(R.id.bookmark_folder_menu_group_id, true);
            String title = mCurrentAdapter.getItem(position).getString(2);
            if (TextUtils.equals(title, "_readinglist_in_database_")) {
                menu.setGroupVisible(R.id.bookmark_folder_menu_group_id, false);
            }
        } else {
            menu.setGroupVisible(R.id.bookmark_item_menu_group_id, true);
            menu.findItem(R.id.open_in_background_menu_id).setVisible(false);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        ContextMenu.ContextMenuInfo menuInfo = item.getMenuInfo();
        if (!(menuInfo instanceof AdapterView.AdapterContextMenuInfo)) {
            return false;
        }

        int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
        Cursor cursor = mCurrentAdapter.getItem(position);
        String url = cursor.getString(1);
        String title = cursor.getString(2);
        long id = cursor.getLong(0);
        boolean isFolder = cursor.getInt(6) != 0;
        long parentId = cursor.getLong(8);
        switch (item.getItemId()) {
            case R.id.edit_bookmark_menu_id:
                editBookmark(id, url, title, parentId);
                break;
            case R.id.rename_folder_menu_id:
                renameFolder(title);
                break;
            case R.id.open_in_background_menu_id:
                openInBackgroudTab(url);
                break;
            case R.id.copy_url_menu_id:
                copyToClipboard(url);
                break;
            case R.id.delete_bookmark_menu_id:
                removeBookmark(id, isFolder, title);
                break;
            default:
                break;
        }
        return true;
    }

    public void openInBackgroudTab(String url) {
        // to overwrite
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onSelectionChanged(HashMap<Integer, Object> map) {
        if (map == null || mEditActionMode == null) {
            return;
        }
        String deleteTitle;
        int size = map.size();
        if (size == 0) {
            mNoSelectRecord = true;
            deleteTitle = getResources().getString(
                    R.string.common_business_v5_edit_mode_title_empty);
        } else {
            mNoSelectRecord = false;
            deleteTitle = getResources().getQuantityString(
                    R.plurals.common_business_v5_edit_mode_title, size);

        }
        // Both strings go through String.format with the count; if the empty title has no format
        // specifier, the extra argument is ignored.
        deleteTitle = String.format(deleteTitle, size);
        if (mModeCallback != null && mModeCallback.mActionMode != null) {
            mModeCallback.mActionMode.setTitle(deleteTitle);
            // Keeps button2's label in step when the user selects or deselects every row one by
            // one.
            if (mCurrentAdapter.isSelectAll()) {
                mEditActionMode.setButton(android.R.id.button2,
                        R.string.bookmark_btn_select_none);
            } else {
                mEditActionMode.setButton(android.R.id.button2,
                        R.string.bookmark_btn_select_all);
            }

            // Triggers onPrepareActionMode, which enables or disables delete from mNoSelectRecord.
            mModeCallback.mActionMode.invalidate();
        }
    }

    @Override
    public void modifyBookmark(long id, String url, String title, long parentId, int folder) {
        if (folder != 0) {
            renameFolder(title);
        } else {
            editBookmark(id, url, title, parentId);
        }
    }

    public void newFolder() {
        // A null name puts the shared dialog into new-folder mode.
        renameOrNewFolder(null);
    }

    public void renameFolder(String folderName) {
        renameOrNewFolder(folderName);
    }

    /**
     * An empty or null name means a new folder, anything else a rename of that folder. The dialog
     * stays open until input passes validation. The dialog is then dismissed in the background
     * task's onPostExecute, not on the click.
     */
    private void renameOrNewFolder(final String folderName) {

        final LinearLayout addGroupView = (LinearLayout) ((LayoutInflater) getActivity()
                .getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.bookmark_add_group, null, false);
        final EditText addGroupText = (EditText) addGroupView.findViewById(R.id.add_group_text);
        final boolean isNewFolder = TextUtils.isEmpty(folderName);
        if (!isNewFolder) {
            addGroupText.setText(folderName);
            // Places the caret after the existing name.
            addGroupText.setSelection(folderName.length());
        }
        // mAddGroup is also what the negative button and both folder tasks dismiss; each call
        // replaces it with a new dialog.
        mAddGroup = new AlertDialog.Builder(getActivity())
                .setTitle(
                        isNewFolder ? R.string.miui_bookmark_action_bar_new_group_title
                                : R.string.bookmark_rename_group)
                .setView(addGroupView)
                .setPositiveButton(calvovia.ui.R.string.common_ok, null)
                .setNegativeButton(calvovia.ui.R.string.common_cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                addGroupText.clearFocus();
                                mAddGroup.dismiss();
                            }
                        })
                .setOnShowListener(new DialogInterface.OnShowListener() {

                    @Override
                    public void onShow(DialogInterface dialog) {
                        // The keyboard is requested 100 ms after the dialog is shown rather than
                        // inside onShow itself.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                InputMethodManager imm = (InputMethodManager) getActivity()
                                        .getApplicationContext().getSystemService(
                                                Context.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(addGroupText, 0);
                            }
                        }, 100);
                    }
                }).create();
        mAddGroup.show();
        // getButton can only be used after show(). Replacing the positive listener here stops the
        // button from closing the dialog by default, so each error return below leaves it open
        // with an error on the field.
        mAddGroup.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Input is trimmed, so a name of only spaces counts as empty.
                        String input = addGroupText.getText().toString().trim();
                        if (TextUtils.isEmpty(input)) {
                            addGroupText.setError(getResources().getText(
                                    R.string.bookmark_folder_needs_title));
                            return;
                        } else if (input.equals(folderName)) {
                            addGroupText.setError(getResources().getText(
                                    R.string.same_folder_name_warning));
                            return;
                        } else if (BookmarkUtils.checkIfSameBookmarkOrFolderExist(getActivity(),
                                input, null, DEFAULT_FOLDER_ID, true, 0)) {
                            addGroupText.setError(getResources().getText(
                                    R.string.same_folder_name_warning));
                            return;
                        }

                        if (isNewFolder) {
                            new AddFolderAsynTask(BaseBookmarkFragment.this, input).execute();
                        } else {
                            new RenameFolderAsyncTask(folderName, input, BaseBookmarkFragment.this)
                                    .execute();
                        }
                    }
                });
    }

    /**
     * Does nothing outside an ActionBarActivity. The reading-list marker title is shown as its
     * localized label instead of the raw string.
     */
    public void updateActionBarTitle(CharSequence title) {
        if (!(getActivity() instanceof ActionBarActivity)) {
            return;
        }

        ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();

        if (TextUtils.equals(title, "_readinglist_in_database_")) {
            actionBar.setTitle(getString(R.string.readmodelist_bookmarks_to_show));
        } else {
            actionBar.setTitle(title);
        }
    }

    /**
     * Returns null outside an ActionBarActivity or when the bar has no title.
     */
    public String getActionBarTitle() {
        if (!(getActivity() instanceof ActionBarActivity)) {
            return null;
        }
        ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        if (actionBar != null && actionBar.getTitle() != null) {
            return actionBar.getTitle().toString();
        }
        return null;
    }

    /**
     * Matches the folder by its title (folder names are unique), so bookmarks of the same title
     * keep theirs.
     */
    private void renameFolder(String firstTitle, String secondTitle) {
        ContentValues values = new ContentValues();
        values.put("title", secondTitle);
        // The selection has no parent condition, so every folder row with the old title is
        // renamed. This runs on the task's worker thread.
        getActivity().getContentResolver().update(BrowserContract.Bookmarks.CONTENT_URI, values,
                "title = ? AND folder = 1", new String[]{firstTitle});
    }

    /**
     * Runs on AddFolderAsynTask's worker thread and inserts a folder row under DEFAULT_FOLDER_ID.
     */
    private void addFolder(String folderTitle) {
        ContentValues values = new ContentValues();
        values.put("title", folderTitle);
        values.put("folder", 1);
        values.put("parent", DEFAULT_FOLDER_ID);
        final Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // The url column of the folder row holds its creation day formatted as year-month-day.
        values.put("url", sdf.format(date));

        getActivity().getContentResolver().insert(BrowserContract.Bookmarks.CONTENT_URI, values);
    }

    /**
     * Opens the editor limited to its bookmark section, prefilled with the row's id, url, title
     * and parent folder.
     */
    public void editBookmark(long id, String url, String title, long parent) {
        Intent intent = new Intent(getActivity(), AddQuickLinkOrBookmarkActivity.class);
        intent.putExtra("only_show_bookmark_part", true);
        intent.putExtra("bookmark_id", id);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("bookmark_group_id", parent);

        startActivity(intent);
    }

    /**
     * Both branches only show a confirmation dialog from BookmarkUtils; removal happens there.
     */
    public void removeBookmark(long id, boolean isfolder, String title) {
        if (isfolder) {
            BookmarkUtils.displayRemoveBookmarkFolderDialog(id, title, getActivity(), null);
        } else {
            BookmarkUtils.displayRemoveBookmarkDialog(id, title, getActivity(), null);
        }
    }

    @SuppressWarnings("deprecation")
    public void copyToClipboard(CharSequence url) {
        final ClipboardManager clip = (ClipboardManager) getActivity().getSystemService(
                Context.CLIPBOARD_SERVICE);
        clip.setText(url);
        Toast.makeText(getActivity(), R.string.url_copy_done, Toast.LENGTH_SHORT).show();
    }

    public void addNewBookmark() {
        // Same editor as editBookmark but with no id or fields, so it starts empty.
        Intent intent = new Intent(getActivity(), AddQuickLinkOrBookmarkActivity.class);
        intent.putExtra("only_show_bookmark_part", true);
        startActivity(intent);
    }

    /**
     * Holds the fragment weakly so a pending insert does not keep it alive. If the fragment is
     * gone, neither the insert nor the dismiss happens.
     */
    private static class AddFolderAsynTask extends AsyncTask<Void, Void, Void> {

        private final WeakReference<BaseBookmarkFragment> fragmentRef;
        private String folderTitle;

        private AddFolderAsynTask(BaseBookmarkFragment fragment, String folderTitle) {
            fragmentRef = new WeakReference<>(fragment);
            this.folderTitle = folderTitle;
        }

        @Override
        protected Void doInBackground(Void... params) {
            BaseBookmarkFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.addFolder(folderTitle);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            BaseBookmarkFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.mAddGroup.dismiss();
            }
        }
    }

    /**
     * Renames on the worker thread, then on the main thread dismisses the dialog and shows the new
     * name in the action bar.
     */
    private static class RenameFolderAsyncTask extends AsyncTask<Void, Void, Void> {

        private String fromName;
        private String toName;
        private final WeakReference<BaseBookmarkFragment> fragmentRef;

        public RenameFolderAsyncTask(String from, String to, BaseBookmarkFragment fragment) {
            fromName = from;
            toName = to;
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected Void doInBackground(Void... params) {
            BaseBookmarkFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.renameFolder(fromName, toName);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            BaseBookmarkFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.mAddGroup.dismiss();
                fragment.updateActionBarTitle(toName);
            }
        }
    }

    @Override
    public void OnOrderChanged(int fromPosition, int toPosition) {
        if(mCurrentAdapter == null){
            return;
        }
        Cursor cur = mCurrentAdapter.getItem(fromPosition);
        long fromId = cur.getLong(0);
        String title = cur.getString(2);
        String url = cur.getString(1);
        boolean thisIsFolder = cur.getInt(6) == 1;

        cur = mCurrentAdapter.getItem(toPosition);
        long toId = cur.getLong(0);
        boolean targetIsFolder = cur.getInt(6) == 1;
        // Only items of the same kind (folder or bookmark) can swap places.
        if ((thisIsFolder && targetIsFolder) || (!thisIsFolder && !targetIsFolder)) {
            // The rows are read here, on the main thread, which also moves the adapter's cursor
            // while it binds the list. The database rewrite runs off the main thread. The
            // adapter is refreshed in onPostExecute after it finishes.
            new BulkSwapPositionTask(BaseBookmarkFragment.this)
                    .execute(readSwapRows(fromPosition, toPosition));
        } else {
            // The refresh redraws rows in their stored order.
            mCurrentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Expects exactly two params, the ids then the positions read by readSwapRows; any other
     * count throws on the worker thread.
     */
    private static class BulkSwapPositionTask extends AsyncTask<long[], Void, Void> {

        /**
         * Weak so a slow write does not keep the fragment alive; a collected fragment makes both
         * steps no-ops.
         */
        private final WeakReference<BaseBookmarkFragment> fragmentRef;

        private BulkSwapPositionTask(BaseBookmarkFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected Void doInBackground(long[]... params) {
            if (params.length != 2) {
                throw new IllegalArgumentException("Must provice 2 params!");
            }

            BaseBookmarkFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.bulkSwapPosition(params[0], params[1]);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            BaseBookmarkFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.mCurrentAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Collects id and position column 7 for every row from fromPosition to toPosition inclusive,
     * in walk order. For example, 2 to 5 gives size 4 with rows 2, 3, 4, 5, and 5 to 2 gives rows
     * 5, 4, 3, 2.
     */
    private long[][] readSwapRows(int fromPosition, int toPosition) {
        int size = Math.abs(fromPosition - toPosition) + 1;
        boolean moveUp = fromPosition > toPosition;
        long[] ids = new long[size];
        long[] positions = new long[size];
        Cursor cursor = mCurrentAdapter.getCursor();

        for (int i = 0; i < size; i++) {
            // Moves the adapter's own cursor, so this must run on the main thread.
            cursor.moveToPosition(fromPosition);
            ids[i] = cursor.getLong(0);
            positions[i] = cursor.getLong(7);

            if (moveUp) {
                fromPosition--;
            } else {
                fromPosition++;
            }
        }
        return new long[][]{ids, positions};
    }

    /**
     * Rotates stored positions one step. The dragged row ids[0] takes the target's value, and each
     * later row takes the value of the row before it. With positions [10, 20, 30], ids get 30, 10,
     * 20, so the dragged row lands on the target and the rest shift one place toward the source.
     * When from equals to, the size is 1 and a row gets its own value back.
     */
    private void bulkSwapPosition(long[] ids, long[] positions) {
        int size = ids.length;
        ContentResolver resolver = getActivity().getContentResolver();
        ContentValues contentValues = new ContentValues();

        // Update the first item
        contentValues.put("position", positions[size - 1]);
        resolver.update(ContentUris
                        .withAppendedId(BrowserContract.Bookmarks.CONTENT_URI, ids[0]),
                contentValues,
                null,
                null);

        // Loop to update other items
        for (int i = 1; i < size; i++) {
            // One ContentValues object is reused for every update, so it is cleared before each
            // new value.
            contentValues.clear();
            contentValues.put("position",
                    positions[i - 1]);
            resolver.update(
                    ContentUris.withAppendedId(BrowserContract.Bookmarks.CONTENT_URI, ids[i]),
                    contentValues, null, null);
        }
    }

    protected boolean isDataReady() {
        // False both before the first load and when the load returned no rows.
        return (mCurrentAdapter != null && !mCurrentAdapter.isEmpty());
    }

    public boolean isEditMode() {
        // False before the first load, since no adapter exists yet.
        if (mCurrentAdapter != null) {
            return mCurrentAdapter.getEditMode();
        }
        return false;
    }

    /**
     * Only leaves edit mode; it returns nothing, so the caller cannot tell whether the press was
     * consumed.
     */
    public void onBackPressed() {
        if (isEditMode()) {
            exitEditMode();
        }
    }


}
