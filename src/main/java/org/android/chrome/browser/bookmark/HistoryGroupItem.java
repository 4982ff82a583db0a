package org.android.chrome.browser.bookmark;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.happy.browser.R;

import calvovia.common.util.DisplayUtil;

/**
 * The header of a group of history rows: its label and the expand arrow.
 */
public class HistoryGroupItem extends LinearLayout {

    private int mGroupPosition;

    public HistoryGroupItem(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) DisplayUtil.dp2px(16);
        setPadding(padding, padding / 2, padding, padding / 2);
        LayoutInflater.from(context).inflate(R.layout.history_header, this);
    }

    public void setGroupPosition(int groupPosition) {
        mGroupPosition = groupPosition;
    }
}
