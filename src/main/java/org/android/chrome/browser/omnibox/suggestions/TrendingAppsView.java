/*
 * Renders a suggestion row with a title and a grid of trending app entries, fed by the shared
 * TrendingAppsAdsProvider instance. initLayout inflates the layout, attaches a TrendingAppsAdapter
 * to the grid, and registers this view as the provider's data-change listener. It then reads the
 * current title once, so the row is right before any callback arrives. Later provider callbacks
 * either replace the title or make the adapter redraw, and night mode is passed down to the title
 * color and the adapter.
 */
package org.android.chrome.browser.omnibox.suggestions;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.happy.browser.R;

public class TrendingAppsView extends BaseSuggestionView implements TrendingAppsAdsProvider.OnDataChangeListener,AdapterView.OnItemClickListener {

    private TextView mTitleText;
    private GridView mTrendingApps;

    private TrendingAppsAdapter mAdapter;

    public TrendingAppsView(Context context) {
        super(context);
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        View.inflate(mContext,R.layout.suggestion_item_trending_apps,this);
        mTitleText = findViewById(R.id.tv_title);
        mTrendingApps = findViewById(R.id.gv_trending_apps);
        mAdapter = new TrendingAppsAdapter(mContext);
        mTrendingApps.setAdapter(mAdapter);
        mTrendingApps.setOnItemClickListener(this);
        TrendingAppsAdsProvider.getInstance().setDataChangeListener(this);
        // Pulls the title right away because registering the listener alone does not deliver the
        // value the provider already holds.
        onTitleChanged(TrendingAppsAdsProvider.getInstance().getTitle());
    }

    @Override
    public void updateNightMode(boolean nightMode) {
        super.updateNightMode(nightMode);
        setBackgroundResource(getBackgroundResource());
        mTitleText.setTextColor(ContextCompat.getColor(mContext, isNightMode?R.color.text_color_white_20alpha:R.color.quicklink_panel_title_normal));
        mAdapter.updateNightMode(nightMode);
    }

    @Override
    public void onTitleChanged(String title) {
        mTitleText.setText(title);
        // A null or empty title hides the title view with GONE, so it takes no space instead of
        // leaving a blank line above the grid.
        mTitleText.setVisibility(TextUtils.isEmpty(title)?View.GONE:View.VISIBLE);
    }

    @Override
    public void onAdsChanged() {
        // No data comes with this callback; notifyDataSetChanged makes the grid ask the adapter
        // again for its items.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

}
