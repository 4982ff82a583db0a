package org.android.chrome.browser.omnibox.suggestions;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.happy.browser.R;

/**
 * The dropdown list of omnibox suggestions, added to the results container by
 * AutocompleteCoordinator.
 */
public class OmniboxSuggestionsList extends ListView {

    private boolean mIsNightMode;

    /**
     * Gives the list the window it sizes itself against.
     */
    public interface OmniboxSuggestionListEmbedder {
        View getWindowDelegate();
    }

    public OmniboxSuggestionsList(Context context, OmniboxSuggestionListEmbedder embedder) {
        super(context);
        setDivider(null);
        setFocusable(false);
        setFocusableInTouchMode(false);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        refreshPopupBackground();
    }

    public void show() {
        setVisibility(View.VISIBLE);
        if (getSelectedItemPosition() != INVALID_POSITION) {
            setSelection(0);
        }
    }

    public void refreshPopupBackground() {
        setBackgroundResource(mIsNightMode ? R.color.suggestion_list_bg_night
                : R.color.suggestion_list_bg);
    }

    public void updateNightMode(boolean isNightMode) {
        mIsNightMode = isNightMode;
        refreshPopupBackground();
    }
}
