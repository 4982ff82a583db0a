package org.android.chrome.browser.qrcode;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.happy.browser.R;

import org.android.chrome.browser.omnibox.suggestions.BaseSuggestionView;

/**
 * Suggestion row for the URL in the bar: copy the link or show it as a QR code.
 */
public class UrlOperationView extends BaseSuggestionView implements View.OnClickListener {

    private Button mCopyButton;
    private Button mQrButton;
    private OnUrlOperationListener mListener;

    public interface OnUrlOperationListener {
        void OnCopyLinkClick();

        void OnQRButtonClick();
    }

    public UrlOperationView(Context context) {
        super(context);
    }

    @Override
    protected void initLayout() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        mCopyButton = new Button(getContext());
        mCopyButton.setText(R.string.url_operation_copy_link);
        mCopyButton.setOnClickListener(this);
        mQrButton = new Button(getContext());
        mQrButton.setText(R.string.url_operation_qr_code);
        mQrButton.setOnClickListener(this);
        row.addView(mCopyButton);
        row.addView(mQrButton);
        addView(row);
    }

    public void setUrlOperationListener(OnUrlOperationListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mListener == null) return;
        if (v == mCopyButton) {
            mListener.OnCopyLinkClick();
        } else if (v == mQrButton) {
            mListener.OnQRButtonClick();
        }
    }
}
