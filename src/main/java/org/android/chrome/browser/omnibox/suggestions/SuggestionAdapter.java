/*
 * Supplies the rows of an omnibox suggestion list to an Android list widget and routes the rows'
 * actions back to a CompletionListener. Typing runs through SuggestFilter. An empty query builds a
 * local list of hot words, a clear-record row and most-visited sites, while a non-empty query goes
 * to SuggestionWrapper, whose later callback is kept only if it matches the latest input. Both
 * paths end in resetResults, which reorders the items on the UI thread into the one shared
 * SuggestionResult, offers an inline completion and refreshes the list. getView creates or reuses
 * a typed row through SuggestionViewFactory and can fade rows in with staggered delays driven by
 * handler messages.
 */
package org.android.chrome.browser.omnibox.suggestions;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.happy.browser.R;

import calvovia.common.util.Log;
import calvovia.common.util.LogUtil;
import calvovia.common2.utils.UrlUtils;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.android.chrome.browser.qrcode.UrlOperationView;

/**
 * Besides feeding the list, the adapter is the callback target for the suggestion source, the row
 * views, the url operation row and the ad provider, so all their events change the single mResults
 * object.
 */
public class SuggestionAdapter extends BaseAdapter implements Filterable,
        SuggestionWrapper.SuggestionWrapperListener, BaseSuggestionView.SuggestionActionListener,
        UrlOperationView.OnUrlOperationListener, TrendingAppsAdsProvider.OnAdsShowChangeListener {

	private static final String TAG = "SuggestionAdapter";

    /**
     * Selection text with five LIKE placeholders, four matched against url and one against title.
     */
    private static final String COMBINED_SELECTION = "(url LIKE ? OR url LIKE ? OR url LIKE ? OR url LIKE ? OR title LIKE ?)";
    protected static final String HOT_WORDS_ITEM_FLAG = "764434ea5-sd23jk-1le1-40dc-kj0mk51sl5w2p";
    protected static final String CLEAR_MOST_VISITED_ITEM_FLAG = "534964ed2-sdaa31-1d21-9023-8905351f45e21";
    public static final String MOST_VISITED_ITEM_FLAG = "509964hd9-hdaj30-7e38-90il-fejdw5uf45e25";
    
    private static final String MOST_VISITED_SITES_NUMBER_LIMIT = "10";
    private static final int INDEX_TITLE = 1;
    private static final int INDEX_URL = 2;
    private static final int INDEX_BOOKMARK = 3;
    private static final String INTENT_EXTRA_SOURCE = "source";
    private static final String REF_BROWSER = "browser_suggestbutton";
    /**
     * Passed to every row bound in getView; updateNightMode refreshes the list only when the value
     * really changes.
     */
    protected boolean isNightMode;
    private OnUrlOperationListener urlOperationListener;

    protected boolean mIncognitoMode = false;
    /**
     * The query last sent out; onSuggestionDataReadly drops any answer whose input differs from
     * it, and an empty query resets it so late answers for old text are dropped as well.
     */
    protected String mInputString;
    protected Context mContext;
    /**
     * Called by autoComplete and the row callbacks without a null check, so the constructor must
     * receive a non-null listener.
     */
    final CompletionListener mListener;
    /**
     * Kept for the adapter's lifetime; new results are copied into it by ResetResultAction rather
     * than replacing it, and getCount reads its line count.
     */
    private SuggestionResult mResults;
    private ResetResultAction mResetResultAction;
    protected final int mLinesLandscape;
    protected final int mLinesPortrait;
    boolean mLandscapeMode;
    private SuggestionConfig.SuggestFromType mType = SuggestionConfig.SuggestFromType.ADDRESS_BAR;
    private FastSearchView.OnFastSearchClickListener mOnFastSearchClickListener;

    private SuggestionView.WindowVisibleHeightChangeListener mWindowVisibleHeightChangeListener;
    /**
     * Captured when the class is first loaded, so isUiThreadCurrent only means "on the UI thread"
     * if that load happens on the main thread.
     */
    private static Thread UI_THREAD = Thread.currentThread();
    private static final String MARKET_PACKAGE_NAME = "com.xiaomi.market";

    /**
     * Bound to the main looper, so posted result resets and row animation messages both run on the
     * UI thread.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Codes below 1111 (HEAD_VIEW_COUNT) are ignored; getView sends position + 1111, so
			// the row at position 3 arrives as 1114 with arg1 3 and starts that row's animation.
			if(msg.what<1111){
				return;
			}
			startAnim((View) msg.obj, msg.arg1).start();
		}
	};
    /**
     * Created lazily by buildMostVisitedHistory, so it stays null until the first empty query.
     */
    private Keywords mKeyWords = null;

    public SuggestionAdapter(Context context, CompletionListener listener){
		mContext = context;
		mListener = listener;
		mLinesPortrait = mContext.getResources().getInteger(R.integer.max_suggest_lines_portrait);
		mLinesLandscape = mContext.getResources().getInteger(R.integer.max_suggest_lines_landscape);
		mResetResultAction = new ResetResultAction();
		mResults = new SuggestionResult();
		// Orientation is read only once here; later changes must come through setLandscapeMode.
		mLandscapeMode = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        
        setType(SuggestionConfig.SuggestFromType.ADDRESS_BAR);
	}

	@Override
	public void onSuggestionDataReadly(List<SuggestItem> result, String inputstring) {
		// Stale answers are discarded, e.g. typing "ab" then "abc" ignores a late answer for "ab";
		// before any query mInputString is null and every answer is dropped.
		if (!inputstring.equals(mInputString)) {
			return;
		}
		resetResults(new SuggestionResult(result));
	}
	
	/**
	 * One reusable runnable: start stores the newest result, then runs at once on the UI thread or
	 * posts itself to mHandler.
	 */
	private class ResetResultAction implements Runnable {

		private SuggestionResult result;

		public void start(SuggestionResult result) {
			this.result = result;
			if (isUiThreadCurrent()) {
				run();
			} else {
				// Removing the pending run before posting collapses several off-thread results
				// into one run, and since the field was just overwritten that run copies only the
				// newest result.
				mHandler.removeCallbacks(this);
				mHandler.post(this);
			}
		}

		@Override
		public void run() {
			
			// A failing copy is only logged, and only when logging is enabled; the finally block
			// still notifies so the list redraws whatever the copy left.
			try {
				mResults.copyFrom(result);
			} catch (Exception e) {
				if (LogUtil.enable())
					LogUtil.d(TAG, "e " + e);
			} finally {
				notifyDataSetChanged();
			}
		}
	};

	public void resetResults(SuggestionResult result) {
		mResetResultAction.start(result);
	}
    
    /**
     * Returns the live item list, so edits by the caller change the adapter's rows without any
     * notification.
     */
    public List<SuggestItem> getResults() {
        Log.d(TAG, "getResults..");
        if (mResults == null) {
            mResults = new SuggestionResult();
        }

        return mResults.getResult();
    }
	
    @Override
    public int getItemViewType(int position) {
        SuggestItem item = getItem(position);
        // Positions outside the list map to view type 0; the rest take the type the factory
        // derives from type and docType.
        if (item == null) {
            return 0;
        }

        return SuggestionViewFactory.getInstance().getViewType(item.type, item.docType , mContext);
    }
	
	/**
	 * Falls back to the title when the item has no url, as for a plain search term.
	 */
	private String getSuggestionUrl(SuggestItem item) {
        if (TextUtils.isEmpty(item.getUrl())) {
            return item.title;
        }

        return item.getUrl();
    }
	
	public void setUrlOperationListener(OnUrlOperationListener listener) {
		urlOperationListener = listener;
	}
	
	public void setOnFastSearchClickListener(FastSearchView.OnFastSearchClickListener listener) {
		mOnFastSearchClickListener = listener;
	}
	
	public void setWindowVisibleHeightListener(SuggestionView.WindowVisibleHeightChangeListener listener) {
		mWindowVisibleHeightChangeListener = listener;
	}
	
	

    public void setType(SuggestionConfig.SuggestFromType type) {
        mType = type;
    }

    public void setLandscapeMode(boolean landscape) {
        Log.d(TAG, "setLandscapeMode, mode: " + landscape);
        mLandscapeMode = landscape;
        notifyDataSetChanged();
    }

    public void updateNightMode(boolean mode) {
        Log.d(TAG, "updateNightMode, isNightMode: " + mode);
        if (isNightMode == mode) {
            return;
        }
        isNightMode = mode;
        notifyDataSetChanged();
    }

	
	public void setIncognitoMode(boolean incognito) {
        mIncognitoMode = incognito;
    }
	
	private boolean showUrlOperationView = false;
	public void showUrlOperationView() {
		setShowUrlOperationView(true);
	}
	public void hideUrlOperationView() {
		setShowUrlOperationView(false);
	}
	// The url operation view is kept hidden whatever is requested.
	private void setShowUrlOperationView(boolean enable) {
		showUrlOperationView = false;
	}
	
	/**
	 * Builds the empty-query list in a fixed order: a hot words row when the provider has
	 * keywords, the url operation row when its flag is set, then a clear-record row followed by
	 * the most-visited entries only when that list is non-empty. For example four keywords and
	 * three visited sites give five items: hotwords, clearrecord and the three sites.
	 */
	protected SuggestionResult buildMostVisitedHistory() {
        List<SuggestItem> results = new ArrayList<SuggestItem>();
        if(mKeyWords==null){
        	mKeyWords = new Keywords();
        }
        // Rebuilt on every empty query so the keyword arrays follow the provider's current data.
        mKeyWords.buildHotWords();
        if(mKeyWords!=null && mKeyWords.getLength()>0){
        	SuggestItem keywordsSuggest = new SuggestItem();
        	keywordsSuggest.type = "hotwords";
        	results.add(keywordsSuggest);
		}
        
        if (showUrlOperationView) {
        	SuggestItem urlOperationTip = new SuggestItem();
        	urlOperationTip.type = "urloperation";
        	results.add(urlOperationTip);

		}
        SuggestItem clearenter = new SuggestItem();
        clearenter.type = "clearrecord";
        List<SuggestItem> list = MostVisitedDataProvider.getMostVisited(mContext);
        if (list != null && list.size() > 0) {
        	results.add(clearenter);
            results.addAll(list);
		}
        
        return new SuggestionResult(results);
    }

    /**
     * A null or already closed cursor is left alone, and any exception from close is swallowed.
     */
    private void safeCloseCursor(Cursor cursor) {
        try {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * A blank or whitespace-only title falls back to the stripped url, so the row still has a
     * first line.
     */
    private String getTitle(String title, String url) {
        if (TextUtils.isEmpty(title) ||  TextUtils.getTrimmedLength(title) == 0) {
            return UrlUtils.stripUrl(url);
        }

        return title;
    }

    /**
     * Returns null when the title is blank or equal to the url, because getTitle then already
     * shows the url; otherwise the stripped url becomes the second line.
     */
    private String getUrl(String title, String url) {
        if (TextUtils.isEmpty(title) || TextUtils.getTrimmedLength(title) == 0
                || title.equals(url)) {
            return null;
        }

        return UrlUtils.stripUrl(url);
    }

    /**
     * Clears the stored most-visited data first, then strips the shown list down to its fixed
     * rows.
     */
    protected void clearHistoryRecord() {
        Log.d(TAG, "clearHistoryRecord, size: " + (mResults == null ? -1 : mResults.getSize()));

        MostVisitedDataProvider.clearMostVisited(mContext);

        clearSearchItems(mResults);
        notifyDataSetChanged();
    }
    
    // Keeps only the hot words, url operation and trending apps items.
    private void clearSearchItems(SuggestionResult result){
    	if (result == null || result.getSize() <= 0) {
            return;
        }
    	
    	List<SuggestItem> nessnatials = new ArrayList<SuggestItem>();
        for (SuggestItem item : result.items) {
            if ("hotwords".equals(item.type) || "urloperation".equals(item.type) || "trendingapps".equals(item.type)) {
            	nessnatials.add(item);
                continue;
            }
        }
        
        // The kept items were gathered into a new list before clear, so they survive; setResult
        // then swaps in that list, so a list returned earlier by getResults no longer backs the
        // adapter.
        result.clear();
        if (!nessnatials.isEmpty()) {
            result.setResult(nessnatials);
        }
    }
    
    private boolean needShowAds(){
    	return TrendingAppsAdsProvider.getInstance().isNeedShowAd();
    }

    private boolean checkAds(){
    	return TrendingAppsAdsProvider.getInstance().checkAds();
    }
    
    /**
     * Keeps the trending apps row in step with the ad provider. Hiding removes the first
     * trendingapps item, but only when the result is flagged as showing ads; showing inserts a new
     * row once.
     */
    @Override
    public void onAdsShowChanged(boolean isShowAds) {
        if (mResults == null) {
            return;
        }
        SuggestItem newItem = null;


        if (!isShowAds) {
            if (!mResults.isShowAds()) {
                return;
            }
            for (SuggestItem item : mResults.getResult()) {
                if (TextUtils.equals(item.type, "trendingapps")) {
                    newItem = item;
                    break;
                }
            }
            if (newItem != null) {
                mResults.removeItem(newItem);
                mResults.setShowAds(false);
                notifyDataSetChanged();
            }
        } else {
            if (mResults.isShowAds()) {
                return;
            }
            // The url operation row, when present, sits at index 0, so the ad row goes to index 1
            // after it, otherwise to index 0.
            int lastUrloperationTipIndex = mResults.isShowUrloperation() ? 1 : 0;
            newItem = new SuggestItem();
            newItem.type = "trendingapps";
            mResults.addItem(lastUrloperationTipIndex, newItem);
            mResults.setShowAds(true);
            notifyDataSetChanged();
        }
    }
	
	public final boolean isUiThreadCurrent() {
        return Thread.currentThread() == UI_THREAD;
    }
	
	@Override
	public int getCount() {
        // Uses the stored line count rather than the list size; every mutator except setLinecount
        // keeps the two equal.
        return mResults == null ? 0 : mResults.getLineCount();
    }
	
	/**
	 * Holds the item list with its row count and two flags for the url operation and ad rows; as
	 * an inner class it calls the adapter's listener and ad checks.
	 */
	public class SuggestionResult {
		private List<SuggestItem> items;
		private int linecount;
		private boolean isShowAds = false;
    	private boolean isShowUrloperation = false;
		
		public SuggestionResult() {
			items = new ArrayList<SuggestItem>();
			linecount = 0;
		}
		
		/**
		 * Wraps the given list without copying and reads its size, so the list must be non-null.
		 */
		public SuggestionResult(List<SuggestItem> list) {
			items = list;
			linecount = items.size();
		}
		
		public List<SuggestItem> getResult() {
			return items;
		}

        public void setResult(List<SuggestItem> list) {
            items = list;
            linecount = items.size();
        }

        public void addItem(SuggestItem item) {
            Log.d(TAG, "addItem..");
            items.add(item);
            linecount = items.size();
        }

		public void addItem(int index, SuggestItem item) {
			Log.d(TAG, "addItem..");
			items.add(index, item);
			linecount = items.size();
		}

		public void removeItem(SuggestItem item) {
			items.remove(item);
			linecount = items.size();
		}
		
		public int getLineCount() {
			return linecount;
		}
		
		public int getSize() {
			return items == null ? 0 : items.size();
		}
		
		public SuggestItem getItem(int index) {
			return items.get(index);
		}
		
		public void setLinecount(int linecount) {
			this.linecount = linecount;
		}
		
		public boolean isShowAds() {
    		return isShowAds;
    	}
		
		public boolean isShowUrloperation() {
    		return isShowUrloperation;
    	}

    	public void setShowAds(boolean show) {
    		isShowAds = show;
    	}

    	public void setShowUrloperation(boolean show) {
    		isShowUrloperation = show;
    	}

		/**
		 * Clears its own list, appends the reordered items, recounts and only then offers a
		 * completion, so the completion comes from the reordered first row.
		 */
		public void copyFrom(SuggestionResult result) {
			Log.d(TAG, "copyFrom..");
			items.clear();
			if (result != null && result.items != null) {
				// convertItems rewrites the source list in place, so the passed result ends up
				// holding the reordered items too.
				items.addAll(convertItems(result.items));
			}
			linecount = items.size();
			
			autoComplete();
		}
		
		// Offers the host (or text) of the first real suggestion for inline completion.
		private void autoComplete() {
			int length = linecount == 0 ? 0 : linecount;
			// Nothing is offered for an empty list or one holding only a fastsearch row; a leading
			// fastsearch row is skipped, and the subtitle is preferred over the title.
			if(length == 0 ||(length == 1 && TextUtils.equals(items.get(0).type, "fastsearch"))){
				return;
			}
			int defaultitemindex = TextUtils.equals(items.get(0).type, "fastsearch") ? 1 : 0;
			String suggestion = items.get(defaultitemindex).subtitle;
			String charsequence = TextUtils.isEmpty(suggestion) ? items.get(defaultitemindex).title : suggestion;
			URI uri = null;
			try {
				// A text with a scheme is reduced to its host; a plain word without a scheme is
				// offered as is; text that fails to parse, such as one containing a space, or a
				// null text, offers nothing.
				uri = new URI(charsequence);
				if (uri.getScheme() != null) {
					charsequence = uri.getHost();
				}
			} catch (Exception e) {
				charsequence = "";
			}
			if (!TextUtils.isEmpty(charsequence)) {
				mListener.onAutoComplete(charsequence);
			}
		}

		public void clear() {
			items.clear();
			linecount = 0;
		}
		
		/**
		 * Items of view types 6, 2 and 1 are set aside, one per type, with a later item replacing
		 * an earlier one; getView binds type 6 as the url operation row and type 1 as the hot
		 * words row. All other items keep their order and are capped at ten.
		 */
		private List<SuggestItem> convertItems(List<SuggestItem> list) {
			List<SuggestItem> restItems = new ArrayList<SuggestItem>();
			SuggestionViewFactory factory = SuggestionViewFactory.getInstance();
			SuggestItem keywordSuggest = null;
			SuggestItem urlOperation = null;
			SuggestItem otherItem = null;
			
			for (SuggestItem suggestItem : list) {
				int type = factory.getViewType(suggestItem.type, suggestItem.docType, null);
				switch (type) {
				case 6:
					urlOperation = suggestItem;
					break;
				case 2:
					otherItem = suggestItem;
					break;
				case 1:
					keywordSuggest = suggestItem;
					break;
				default:
					restItems.add(suggestItem);
					break;
				}
			}
			
			// The input list is emptied and reused as the output, so the caller's list is changed.
			list.clear();
			
			if (restItems.size() > 10)
				restItems = restItems.subList(0,10);

			boolean showUrlop = urlOperation != null;
			setShowUrloperation(showUrlop);
			if(showUrlop){
				list.add(urlOperation);
			}

			// The flag is true only when both checks pass. With ads needed and valid, the hot
			// words row is replaced by a trendingapps row; with ads needed but invalid, neither
			// row appears; with ads not needed, hot words stay. For example [hotwords, siteA]
			// gives [trendingapps, siteA] in the first case and [siteA] in the second.
			boolean needShowAds = needShowAds();
			boolean checkAds = checkAds();
			setShowAds(needShowAds && checkAds);
			if(needShowAds){
				if(checkAds){
		        	SuggestItem newItem = new SuggestItem();
		            newItem.type = "trendingapps";
		            list.add(newItem);
		        }
			}else if(keywordSuggest!=null){
				list.add(keywordSuggest);
			}
			if(otherItem!=null){
				list.add(otherItem);
			}
			list.addAll(restItems);
			return list;
		}
	}

	@Override
	public long getItemId(int position) {
		return -1;
	}

	@Override
	public SuggestItem getItem(int position) {
		// The bound uses the list size, not the line count, so any row beyond the list gets null
		// and getView returns a placeholder.
		if(position>=mResults.getSize() || position<0){
			return null;
		}
		return mResults.getItem(position);
	}

	protected int getTitleTextColor(boolean night) {
        return mContext.getResources().getColor(
                night ?
                        R.color.suggestion_title_text_color_night :
                        R.color.suggestion_title_text_color);
    }

    protected int getSubTitleTextColor(boolean night) {
        return mContext.getResources().getColor(
                night ?
                        R.color.suggestion_url_text_color_night :
                        R.color.suggestion_url_text_color);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SuggestItem suggestInfo = getItem(position);
        // A missing or typeless item gets a plain placeholder view, or the recycled one, so the
        // list never receives null.
        if(suggestInfo==null || TextUtils.isEmpty(suggestInfo.type)){
    		Log.d(TAG, "getView, position: " + position + ", " +(suggestInfo==null ? "item is null" : "type:"+suggestInfo.type));
    		return convertView==null ? new SuggestionViewItem(mContext) : convertView;
    	}
        suggestInfo.index = position;

        // A recycled view is reused only if it is a BaseSuggestionView; otherwise the factory
        // builds one for the item's type.
        if (convertView == null || !(convertView instanceof BaseSuggestionView)) {
            convertView = SuggestionViewFactory.getInstance()
                    .createSuggestionView(suggestInfo.type, suggestInfo.docType, mContext, this);
        }

        BaseSuggestionView itemView = (BaseSuggestionView) convertView;
        itemView.updateNightMode(isNightMode);
        itemView.setIncognitoMode(mIncognitoMode);
        itemView.setActionListener(this);

        // Each case casts to the view class the factory makes for that type, so the factory and
        // this switch must agree or the cast fails.
        switch (getItemViewType(position)) {
            case 1:
            	((SuggestionViewHotWords) convertView).setKeyWords(mKeyWords);
            	if (getCount() <= 1) {
            		((SuggestionViewHotWords) convertView).setBottomMarginState(View.GONE);
    			} else {
    				((SuggestionViewHotWords) convertView).setBottomMarginState(View.VISIBLE);
    			}
            	break;
            case 2:
            case 8:
                break;
            case 6:
            	((UrlOperationView) convertView).setUrlOperationListener(this);
                break;
            case 7:
            	((FastSearchView) convertView).setOnFastSearchClickListener(mOnFastSearchClickListener);
                break;
            default:
            	((SuggestionView) convertView).bindItem(suggestInfo);
            	((SuggestionView) convertView).setWindowVisibleHeightListener(new SuggestionView.WindowVisibleHeightChangeListener(){

					// The height listener must be set before rows of the default type ask for it,
					// since the call is not null-checked.
					@Override
					public int getWindowVisibleHeight() {
						return mWindowVisibleHeightChangeListener.getWindowVisibleHeight();
					}
            		
            	});
                break;
        }

		// While animating, the row is hidden and a message is queued 30 ms ahead; an older message
		// for the same position is removed so a rebound row animates only once, and
		// mVisibleItemCount counts rows bound since setShowAnim.
		if (mShowAnim) {
			mVisibleItemCount++;
			itemView.setAlpha(0.0f);
			int what = position + HEAD_VIEW_COUNT;
			if (mHandler.hasMessages(what)) {
				mHandler.removeMessages(what);
			}
			Message message = Message.obtain();
			message.what = what;
			message.arg1 = position;
			message.obj = convertView;
			mHandler.sendMessageDelayed(message, 30);
		}

        return convertView;
    }
    private int mVisibleItemCount = 0;
    private static final int HEAD_VIEW_COUNT = 1111;
    /**
     * The start delay is 50 ms per step of the position past the rows not yet bound; with 8 rows,
     * 5 bound and position 4, the offset is 4 - 3 = 1, giving 50 ms. Each row fades in while
     * sliding up 270 px over 200 ms.
     */
    private Animator startAnim(final View item, int position) {
		int test = position - (getCount() - mVisibleItemCount);
		Animator alpha = android.animation.ObjectAnimator.ofPropertyValuesHolder(item, 
				PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f),
				PropertyValuesHolder.ofFloat("translationY", 270.0f, 0.0f));
		alpha.setDuration(200);
		alpha.setStartDelay(test * 50);
		alpha.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// The first animation to end switches animation off and resets the counter, so
				// rows bound after that appear without animation.
				setShowAnim(false);
			};
		});
		return alpha;
	}
    
    private boolean mShowAnim = false;
    /**
     * Resetting the counter here keeps the delay offsets in startAnim counted from this call.
     */
    public void setShowAnim(boolean isShow){
    	mShowAnim = isShow;
    	mVisibleItemCount = 0;
    }
    
    public boolean isShowingAnim(){
    	return mShowAnim;
    }
    
    private static final String APP_DOWNLOAD_SERVICE = "com.xiaomi.market.service.AppDownloadInstallService";

    protected boolean checkApkExist(Context context, String packageName) {

        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        try {
            // GET_UNINSTALLED_PACKAGES also matches packages removed with their data kept.
            context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    protected int getBackgroundResource() {
        return isNightMode ? R.drawable.suggestion_item_bg_night :
        		R.drawable.suggestion_item_bg;
    }

    /**
     * A cached icon for the url wins; otherwise the drawable is looked up by name, with a night
     * variant for website, history and search, e.g. history at night looks up
     * suggestion_history_night and falls back to suggestion_default.
     */
    protected Drawable getIconResourceDrawable(String name, String url, String docType) {
        Bitmap iconBitmap = SuggestionIconUtil.getInstance().getIcon(url, false);
        if (iconBitmap != null) {
            return new BitmapDrawable(iconBitmap);
        }

        String packageName = mContext.getPackageName();
        Resources resources = mContext.getResources();

        int resId = 0;

        if (("website".equals(name) || "history".equals(name) || "search".equals(name)) && isNightMode) {
            resId = resources.getIdentifier("suggestion_" + name + "_night", "drawable", packageName);
            if (resId == 0) {
                resId = resources.getIdentifier("suggestion_default", "drawable", packageName);
            }

            return mContext.getResources().getDrawable(resId);
        }

        resId = resources.getIdentifier("suggestion_" + name, "drawable", packageName);
        if (resId == 0) {
            resId = resources.getIdentifier("suggestion_default", "drawable", packageName);
        }

        return mContext.getResources().getDrawable(resId);
    }

    /**
     * Looks up suggestion_button_bg_ plus the name and falls back to the yellow background;
     * returns 0 if neither exists.
     */
    public int getActionButtonResource(String name) {
        String packageName = mContext.getPackageName();
        Resources resources = mContext.getResources();

        int resId = 0;

        resId = resources.getIdentifier("suggestion_button_bg_" + name, "drawable", packageName);
        if (resId == 0) {
            resId = resources.getIdentifier("suggestion_button_bg_yellow", "drawable", packageName);
        }

        return resId;
    }

    @Override
    public void notifyDataSetChanged() {
        Log.d(TAG, "notifyDataSetChanged..");
        super.notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return new SuggestFilter();
    }

    /**
     * Android runs performFiltering on the filter's worker thread and publishResults on the UI
     * thread. An empty query returns its list directly; a non-empty one only starts a query and
     * returns no values, so its rows arrive later through onSuggestionDataReadly.
     */
    protected class SuggestFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            Log.d(TAG, "performFiltering, constraint: " + constraint);

            FilterResults results = new FilterResults();

            if (TextUtils.isEmpty(constraint) && !shouldProcessEmptyQuery()) {
                SuggestionWrapper.clearUserInputText();
                mInputString = "";
                SuggestionResult mostVisitedHistory = buildMostVisitedHistory();
                results.count = mostVisitedHistory.getLineCount();
                results.values = mostVisitedHistory;
                
                // Refreshes the ad state and registers this adapter, so later ad changes reach
                // onAdsShowChanged.
                TrendingAppsAdsProvider.getInstance()
                	.filterInvalid()
                	.checkNeedShowAd()
                	.setOnAdsShowChangeListener(SuggestionAdapter.this);
                
                return results;
            }

            // Set before the query starts so the callback's input comparison matches this query.
            mInputString = constraint.toString();
            SuggestionWrapper.getInstance(mContext).setSuggestionWrapperListener(SuggestionAdapter.this);
            SuggestionWrapper.getInstance(mContext).setType(mType);
            SuggestionWrapper.getInstance(mContext).startQuery(constraint);
            results.count = 1;
            results.values = null;
            return results;

        }

        @Override
        public CharSequence convertResultToString(Object result) {
            return super.convertResultToString(result);
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Non-empty queries publish null values, so only the empty-query list is applied here.
            if (results.values instanceof SuggestionResult) {
                SuggestionAdapter.this.resetResults((SuggestionResult) results.values);
            }
        }

        /**
         * Returning false sends empty input to the local most-visited list; a subclass returning
         * true sends it to the suggestion source instead.
         */
        protected boolean shouldProcessEmptyQuery() {
            return false;
        }
    }

	@Override
	public void onUrlAction(String url, String url_query, String from) {
		mListener.onSelect(url, url_query, from);
	}

	@Override
	public void onClearRecord() {
		clearHistoryRecord();
	}
	
	@Override
	public void onKeyInAction(String keyword) {
		mListener.onKeyIn(keyword);
	}
	
	/**
	 * Removes one most-visited row from storage and from the list. If no more than the fixed rows
	 * remain, e.g. hotwords, clearrecord and the last site minus that site, the list is stripped
	 * to its fixed rows, dropping the clear-record row.
	 */
	@Override
	public void onClearRecordItem(Object objTag) {
		Log.d(TAG, "onClearRecordItem..");
		if(objTag instanceof SuggestItem){
			SuggestItem clearhistoryTag = (SuggestItem)objTag;
			MostVisitedDataProvider.clearMostVisitedHistoryItem(mContext,clearhistoryTag);
			mResults.removeItem(clearhistoryTag);
			int totalitems = showUrlOperationView ? 3 : 2;
			if(mResults.getSize()<=totalitems){
				clearSearchItems(mResults);
			}
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Holds the provider's keyword arrays plus a paging window: keywordsIndex is the first keyword
	 * shown and curKeywordsNum how many are shown.
	 */
	public class Keywords{
		private HomepageKeywordsProvider.Keyword[] keywords = null;
    	private HomepageKeywordsProvider.Keyword[] topKeywords = null;
		
		private int keywordsIndex = 0;
    	
    	private int curKeywordsNum = 0;
    	
    	private boolean isShownAnalytics;
    	
    	private boolean isKeywordShownAnalyticsEnabled;
    	private boolean isKeywordClickAnalyticsEnabled;
    	
    	private int pageRow = 0;
    	
		/**
		 * Moves the window past the shown keywords with wrap-around: with 10 keywords, index 8 and
		 * 4 shown, the new index is (8 + 4) % 10 = 2. Also resets the shown count and analytics
		 * flag; with no keywords it does nothing.
		 */
		public void updateHotWords(){
        	if(keywords!=null && keywords.length > 0){
        		keywordsIndex = (keywordsIndex + curKeywordsNum) % keywords.length;
            	curKeywordsNum = 0;
            	isShownAnalytics = false;
        	}
        }
        
        /**
         * Replaces the arrays and settings with the provider's current values while keeping the
         * paging window.
         */
        public void buildHotWords() {
        	
        	HomepageKeywordsProvider hkp = HomepageKeywordsProvider.getInstance(mContext, false);
        	keywords = hkp.getKeywords();
        	topKeywords = hkp.getTopKeywords();
        	pageRow = hkp.getPageRow();
        	
        	isKeywordShownAnalyticsEnabled = hkp.isKeywordShownAnalyticsEnabled();
        	isKeywordClickAnalyticsEnabled = hkp.isKeywordClickAnalyticsEnabled();
		}
		
		/**
		 * Handles only a null or empty array; the index must lie between 0 and getLength() - 1.
		 */
		public HomepageKeywordsProvider.Keyword getKeywordAt(int index){
			if(keywords != null && keywords.length > 0){
				return keywords[index];
			}
			return null;
		}
		
		public boolean isKeywordShownAnalyticsEnabled() {
			return isKeywordShownAnalyticsEnabled;
		}
		
		public boolean isKeywordClickAnalyticsEnabled() {
			return isKeywordClickAnalyticsEnabled;
		}
		
		public int getKeyWordsPageRow() {
			return pageRow;
		}

		public void setKeyWordsIndex(int keyWordsIndex) {
			this.keywordsIndex = keyWordsIndex;
		}

		public void setCurKeyWordsNum(int curKeyWordsNum) {
			this.curKeywordsNum = curKeyWordsNum;
		}

		public int getKeyWordsIndex() {
			return keywordsIndex;
		}

		public int getCurKeyWordsNum() {
			return curKeywordsNum;
		}
		
		public HomepageKeywordsProvider.Keyword[] getTopKeywords() {
			return topKeywords;
		}
		
		public boolean isShownAnalytics() {
			return isShownAnalytics;
		}

		public void setShownAnalytics(boolean isShownAnalytics) {
			this.isShownAnalytics = isShownAnalytics;
		}
		
		public int getLength(){
			return keywords == null ? 0 : keywords.length;
		}
    	
    }
	
	/**
	 * Android requires every getItemViewType result to be below this count, so the factory's types
	 * must lie in 0 to 8.
	 */
	@Override
	public int getViewTypeCount() {
		return 9;
	}

	/**
	 * Forwarded only when setUrlOperationListener has supplied a listener.
	 */
	@Override
	public void OnCopyLinkClick() {
		if (urlOperationListener != null)
			urlOperationListener.onCopyLinkClick();
	}

	@Override
	public void OnQRButtonClick() {
		if (urlOperationListener != null)
			urlOperationListener.onQRButtonClick();
	}
	
	/**
	 * Does nothing until an empty query has created the keywords.
	 */
	public void updateHotWords(){
		if (mKeyWords != null) {
			mKeyWords.updateHotWords();
		}
	}

	
	/**
	 * onAutoComplete receives the inline completion text, onSelect the url actions of rows and
	 * onKeyIn keywords picked by rows.
	 */
	public interface CompletionListener {
		void onAutoComplete(String query);
		void onSearch(String query);
		void onKeyIn(String keyword);
		void onSelect(String url, String urlid, String embeddedUrl);
	}
	
	public interface OnUrlOperationListener {
		/**
		 * Callback invoked when Copy Link button clicked.
		 */
		void onCopyLinkClick();

		void onQRButtonClick();
	}
}
