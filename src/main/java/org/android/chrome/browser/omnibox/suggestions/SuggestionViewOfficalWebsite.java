/*
 * Renders an official-website suggestion as a card: an icon and title row, an optional list of
 * underlined activity links each marked by a coloured dot, and a grid of subsection buttons in two
 * rows. bindItem rebuilds the child views from the item's URL arrays into three lists and stores
 * the grid's column count. onMeasure and onLayout then walk the same lists in the same order, so
 * the activity list and the dot list must stay index-aligned. Clicking the card opens the item's
 * URL and, outside incognito mode, records it in link history.
 */
package org.android.chrome.browser.omnibox.suggestions;

import android.content.Context;
import android.graphics.Rect;
import android.text.Html;
import android.text.TextUtils;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.happy.browser.R;

import java.util.ArrayList;
import java.util.List;

public class SuggestionViewOfficalWebsite extends SuggestionView {

    /**
     * The subsection grid has this many rows; the column count is derived from it.
     */
    private static final int ROWS_NUM = 2;

    /**
     * Extra left offset added to the left padding in onLayout; it is never changed in this class.
     */
    private int mLeftPadding = 0;
    private int mPadding;
    private int mIconW;
    private int mIconH;
    private int mSpaceTop;
    private int mSpaceMiddle;
    private int mSpaceBottom;
    private int mIntervalItem;
    private int mIntervalActivity;
    /**
     * Edge length of the square dot placed beside each activity label.
     */
    private int mRedPointSize;

    /**
     * Set in bindItem from the subsection count and read by onMeasure and onLayout; it keeps its
     * last value when an item has no subsections.
     */
    private int mColumnsNum = 0;
    private List<TextView> mActivityViews;
    private List<TextView> mSubSectionViews;
    private List<View> mRedPoints;

    public SuggestionViewOfficalWebsite(Context context) {
        super(context);
        inflate(context, R.layout.inner_suggestion_offical_nav_view, this);
        mIcon = (ImageView) findViewById(calvovia.ui.R.id.icon);
        mTitle = (TextView) findViewById(calvovia.ui.R.id.title);
        mIconW = context.getResources().getDimensionPixelSize(R.dimen.suggestion_icon_width_website_nav);
        mIconH = context.getResources().getDimensionPixelSize(R.dimen.suggestion_icon_height_website_nav);
        mSpaceTop = context.getResources().getDimensionPixelSize(R.dimen.suggestion_space_top_official_website);
        mSpaceMiddle = context.getResources().getDimensionPixelSize(R.dimen.suggestion_space_top_official_website);
        mSpaceBottom = context.getResources().getDimensionPixelSize(R.dimen.suggestion_space_bottom_official_website);
        mIntervalItem = context.getResources().getDimensionPixelSize(R.dimen.suggestion_space_inner_item_official_website);
        mIntervalActivity = context.getResources().getDimensionPixelSize(R.dimen.suggestion_space_between_activity_official_website);
        mRedPointSize = context.getResources().getDimensionPixelSize(R.dimen.suggestion_item_red_point_size);


        mActivityViews = new ArrayList<>();
        mSubSectionViews = new ArrayList<>();

        mRedPoints = new ArrayList<>();
    }

    @Override
    public void bindItem(final SuggestItem item) {
        // Drops the children from the previous bind so activity and subsection views do not pile
        // up when the view is reused; the title and icon are added back first.
        removeAllViews();
        addView(mTitle);
        addView(mIcon);

        super.bindItem(item);
        setTitle(item);
        setTitleTextColor(getTitleTextColor(isNightMode));

        mTitle.setTextAppearance(mContext, R.style.suggestion_title_text_style_nav);

        setIcon(getIconResourceDrawable(item.type, item.image, item.extra));
        // The icon is dimmed to 120 of 255 alpha in night mode.
        setIconImageAlpha(isNightMode ? 120 : 255);

        //设置活动消息
        TextView activity;
        View redPoint;
        SuggestItem.CommonUrl activityUrl;
        final int activityNum;
        mRedPoints.clear();
        mActivityViews.clear();
        // Each non-null link gets a label and a dot at the same index of the two lists; the loop
        // stops at the first null entry, so any entries after it are skipped.
        if (item.activityUrls != null && item.activityUrls.length > 0) {
            activityNum = item.activityUrls.length;
            mRedPoints.clear();
            mActivityViews.clear();
            for (int i = 0; i < activityNum; i++) {
                activityUrl = item.activityUrls[i];
                if (activityUrl == null) {
                    break;
                }
                activity = createActivityView(activityUrl.text, activityUrl.url);
                redPoint = createRedPoint();
                mRedPoints.add(redPoint);
                mActivityViews.add(activity);
                addView(redPoint);
                addView(activity);
            }
        }

        // 设置二级域名
        TextView subsection;
        SuggestItem.CommonUrl subsectionUrl;
        mSubSectionViews.clear();
        if (item.subsectionUrls != null && item.subsectionUrls.length > 0) {
            int subsectionNum = item.subsectionUrls.length;
            // (n + 1) / 2 rounds up, e.g. 5 subsections give 3 columns and 1 gives 1, so two rows
            // hold them all.
            mColumnsNum = (subsectionNum + 1) / ROWS_NUM;
            mSubSectionViews.clear();
            for (int i = 0; i < subsectionNum; i++) {
                subsectionUrl = item.subsectionUrls[i];
                if (subsectionUrl == null) {
                    break;
                }
                subsection = createSubSectionView(subsectionUrl.text, subsectionUrl.url);
                mSubSectionViews.add(subsection);
                addView(subsection);
            }
        }


        final String url = item.getUrl();
        // Without a URL, the listener set by an earlier bind is removed.
        if (!TextUtils.isEmpty(url)) {
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mActionListener.onUrlAction(url, null, null);
                    if (!mIncognitoMode)
                        MostVisitedDataProvider.addSuggestionLinkHistory(mContext, item.title, url);
                }
            });
        } else {
            setOnClickListener(null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        int height = mSpaceTop;
        // The icon size is fixed, so it is measured only once; the title gets the width left
        // beside the icon.
        if (!isMeasured(mIcon)) {
            mIcon.measure(mIconW | MeasureSpec.EXACTLY, mIconH | MeasureSpec.EXACTLY);
        }
        mTitle.measure(maxWidth - mIconW | MeasureSpec.AT_MOST, 0);

        height += Math.max(mIcon.getMeasuredHeight(), mTitle.getMeasuredHeight());

        // 测量 活动消息有几个，需要考虑行数的多样性
        if (mActivityViews != null && mActivityViews.size() > 0) {
            // Starting at mSpaceMiddle minus one interval and adding an interval per label gives
            // mSpaceMiddle before the first label and mIntervalActivity between the rest; e.g. two
            // labels of 30 with middle 16 and interval 8 add 8 + 8 + 30 + 8 + 30 = 84.
            height += (mSpaceMiddle - mIntervalActivity);
            for (int i = 0; i < mActivityViews.size(); i++) {
                TextView tv = mActivityViews.get(i);
                View view = mRedPoints.get(i);
                height += mIntervalActivity;
                // Labels take their natural size, since 0 is an UNSPECIFIED spec, and dots take
                // the fixed square size.
                tv.measure(0, 0);
                view.measure(mRedPointSize | MeasureSpec.EXACTLY, mRedPointSize | MeasureSpec.EXACTLY);
                height += tv.getMeasuredHeight();
            }
        }


        int viewWidthWithoutPadding = maxWidth - getPaddingLeft() - getPaddingRight();
        // 测量二级域名到底有几个，需要考虑行数和列数多样性
        if (mSubSectionViews != null && mSubSectionViews.size() > 0) {
            TextView tvTmp = null;
            // Gaps fall only between columns; e.g. width 1000, gap 20 and 3 columns give 1020 / 3
            // - 20 = 320, and 3 × 320 + 2 × 20 = 1000.
            int itemWidth = (viewWidthWithoutPadding + mIntervalItem) / mColumnsNum - mIntervalItem;
            height += mSpaceBottom;
            for (int i = 0; i < mSubSectionViews.size(); i++) {
                tvTmp = mSubSectionViews.get(i);
                tvTmp.measure(itemWidth | MeasureSpec.EXACTLY, 0);
            }
            // Two rows are reserved whatever the count, sized by the last button measured, with
            // mSpaceBottom both above and below the grid.
            height += (mIntervalItem * (ROWS_NUM - 1) + tvTmp.getMeasuredHeight() * ROWS_NUM + mSpaceBottom);
        }
        setMeasuredDimension(maxWidth, height);
    }


    /**
     * Takes the view's hit rectangle in parent coordinates, doubles its top and bottom values, and
     * installs it on the parent as a TouchDelegate when the parent is a View.
     */
    private void setTouchDelegate(View view) {
        Rect rect = new Rect();
        view.getHitRect(rect);

        rect.top <<= 1;
        rect.bottom <<= 1;

        TouchDelegate touchDelegate = new TouchDelegate(rect, view);
        if (View.class.isInstance(view.getParent())) {

            ((View) view.getParent()).setTouchDelegate(touchDelegate);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Left edge used for the icon and for the start of each grid row: the left padding plus
        // mLeftPadding.
        int viewWidthWithoutPadding = getPaddingLeft() + mLeftPadding;
        int top = mSpaceTop;
        // The icon and title are centred vertically within the taller of the two, matching the
        // height onMeasure added for this row.
        int height = Math.max(mIcon.getMeasuredHeight(), mTitle.getMeasuredHeight());
        mIcon.layout(viewWidthWithoutPadding,
                top + ((height - mIcon.getMeasuredHeight()) >> 1),
                viewWidthWithoutPadding + mIcon.getMeasuredWidth(),
                top + ((height + mIcon.getMeasuredHeight()) >> 1));

        mTitle.layout(mIcon.getRight(),
                top + ((height - mTitle.getMeasuredHeight()) >> 1),
                mIcon.getRight() + mTitle.getMeasuredWidth(), top + ((height + mTitle.getMeasuredHeight()) >> 1));

        layoutLabels(mTitle.getRight(), top, height);

        top += height;

        // 布局上部具体活动标签
        if (mActivityViews != null && mActivityViews.size() > 0) {
            TextView tv;
            // red point offsets are computed from the first activity label and reused for the rest
            int redPointTop = 0, redPointLeft = 0;
            // Same spacing as in onMeasure: mSpaceMiddle before the first label and
            // mIntervalActivity between the rest.
            top += (mSpaceMiddle - mIntervalActivity);
            for (int i = 0; i < mActivityViews.size(); i++) {
                int tvTop = top + mIntervalActivity;
                tv = mActivityViews.get(i);
                View view = mRedPoints.get(i);
                // Labels are indented to where the title's text starts, at the title's left plus
                // its left padding.
                tv.layout(mTitle.getLeft() + mTitle.getPaddingLeft(),
                        tvTop,
                        mTitle.getLeft() + mTitle.getPaddingLeft() + tv.getMeasuredWidth(),
                        tvTop + tv.getMeasuredHeight());


                if (redPointLeft == 0) {
                    // Centres the dot horizontally between the left padding and the label's start;
                    // e.g. padding 16, label left 56 and dot 8 give 16 + (56 - 16 - 8) / 2 = 32.
                    redPointLeft = getPaddingLeft() + ((tv.getLeft() - getPaddingLeft() - view.getMeasuredWidth()) >> 1);
                }
                if (redPointTop == 0) {
                    // This offset centres the dot on the label's height and is added to each
                    // label's top.
                    redPointTop = (tv.getMeasuredHeight() - view.getMeasuredHeight()) >> 1;
                }
                view.layout(redPointLeft, tv.getTop() + redPointTop,
                        redPointLeft + mRedPointSize, tv.getTop() + redPointTop + mRedPointSize);
                top += (tv.getMeasuredHeight() + mIntervalActivity);
            }
        }

        if (mSubSectionViews == null || mSubSectionViews.size() <= 0) {
            return;
        }
        TextView tv = null;

        int count = 0;
        // The grid starts mSpaceBottom below the last activity label, as in onMeasure.
        top += mSpaceBottom;

        int left = 0;
        // Buttons are placed row by row, filling mColumnsNum columns from left to right; the
        // method returns once every button is placed, so an odd count leaves the last cell empty.
        for (int i = 0; i < ROWS_NUM; i++) {
            left = viewWidthWithoutPadding;
            for (int j = 0; j < mColumnsNum; j++) {
                if (count >= mSubSectionViews.size()) {
                    return;
                }
                tv = mSubSectionViews.get(count);
                tv.layout(left, top, left + tv.getMeasuredWidth(), top + tv.getMeasuredHeight());
                left += (tv.getMeasuredWidth() + mIntervalItem);
                count++;
            }
            // tv.getHeight() holds a value here because tv was just laid out; each row advances by
            // the button height plus the item gap.
            top += tv.getHeight() + mIntervalItem;
        }
    }

    private TextView createActivityView(String text, String url) {
        TextView tv = createTextView(text, url);
        // The text is wrapped in u tags and parsed as HTML so that it shows underlined; any markup
        // inside the text is parsed as well.
        tv.setText(Html.fromHtml("<u>" + text +"</u>"));
        tv.setTextColor(getResources().getColor(isNightMode ? R.color.suggestion_text_color_offical_activity_night :
                R.color.suggestion_text_color_offical_activity));
        tv.setTextAppearance(mContext, R.style.offical_activity_text_style);

        return tv;
    }

    /**
     * The colour and the night or day background are chosen when the view is created, so a mode
     * change shows on the next bind, which rebuilds these views.
     */
    private TextView createSubSectionView(String text, String url) {
        TextView tv = createTextView(text, url);
        tv.setTextAppearance(mContext, R.style.offical_sub_section_text_style);
        tv.setTextColor(getTitleTextColor(isNightMode));
        tv.setBackgroundResource(isNightMode ? R.drawable.suggestioin_sub_site_btn_bg_night :
                R.drawable.suggestioin_sub_site_btn_bg);
        return tv;
    }

    private View createRedPoint() {
        // The dot is a plain View filled with the activity text colour; its size comes from
        // onMeasure and onLayout.
        View view = new View(mContext);
        view.setBackgroundColor(getResources().getColor(isNightMode ? R.color.suggestion_text_color_offical_activity_night :
                R.color.suggestion_text_color_offical_activity));
        return view;
    }
}
