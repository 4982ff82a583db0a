/*
 * Shows the single row that clears stored records. It inflates a title-and-icon layout and leaves
 * the row itself unclickable, so only a tap on the icon calls onClearRecord on the action
 * listener. When night mode changes it restyles the background, title colour and icon opacity.
 */
package org.android.chrome.browser.omnibox.suggestions;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.happy.browser.R;

public class SuggestionViewClearRecord extends BaseSuggestionView {
	private TextView mTitle;
	private ImageView mIcon;
	private int mHeight;

	public SuggestionViewClearRecord(Context context) {
		super(context);
		Resources resources = context.getResources();

		inflate(context, R.layout.clear_most_visited_item_view, this);
		mTitle = (TextView) findViewById(calvovia.ui.R.id.title);
		mIcon = (ImageView) findViewById(calvovia.ui.R.id.icon);
		mHeight = context.getResources().getDimensionPixelSize(
				R.dimen.input_history_height);

		setClickable(false);

		setBackgroundResource(getBackgroundResource());
		mIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActionListener.onClearRecord();
			}
		});
	}

	@Override
	protected int getBackgroundResource() {
		if (isNightMode) {
			return R.drawable.suggestion_item_bg_n_night;
		}
		return R.drawable.suggestion_item_bg_n;
	}

	@Override
	public void updateNightMode(boolean nightMode) {
		super.updateNightMode(nightMode);
		setBackgroundResource(getBackgroundResource());

		Resources resources = mContext.getResources();
		mTitle.setTextColor(resources
				.getColor(isNightMode ? R.color.suggestion_title_text_color_night
						: R.color.suggestion_title_text_color));
		// An alpha of 75 out of 255 dims the icon to roughly 29% in night mode.
		mIcon.setImageAlpha(isNightMode ? 75 : 255);
	}
}
