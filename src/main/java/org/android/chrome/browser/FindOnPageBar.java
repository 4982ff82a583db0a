package org.android.chrome.browser;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.happy.browser.R;

import org.android.chrome.browser.menu.CustomMenuHandler;
import org.android.chrome.browser.tab.Tab;
import org.android.chrome.browser.webview.MiWebViewGroup;

/**
 * The find in page bar: a text box with the match count, previous / next and close buttons. It is
 * added to the top of the activity's content container by CustomMenuHandler and drives the find
 * methods of the current tab's MiWebViewGroup.
 */
public class FindOnPageBar extends FrameLayout implements View.OnClickListener, WebView.FindListener {
    private CustomMenuHandler mCustomMenuHandler;
    private Tab mTab;
    private EditText mFindText;
    private TextView mFindCount;

    public FindOnPageBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.find_on_page_bar, this, true);
        setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        mFindText = (EditText) findViewById(R.id.find_text);
        mFindCount = (TextView) findViewById(R.id.find_count);
        findViewById(R.id.find_prev).setOnClickListener(this);
        findViewById(R.id.find_next).setOnClickListener(this);
        findViewById(R.id.find_close).setOnClickListener(this);
        mFindText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                find(s.toString());
            }
        });
        mFindText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    MiWebViewGroup group = getWebViewGroup();
                    if (group != null) {
                        group.findNext();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    public void setCustomMenuHandler(CustomMenuHandler handler) {
        mCustomMenuHandler = handler;
    }

    public void setTab(Tab tab) {
        mTab = tab;
    }

    private MiWebViewGroup getWebViewGroup() {
        return mTab == null ? null : mTab.getWebViewGroup();
    }

    private void find(String text) {
        MiWebViewGroup group = getWebViewGroup();
        if (group == null) {
            return;
        }
        if (text.length() == 0) {
            group.cancelFind();
            mFindCount.setText("");
        } else {
            group.find(text);
        }
    }

    public void show() {
        setVisibility(View.VISIBLE);
        MiWebViewGroup group = getWebViewGroup();
        if (group != null) {
            group.setFindListener(this);
        }
        mFindText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(mFindText, 0);
        }
    }

    public void hide() {
        MiWebViewGroup group = getWebViewGroup();
        if (group != null) {
            group.cancelFind();
            group.setFindListener(null);
        }
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mFindText.getWindowToken(), 0);
        }
        setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        MiWebViewGroup group = getWebViewGroup();
        switch (v.getId()) {
            case R.id.find_prev:
                if (group != null) {
                    group.findPre();
                }
                break;
            case R.id.find_next:
                if (group != null) {
                    group.findNext();
                }
                break;
            case R.id.find_close:
                if (mCustomMenuHandler != null) {
                    mCustomMenuHandler.hideFindOnPageBar();
                }
                break;
        }
    }

    @Override
    public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {
        if (mFindText.length() == 0) {
            mFindCount.setText("");
        } else if (numberOfMatches == 0) {
            mFindCount.setText("0/0");
        } else {
            mFindCount.setText((activeMatchOrdinal + 1) + "/" + numberOfMatches);
        }
    }
}
