package org.android.chrome.browser.bookmark;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.happy.browser.R;

/**
 * Base adapter of the bookmark lists over a BookmarksLoader cursor; subclasses bind the rows.
 * The loader owns the cursors it hands over.
 */
public class BookmarksAdapter extends CursorAdapter {

    protected int mViewMode;
    protected LayoutInflater mInflater;

    public BookmarksAdapter(Context context, int viewMode) {
        super(context, null, 0);
        mInflater = LayoutInflater.from(context);
        mViewMode = viewMode;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return mInflater.inflate(R.layout.v6_bookmark_list, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        bindListView(view, context, cursor);
    }

    protected void bindListView(View view, Context context, Cursor cursor) {
    }

    @Override
    public Cursor getItem(int position) {
        return (Cursor) super.getItem(position);
    }
}
