package org.android.chrome.browser.omnibox;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The edit field of the address bar. Typing is reported to the UrlTextChangeListener; text set
 * by the program (setIgnoreTextChange) is not.
 */
public class UrlBar extends EditText implements UrlBarEditingTextStateProvider {

    private UrlTextChangeListener mUrlTextChangeListener;
    private boolean mIgnoreTextChange;

    /**
     * Told when the user's edit should refresh the suggestions.
     */
    public interface UrlTextChangeListener {
        void onTextChangedForAutocomplete();
    }

    public UrlBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!mIgnoreTextChange && mUrlTextChangeListener != null) {
                    mUrlTextChangeListener.onTextChangedForAutocomplete();
                }
            }
        });
    }

    public void setUrlTextChangeListener(UrlTextChangeListener listener) {
        mUrlTextChangeListener = listener;
    }

    /**
     * Replaces the text without telling the listener.
     */
    void setTextWithoutNotify(CharSequence text) {
        mIgnoreTextChange = true;
        setText(text);
        mIgnoreTextChange = false;
    }

    @Override
    public boolean shouldAutocomplete() {
        return false;
    }

    @Override
    public String getTextWithAutocomplete() {
        return getText().toString();
    }

    @Override
    public String getTextWithoutAutocomplete() {
        return getText().toString();
    }
}
