/*
 * Shows search suggestions as bare TextViews whose titles are read as HTML. On each call it checks
 * the parent's background against one shared transparent drawable. When the parent lacks that
 * drawable, it sets it, and if the parent is a ListView it also sets a 1-pixel divider in the
 * theme divider color. Recycled rows keep their holder under a keyed tag, while the plain tag is
 * replaced with the current item on each bind.
 */
package org.android.chrome.browser.search;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.happy.browser.R;

import org.android.chrome.browser.omnibox.suggestions.SearchSuggestionAdapter;
import org.android.chrome.browser.omnibox.suggestions.SuggestItem;
import org.android.chrome.browser.omnibox.suggestions.SuggestionAdapter;

public class SearchSuggestAdapter extends SearchSuggestionAdapter {
    private static final int TAG = R.id.miuisearch_tag;
    private static final String CLEAR_SEARCH_ITEM_FLAG = "568974ed2-sdda31-1dd1-9023-802735df45524";
    /**
     * A single shared instance, so the identity check in getView can tell whether this parent has
     * already been set up.
     */
    private static final ColorDrawable BACKGROUND = new ColorDrawable(0);
    private Context mContext = null;
    private ColorDrawable mDivderColor = null;
    private SuggestionAdapter.CompletionListener mCompletionListener = null;
    public SearchSuggestAdapter(Context context, SuggestionAdapter.CompletionListener completionListener) {
        super(context, completionListener);
        mContext = context;
        mCompletionListener = completionListener;
        mDivderColor = new ColorDrawable(mContext.getResources().getColor(R.color.miuisearch_divider));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A reference comparison: any other background, even another transparent one, sets the
        // parent up again.
        if(parent.getBackground() != BACKGROUND) {
            parent.setBackground(BACKGROUND);

            if(ListView.class.isInstance(parent)) {
                ListView listView = (ListView) parent;
                listView.setDivider(mDivderColor);
                listView.setDividerHeight(1);
            }
        }

        if(convertView != null) {
            // The holder sits under the TAG key, so the plain tag set below can hold the item
            // without overwriting it.
            holder = (ViewHolder) convertView.getTag(TAG);
        } else {
            holder = new ViewHolder();
            holder.textView = new TextView(mContext);
            convertView = holder.textView;
            convertView.setTag(TAG, holder);
        }

        SuggestItem item = getItem(position);

        setView(item, holder);
        // Code that handles clicks can read the bound SuggestItem back from the view's tag.
        convertView.setTag(item);

        return convertView;
    }

    private void setView(SuggestItem item, ViewHolder holder) {

        // A null title gives empty text; for example "<b>ab</b>c" shows "ab" in bold followed by
        // "c".
        CharSequence suggestionsText = (item.title != null) ? Html.fromHtml(item.title) : null;
        holder.textView.setText(suggestionsText);
    }

    public static class ViewHolder {
        public TextView textView = null;
    }

    public interface OnSearchCallback {
        public void onClearHistory();
    }

    private OnSearchCallback mOnSearchCallback = null;
    public final void setOnSearchCallback(OnSearchCallback onSearchCallback) {
        mOnSearchCallback = onSearchCallback;
    }

}
