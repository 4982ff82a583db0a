package miui.support.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import miui.support.R;
import miui.support.internal.app.AlertControllerImpl;

/**
 * A dialog with a title, a message or a custom view, and up to two buttons, laid out by
 * AlertControllerImpl. On phones it is a full-width sheet at the bottom of the screen unless
 * setGravity chooses another place. Built through its Builder, like android.app.AlertDialog.
 */
public class AlertDialog extends Dialog implements DialogInterface {
    private final AlertControllerImpl mAlert;

    /**
     * Theme 0 takes the support alert theme.
     */
    protected AlertDialog(Context context, int theme) {
        super(context, theme == 0 ? R.style.MiuiSupportTheme_Light_Dialog_Alert : theme);
        mAlert = new AlertControllerImpl(getContext(), this, getWindow());
    }

    /**
     * Only takes effect before the dialog is first shown.
     */
    public void setGravity(int gravity) {
        mAlert.setGravity(gravity);
    }

    /**
     * The button for BUTTON_POSITIVE or BUTTON_NEGATIVE; null until the dialog has been shown.
     */
    public Button getButton(int whichButton) {
        return mAlert.getButton(whichButton);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        mAlert.setTitle(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAlert.installContent();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mAlert.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mAlert.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
    }

    public static class Builder {
        private final Context mContext;
        private final int mTheme;
        private CharSequence mTitle;
        private View mCustomTitle;
        private CharSequence mMessage;
        private View mView;
        private CharSequence mPositiveText;
        private OnClickListener mPositiveListener;
        private CharSequence mNegativeText;
        private OnClickListener mNegativeListener;
        private OnShowListener mOnShowListener;
        private OnDismissListener mOnDismissListener;

        public Builder(Context context) {
            this(context, 0);
        }

        public Builder(Context context, int themeResId) {
            mContext = context;
            mTheme = themeResId;
        }

        public Builder setTitle(int titleId) {
            return setTitle(mContext.getText(titleId));
        }

        /**
         * A null or empty title leaves the dialog without a title bar.
         */
        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        /**
         * Takes the place of the title.
         */
        public Builder setCustomTitle(View customTitleView) {
            mCustomTitle = customTitleView;
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(mContext.getText(messageId));
        }

        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        /**
         * The support alert layout has no icon; the icon is not shown.
         */
        public Builder setIcon(int iconId) {
            return this;
        }

        /**
         * The support alert layout has no icon; the icon is not shown.
         */
        public Builder setIconAttribute(int attrId) {
            return this;
        }

        public Builder setView(View view) {
            mView = view;
            return this;
        }

        /**
         * A click calls the listener (if any) with BUTTON_POSITIVE, then dismisses the dialog.
         */
        public Builder setPositiveButton(int textId, OnClickListener listener) {
            mPositiveText = mContext.getText(textId);
            mPositiveListener = listener;
            return this;
        }

        /**
         * A click calls the listener (if any) with BUTTON_NEGATIVE, then dismisses the dialog.
         */
        public Builder setNegativeButton(int textId, OnClickListener listener) {
            mNegativeText = mContext.getText(textId);
            mNegativeListener = listener;
            return this;
        }

        public Builder setOnShowListener(OnShowListener onShowListener) {
            mOnShowListener = onShowListener;
            return this;
        }

        public Builder setOnDismissListener(OnDismissListener onDismissListener) {
            mOnDismissListener = onDismissListener;
            return this;
        }

        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog(mContext, mTheme);
            if (mCustomTitle != null) {
                dialog.mAlert.setCustomTitle(mCustomTitle);
            } else if (mTitle != null) {
                dialog.setTitle(mTitle);
            }
            if (mMessage != null) {
                dialog.mAlert.setMessage(mMessage);
            }
            if (mView != null) {
                dialog.mAlert.setView(mView);
            }
            if (mPositiveText != null) {
                dialog.mAlert.setButton(BUTTON_POSITIVE, mPositiveText, mPositiveListener, null);
            }
            if (mNegativeText != null) {
                dialog.mAlert.setButton(BUTTON_NEGATIVE, mNegativeText, mNegativeListener, null);
            }
            dialog.setOnShowListener(mOnShowListener);
            dialog.setOnDismissListener(mOnDismissListener);
            return dialog;
        }

        public AlertDialog show() {
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
