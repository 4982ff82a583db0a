/*
 * Adapts omnibox suggestions into list rows, switching between a grid of search-engine choices and
 * ordinary suggestion rows. Filtering with a fixed marker string builds the engine list into rows
 * of 3 or 5 cells; any other text is handed to SuggestionWrapper, which calls back into this
 * adapter as its listener on non-international builds. Engine rows are drawn by
 * SearchEngineLineView, which fills equal-width SearchEngineView cells from the results by row and
 * column. A tap on a cell reads the engine tag and saves it as the search engine after a short
 * delay. Row count and line limits follow the device orientation.
 */
package org.android.chrome.browser.omnibox.suggestions;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.happy.browser.R;

import calvovia.common.os.BuildInfo;

import java.util.ArrayList;
import java.util.List;

import org.android.chrome.browser.BrowserSettings;
import org.android.chrome.browser.search.SearchEngineDataProvider;
import org.android.chrome.browser.update.SearchEngineVersionableData;

public class SearchSuggestionAdapter extends SuggestionAdapter implements SuggestionWrapper.SuggestionWrapperListener {
    
    /**
     * An item whose extra equals this marker gets the clear-history icon instead of its type icon.
     */
    protected static final String CLEAR_SEARCH_ITEM_FLAG = "568974ed2-sdda31-1dd1-9023-802735df45524";
    /**
     * Engine cells per grid row, chosen by mLandscapeMode in getSearchEnginePreRowNum.
     */
    private final int SEARCH_ENGINE_ROW_NUM_PORTRAIT = 3;
    private final int SEARCH_ENGINE_ROW_NUM_LANDSCAPE = 5;
    /**
     * iconId sentinel meaning the icon is a bitmap fetched from SearchEngineDataProvider by the
     * item's extra, not a drawable resource.
     */
    private final int DOWNLOAD_TYPE = -1000;
    private ClickImpl mClickImpl = null;
    private List<SuggestItem> mSearchEngine = null;
    private SuggestionConfig.SuggestFromType mType = SuggestionConfig.SuggestFromType.SEARCH_BOX;
    /**
     * Tag key under which each engine cell stores its item's extra; ClickImpl reads it back.
     */
    private static final int LABEL_KEY = R.id.search_engine_label;

    /**
     * Engine entry that also carries a drawable id, or DOWNLOAD_TYPE when the icon must be fetched
     * as a bitmap.
     */
    public class MiuiSearchItem extends SuggestItem {
        public int iconId;

        public MiuiSearchItem(String title, String site, String type) {
            super(title, site, type);
        }
    }

    public SearchSuggestionAdapter(final Context context, final CompletionListener listner) {
        super(context, listner);

        mContext = context;
        
        mClickImpl = new ClickImpl();
        mSearchEngine = new ArrayList<>();
    }
    
    protected Drawable getSearchIconResourceDrawable(SuggestItem item, boolean isNightMode) {
        Drawable drawable;
        if (!TextUtils.isEmpty(item.extra) && item.extra.equals(CLEAR_SEARCH_ITEM_FLAG)) {
            drawable = mContext.getResources().getDrawable(R.drawable.ic_clear_search_history);
        } else {
            drawable = getIconResourceDrawable(item.type, item.image, item.extra);
        }
        return drawable;
    }
    
    /**
     * Engine items go to gridView; other rows reuse the superclass view and restyle padding,
     * background and icon, dimming the icon to alpha 122 at night against 255 by day. A null item
     * returns convertView unchanged.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SuggestItem item = getItem(position);
        SuggestionViewItem itemView;
        
        if (parent instanceof ListView) {
            onPreareListView((ListView) parent);
        }
        
        if (item != null) {
            if ("search_engine".equals(item.type)) {
                return gridView(position, convertView, parent);
            } else {
                View view = super.getView(position, convertView, parent);
                if (view != null && view instanceof SuggestionViewItem) {
                    itemView = (SuggestionViewItem) view;
                    itemView.setLeftPadding(mContext.getResources().getDimensionPixelSize(R.dimen.suggestion_left_padding));
                    view.setBackground(getItemViewBackground(mContext));
                    itemView.setIcon(getSearchIconResourceDrawable(item, isNightMode));
                    if (isNightMode) {
                        itemView.setIconImageAlpha(122);
                    } else {
                        itemView.setIconImageAlpha(255);
                    }
                }
                return view;
            }
        }
        return convertView;
    }
    
    /**
     * Caps rows at the orientation line limit plus one; for example, with mLinesPortrait at 5,
     * portrait shows at most 6 rows.
     */
    @Override
    public int getCount() {
        return Math.min(super.getCount(), getMaxViewCount() + 1);
    }
    
    @Override
    public Filter getFilter() {
        return new SearchFilter();
    }
    
    protected Drawable getItemViewBackground(Context context) {
        int id = isNightMode ? R.drawable.search_list_item_bg_night : R.drawable.search_list_item_bg;
        return context.getResources().getDrawable(id);
    }

    /**
     * Builds a new line view when there is nothing to reuse or the recycled view is a normal
     * suggestion row, otherwise reuses it. Here position is a row index, not an item index.
     */
    private View gridView(int position, View convertView, ViewGroup parent) {
        SearchEngineLineView v = null;
        if (convertView == null || convertView instanceof SuggestionView) {
            v = new SearchEngineLineView(mContext);
        } else {
            v = (SearchEngineLineView) convertView;
        }
        v.setColumnNumber(getSearchEnginePreRowNum());
        v.addViewInLine(position);
        return v;
    }
    
    protected void onPreareListView(ListView listView) {}
    
    /**
     * Rows needed for the engine grid, rounding up: 7 engines in portrait give ceil(7 / 3) = 3
     * rows.
     */
    private int getSearchEngineLine() {
        return (int) Math.ceil(mSearchEngine == null ? 0f : (float) mSearchEngine.size() / getSearchEnginePreRowNum());
    }
    
    /**
     * Chooses the source of engine names in this order: international default array, downloaded
     * engine data when a local version exists, the carrier customization array, then the regional
     * default. It then builds one item per name and publishes them with their line count.
     */
    private void buildSearchEngineResult() {
        mSearchEngine.clear();
        final String packageName = mContext.getPackageName();
        Resources res = mContext.getResources();
        String[] searchEngines;
        if (BuildInfo.IS_INTERNATIONAL_BUILD) {
            searchEngines = res.getStringArray(R.array.search_bar_search_engines_default);
        } else if (!TextUtils.isEmpty(SearchEngineVersionableData.getInstance().getLocalVersion(mContext))) {
            searchEngines = SearchEngineDataProvider.getInstance(mContext).getSearchEngines();
        } else if (BuildInfo.IS_CM_CUSTOMIZATION) {
            searchEngines = res.getStringArray(R.array.search_bar_search_engines_cmcc);
        } else {
            searchEngines = res.getStringArray(R.array.search_bar_search_engines_rCN);
        }

        for (int i = 0; i< searchEngines.length; i++) {
            MiuiSearchItem item = new MiuiSearchItem(null, null, "search_engine");
            String engineName = searchEngines[i];

            // Without downloaded data, each name needs an array resource named name + "_in_list"
            // with exactly three entries: a string resource name for the title, a drawable name,
            // and the extra value. A missing or malformed array throws.
            if (TextUtils.isEmpty(SearchEngineVersionableData.getInstance().getLocalVersion(mContext))) {
                String resourceName = engineName + "_in_list";
                int resId = res.getIdentifier(resourceName, "array", packageName);
                if (resId == 0) {
                    throw new IllegalArgumentException("No resources found for " + resourceName);
                }
                String[] searchEngineData = res.getStringArray(resId);
                if (searchEngineData == null) {
                    throw new IllegalArgumentException("No data found for " + resourceName);
                }

                if (searchEngineData.length != 3) {
                    throw new IllegalArgumentException(resourceName + " has invalid number of fields - " + searchEngineData.length);
                }

                item.title = res.getString(res.getIdentifier(searchEngineData[0], "string", packageName));
                item.iconId = res.getIdentifier(searchEngineData[1], "drawable", packageName);
                item.extra = searchEngineData[2];
            } else {
                // Downloaded data is also checked for three fields, but only the third is used as
                // extra; the title comes from the provider, and the icon is marked for bitmap
                // lookup.
                String[] searchEngineData2 = SearchEngineDataProvider.getInstance(mContext).getSearchResource(engineName);
                if (searchEngineData2 == null || searchEngineData2.length != 3) {
                    throw new IllegalArgumentException(engineName + " has invalid number of fields - ");
                }

                item.title = SearchEngineDataProvider.getInstance(mContext).getItemTitle(engineName);
                item.extra = searchEngineData2[2];
                item.iconId = DOWNLOAD_TYPE;
            }

            mSearchEngine.add(item);
        }
        // The line count is stored with the result so the list shows one row per grid line rather
        // than one per engine.
        SuggestionResult result = new SuggestionResult(mSearchEngine);
        result.setLinecount(getSearchEngineLine());
        resetResults(result);
    }
    
    /**
     * A count of zero or less yields -10; otherwise the count is capped at the orientation's line
     * limit.
     */
    private int getClearHistoryView(int count) {
        if (count <= 0) {
            return -10;
        }
        return Math.min(count, getMaxViewCount());
    }

    /**
     * Reads the current configuration orientation, unlike getSearchEnginePreRowNum, which uses the
     * mLandscapeMode field.
     */
    private int getMaxViewCount() {
        int orientation = mContext.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return mLinesLandscape;
        }
        return mLinesPortrait;
    }

    private int getSearchEnginePreRowNum() {
        return mLandscapeMode ? SEARCH_ENGINE_ROW_NUM_LANDSCAPE : SEARCH_ENGINE_ROW_NUM_PORTRAIT;
    }
    
    /**
     * Does its work through side effects: publishResults is empty, so rows arrive via resetResults
     * or the SuggestionWrapper listener callback.
     */
    private class SearchFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            // A constraint equal to this fixed marker, compared case-insensitively, switches to
            // the engine grid instead of a text query.
            if (!TextUtils.isEmpty(constraint)
                    && constraint.toString().equalsIgnoreCase("23832ed2-99d1-11e1-8027-973235729bb4")) {
                buildSearchEngineResult();
                filterResults.count = getSearchEngineLine();
                filterResults.values = null;
                return filterResults;
            }
            boolean isInternationBuild = BuildInfo.IS_INTERNATIONAL_BUILD;
            if (!isInternationBuild) {
                SuggestionWrapper.getInstance(mContext).setSuggestionWrapperListener(SearchSuggestionAdapter.this);
                SuggestionWrapper.getInstance(mContext).setType(mType);
                SuggestionWrapper.getInstance(mContext).startQuery(constraint);
            }

            // Reports a count of 1 with no values whether or not a query was started;
            // international builds start none.
            filterResults.count = 1;
            filterResults.values = null;
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {}
    }

    /**
     * Only engine cells react. An empty tag is ignored, and the engine name is saved 200 ms later
     * through mHandler.
     */
    private class ClickImpl implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v instanceof SearchEngineView) {
                String label = v.getTag(LABEL_KEY).toString();
                if (!TextUtils.isEmpty(label)) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BrowserSettings.getInstance().setSearchEngineName(label);
                        }
                    }, 200);
                }
            }
        }
    }

    /**
     * Grid row drawn at a fixed 150 px height and the full width offered by its parent.
     */
    private class SearchEngineLineView extends ViewGroup {

        private Context context;
        private int number = 1;
        private final int HEIGHT = 150;

        public SearchEngineLineView(Context context) {
            super(context);
            this.context = context;
            setBackgroundResource(R.drawable.search_list_item_bg_n);
            setOnClickListener(null);
        }

        /**
         * Always adds one cell per column, so a short last row is padded with blank cells.
         */
        public void addViewInLine(int position) {
            removeAllViews();
            for (int i = 0; i < getSearchEnginePreRowNum(); i++) {
                addView(createView(position, i));
            }
        }

        public void setColumnNumber(int number) {
            this.number = number;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(width, HEIGHT);
        }

        /**
         * Splits the inner width evenly: 300 px with no padding and 3 children gives 100 px each.
         * Any remainder from integer division stays unused at the right edge.
         */
        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int childCount = getChildCount();
            int w = (getWidth() - getPaddingLeft() - getPaddingRight()) / childCount;
            int h = getHeight();
            int x = getPaddingLeft();
            int heigthM = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
            for (int i = 0; i < childCount; i++) {
                View v = getChildAt(i);
                int wM = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
                v.measure(wM, heigthM);
                v.layout(x, 0, x + v.getMeasuredWidth(), v.getMeasuredHeight());
                x += v.getMeasuredWidth();
            }
        }

        private SearchEngineView createView(int line, int column) {
            SearchEngineView v = new SearchEngineView(context);
            int position = line * number + column;
            if (position < getResults().size()) {
                MiuiSearchItem item = (MiuiSearchItem) getItem(position);
                if(item.iconId == DOWNLOAD_TYPE) {
                    Bitmap iconBmp = SearchEngineDataProvider.getInstance(mContext).getIconByType(item.extra, SearchEngineDataProvider.IconType.SEARCH_ENGINE);
                    if (iconBmp != null) {
                        v.setImageBitmap(iconBmp);
                    }
                } else {
                    v.setImageResource(item.iconId);
                }
                CharSequence label = null;
                if (!TextUtils.isEmpty(item.title)) {
                    label = Html.fromHtml(item.title);
                }
                String searchEngine = SearchEngineDataProvider.getInstance(mContext).getSearchEngine();
                // The cell is shown as selected when its extra equals the current engine name from
                // the provider.
                v.setName(label, searchEngine.equals(item.extra));
                v.setTag(LABEL_KEY, item.extra);
            } else {
                v.setOnClickListener(null);
            }
            return v;
        }
    }

	/**
	 * Inflates its layout into itself, looks up the icon and text children, and sends clicks to
	 * the adapter's shared ClickImpl.
	 */
	private class SearchEngineView extends LinearLayout {
		ImageView icon;
		TextView name;
		Context context;

		public SearchEngineView(Context context) {
			super(context);

			LayoutInflater.from(context).inflate(R.layout.inner_search_engine_item, this);

			this.context = context;
			setOrientation(HORIZONTAL);
			setGravity(Gravity.CENTER);

			setBackgroundResource(R.drawable.search_engine_list_item_bg);

			icon = (ImageView) findViewById(calvovia.ui.R.id.icon);
			name = (TextView) findViewById(calvovia.ui.R.id.text);
			setOnClickListener(mClickImpl);
		}

		public void setImageResource(int id) {
			icon.setImageResource(id);
		}

		public void setImageBitmap(Bitmap bitmap) {
			icon.setImageBitmap(bitmap);
		}

		/**
		 * Fresh cells are built on each addViewInLine, so the fake bold is only ever turned on for
		 * the selected engine.
		 */
		public void setName(CharSequence label, boolean isSelected) {
			name.setText(label);
			if (isSelected) {
				name.getPaint().setFakeBoldText(isSelected);
				ColorStateList defaultList = context.getResources().getColorStateList(R.color.search_engine_selected_text_color);
				name.setTextColor(defaultList);
			} else {
				ColorStateList defaultList = context.getResources().getColorStateList(R.color.search_engine_normal_text_color);
				name.setTextColor(defaultList);
			}
		}
	}
}
