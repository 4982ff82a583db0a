package org.android.chrome.browser.bookmark;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DateSorter;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.happy.browser.R;

/**
 * Groups the rows of a cursor sorted by date (newest first) into the day ranges of
 * {@link DateSorter}: today, yesterday, the last 7 days, the last month and older. Only ranges
 * that hold rows are groups; the children of a group are its rows in cursor order.
 */
public abstract class DateSortedExpandableListAdapter extends BaseExpandableListAdapter {

    private final Context mContext;
    private final DateSorter mDateSorter;
    private final int mDateIndex;
    private Cursor mCursor;
    /** For each group, the DateSorter range it shows and the number of rows in it. */
    private int[] mGroupBins = new int[0];
    private int[] mGroupCounts = new int[0];

    public DateSortedExpandableListAdapter(Context context, int dateIndex) {
        mContext = context;
        mDateSorter = new DateSorter(context);
        mDateIndex = dateIndex;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Shows the rows of cursor; the loader that made it keeps closing it.
     */
    public void changeCursor(Cursor cursor) {
        mCursor = cursor;
        buildMap();
        notifyDataSetChanged();
    }

    private void buildMap() {
        int[] counts = new int[DateSorter.DAY_COUNT];
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.moveToPosition(-1);
            while (mCursor.moveToNext()) {
                counts[mDateSorter.getIndex(mCursor.getLong(mDateIndex))]++;
            }
        }
        int groups = 0;
        for (int count : counts) {
            if (count > 0) {
                groups++;
            }
        }
        mGroupBins = new int[groups];
        mGroupCounts = new int[groups];
        int group = 0;
        for (int bin = 0; bin < DateSorter.DAY_COUNT; bin++) {
            if (counts[bin] > 0) {
                mGroupBins[group] = bin;
                mGroupCounts[group] = counts[bin];
                group++;
            }
        }
    }

    /**
     * Moves the cursor to the row of the child; false when there is no such row.
     */
    boolean moveCursorToChildPosition(int groupPosition, int childPosition) {
        if (mCursor == null || mCursor.isClosed() || groupPosition < 0
                || groupPosition >= mGroupCounts.length || childPosition < 0
                || childPosition >= mGroupCounts[groupPosition]) {
            return false;
        }
        int position = childPosition;
        for (int i = 0; i < groupPosition; i++) {
            position += mGroupCounts[i];
        }
        return mCursor.moveToPosition(position);
    }

    @Override
    public int getGroupCount() {
        return mGroupCounts.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mGroupCounts[groupPosition];
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mDateSorter.getLabel(mGroupBins[groupPosition]);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return mGroupBins[groupPosition];
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        HistoryGroupItem item = convertView instanceof HistoryGroupItem
                ? (HistoryGroupItem) convertView : new HistoryGroupItem(mContext);
        ((TextView) item.findViewById(R.id.group_label)).setText(
                mDateSorter.getLabel(mGroupBins[groupPosition]));
        return item;
    }

    /**
     * Lets go of the cursor when the screen is gone.
     */
    public void onDestroy() {
        mCursor = null;
        mGroupBins = new int[0];
        mGroupCounts = new int[0];
    }
}
