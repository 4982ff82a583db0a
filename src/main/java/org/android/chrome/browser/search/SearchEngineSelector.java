/*
 * Shows a drop-down list of search engines under an anchor view, marks the current one, and saves
 * the tapped engine to browser settings. show first reloads the engine list from one of three
 * sources and returns when there is at most one engine. Otherwise a posted task builds a fresh
 * adapter, sizes the list to at most five rows and shows the popup. A main-looper handler
 * dismisses the popup after five seconds, every touch inside restarts that timer, and dismissal
 * cancels it. Default engine labels are translated to stored names through the default map for
 * icons, selection marks and saved settings.
 */
package org.android.chrome.browser.search;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.happy.browser.R;

import calvovia.common2.report.BrowserReportUtils;
import calvovia.common2.utils.ThreadHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.android.chrome.browser.BrowserSettings;

/**
 * 搜索引擎选择控件
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class SearchEngineSelector {
    private static final String TAG = "SearchEngineSelector";
    //5s自动隐藏
    private static final long AUTO_DISMISS_INTERVAL = 5 * 1000;
    //显示
    private static final long AUTO_SHOW_INTERVAL = 100;
    private static final int MSG_HIDE_SELECTOR = 1;

    private SearchEngineSelectAdapter mAdapter;
    private Context mContext;
    private View mContentView;
    private ListView mListView;
    private PopupWindow mWindow;
    private ArrayList<String> mSearchEngineList = new ArrayList<String>();
    private String mCurrentSearchEngine;

    // The adapter reads this when binding rows, so show sets it before posting the task that
    // rebuilds the list.
    boolean mIsNightMode;

    // Tied to the main looper, so the auto-hide message dismisses the window on the UI thread.
    private Handler mSelectorHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_HIDE_SELECTOR && null != mWindow && mWindow.isShowing()) {
                mWindow.dismiss();
            }
        }
    };

    public SearchEngineSelector(Context c) {
        mContext = c;
        initLanguageSelectorView();
    }

    // Picks the source: the built-in labels when defaults are in use, else the external provider's
    // list when launched from the navigation screen, else the search engine provider's list. A
    // null or empty result leaves the list empty and the current engine unchanged.
    private void initSearchEngineData() {
        mSearchEngineList.clear();
        String[] data;
        DefaultSearchEnginesUtil instance = DefaultSearchEnginesUtil.getInstance(mContext);
        if (instance.isUseDefault()) {
            data = instance.getDefaultSearchEngineLabels();
        } else {
            if (BrowserSettings.isLaunchFromNavScreen()) {
                data = ExternalSearchEngineDataProvider.getInstance(mContext).getSearchEngines();
            } else {
                data = SearchEngineDataProvider.getInstance(mContext).getSearchEngines();
            }
        }

        if (data == null || data.length <= 0) {
            return;
        }

        mCurrentSearchEngine = BrowserSettings.getInstance().getSearchEngineName();
        mSearchEngineList.addAll(Arrays.asList(data));
        // The default list holds labels, which the default map translates to stored names; a
        // downloaded list holds the names themselves. A stored name found in neither makes the
        // first entry current, and its translated name is written back to settings.
        boolean isValid = mSearchEngineList.contains(mCurrentSearchEngine)
                || DefaultSearchEnginesUtil.getInstance(mContext).getDefaultSearchEngineMap().values().contains(mCurrentSearchEngine);
        if (!isValid) {
            mCurrentSearchEngine = mSearchEngineList.get(0);
            Map<String, String> defaultSearchEngineMap = instance.getDefaultSearchEngineMap();
            String searchEngineCn = mCurrentSearchEngine;
            if (defaultSearchEngineMap != null && defaultSearchEngineMap.containsKey(mCurrentSearchEngine)) {
                searchEngineCn = defaultSearchEngineMap.get(mCurrentSearchEngine);
            }
            mCurrentSearchEngine = searchEngineCn;
            BrowserSettings.getInstance().setSearchEngineName(searchEngineCn);
        }
    }

    private void initLanguageSelectorView() {
        mContentView = View.inflate(mContext, R.layout.search_engine_popup_window, null);
        mListView = (ListView) mContentView
                .findViewById(R.id.search_engine_list_view);
        // Passing true makes the popup focusable, so it takes touches and key input while shown.
        mWindow = new PopupWindow(mContentView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        mWindow.setOutsideTouchable(true);
        mWindow.setTouchable(true);

        mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mSelectorHandler.removeMessages(MSG_HIDE_SELECTOR);
            }
        });

        // Returning false lets every touch reach the content, so the interceptor only pushes the
        // auto-hide another five seconds out.
        mWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mSelectorHandler.removeMessages(MSG_HIDE_SELECTOR);
                mSelectorHandler.sendEmptyMessageDelayed(MSG_HIDE_SELECTOR, AUTO_DISMISS_INTERVAL);
                return false;
            }
        });
    }

    public void show(View anchor, boolean isShowWithAnim, boolean isNightMode) {
        // onlyOneSearchEngine also reloads the list and the current engine, so each show works
        // from fresh data.
        if (onlyOneSearchEngine()) return;

        mIsNightMode = isNightMode;
        // With animation the popup appears after 100 ms and auto-hides five seconds later. Without
        // it, it is posted with no delay and stays open until dismissed, though a touch inside
        // still starts the timer.
        long delayInterval = isShowWithAnim ? AUTO_SHOW_INTERVAL : 0;
        delayShowPopupWindow(anchor, delayInterval);
    }

    public boolean onlyOneSearchEngine() {
        initSearchEngineData();
        return mSearchEngineList == null || mSearchEngineList.size() <= 1;
    }

    private void delayShowPopupWindow(final View anchor, final long interval) {
        ThreadHelper.postOnUiThreadDelayed(new Runnable() {

            @Override
            public void run() {
                // The conditions are checked again inside the task because the window may have
                // opened, or the activity begun finishing, during the delay. A context that is not
                // an Activity counts as finishing, so nothing is shown.
                if (null != mWindow && !mWindow.isShowing() && !activityIsFinishing()) {
                    refreshView(mSearchEngineList);
                    mAdapter.notifyDataSetChanged();
                    mWindow.showAsDropDown(anchor, getXOffset(anchor), getYOffset(anchor));
                    if (interval > 0) {
                        mSelectorHandler.sendEmptyMessageDelayed(MSG_HIDE_SELECTOR, AUTO_DISMISS_INTERVAL);
                    }
                }
            }
        }, interval);
    }

    private boolean activityIsFinishing() {
        if (mContext == null || !(mContext instanceof Activity)) {
            return true;
        } else {
            return ((Activity) mContext).isFinishing();
        }
    }

    private void refreshView(ArrayList list) {
        if (list == null || list.size() <= 1) {
            return;
        }
        // A new adapter on each show binds every row against the current list, current engine and
        // night mode.
        mAdapter = new SearchEngineSelectAdapter();
        mListView.setAdapter(mAdapter);

        // 列表高度最多容纳5个引擎
        View popupItem = mAdapter.getView(0, null, mListView);
        popupItem.measure(0, 0);
        int maxNum = list.size();
        int num = maxNum >= 5 ? 5 : maxNum;
        mListView.getLayoutParams().height = (((popupItem.getMeasuredHeight() + mListView.getDividerHeight())) * num);
    }

    private boolean isRTL() {
        return mContext.getResources().getBoolean(R.bool.is_right_to_left);
    }

    private int getXOffset(View anchor) {
        int xOffset;
        // In RTL the popup moves left by its own width and back by the start margin, so its right
        // edge lands that margin past the anchor's left edge. The width comes from the window,
        // else the content view, else a fresh unspecified measure.
        if (isRTL()) {
            int windowWidth = mWindow.getWidth();
            View contentView = mWindow.getContentView();
            if (windowWidth <= 0) {
                windowWidth = contentView.getWidth();
            }
            if (windowWidth == 0) {
                contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                windowWidth = contentView.getMeasuredWidth();
            }
            xOffset = -windowWidth + mContext.getResources()
                    .getDimensionPixelSize(R.dimen.favicon_icon_margin_start);
        } else {
            // In LTR the offset cancels the anchor's left position within its parent and applies
            // the selector margin instead.
            xOffset = -(anchor.getLeft() + mContext.getResources().getDimensionPixelSize(R.dimen.search_engine_selector_margin_left));
        }

        return xOffset;
    }

    private int getYOffset(View anchor) {
        // showAsDropDown places the popup below the anchor. Subtracting the anchor's top and
        // height plus the margin puts the popup's top at the anchor parent's top, less that
        // margin.
        return -(anchor.getTop() + anchor.getHeight()
                + mContext.getResources().getDimensionPixelSize(R.dimen.search_engine_selector_margin_top));
    }

    private void setBgRes(View view, int dayBg, int nightBg) {
        if (view != null) {
            view.setBackgroundResource(mIsNightMode ? nightBg : dayBg);
        }
    }

    private void setTextViewColor(TextView view, int dayId, int nightId) {
        if (view != null) {
            view.setTextColor(mIsNightMode ? mContext.getResources().getColor(nightId)
                    : mContext.getResources().getColor(dayId));
        }
    }

    public void dismiss() {
        if (null != mWindow && mWindow.isShowing()) {
            mWindow.dismiss();
        }
    }

    // Binds each row from the shared engine list with its label, icon and selection mark, and its
    // click saves that engine.
    class SearchEngineSelectAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mSearchEngineList == null ? 0 : mSearchEngineList.size();
        }

        @Override
        public String getItem(int position) {
            return mSearchEngineList == null ? "" : mSearchEngineList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(mContext,
                        R.layout.search_engine_selector_item, null);
            }
            ImageView iconView = (ImageView) convertView.findViewById(R.id.iv_search_engine_icon);
            TextView tvPole = (TextView) convertView.findViewById(R.id.tv_search_engine_title);
            ImageView selectedView = (ImageView) convertView.findViewById(R.id.iv_search_engine_select);
            final String engineName = getItem(position);
            tvPole.setText(engineName);
            setTextViewColor(tvPole, R.color.home_news_language_item_text_color, R.color.home_news_language_item_text_color_night);
            // The translated stored name, not the label, drives the icon lookup and the selection
            // mark, so a default label still matches the current engine.
            String searchEngineCn = engineName;
            Map<String, String> defaultSearchEngineMap = DefaultSearchEnginesUtil.getInstance(mContext).getDefaultSearchEngineMap();
            if (defaultSearchEngineMap != null && defaultSearchEngineMap.containsKey(engineName)) {
                searchEngineCn = defaultSearchEngineMap.get(engineName);
            }
            Bitmap iconV5 = SearchEngineDataProvider.getInstance(mContext)
                    .getIconByType(searchEngineCn, SearchEngineDataProvider.IconType.SEARCH_ENGINE);
            iconView.setImageBitmap(iconV5);
            iconView.setImageAlpha(mIsNightMode ? 75 : 255);

            // An empty stored name never marks a row.
            if (!TextUtils.isEmpty(searchEngineCn) && TextUtils.equals(mCurrentSearchEngine, searchEngineCn)) {
                selectedView.setVisibility(View.VISIBLE);
                selectedView.setImageAlpha(mIsNightMode ? 75 : 255);
            } else {
                selectedView.setVisibility(View.INVISIBLE);
            }

            // The last-row check comes first, so it wins over the first-row check. The first row
            // gets the top background and the rest the normal one.
            if (position == getCount() - 1) {
                setBgRes(convertView, R.drawable.bg_search_engine_selector_bottom_item, R.drawable.bg_search_engine_selector_bottom_item_night);
            } else if (position == 0) {
                setBgRes(convertView, R.drawable.bg_search_engine_selector_top_item, R.drawable.bg_search_engine_selector_top_item_night);
            } else {
                setBgRes(convertView, R.drawable.bg_search_engine_selector_normal_item, R.drawable.bg_search_engine_selector_normal_item_night);
            }

            // A new listener is set on each bind and captures this row's label, so a reused row
            // saves the engine it currently shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //埋点 切换搜索引擎
                    String searchEngineName = BrowserSettings.getInstance().getSearchEngineName();
                    Map<String, String> map = new HashMap<>();
                    map.put("engine_current", searchEngineName);
                    map.put("engine_afterswitch", engineName);
                    BrowserReportUtils.report("switch_search_engine", map);


                    String searchEngineName1 = engineName;
                    Map<String, String> defaultSearchEngineMap = DefaultSearchEnginesUtil.getInstance(mContext).getDefaultSearchEngineMap();
                    if (defaultSearchEngineMap != null && defaultSearchEngineMap.containsKey(engineName)) {
                        searchEngineName1 = defaultSearchEngineMap.get(engineName);
                    }
                    BrowserSettings.getInstance().setSearchEngineName(searchEngineName1);
                    // The modified flag is set only when the stored name really changes, so
                    // picking the current engine again leaves it untouched.
                    if (!TextUtils.equals(searchEngineName, searchEngineName1)) {
                        BrowserSettings.getInstance().setDefaultSearchEngineModified(true);
                    }

                    if (mWindow != null && mWindow.isShowing()) {
                        mWindow.dismiss();
                    }
                }
            });

            return convertView;
        }
    }

}
