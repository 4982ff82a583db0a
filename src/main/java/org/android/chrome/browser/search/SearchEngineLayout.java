/*
 * Shows adapter items in a fixed-column grid whose rows all share one height, and paints separator
 * lines between rows and short lines between columns. setAdapter registers an observer. Each data
 * change recycles the current children into a bin, recomputes the row count, asks the adapter for
 * a view per position (offering a binned view for reuse), and requests layout. onMeasure derives
 * the item and row heights, onLayout centers each child in its cell, and dispatchDraw paints
 * separators over the children. Clicks reach the item-click listener through the position stored
 * in each child's tag.
 */
package org.android.chrome.browser.search;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.happy.browser.R;

import calvovia.common.util.RecycleBin;

public class SearchEngineLayout extends AdapterView<BaseAdapter> {
    private static final ViewGroup.LayoutParams PARAMS = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
    );

    /**
     * Tag key under which each child stores its adapter position. It is cleared on recycle, so a
     * reused view carries no old index.
     */
    private static final int TAG = R.id.miuisearch_tag;

    private BaseAdapter mBaseAdapter = null;
    private ObserverImpl mObserverImpl = new ObserverImpl();
    /**
     * Pool of detached children that relayout hands back to the adapter as the convertView.
     */
    private RecycleBin<View> mRecycleBin = new RecycleBin<View>(9);
    private int mColor = 0xffffffff;

    /**
     * Both counts start at one, so an empty grid still measures one row.
     */
    private int mColumnNumber = 1;
    private int mRowNumber = 1;

    private int mItemHeight = 0;
    private int mRowHeight = 0;

    private OnClickImpl mOnClickImpl = new OnClickImpl();

    public SearchEngineLayout(Context context, AttributeSet attr) {
        super(context, attr);

        TypedArray arr = context.obtainStyledAttributes(attr, R.styleable.MiuiSearchEngieLayout);

        int count = arr.getIndexCount();
        int attrCount = 0;
        // The loop stops as soon as both the column count and the line color have been read.
        for (int i = 0; i < count; i++) {
            int attrId = arr.getIndex(i);
            // column count attribute
            if (attrId == 0) {
                mColumnNumber = arr.getInt(attrId, 1);
                attrCount++;
            }

            // split line color attribute
            if (attrId == 1) {
                mColor = arr.getColor(attrId, 0xffffffff);
                attrCount++;
            }

            if (attrCount == 2) {
                break;
            }
        }

        arr.recycle();
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first, so the separators are painted on top of them.
        super.dispatchDraw(canvas);

        canvas.save();

        drawRowLines(canvas);

        drawColumnLines(canvas);

        canvas.restore();
    }

    private void drawColumnLines(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(mColor);

        Rect rect = new Rect();

        //绘制列间直线
        int colCount = getColumnNumber() - 1;
        // Uses integer division: a width of 301 with 3 columns gives 100-pixel columns. Any width
        // smaller than the column count gives 0, and nothing is drawn, as before the first layout.
        int colWidth = getWidth() / getColumnNumber();
        if (colWidth == 0) {
            return;
        }

        int rowCount = getRowNumber();

        // Column lines are at most 20 pixels tall and centered in each row. For example, a row
        // height of 61 gives a top offset of (61-20)>>1 = 20.
        int lineHeight = Math.min(getRowHeight(), getSplitHeight());

        for (int row = 0; row < rowCount; row++) {
            int startY = row * getRowHeight();
            for (int col = 0; col < colCount; col++) {
                // Shifts left by half the line width to center the line on the column boundary;
                // with a 1-pixel width the shift is 0.
                int startX = colWidth * (col + 1) - (getSpliteLineWidth() >> 1);

                int top = startY + ((getRowHeight() - lineHeight) >> 1);

                rect.left = startX;
                rect.top = top;
                rect.right = startX + getSpliteLineWidth();
                rect.bottom = top + lineHeight;

                canvas.drawRect(rect, paint);
            }
        }
    }

    private void drawRowLines(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(mColor);

        //绘制行间直线
        Rect rect = new Rect(0, 0, getWidth(), 0);
        int rowCount = getRowNumber();
        int rowHeight = getRowHeight();
        int itemHeight = getItemHeight();
        for (int i = 0; i < rowCount; i++) {
            // Each line sits just below that row's item area, in the extra pixel onMeasure adds to
            // the row height, so it falls between stacked items. The last row gets a line too.
            rect.top = i * rowHeight + itemHeight;
            rect.bottom = rect.top + getSpliteLineWidth();

            canvas.drawRect(rect, paint);
        }
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public BaseAdapter getAdapter() {
        return mBaseAdapter;
    }

    @Override
    public void setSelection(int position) {

    }

    @Override
    public void setAdapter(BaseAdapter adapter) {
        // Passing the current adapter again does nothing, so the observer is never registered
        // twice.
        if (mBaseAdapter != adapter) {
            if (mBaseAdapter != null) {
                mBaseAdapter.unregisterDataSetObserver(mObserverImpl);
            }

            mBaseAdapter = adapter;

            if (mBaseAdapter != null) {
                mBaseAdapter.registerDataSetObserver(mObserverImpl);

                // Notifying right after registering fills the grid through the observer's
                // onChanged path.
                mBaseAdapter.notifyDataSetChanged();
            }
        }
    }

    private void notifyDataSetChange() {
        // Children are recycled and removed before the rows and views are rebuilt, so each rebuild
        // starts from an empty group.
        recycleAllViews();
        setRowNumber(calcRowNumber());
        relayout();
    }

    private int getDataCount() {
        if (getAdapter() == null) {
            return 0;
        }

        return getAdapter().getCount();
    }

    private void relayout() {
        int count = getDataCount();
        if (count <= 0) {
            // With no data the pooled views are dropped as well, and no layout is requested.
            mRecycleBin.clear();
            return;
        }

        for (int i = 0; i < count; i++) {
            View view = getAdapter().getView(i, mRecycleBin.obtain(), this);
            view.setOnClickListener(mOnClickImpl);
            view.setTag(TAG, i);
            // addViewInLayout adds each child without requesting layout, so a single requestLayout
            // follows the loop.
            addViewInLayout(view, -1, PARAMS);
        }

        requestLayout();
    }

    private int getItemHeight() {
        return mItemHeight;
    }

    private void setItemHeight(int h) {
        mItemHeight = h;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        if (count == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int height = 0;
        // Children that already have a positive size and ask for no new layout (a rebound view
        // with new content does) are not measured again. The first child's height is used for
        // every row, so all items are expected to be equally tall.
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            if (v.getMeasuredWidth() > 0 && v.getMeasuredHeight() > 0 && !v.isLayoutRequested()) {
                if (height == 0) {
                    height = v.getMeasuredHeight();
                }
                continue;
            }

            // A spec of 0 means unspecified, so the child takes its natural size.
            v.measure(0, 0);
            if (height == 0) {
                height = v.getMeasuredHeight();
            }
        }

        setItemHeight(height);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Row height is the item height plus the 1-pixel separator, and total height is rows times
        // that. For example, 7 items in 3 columns make 3 rows, and 60-pixel items give 3 × 61 =
        // 183. Width is the spec size whatever the mode.
        setRowHeight(height + getSpliteLineWidth());
        setMeasuredDimension(width, getRowNumber() * getRowHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();

        final int colWidth = getWidth() / getColumnNumber();

        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);

            // Maps positions row by row: with 3 columns, index 4 is row 1, column 1. Each child is
            // centered in its cell both across and down.
            int row = i / getColumnNumber();
            int top = row * getRowHeight() + ((getRowHeight() - view.getMeasuredHeight()) >> 1);

            int col = i % getColumnNumber();
            int left = col * colWidth + ((colWidth - view.getMeasuredWidth()) >> 1);

            view.layout(left, top, left + view.getMeasuredWidth(), top + view.getMeasuredHeight());
        }
    }

    private int getRowHeight() {
        return mRowHeight;
    }

    private void setRowHeight(int h) {
        mRowHeight = h;
    }

    private int calcRowNumber() {
        // Rounds up, and an empty list still counts as one row. For example, 0 items give 1 row, 3
        // items in 3 columns give 2/3+1 = 1, and 4 items give 3/3+1 = 2.
        int count = getDataCount() - 1;
        if (count < 0) {
            count = 0;
        }

        return count / getColumnNumber() + 1;
    }

    private int getRowNumber() {
        return mRowNumber;
    }

    private void setRowNumber(int r) {
        mRowNumber = r;
    }

    private int getColumnNumber() {
        return mColumnNumber;
    }

    private void recycleAllViews() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // The listener and position tag are cleared before the view enters the bin, so a
            // reused view cannot report an old index.
            child.setOnClickListener(null);
            child.setTag(TAG, null);

            mRecycleBin.recycle(child);
        }
        removeAllViewsInLayout();
    }

    private int getSplitHeight() {
        return 20;
    }

    private int getSpliteLineWidth() {
        return 1;
    }

    private class ObserverImpl extends DataSetObserver {
        @Override
        public void onChanged() {
            notifyDataSetChange();
        }
    }

    private class OnClickImpl implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (getOnItemClickListener() == null) {
                return;
            }

            // Reads the position that relayout stored in the tag; the id passed on is always -1.
            Integer index = (Integer) v.getTag(TAG);
            if (index != null) {
                getOnItemClickListener().onItemClick(SearchEngineLayout.this, v, index, -1);
            }
        }
    }
}
