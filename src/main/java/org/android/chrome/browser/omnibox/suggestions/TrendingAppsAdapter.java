/*
 * A list adapter that reports no items and returns the recycled view unchanged; it holds only the
 * context and a night-mode flag.
 */
package org.android.chrome.browser.omnibox.suggestions;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class TrendingAppsAdapter extends BaseAdapter {
    private Context mContext;
    private boolean mIsNightMode = false;
    
    public TrendingAppsAdapter( Context cnx ) {
        mContext = cnx;
    }

    /**
     * Stores the flag and calls notifyDataSetChanged so attached views refresh.
     */
    public void updateNightMode(boolean isNightMode){
        mIsNightMode = isNightMode;
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }
}
