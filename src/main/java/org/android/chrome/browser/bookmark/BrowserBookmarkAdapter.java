/*
 * Tracks which bookmark rows are selected while the list is in edit mode, and binds each row from
 * the bookmark cursor. Selected rows are stored by cursor position in mSelectedItems, and separate
 * folder and bookmark counters are kept in step with that map. mVisiableAllItems remembers the
 * checkbox bound for each position, so select-all and deselect-all can update rows already on
 * screen. Checkbox clicks from bindListView go through selectCheckbox, which notifies the
 * listener. getSelectionState, getSelectedItem and getSelectedItemsIdList then read the selection
 * back.
 */
package org.android.chrome.browser.bookmark;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.happy.browser.R;

import calvovia.common.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.android.chrome.browser.bookmark.view.SortableListView;

public class BrowserBookmarkAdapter extends BookmarksAdapter {

    private static final String LOGTAG = BrowserBookmarkAdapter.class.getCanonicalName();

    /**
     * Values returned by getSelectionState, chosen from the size of the selection and the folder
     * and bookmark counters.
     */
    public static final int SELECT_NONE                     = 0;
    public static final int SELECT_SINGLE_BOOKMARK          = 1;
    public static final int SELECT_SINGLE_FOLDER            = 2;
    public static final int SELECT_MULTI_BOOKMARK           = 3;
    public static final int SELECT_MULTI_FOLDER             = 4;
    public static final int SELECT_MULTI                    = 5;

    private boolean         mSelectedReadingListFolder      = false;
    /**
     * Keys are the cursor positions of selected rows. Every put stores null, so only the key set
     * matters.
     */
    private HashMap<Integer, Object> mSelectedItems         = new HashMap<Integer, Object>();
    /**
     * Maps a cursor position to the CheckBox last bound for it. Recycled row views can leave
     * several positions pointing at the same checkbox.
     */
    private HashMap<Integer, Object> mVisiableAllItems      = new HashMap<Integer, Object>();
    /**
     * Both counters change only together with mSelectedItems, in selectCheckbox, setSelectedAll
     * and the reset paths. getSelectionState relies on them matching the map.
     */
    private int             mSelectedBookmarkCount;
    private int             mSelectedFolderCount;
    private OnSelectionChangeListener mOnSelectionChangeListener;
    private boolean         mEditMode;
    /**
     * Set by setSelectedAll, or when checking a row makes the selection size equal getCount().
     * Cleared whenever a row is unchecked or an unselected row is bound. When set,
     * getSelectedItemsIdList takes every cursor row.
     */
    private boolean         mIsSelectedAll                  = false;

    private SortableListView mSortableListView;

    public interface OnSelectionChangeListener {
        public void onSelectionChanged(HashMap<Integer, Object> items);

        public void modifyBookmark(long itemID, String url, String name, long parentId,
                int isFolder);
    }

    public BrowserBookmarkAdapter(Context c, int viewMode) {
        super(c, viewMode);
    }

    @Override
    public View newView(Context ctx, Cursor cursor, ViewGroup parent) {
        // In view mode 2 the row layout has a drag handle, whose touches start a reorder in the
        // sortable list. Other modes use the base row.
        if (mViewMode == 2) {
            ViewGroup v = (ViewGroup)mInflater.inflate(R.layout.v6_bookmark_list,
                            parent, false);
            View dragHandle = v.findViewById(R.id.drag_handle);
            // The handle is wired only if setSortableListView ran before this row was created.
            if (null != dragHandle && null != mSortableListView) {
                dragHandle.setOnTouchListener(mSortableListView.getListenerForStartingSort());
            }
            return v;
        } else {
            return super.newView(ctx, cursor, parent);
        }
    }

    public void setSortableListView(SortableListView list) {
        mSortableListView = list;
    }

    @Override
    protected void bindListView(View view, Context ctx, Cursor cursor) {
        if (null != mSortableListView) {
            mSortableListView.bindAnimationToView(view, cursor.getPosition());
        }

        ImageView favicon = (ImageView)view.findViewById(R.id.favicon);
        TextView title = (TextView)view.findViewById(R.id.label);
        TextView url = (TextView)view.findViewById(R.id.url);
        ImageView dragHandle = (ImageView) view.findViewById(R.id.drag_handle);
        ImageView modifyBtn = (ImageView) view.findViewById(R.id.modify_bookmark);
        final CheckBox        checkbox        = (CheckBox)view.findViewById(calvovia.ui.R.id.checkbox);

        // Columns are read by index: 0 is the row id, 8 the parent id, 6 is nonzero for a folder,
        // and 1 is the url.
        final long id = cursor.getLong(0);
        final long parentId = cursor.getLong(8);
        final int isFolder = cursor.getInt(6);
        final String link = cursor.getString(1);

        if (isFolder != 0) {
            favicon.setImageResource(R.drawable.ic_folder);
            favicon.setBackgroundDrawable(null);
        } else {
            // Bookmarks decode the favicon blob in column 3. If the blob is null or fails to
            // decode, the default browser icon is shown instead.
            Bitmap bitmap = null;
            byte[] data = cursor.getBlob(3);
            if (data != null) {
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            }
            if (bitmap == null) {
                favicon.setImageResource(R.drawable.app_web_browser_sm);
            } else {
                favicon.setImageBitmap(bitmap);
            }
            favicon.setBackgroundResource(R.drawable.bookmark_list_favicon_bg);
        }

        String titleText = cursor.getString(2);
        // The stored reading-list title is swapped for a localized label. name is captured after
        // the swap, so modifyBookmark receives the text shown on screen.
        if (titleText != null && titleText.equals("_readinglist_in_database_")) {
            titleText = ctx.getResources().getString(R.string.readmodelist_bookmarks_to_show);
        } else {
            titleText = cursor.getString(2);
        }
        title.setText(titleText);
        final String name = titleText;

        String urlText = cursor.getString(1);
        url.setText(urlText);

        // Edit mode hides the drag handle and shows the modify button and the checkbox. Outside
        // edit mode it is the reverse.
        dragHandle.setVisibility((mEditMode) ? View.GONE : View.VISIBLE);
        modifyBtn.setVisibility((mEditMode) ? View.VISIBLE : View.GONE);
        modifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands over the values captured when this row was bound, not values reread from
                // the cursor at click time.
                mOnSelectionChangeListener.modifyBookmark(id, link, name, parentId, isFolder);
            }
        });

        checkbox.setVisibility((mEditMode) ? View.VISIBLE : View.GONE);

        int position = cursor.getPosition();
        // The position and folder flag are stored on the checkbox, so selectCheckbox can work from
        // the view alone.
        checkbox.setTag(R.id.child_position, position);
        checkbox.setTag(R.id.is_folder, isFolder);
        if (mSelectedItems.containsKey(position)) {
            checkbox.setChecked(true);
        } else {
            checkbox.setChecked(false);
            // An unselected row coming on screen means not everything is selected.
            mIsSelectedAll = false;
        }

        checkbox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                selectCheckbox(checkbox);
            }
        });

        // Lets setSelectedAll and setDeselectedAll reach checkboxes that are already bound.
        mVisiableAllItems.put(position, checkbox);
    }

    public void setSelectedAll() {

        // First checks the boxes on screen, then rebuilds the selection by walking the whole
        // cursor from before its first row. For example, three rows with one folder give three
        // keys, folder count 1 and bookmark count 2.
        for (Integer position : mVisiableAllItems.keySet()) {
            CheckBox itemView = (CheckBox) mVisiableAllItems.get(position);
                itemView.setChecked(true);
        }
        mIsSelectedAll = true;
        mSelectedBookmarkCount = 0;
        mSelectedFolderCount = 0;
        mSelectedItems.clear();
        getCursor().moveToPosition(-1);
        while (getCursor().moveToNext()) {
            mSelectedItems.put(getCursor().getPosition(), null);
            if (getCursor().getInt(6) != 0 /*0 is bookmark*/) {
                mSelectedFolderCount++;
            } else {
                mSelectedBookmarkCount++;
            }
        }
        if (null != mOnSelectionChangeListener) {
            mOnSelectionChangeListener.onSelectionChanged(mSelectedItems);
        }
        // Rebinding makes rows that were not on screen show as checked too.
        notifyDataSetChanged();
    }

    public boolean isSelectAll () {
        return mIsSelectedAll;
    }

    /**
     * Only unchecks the recorded boxes and does not rebind. The listener receives the now-empty
     * map.
     */
    public void setDeselectedAll() {
        for (Integer position : mVisiableAllItems.keySet()) {
            CheckBox itemView = (CheckBox) mVisiableAllItems.get(position);
            itemView.setChecked(false);
        }
        mIsSelectedAll = false;
        mSelectedBookmarkCount = 0;
        mSelectedFolderCount = 0;
        mSelectedItems.clear();
        if (null != mOnSelectionChangeListener) {
            mOnSelectionChangeListener.onSelectionChanged(mSelectedItems);
        }
    }

    public void setOnSelectionChangeListener(OnSelectionChangeListener listener) {
        mOnSelectionChangeListener = listener;
    }

    /**
     * Starts each edit session with no selection. The rebind shows the checkboxes and refills
     * mVisiableAllItems.
     */
    public void enterEditMode() {
        mEditMode = true;
        if (mSelectedItems == null) {
            mSelectedItems = new HashMap<Integer, Object>();
            mVisiableAllItems = new HashMap<Integer, Object>();
        } else {
            mSelectedItems.clear();
            mVisiableAllItems.clear();
        }
        mSelectedBookmarkCount = 0;
        mSelectedFolderCount = 0;
        notifyDataSetChanged();
    }

    public void exitEditMode() {
        mEditMode = false;
        // Called while mEditMode is already false, so the listener hears the empty selection
        // before the rows are rebound without checkboxes.
        setDeselectedAll();
        if (mSelectedItems != null) {
            mSelectedItems.clear();
        }
        if (mVisiableAllItems != null) {
            mVisiableAllItems.clear();
        }

        notifyDataSetChanged();
    }

    public boolean getEditMode() {
        return mEditMode;
    }

    public void selectCheckbox(CheckBox v) {
        if (mSelectedItems == null) {
            LogUtil.e(LOGTAG, "Error: mSelectedItems is null when clicking checkbox image");
            return;
        }

        // Reads the values stored by bindListView. The folder flag is compared with 1 here.
        Integer position = (Integer)v.getTag(R.id.child_position);
        int isFolder = (Integer)v.getTag(R.id.is_folder);

        if (mSelectedItems.containsKey(position)) {
            mSelectedItems.remove(position);
            if (isFolder == 1) {
                mSelectedFolderCount--;
            } else {
                mSelectedBookmarkCount--;
            }
            v.setChecked(false);
            mIsSelectedAll = false;
        } else {
            mSelectedItems.put(position, null);
            if (isFolder == 1) {
                mSelectedFolderCount++;
            } else {
                mSelectedBookmarkCount++;
            }
            v.setChecked(true);
            // For example, with getCount() of 4, checking the fourth row sets select-all.
            if (getCount() == mSelectedItems.size()) {
                mIsSelectedAll = true;
            }
        }

        if (null != mOnSelectionChangeListener) {
            mOnSelectionChangeListener.onSelectionChanged(mSelectedItems);
        }
    }

    /**
     * One item gives single bookmark or single folder, depending on the bookmark counter. With
     * several items, two bookmarks and no folders give SELECT_MULTI_BOOKMARK, while one folder
     * plus two bookmarks give SELECT_MULTI.
     */
    public int getSelectionState() {
        if (mSelectedItems.size() == 1) {
            if (mSelectedBookmarkCount == 1) {
                return SELECT_SINGLE_BOOKMARK;
            } else {
                return SELECT_SINGLE_FOLDER;
            }
        } else if (mSelectedItems.size() > 1) {
            if (getSelectedBookmarkCount() > 1 && getSelectedFolderCount() == 0) {
                return SELECT_MULTI_BOOKMARK;
            } else if (getSelectedFolderCount() > 1 && getSelectedBookmarkCount() == 0) {
                return SELECT_MULTI_FOLDER;
            } else {
                return SELECT_MULTI;
            }
        } else {
            return SELECT_NONE;
        }
    }

    public boolean isSelectedReadingListFolder() {
        return mSelectedReadingListFolder;
    }

    public int getSelectedItemCount() {
        return mSelectedBookmarkCount + mSelectedFolderCount;
    }

    public int getSelectedBookmarkCount() {
        return mSelectedBookmarkCount;
    }

    public int getSelectedFolderCount() {
        return mSelectedFolderCount;
    }

    /**
     * Requires exactly one selected item by both the counters and the map. getItem moves the
     * adapter cursor to that position and returns it.
     */
    public Cursor getSelectedItem() {
        if ((mSelectedBookmarkCount+mSelectedFolderCount) != 1) return null;

        if (mSelectedItems.size() == 1) {
            Set<Integer> set = mSelectedItems.keySet();
            Iterator<Integer> it = set.iterator();
            while (it.hasNext()) {
                int position = it.next().intValue();
                return getItem(position);
            }
        }

        return null;
    }

    /**
     * Returns the first key in HashMap iteration order, which is not necessarily the lowest
     * position.
     */
    public Cursor getSelectedOneItem() {
        if (mSelectedItems.size() > 0) {
            Set<Integer> set = mSelectedItems.keySet();
            Iterator<Integer> it = set.iterator();
            while (it.hasNext()) {
                int position = it.next().intValue();
                return getItem(position);
            }
        }
        return null;
    }

    /**
     * Returns the live map itself, so callers see later selection changes.
     */
    public HashMap<Integer, Object> getSelectItems() {
        return mSelectedItems;
    }

    /**
     * Both paths move the shared adapter cursor. In the partial path, ids come out in HashMap key
     * order.
     */
    public ArrayList<Long> getSelectedItemsIdList() {
        ArrayList<Long> idList = new ArrayList<Long>();
        if (mIsSelectedAll) {
            getCursor().moveToPosition(-1);
            while (getCursor().moveToNext()) {
                idList.add(getCursor().getLong(0));
            }
        } else {
            Set<Integer> set = mSelectedItems.keySet();
            Iterator<Integer> it = set.iterator();
            Cursor c;
            while (it.hasNext()) {
                int position = it.next().intValue();
                c = getItem(position);
                long id = c.getLong(0);
                idList.add(id);
            }
        }

        return idList;
    }

}
