/*
 * Lays out one suggestion row for a SuggestItem: bindItem sets the background, stores the item as
 * the view's tag and rebuilds its label views. When an icon download finishes, update receives the
 * icon URL, and updateIcons checks it against the tagged item's image before posting the bitmap to
 * the icon through mHandler. Helpers resolve drawables and colours by resource name with defaults,
 * build clickable link text and label chips, and place labels in a row.
 */
package org.android.chrome.browser.omnibox.suggestions;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.happy.browser.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Suggestion row. While attached to a window it registers as an icon observer so a finished
 * download can refresh the row whose item wants it.
 */
public class SuggestionView extends BaseSuggestionView implements Observer {
	public interface WindowVisibleHeightChangeListener {
		int getWindowVisibleHeight();
	}

	protected ImageView mIcon;
	protected List<TextView> mLabels;
	protected TextView mTitle;
	protected int mIntervalLabel;
	/**
	 * Bound to the looper of the thread that constructs the view. updateIcons posts through it
	 * because icon notifications arrive on the download worker thread.
	 */
	protected Handler mHandler;
	protected WindowVisibleHeightChangeListener mWindowVisibleHeightChangeListener;

	public SuggestionView(Context context) {
		super(context);
		mIntervalLabel = context.getResources().getDimensionPixelSize(
				R.dimen.suggestion_space_inner_label);

		// 使用一个handler来处理所有请求下来的图片
		mHandler = new Handler();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// 监听图标下载完成的通知
		SuggestionIconUtil.getInstance().addObserver(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		SuggestionIconUtil.getInstance().deleteObserver(this);
	}

	public void bindItem(SuggestItem item) {
		if (item == null) {
			return;
		}
		setBackgroundResource(getBackgroundResource());
		// The tag is what updateIcons reads later to decide whether a finished download belongs to
		// this row.
		setTag(item);

		initLabels(item);
	}

	public void setWindowVisibleHeightListener(
			WindowVisibleHeightChangeListener listener) {
		mWindowVisibleHeightChangeListener = listener;
	}

	/**
	 * Positions no children; label placement goes through layoutLabels.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	protected void initLabels(SuggestItem item) {
		if (item == null) {
			return;
		}

		// The previous item's labels leave the row first. Null entries in item.labels are
		// skipped; an empty or missing array leaves mLabels unchanged.
		if (mLabels != null) {
			for (TextView label : mLabels) {
				removeView(label);
			}
		}
		if (item.labels != null && item.labels.length > 0) {
			mLabels = new ArrayList<TextView>();
			int size = item.labels.length;
			for (int i = 0; i < size; i++) {
				SuggestItem.Label tempLabel = item.labels[i];
				if (tempLabel != null) {
					TextView label = createLabelView(tempLabel);
					mLabels.add(label);
					addView(label);
				}
			}
		}
	}

	public int getActionButtonResource(String imagePostFix) {
		int resourceId = 0;
		String packName = mContext.getPackageName();
		// getIdentifier returns 0 when no drawable has the built name, for example
		// "suggestion_button_bg_red" if none is defined, and the yellow button background is used
		// instead.
		resourceId = mContext.getResources().getIdentifier(
				"suggestion_button_bg_" + imagePostFix, "drawable", packName);
		if (resourceId == 0) {
			resourceId = R.drawable.suggestion_button_bg_yellow;
		}
		return resourceId;
	}

	protected int getTitleTextColor(boolean nightMode) {
		return mContext
				.getResources()
				.getColor(
						nightMode ? R.color.suggestion_title_text_color_night
								: R.color.suggestion_title_text_color);
	}

	protected int getSubTitleTextColor(boolean nightMode) {
		return mContext
				.getResources()
				.getColor(
						nightMode ? R.color.suggestion_url_text_color_night
								: R.color.suggestion_url_text_color);
	}

	protected void updateIcons(final String url) {
		SuggestItem item = (SuggestItem) getTag();
		// Returns early unless the row has a bound item with an image and a visible icon view,
		// since mIcon may be null here.
		if (item == null || item.image == null || mIcon == null
				|| mIcon.getVisibility() != View.VISIBLE) {
			return;
		}
		if (!item.image.equals(url)) {
			return;
		}

		// needGet is false, so this only reads memory or disk and never starts another download
		// from inside a notification.
		final Bitmap bitmap = SuggestionIconUtil.getInstance().getIcon(
				item.image, false);
		if (bitmap != null) {
			// The notification runs on the download thread, so the ImageView is set on the
			// handler's thread.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					mIcon.setImageBitmap(bitmap);
				}
			});
		}
	}

	protected Drawable getIconResourceDrawable(String type, String imagePostFix,
			String url) {
		Bitmap bitmap = null;
		// imagePostFix is looked up as the icon URL with downloads allowed, so a miss may complete
		// later through update. Meanwhile the row gets a drawable named "suggestion_" plus type,
		// for example "suggestion_music", or else the default one.
		if ((bitmap = SuggestionIconUtil.getInstance().getIcon(imagePostFix,
				true)) != null) {
			return new BitmapDrawable(bitmap);
		}

		String packName = mContext.getPackageName();
		int resourceId = mContext.getResources().getIdentifier(
				"suggestion_" + type, "drawable", packName);
		if (resourceId == 0) {
			resourceId = R.drawable.suggestion_default;
		}
		return mContext.getResources().getDrawable(resourceId);
	}

	protected TextView createTextView(final String title, final String url) {
		TextView title2 = new TextView(mContext);
		title2.setText(title);
		title2.setGravity(Gravity.CENTER);
		title2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A click opens the URL only when it is non-empty. It records the link in history
				// whenever the view is not in incognito mode, even with an empty URL.
				if (!TextUtils.isEmpty(url)) {
					mActionListener.onUrlAction(url, null, null);
				}
				if (!mIncognitoMode) {
					MostVisitedDataProvider.addSuggestionLinkHistory(
							getContext(), title, url);
				}
			}
		});

		return title2;
	}

	protected boolean isMeasured(View v) {
		return v.getMeasuredHeight() != 0 && v.getMeasuredWidth() != 0;
	}

	protected TextView createLabelView(SuggestItem.Label label) {
		if (label == null) {
			return null;
		}

		TextView aLabel = new TextView(mContext);
		aLabel.setText(label.text);
		// 使用的是背景的形式
		aLabel.setBackgroundResource(getLabelBackground(label.icon));
		aLabel.setGravity(Gravity.CENTER);
		aLabel.setTextAppearance(mContext, R.style.suggestion_label_text_style);
		aLabel.setPadding(mIntervalLabel, 0, mIntervalLabel, 0);
		// Labels are dimmed to 30% opacity in night mode.
		aLabel.setAlpha(isNightMode ? 0.3f : 1.0f);

		return aLabel;
	}

	protected int getLabelBackground(String imagePostFix) {
		int resourceId = 0;
		String packName = mContext.getPackageName();

		resourceId = mContext.getResources().getIdentifier(
				"suggestion_label_bg_" + imagePostFix, "drawable", packName);
		if (resourceId == 0) {
			resourceId = R.drawable.suggestion_label_bg_default;
		}
		return resourceId;
	}

	/**
	 * Places labels left to right after rBound, each preceded by a gap of mIntervalLabel, and
	 * centres them vertically from the first label's height. With bBound 100, iHeight 60 and a 20
	 * px label, the top is 100 + (60 − 20) / 2 = 120, and the other labels share it.
	 */
	protected void layoutLabels(int rBound, int bBound, int iHeight) {
		if (mLabels != null && mLabels.size() > 0) {
			int t = 0;
			int size = mLabels.size();
			for (int i = 0; i < size; i++) {
				TextView temp = mLabels.get(i);
				rBound += mIntervalLabel;
				// measure(0, 0) passes UNSPECIFIED specs, so each label takes its natural text
				// size.
				temp.measure(0, 0);
				if (t == 0) {
					t = (iHeight - temp.getMeasuredHeight()) >> 1;
					t += bBound;
				}
				temp.layout(rBound, t, rBound + temp.getMeasuredWidth(),
						t + temp.getMeasuredHeight());
				rBound += temp.getMeasuredWidth();
			}

		}
	}

	protected boolean isVisible(View v) {
		if (v == null) {
			return false;
		}
		return v.getVisibility() == View.VISIBLE;
	}

	public void setIcon(int resId) {
		mIcon.setImageResource(resId);
	}

	public void setIcon(Drawable drawable) {
		mIcon.setImageDrawable(drawable);
	}

	public void setIcon(Bitmap bitmap) {
		mIcon.setImageBitmap(bitmap);
	}

	public void setIconImageAlpha(int alpha) {
		mIcon.setImageAlpha(alpha);
	}

	public void setTitle(SuggestItem item) {
		// Bold styling applies only to search-type items whose title begins with the user's
		// current input.
		if (!TextUtils.isEmpty(SuggestionWrapper.sUserInputText) && TextUtils.equals(item.type, SuggestionConfig.TYPE_SEARCH) && item.title.startsWith(SuggestionWrapper.sUserInputText)) {
			SpannableString spannableString = new SpannableString(item.title);
			int titleLength = item.title.length();
			int inputTextLength = SuggestionWrapper.sUserInputText.length();
			int startLength;
			if (inputTextLength > titleLength) {
				startLength = titleLength - 1;
			} else {
				startLength = inputTextLength;
			}
			// Bolds the part after the typed prefix: input "wea" on title "weather" styles indices
			// 3 to 7, which is "ther".
			spannableString.setSpan(new StyleSpan(Typeface.BOLD), startLength, titleLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mTitle.setText(spannableString);
		} else {
			mTitle.setText(item.title);
		}
	}

	public void setTitleTextColor(int color) {
		mTitle.setTextColor(color);
	}

	public void setTitleTextColor(ColorStateList colors) {
		mTitle.setTextColor(colors);
	}

	@Override
	public void update(Observable o, Object arg) {
		// The Observable argument is the downloaded icon's URL, as sent by the icon loader.
		String url = (String) arg;
		updateIcons(url);
	}

}
