/*
 * Lays out the current hot keywords as tappable text chips in a fixed number of rows, filling each
 * row left to right and stretching its last chip to the right edge. setKeyWords must be called
 * before the view is measured, because onMeasure and onLayout read the keyword source; the call
 * also flags a fresh layout. onLayout moves the previous chips into a scrap pool, pulls words
 * through getTextView, records what was shown and appends a bottom margin strip. A layout listener
 * then sends ad impression pings once per keyword set, and a chip click opens the word's url or
 * text, records history outside incognito and sends reports.
 */
package org.android.chrome.browser.omnibox.suggestions;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.happy.browser.R;

import calvovia.common2.report.BrowserReportUtils;
import calvovia.common2.report.ReportConstants;
import calvovia.homepage.utils.HomepageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.android.chrome.browser.search.DefaultSearchEnginesUtil;
import org.android.chrome.browser.search.SearchEngineDataProvider;

public class SuggestionViewHotWords extends BaseSuggestionView {
	private static final String TAG = "SuggestionViewHotWords";
	/**
	 * Keyword source for this view; it is null until setKeyWords, and after that measure, layout
	 * and the layout listener all read it.
	 */
	private SuggestionAdapter.Keywords mKeyWords;
	private int mPageRow;
	private int mTopPadding;
	private int mBottomPadding;
	private int mInterval;
	private int mBottomMargin;
	private int mLeftPadding;
	private int mRightPadding;
	private int mItemHeight;
	private int mInnerLeftPadding;
	private int mInnerTopPadding;
	private int mHeight;
	/**
	 * Cursor into the keyword list; it is reset from the source at each layout and advanced with
	 * wraparound by getTextView.
	 */
	private int mChildIndex;
	private int[] mBgColors;
	private int[] mFrameColors;
	private int mBgColorIndex;
	private int mFrameColorIndex;
	private int mBgColorNight;
	private int mHotWordTextColor;
	private int mHotWordTextColorNight;
	private float mHotWordTextSize;
	/**
	 * Set by setKeyWords and on detach, so the next onLayout rebuilds the chips even when the
	 * bounds are unchanged.
	 */
	private boolean mNeedLayoutForNewWords;
	private View mBottomMarginView;
	private static FrameLayout.LayoutParams sUnusedLayoutParams = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

	/**
	 * One record (id or text, type, row, column) for each chip placed in the last onLayout; the
	 * layout listener pings only when this list is non-empty.
	 */
	private ArrayList<Map<String, Object>> mCurrentShownKeywords;
	/**
	 * Chips from the last layout whose ex field is set; their view URLs are what
	 * keywordShownAnalytics sends.
	 */
	private ArrayList<HomepageKeywordsProvider.Keyword> mCurrentAdKeywords;
	private String mSearchEngine;
	/**
	 * Count of pinned top keywords taken during a layout, subtracted when reporting how many
	 * regular words were used.
	 */
	private int mTopKeywordNum;
	private Gson mGson;
	private static Paint paint = new Paint();

	private static final int SEND_KEYWORD_CLICK_ANALYTICS = 0;
	private static final int SEND_KEYWORD_SHOWN_ANALYTICS = 1;

	// 热词起始位置index
	private static final int HOT_WORDS_START_POS = 0;

	public SuggestionViewHotWords(Context context) {
		super(context);
		Resources res = context.getResources();

		mLeftPadding = res.getDimensionPixelSize(R.dimen.hot_words_left_padding);
		mRightPadding = res.getDimensionPixelSize(R.dimen.hot_words_right_padding);
		mTopPadding = res.getDimensionPixelSize(R.dimen.hot_words_top_padding);
		mBottomPadding = res.getDimensionPixelSize(R.dimen.hot_words_bottom_padding);
		mBottomMargin = res.getDimensionPixelSize(R.dimen.hot_words_bottom_margin);
		mInterval = res.getDimensionPixelSize(R.dimen.hot_words_interval_between_items);
		mItemHeight = res.getDimensionPixelSize(R.dimen.hot_words_item_height);
		mInnerLeftPadding = res.getDimensionPixelSize(R.dimen.hot_words_inner_left_padding);
		mInnerTopPadding = res.getDimensionPixelSize(R.dimen.hot_words_inner_top_padding);
		mBottomMarginView = new View(context);

		mIncognitoMode = false;
		mBgColors = res.getIntArray(R.array.hot_words_item_text_bg_color);
		mFrameColors = res.getIntArray(R.array.hot_words_item_text_frame_color);
		mBgColorNight = res.getColor(R.color.hot_words_item_text_bg_color_night);
		mHotWordTextColor = res.getColor(R.color.hot_words_item_text_color);
		mHotWordTextColorNight = res.getColor(R.color.hot_words_item_text_color_night);
		mHotWordTextSize = res.getDimensionPixelSize(R.dimen.hot_words_item_text_size);
		mGson = new Gson();

		// 监听view的layout，layout之后开始发送显示事件
		addOnLayoutChangeListener(new OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View view, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				// Runs after every layout but pings at most once per keyword set, because the
				// shown flag is set right after the first send.
				if (mKeyWords.isKeywordShownAnalyticsEnabled() && !mKeyWords.isShownAnalytics()
						&& mCurrentShownKeywords != null && mCurrentShownKeywords.size() > 0) {
					keywordShownAnalytics();
					mKeyWords.setShownAnalytics(true);
				}
			}
		});
		mScrapTextViews = new ArrayList<HotWordTextView>();
	}

	private void keywordClickAnalytics(HomepageKeywordsProvider.Keyword keyword) {
		// Click pings are sent only for keywords with a non-empty ex field, and only when a click
		// URL is present.
		if (keyword == null || TextUtils.isEmpty(keyword.ex))
			return;
		String clickMonUrl = keyword.clickMonUrl;
		if (!TextUtils.isEmpty(clickMonUrl)) {
			HomepageUtil.sendThirdPartyAnalytic(mContext, clickMonUrl);
		}
	}

	private void keywordShownAnalytics() {
		if (mCurrentAdKeywords == null || mCurrentAdKeywords.size() <= 0)
			return;
		for (int i = 0; i < mCurrentAdKeywords.size(); i++) {
			String viewMonUrl = mCurrentAdKeywords.get(i).viewMonUrl;
			if (!TextUtils.isEmpty(viewMonUrl)) {
				HomepageUtil.sendThirdPartyAnalytic(mContext, viewMonUrl);
			}
		}
	}

	public void setKeyWords(SuggestionAdapter.Keywords keywords) {
		mKeyWords = keywords;
		// Marks the chips stale so onLayout rebuilds them even if the view's bounds do not change.
		mNeedLayoutForNewWords = true;
		requestLayout();
	}

	@Override
	public void updateNightMode(boolean nightMode) {
		super.updateNightMode(nightMode);
		mBottomMarginView.setBackgroundColor(
				getResources().getColor(isNightMode ?
						R.color.hot_words_bottom_margin_color_night :
						R.color.hot_words_bottom_margin_color));
		int bgColorIndex = 0;
		// Recolors every existing chip and the bottom strip in place, so a mode switch needs no
		// new layout.
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (v instanceof TextView) {
				bgColorIndex++;
				bgColorIndex %= mBgColors.length;

				v.setBackgroundResource(isNightMode ? R.drawable.bg_hot_words_night : R.drawable.bg_hot_words);

				((TextView) v).setTextColor(isNightMode ? mHotWordTextColorNight : mHotWordTextColor);
			}
		}
	}

	/**
	 * Takes a View visibility constant for the bottom margin strip.
	 */
	public void setBottomMarginState(int state) {
		mBottomMarginView.setVisibility(state);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mPageRow = mKeyWords.getKeyWordsPageRow();
		// Height depends only on the row count: padding, rows of fixed item height, gaps between
		// rows and the bottom margin. For example, top and bottom padding 10, item height 30, 2
		// rows, interval 8 and margin 5 give 10+10+60+8+5 = 93. The width is taken from the spec
		// unchanged.
		mHeight = mTopPadding + mBottomPadding + mItemHeight * mPageRow + mInterval * (mPageRow - 1) + mBottomMargin;
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Skips the rebuild when neither the bounds nor the keywords changed, keeping the current
		// chips.
		if (!(changed || mNeedLayoutForNewWords))
			return;

		mNeedLayoutForNewWords = false;
		mSearchEngine = SearchEngineDataProvider.getInstance(getContext()).getSearchEngine();
		int maxWidth = getWidth() - mLeftPadding - mRightPadding;

		TextView v;
		int top = 0;
		int width = maxWidth;
		int left = l;
		int index = 0;
		TextView last;

		int count = getChildCount();
		// Moves the existing chips into the scrap pool before clearing, so getTextView can reuse
		// them instead of creating new views.
		for (index = 0; index < count; index++) {
			View child = getChildAt(index);

			if (child instanceof HotWordTextView) {
				mScrapTextViews.add((HotWordTextView) child);
			}
		}
		removeAllViewsInLayout();

		// Restarts from the source's index on each layout, so the same keyword set lays out the
		// same way on repeat passes.
		mChildIndex = mKeyWords.getKeyWordsIndex();
		mBgColorIndex = 0;
		mFrameColorIndex = 0;
		mTopKeywordNum = 0;

		count = 0;
		v = getTextView(count);
		// If there is no first word (no source, index past the end, or empty text), the whole view
		// is hidden.
		if (v == null) {
			setVisibility(View.GONE);
			return;
		}
		mCurrentShownKeywords = new ArrayList<Map<String, Object>>();
		mCurrentAdKeywords = new ArrayList<HomepageKeywordsProvider.Keyword>();
		top = mTopPadding;
		left = l;
		v.measure(0, 0);
		int w = v.getMeasuredWidth();
		// 逐行排布热词，每行最后一个词拉伸填满剩余宽度
		index = 0;
		b = 0;
		HomepageKeywordsProvider.Keyword word;
		for (int row = 0; row < mPageRow; row++) {
			last = null;
			left += mLeftPadding;
			// Each row gets maxWidth minus l of usable width, starting at l plus the left padding.
			width -= left - mLeftPadding;
			w = v.getMeasuredWidth();
			int col = 0;

			// A chip is placed only if it is narrower than the remaining width; the first chip
			// that does not fit stays in v and starts the next row. Example: maxWidth 300, l 0,
			// interval 10, widths 100, 120, 90. The 100 fits and leaves 190, the 120 fits and
			// leaves 60, and the 90 does not fit, so the row ends after two chips.
			while (w < width) {
				Map<String, Object> item = new HashMap<String, Object>();
				addViewInLayout(v, index++, sUnusedLayoutParams, true);
				Object tag = v.getTag();
				if (tag instanceof HomepageKeywordsProvider.Keyword) {
					word = (HomepageKeywordsProvider.Keyword) tag;
					String position = String.valueOf(row);
					String column = String.valueOf(col);
					word.setRow(position);
					word.setColumn(column);

					// The id is reported when present; otherwise the visible text identifies the
					// chip.
					String id = word.id;
					if (!TextUtils.isEmpty(id)) {
						item.put("id", id);
					} else {
						item.put("t", word.t);
					}
					item.put("type", word.type);
					item.put("row", position);
					item.put("column", column);
					if (!TextUtils.isEmpty(word.ex)) {
						mCurrentAdKeywords.add(word);
					}
					mCurrentShownKeywords.add(item);
					col++;
				}
				v.layout(left, top, left + w, top + v.getMeasuredHeight());
				last = v;
				// Remembers the left edge of the latest chip so the row's last chip can be laid
				// out again from there.
				b = left;
				left += w + mInterval;
				width -= w + mInterval;

				count++;
				v = getTextView(count);
				// Running out of words ends the row here and stops placing further rows; the
				// rest of the layout still runs.
				if (v == null) {
					break;
				}
				v.measure(0, 0);
				w = v.getMeasuredWidth();
			}

			if (last != null) {
				// Gives the last chip back its own width and gap, then stretches it across all the
				// remaining space. Continuing the example, 60 + 120 + 10 = 190, so the second chip
				// spans from left padding + 110 to left padding + 300, ending at the right edge.
				width += last.getMeasuredWidth() + mInterval;
				last.measure(MeasureSpec.EXACTLY | width, 0);
				last.layout(b, top, b + width, top + last.getMeasuredHeight());
			}

			if (v == null) {
				break;
			}
			top += v.getMeasuredHeight() + mInterval;
			width = maxWidth;
			left = l;
			b = 0;
		}
		// A chip that was fetched but not placed, because the rows ran out, goes back to the pool.
		if (v != null) {
			mScrapTextViews.add((HotWordTextView) v);
		}
		pruneScrapViews();

		if (getChildCount() > 0) {
			// Stores the largest count of regular words used across layouts. At this point the
			// children are only chips, because the margin strip is added afterwards.
			int keyWordCountUsed = (getChildCount() - HOT_WORDS_START_POS);
			mKeyWords.setCurKeyWordsNum(Math.max(
					mKeyWords.getCurKeyWordsNum(),
					keyWordCountUsed - mTopKeywordNum));
		} else {
			// When no chips were placed, no margin strip is added.
			return;
		}

		mBottomMarginView.measure(MeasureSpec.AT_MOST, mBottomMargin);
		addViewInLayout(mBottomMarginView, index++, sUnusedLayoutParams, true);
		// The strip occupies the last mBottomMargin pixels of the measured height.
		mBottomMarginView.layout(0, mHeight - mBottomMargin, r, mHeight);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mNeedLayoutForNewWords = true;
	}

	/**
	 * Finds the pinned keyword whose position string equals the chip index, for example position
	 * "0" for the first chip fetched. Returns null when none matches or there are no pinned
	 * keywords.
	 */
	private HomepageKeywordsProvider.Keyword getTopKeyword(int index) {
		HomepageKeywordsProvider.Keyword[] topKeywords = mKeyWords.getTopKeywords();
		if (topKeywords != null) {
			for (int i = 0; i < topKeywords.length; i++) {
				final HomepageKeywordsProvider.Keyword word = topKeywords[i];
				if (word.position.equals(String.valueOf(index))) {
					return word;
				}
			}
		}
		return null;
	}

	private ArrayList<HotWordTextView> mScrapTextViews;

	private TextView getTextView(int index) {
		HotWordTextView textView = null;
		// Returns null when there is no source or the cursor is already past the end of the list.
		// Because the cursor wraps below, the second case only arises from the index the source
		// supplies.
		if (mKeyWords == null || mChildIndex >= mKeyWords.getLength()) {
			return null;
		}
		HomepageKeywordsProvider.Keyword topWord = getTopKeyword(index);
		HomepageKeywordsProvider.Keyword word;
		// A pinned keyword takes this slot without advancing the cursor, so the regular word it
		// displaced appears in the next slot.
		if (topWord != null) {
			mTopKeywordNum += 1;
			word = topWord;
		} else {
			word = mKeyWords.getKeywordAt(mChildIndex);
		}
		String text = word.t;

		// An empty text yields null, which onLayout treats as running out of words.
		if (!TextUtils.isEmpty(text)) {
			int scrapSize = mScrapTextViews.size();
			// Recycled chips keep the padding, gravity, size and click listener set when they were
			// created, so only text, tag and colors are reset below.
			if (scrapSize > 0) {
				textView = mScrapTextViews.remove(scrapSize - 1);
			} else {
				textView = new HotWordTextView(mContext);
				textView.setPadding(mInnerLeftPadding, mInnerTopPadding, mInnerLeftPadding, mInnerTopPadding);
				textView.setGravity(Gravity.CENTER);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mHotWordTextSize);
				textView.setLayoutParams(sUnusedLayoutParams);
				textView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						HomepageKeywordsProvider.Keyword word = (HomepageKeywordsProvider.Keyword) v.getTag();
						if (word == null)
							return;

						// The url wins over the text when both exist, but the text is still what
						// goes into history.
						if (TextUtils.isEmpty(word.url)) {
							mActionListener.onUrlAction(word.t, null, null);
						} else {
							mActionListener.onUrlAction(word.url, null, null);
						}
						if (!mIncognitoMode) {
							MostVisitedDataProvider.addSearchOrLoadUrlHistory(getContext(), word.t);
						}
						report(word);
						if (mKeyWords.isKeywordClickAnalyticsEnabled()) {
							keywordClickAnalytics(word);
						}
					}
				});
			}

			textView.setText(text);
			textView.setTag(word);
			textView.setTextColor(isNightMode ? mHotWordTextColorNight : mHotWordTextColor);
			textView.setBackgroundResource(isNightMode ? R.drawable.bg_hot_words_night : R.drawable.bg_hot_words);

			if (topWord == null) {
				// Wraps around, so the list repeats until the rows are full; for example, with 5
				// words, index 4 goes to 0.
				mChildIndex = ((mChildIndex + 1) % mKeyWords.getLength());
			}
			mBgColorIndex = (mBgColorIndex + 1) % mBgColors.length;
		}
		return textView;
	}

	private void pruneScrapViews() {
		// Keeps at most half the current child count in the pool, dropping views from the end; for
		// example, 8 children and 6 pooled views means 2 are removed.
		final int maxScrap = getChildCount() / 2;
		final int scrapCount = mScrapTextViews.size();
		final int excess = scrapCount - maxScrap;
		for (int i = scrapCount - 1, j = 0; j < excess; i--, j++) {
			mScrapTextViews.remove(i);
		}
	}

	private void report(HomepageKeywordsProvider.Keyword word) {
		if (word == null)
			return;
		ReportConstants.setSearchMethod("sug_hotword");
		Map<String, String> paramsMap = new HashMap<String, String>();
		String searchEngine = DefaultSearchEnginesUtil.getInstance(getContext()).getReportSearchEngine();
		paramsMap.put("used_searchengine", searchEngine);
		paramsMap.put("search_position", ReportConstants.getSearchPosition());
		paramsMap.put("search_method", ReportConstants.getSearchMethod());
		// When both are present, the url overwrites the text as the reported search word.
		if (!TextUtils.isEmpty(word.t)) {
			paramsMap.put("search_word", word.t);
		}
		if (!TextUtils.isEmpty(word.url)) {
			paramsMap.put("search_word", word.url);
		}
		BrowserReportUtils.report("search", paramsMap);
	}

	private class HotWordTextView extends AppCompatTextView {
		public HotWordTextView(Context context) {
			super(context);
		}

		public HotWordTextView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
	}
}
