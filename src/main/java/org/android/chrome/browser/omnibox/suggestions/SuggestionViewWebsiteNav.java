/*
 * Shows one suggestion row: an icon and title, then a single row of image site tiles, then a grid
 * of text site links laid out in four columns. bindItem rebuilds the children from a SuggestItem
 * and fills the two view lists and mRowNum, which onMeasure and onLayout then walk to size and
 * place the same views, so a bind must precede measuring. updateIcons later swaps loaded bitmaps
 * into the icon and into matching image tiles, posting each view change through mHandler.
 */
package org.android.chrome.browser.omnibox.suggestions;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.happy.browser.R;

import java.util.ArrayList;
import java.util.List;

public class SuggestionViewWebsiteNav extends SuggestionView {
  /**
   * Used both for the text grid width and as the divisor (COLUMNS_NUM - 1) of the column gap in
   * onLayout, so it must stay above 1.
   */
  private static final int COLUMNS_NUM = 4;

  private int mLeftPadding = 0;

  private int mIconW;
  private int mIconH;
  private int mPadding;
  private int mSiteImageW;
  private int mSiteImageH;
  private int mSpaceTop;
  private int mSpaceBottom;
  /**
   * Loaded from resources here, but onLayout overwrites it with a gap derived from the view width
   * before any tile is placed.
   */
  private int mIntervalImage;
  private int mIntervalItem;
  /**
   * Rows of the text site grid, set in bindItem; measure and layout read it only when mSiteViews
   * is non-empty.
   */
  private int mRowNum;

  /**
   * Each view is tagged with its SuggestItem.ImageUrl so updateIcons can find the tile whose image
   * just arrived.
   */
  private List<TextView> mImageSiteViews;
  private List<TextView> mSiteViews;

  /** Constructor inflates the xml file. */
  public SuggestionViewWebsiteNav(Context context) {
    super(context);
    inflate(context, R.layout.inner_suggestion_offical_nav_view, this);

    mIcon = (ImageView) findViewById(calvovia.ui.R.id.icon);
    mTitle = (TextView) findViewById(calvovia.ui.R.id.title);
    mIconW = context.getResources().getDimensionPixelSize(R.dimen.suggestion_icon_width_website_nav);
    mIconH = context.getResources().getDimensionPixelSize(R.dimen.suggestion_icon_height_website_nav);

    mSiteImageW = context.getResources().getDimensionPixelSize(R.dimen.suggestion_website_image_width);
    mSiteImageH = context.getResources().getDimensionPixelSize(R.dimen.suggestion_website_image_height);
    mSpaceTop = context.getResources().getDimensionPixelSize(R.dimen.suggestion_space_top_website_nav);
    mSpaceBottom =
        context.getResources().getDimensionPixelSize(R.dimen.suggestion_space_bottom_website_nav);
    mIntervalImage =
        context.getResources().getDimensionPixelSize(R.dimen.suggestion_image_interval_website_nav);
    mIntervalItem =
        context.getResources().getDimensionPixelSize(R.dimen.suggestion_site_interval_vertical_website_nav);
    mImageSiteViews = new ArrayList<TextView>();
    mSiteViews = new ArrayList<TextView>();

    setClickable(false);
  }

  @Override
  public void bindItem(final SuggestItem item) {
    // Clearing all children first keeps site views from a previous bind from piling up; icon and
    // title are re-added because they came from the inflated layout.
    removeAllViews();
    addView(mTitle);
    addView(mIcon);
    super.bindItem(item);

    mTitle.setText(item.title);
    setTitleTextColor(getTitleTextColor(isNightMode));
    mTitle.setTextAppearance(mContext, R.style.suggestion_title_text_style_nav);
    Drawable d = getIconResourceDrawable(item.type, item.image, item.extra);
    setIcon(d);
    // Night mode dims the icon to alpha 120 out of 255; the same values are used for the tiles.
    setIconImageAlpha(isNightMode ? 120 : 255);

    // Add website nav image sites.
    mImageSiteViews.clear();
    if (item.navImageSiteUrls != null && item.navImageSiteUrls.length > 0) {
      final int itemCount = item.navImageSiteUrls.length;
      for (int i = 0; i < itemCount; i++) {
        final SuggestItem.ImageUrl imageSite = item.navImageSiteUrls[i];
        // A null entry ends the loop, so entries after it are dropped rather than skipped.
        if (imageSite == null) {
          break;
        }
        TextView textView = createImageSiteView(imageSite.text, imageSite.url, imageSite.image);
        textView.setTag(imageSite);
        mImageSiteViews.add(textView);
        addView(textView);
      }
    }

    // Add website nav sites.
    mSiteViews.clear();
    if (item.navSiteUrls != null && item.navSiteUrls.length > 0) {
      final int count = item.navSiteUrls.length;
      // Ceiling division from the array length: 9 sites give (9 + 3) / 4 = 3 rows, 8 sites give 11
      // / 4 = 2.
      mRowNum = (count + COLUMNS_NUM - 1) / COLUMNS_NUM;
      for (int i = 0; i < count; i++) {
        final SuggestItem.CommonUrl website = item.navSiteUrls[i];
        if (website == null) {
          break;
        }
        TextView textView = createSiteView(website.text, website.url);
        mSiteViews.add(textView);
        addView(textView);
      }
    }
  }

  @Override
  protected int getBackgroundResource() {
    return isNightMode
        ? R.drawable.suggestion_item_bg_n_night
        : R.drawable.suggestion_item_bg_n;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The width is taken as offered whatever the spec mode; the height is the sum of spaces and
    // rows computed below.
    final int measureWith = MeasureSpec.getSize(widthMeasureSpec);
    int h = 0;
    h += mSpaceTop;

    if (!isMeasured(mIcon)) {
      mIcon.measure(
          MeasureSpec.EXACTLY | mIconW,
          MeasureSpec.EXACTLY | mIconH);
    }
    // The title may use only the width left beside the fixed-width icon.
    mTitle.measure(MeasureSpec.AT_MOST | (measureWith - mIconW), MeasureSpec.UNSPECIFIED);
    h += Math.max(mIcon.getMeasuredHeight(), mTitle.getMeasuredHeight());
    TextView siteView = null;
    if (mImageSiteViews != null && mImageSiteViews.size() > 0) {
      h += mSpaceTop;
      for (int i = 0; i < mImageSiteViews.size(); i++) {
        siteView = mImageSiteViews.get(i);
        siteView.measure(
            MeasureSpec.EXACTLY | mSiteImageW,
            MeasureSpec.EXACTLY | mSiteImageH);
      }
      // All tiles share one row and the same fixed height, so the last tile's height stands for
      // the row.
      h += siteView.getMeasuredHeight();
    }

    if (mSiteViews != null && mSiteViews.size() > 0) {
      h += mSpaceBottom;
      final int itemCount = mSiteViews.size();
      for (int i=0; i<itemCount; i++) {
        siteView = mSiteViews.get(i);
        siteView.measure(MeasureSpec.EXACTLY | mSiteImageW, MeasureSpec.UNSPECIFIED);
      }
      if (mRowNum > 0) {
        // Rows times view height plus gaps between rows: 3 rows of 40 px with an 8 px interval
        // give 40 * 3 + 8 * 2 = 136.
        h += siteView.getMeasuredHeight() * mRowNum + mIntervalItem * (mRowNum - 1);
      }
    }

    h += mSpaceBottom;
    setMeasuredDimension(measureWith, h);
  }

  @Override
  protected void updateIcons(String image) {
    final SuggestItem item = (SuggestItem) getTag();
    if (item == null || mIcon == null || mIcon.getVisibility() != View.VISIBLE) {
      return;
    }
    SuggestionIconUtil manager = SuggestionIconUtil.getInstance();
    Bitmap bitmap = null;
    // The Bitmap is copied into a final local so the posted Runnable can use it.
    if ((bitmap = manager.getIcon(item.image, false)) != null) {
      final Bitmap tempBitmap = bitmap;
      mHandler.post(new Runnable() {
        @Override
        public void run() {
          mIcon.setImageBitmap(tempBitmap);
          mIcon.setImageAlpha(isNightMode ? 120 : 255);
        }
      });
    }

    if (mImageSiteViews == null) {
      return;
    }

    int itemCount = mImageSiteViews.size();
    if (itemCount <= 0) {
      return;
    }

    // A hidden view or a wrongly tagged view returns at once, so later tiles are not checked; only
    // a missing image key moves on to the next tile.
    for (int i = 0; i < itemCount; i++) {
      final TextView textView = mImageSiteViews.get(i);
      if (textView == null || textView.getVisibility() != View.VISIBLE) {
        return;
      }
      Object object = textView.getTag();
      if (object == null || !(object instanceof SuggestItem.ImageUrl)) {
        return;
      }
      SuggestItem.ImageUrl imageSite = (SuggestItem.ImageUrl) object;
      if (imageSite == null || textView == null || imageSite.image == null) {
        continue;
      }

      // Only the tile whose image key equals the loaded key is changed; its text is cleared so the
      // bitmap background shows alone.
      if (imageSite.image.equals(image)) {
        final Bitmap bmp = SuggestionIconUtil.getInstance().getIcon(imageSite.image, true);
        if (bmp != null) {
          mHandler.post(new Runnable() {
            @Override
            public void run() {
              textView.setText("");
              Drawable drawableObject = new BitmapDrawable(bmp);
              drawableObject.setAlpha(isNightMode ? 120 : 255);
              textView.setBackground(drawableObject);
            }
          });
        }
      }
    }
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    // The bounds passed in are ignored; placement starts at the left padding plus mLeftPadding and
    // at mSpaceTop from the view's own top.
    l = getPaddingLeft() + mLeftPadding;
    t = mSpaceTop;

    final int height = Math.max(mIcon.getMeasuredHeight(), mTitle.getMeasuredHeight());

    int iconLeft = l;
    // The icon is centred in the header height: a 48 px header with a 32 px icon gives top t + 8
    // and bottom t + 40.
    int iconTop = t + ((height - mIcon.getMeasuredHeight()) >> 1);

    int iconRight = iconLeft + mIcon.getMeasuredWidth();
    int iconButtom = t + ((height + mIcon.getMeasuredHeight()) >> 1);

    mIcon.layout(iconLeft, iconTop, iconRight, iconButtom);

    int lableLeft = mIcon.getRight();
    int lableTop = t + ((height - mTitle.getMeasuredHeight()) >> 1);

    int lableRight = mIcon.getRight() + mTitle.getMeasuredWidth();
    int lableButtom = t + ((height + mTitle.getMeasuredHeight()) >> 1);

    mTitle.layout(lableLeft, lableTop, lableRight, lableButtom);

    t += height;
    // Lay out label group.
    layoutLabels(mTitle.getRight(), mTitle.getTop(), height);

    // Spreads four fixed-width columns across the padded width: 1000 px wide with 20 px padding
    // each side and 200 px tiles gives (960 - 800) / 3 = 53 px gaps.
    mIntervalImage =
        (getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - mSiteImageW * COLUMNS_NUM)
            / (COLUMNS_NUM - 1);
    if (mImageSiteViews != null && mImageSiteViews.size() > 0) {
      t += mSpaceTop;
      int imageLeft = l;
      final int itemCount = mImageSiteViews.size();
      for (int i = 0; i < itemCount; i++) {
        TextView textView = mImageSiteViews.get(i);
        textView.layout(imageLeft, t, imageLeft + mSiteImageW, t + mSiteImageH);
        // The measured width equals mSiteImageW from onMeasure, so tiles are evenly spaced.
        imageLeft += textView.getMeasuredWidth() + mIntervalImage;
      }
      t += mSiteImageH;
    }

    if (mSiteViews != null && mSiteViews.size() > 0) {
      int textViewWidth = mSiteImageW;
      int textViewLeft = 0;
      t += mSpaceBottom;
      TextView textView = null;

      int index = 0;
      // Every row but the last gets mIntervalItem added to its bottom, so the row gap lives inside
      // each view's height; running out of views returns early.
      for (int j = 0; j < mRowNum - 1; j++) {
        textViewLeft = l;
        for (int i = 0; i < COLUMNS_NUM; i++) {
          if (index >= mSiteViews.size()) {
            return;
          }
          textView = mSiteViews.get(index);
          textView.layout(textViewLeft, t, textViewLeft + textViewWidth,
              t + textView.getMeasuredHeight() + mIntervalItem);
          textViewLeft += textViewWidth + mIntervalImage;
          index++;
        }
        // getHeight reads the layout just applied to the row's last view, so it includes the
        // interval and moves t to the next row.
        t += textView.getHeight();
      }
      textViewLeft = l;
      // The last row is laid out without the trailing interval, matching the (mRowNum - 1) gaps
      // counted in onMeasure.
      for (int i = 0; i < COLUMNS_NUM; i++) {
        if (index >= mSiteViews.size()) {
          return;
        }
        textView = mSiteViews.get(index);
        textView.layout(
            textViewLeft, t, textViewLeft + textViewWidth, t + textView.getMeasuredHeight());
        textViewLeft += textViewWidth + mIntervalImage;
        index++;
      }
    }
  }

  /** Create TextView for image site url. */
  private TextView createImageSiteView(String title, String url, String image) {
    TextView textView = createTextView(title, url);

    // With a bitmap ready, the tile shows only the image; otherwise it keeps its title text on a
    // coloured background until updateIcons supplies the bitmap.
    final Bitmap bmp = SuggestionIconUtil.getInstance().getIcon(image, true);
    if (bmp != null) {
      textView.setText("");
      Drawable drawableObject = new BitmapDrawable(bmp);
      drawableObject.setAlpha(isNightMode ? 120 : 255);
      textView.setBackground(drawableObject);
    } else {
      textView.setBackgroundColor(mContext.getResources().getColor(
          isNightMode
              ? R.color.suggestion_site_bg_color_website_nav_night
              : R.color.suggestion_site_bg_color_website_nav));
    }

    return textView;
  }

  /** Create TextView for nav site url. */
  private TextView createSiteView(String title, String url) {
    // Text sites keep their title as visible text, styled and coloured to match the current night
    // mode.
    TextView textView = createTextView(title, url);
    textView.setTextAppearance(mContext, R.style.website_nav_text_style);
    textView.setTextColor(getTitleTextColor(isNightMode));
    return textView;
  }
}
