/*
 * Base view for omnibox suggestion rows. It holds the context, the night and incognito flags and
 * one action listener for subclasses to read, and it calls the overridable initLayout hook from
 * its constructor. Subclasses inflate their content in that hook.
 */
package org.android.chrome.browser.omnibox.suggestions;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.happy.browser.R;

public class BaseSuggestionView extends FrameLayout {
    protected boolean isNightMode;
    protected boolean mIncognitoMode;
    protected SuggestionActionListener mActionListener;
    protected Context mContext;

    public BaseSuggestionView(Context context) {
        this(context, null);
    }

    public BaseSuggestionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseSuggestionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        isNightMode = false;
        mIncognitoMode = false;
        // The context and flags are assigned before initLayout so an override can use them. The
        // hook runs inside the superclass constructor, before any subclass field initializer or
        // constructor body, so an override must not depend on those.
        initLayout();
    }

    protected void initLayout() {

    }

    public void updateNightMode(boolean isNightMode) {
        this.isNightMode = isNightMode;
    }

    public void setIncognitoMode(boolean isIncognito) {
        mIncognitoMode = isIncognito;
    }

    /**
     * Reads isNightMode at call time, so updateNightMode has to run first for the night background
     * to be picked.
     */
    protected int getBackgroundResource() {
        return isNightMode ? R.drawable.suggestion_item_bg_night : R.drawable.suggestion_item_bg;
    }

    public void setActionListener(SuggestionActionListener listener) {
        mActionListener = listener;
    }

    public interface SuggestionActionListener {
        void onClearRecord();

        void onClearRecordItem(Object item);

        void onUrlAction(String url, String title, String miuiSuggest);

        void onKeyInAction(String word);
    }
}
