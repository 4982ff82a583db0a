/*
 * Builds the body of an alert dialog inside a given Window: setters record the title, message,
 * buttons, list, custom view and checkbox, and installContent then inflates the themed layout and
 * fills or hides each panel from that stored state. Because each panel reads its fields once,
 * during setupView, most setters must run before installContent; setTitle and setMessage also
 * update views that already exist. A button click sends that button's stored Message, if any, and
 * then a dismiss message, both through a ButtonHandler. That handler calls the listener or
 * dismisses the dialog. The layout ids for the dialog and its list rows come from the theme,
 * falling back to bundled layouts.
 */
package miui.support.internal.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import miui.support.R;
import miui.support.app.MiuiSupport;
import miui.support.internal.util.ViewUtils;

public class AlertControllerImpl {

    private final Window mWindow;
    /**
     * Resolved once in the constructor from the alertDialogStyle theme attributes; each falls back
     * to a bundled layout when the theme leaves it unset.
     */
    private final int mAlertDialogLayout;
    private final int mListLayout;
    private final int mMultiChoiceItemLayout;
    private final int mSingleChoiceItemLayout;
    private final int mListItemLayout;

    private Context mContext;
    private DialogInterface mDialogInterface;
    private Handler mHandler;
    private ViewGroup mAlertDialogView;

    private ScrollView mScrollView;
    private ListView mListView;

    private CharSequence mTitle;
    private TextView mTitleView;
    private View mCustomTitleView;

    private CharSequence mMessage;
    private TextView mMessageView;
    private View mView;

    private CharSequence mButtonNeutralText;
    private Button mButtonNeutral;
    private Message mButtonNeutralMessage;

    private CharSequence mButtonNegativeText;
    private Button mButtonNegative;
    private Message mButtonNegativeMessage;

    private CharSequence mButtonPositiveText;
    private Button mButtonPositive;
    private Message mButtonPositiveMessage;

    private boolean mIsChecked;
    private CharSequence mCheckBoxMessage;

    private ListAdapter mAdapter;
    /**
     * A value of -1 means no item is preselected; setupListView acts only on values above -1.
     */
    private int mCheckedItem = -1;
    private boolean[] mCheckedItems;
    /**
     * Applied only outside tablet mode, where the window spans the full width; it defaults to the
     * bottom of the screen.
     */
    private int gravity = Gravity.BOTTOM;

    /**
     * Shared by all three buttons. It compares the clicked view with each button field to pick
     * that button's stored Message.
     */
    private View.OnClickListener mButtonHandler = new View.OnClickListener() {
        public void onClick(View v) {
            Message m = null;
            if (v == mButtonPositive && mButtonPositiveMessage != null) {
                // The stored Message is copied with obtain, so the original stays usable for later
                // clicks after the copy is sent and recycled.
                m = Message.obtain(mButtonPositiveMessage);
            } else if (v == mButtonNegative && mButtonNegativeMessage != null) {
                m = Message.obtain(mButtonNegativeMessage);
            } else if (v == mButtonNeutral && mButtonNeutralMessage != null) {
                m = Message.obtain(mButtonNeutralMessage);
            }

            if (m != null) {
                m.sendToTarget();
            }

            // Every click dismisses the dialog, including clicks on buttons with no message. The
            // code 1 cannot clash with the button codes, which are the negative DialogInterface
            // constants.
            mHandler.obtainMessage(1, mDialogInterface).sendToTarget();
        }
    };

    /**
     * The ButtonHandler is created here with the framework's no-argument Handler constructor, so
     * it runs on the Looper of the thread that builds the controller.
     */
    public AlertControllerImpl(Context context, DialogInterface di, Window window) {
        mContext = context;
        mDialogInterface = di;
        mWindow = window;
        mHandler = new ButtonHandler(di);

        // Reads the MiuiSupportAlertDialog attributes from the theme's alertDialogStyle, with no
        // attribute set and no default style resource.
        TypedArray a = context.obtainStyledAttributes(null,
                R.styleable.MiuiSupportAlertDialog,
                android.R.attr.alertDialogStyle, 0);
        mAlertDialogLayout = a.getResourceId(
                R.styleable.MiuiSupportAlertDialog_layout,
                R.layout.miui_support__abc_alert_dialog);
        mListLayout = a.getResourceId(
                R.styleable.MiuiSupportAlertDialog_listLayout,
                R.layout.miui_support__abc_select_dialog);
        mMultiChoiceItemLayout = a.getResourceId(
                R.styleable.MiuiSupportAlertDialog_multiChoiceItemLayout,
                R.layout.miui_support__abc_select_dialog_multichoice);
        mSingleChoiceItemLayout = a.getResourceId(
                R.styleable.MiuiSupportAlertDialog_singleChoiceItemLayout,
                R.layout.miui_support__abc_select_dialog_singlechoice);
        mListItemLayout = a.getResourceId(
                R.styleable.MiuiSupportAlertDialog_listItemLayout,
                R.layout.miui_support__abc_select_dialog_item);
        // Returns the TypedArray to the framework's pool; the ids have already been copied into
        // final fields.
        a.recycle();
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    /**
     * Depth-first search of v and its descendants for any view that reports itself as a text
     * editor. It stops at the first match and scans each group's children from last to first.
     */
    static boolean canTextInput(View v) {
        if (v.onCheckIsTextEditor()) {
            return true;
        }

        if (!(v instanceof ViewGroup)) {
            return false;
        }

        ViewGroup vg = (ViewGroup)v;
        int i = vg.getChildCount();
        while (i > 0) {
            i--;
            v = vg.getChildAt(i);
            if (canTextInput(v)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Call only after the setters, since setupView reads their fields once. The title feature must
     * be requested before ensureSubDecor sets the content view, or the window rejects the request.
     */
    public void installContent() {
        mWindow.requestFeature(Window.FEATURE_NO_TITLE);
        // Without an editable custom view, FLAG_ALT_FOCUSABLE_IM keeps the focusable dialog from
        // interacting with the input method, so it can sit above the keyboard. A custom view that
        // contains an editor leaves the flag clear so the keyboard can serve it.
        if (mView == null || !canTextInput(mView)) {
            mWindow.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }

        ensureSubDecor();
        // Every later lookup is done under this inflated parent panel, so it has to exist before
        // setupView runs.
        mAlertDialogView = (ViewGroup) mWindow.findViewById(R.id.miui_support__parentPanel);
        setupView();
    }

    private void ensureSubDecor() {
        mWindow.setContentView(mAlertDialogLayout);
        // On phones the dialog is a full-width, content-high sheet placed at the chosen gravity.
        // In tablet mode it keeps the window's size and position and only gets the tablet
        // animation style.
        if (!MiuiSupport.isTabletMode()) {
            mWindow.setGravity(gravity);
            mWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
        } else {
            mWindow.setWindowAnimations(R.style.MiuiSupportAnimation_Dialog_Pad);
        }
    }

    public void setTitle(CharSequence title) {
        mTitle = title;

        // mTitleView is set only when setupTitle shows a text title, so a call made before
        // installContent only stores the text.
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
    }

    public void setCustomTitle(View customTitleView) {
        mCustomTitleView = customTitleView;
    }

    public void setMessage(CharSequence message) {
        mMessage = message;
        if (mMessageView != null) {
            mMessageView.setText(message);
        }
    }

    public void setView(View view) {
        mView = view;
    }

    public void setCheckBox(boolean isChecked, CharSequence checkBoxMessage) {
        this.mIsChecked = isChecked;
        this.mCheckBoxMessage = checkBoxMessage;
    }

    /**
     * When the caller gives no Message, the listener is wrapped in one whose what is the button
     * code, for ButtonHandler to dispatch. If both are null, the button has no message, but a
     * click still dismisses. Text decides visibility later in setupButtons.
     */
    public void setButton(int whichButton, CharSequence text,
                          DialogInterface.OnClickListener listener, Message msg) {

        if (msg == null && listener != null) {
            msg = mHandler.obtainMessage(whichButton, listener);
        }

        switch (whichButton) {
            case DialogInterface.BUTTON_POSITIVE:
                mButtonPositiveText = text;
                mButtonPositiveMessage = msg;
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                mButtonNegativeText = text;
                mButtonNegativeMessage = msg;
                break;

            case DialogInterface.BUTTON_NEUTRAL:
                mButtonNeutralText = text;
                mButtonNeutralMessage = msg;
                break;

            default:
                // Any code other than the three DialogInterface button constants is rejected
                // before any state changes.
                throw new IllegalStateException("Button does not exist");
        }
    }

    public ListView getListView() {
        return mListView;
    }

    public void setListView(ListView lv) {
        mListView = lv;
    }

    public int getListLayout() {
        return mListLayout;
    }

    public int getListItemLayout() {
        return mListItemLayout;
    }

    public int getSingleChoiceItemLayout() {
        return mSingleChoiceItemLayout;
    }

    public int getMultiChoiceItemLayout() {
        return mMultiChoiceItemLayout;
    }

    public TextView getMessageView() {
        return mMessageView;
    }

    public void setCheckedItems(boolean[] checkedItems) {
        mCheckedItems = checkedItems;
    }

    public boolean[] getCheckedItems() {
        return mCheckedItems;
    }

    public boolean isChecked() {
        // Reads the live checkbox and caches its state, so it only works after installContent has
        // inflated mAlertDialogView.
        mIsChecked = ((CheckBox) mAlertDialogView.findViewById(android.R.id.checkbox)).isChecked();
        return mIsChecked;
    }

    public DialogInterface getDialogInterface() {
        return mDialogInterface;
    }

    /**
     * Returns null for an unknown code, and also returns null for every code until setupButtons
     * has looked the buttons up.
     */
    public Button getButton(int whichButton) {
        switch (whichButton) {
            case DialogInterface.BUTTON_POSITIVE:
                return mButtonPositive;
            case DialogInterface.BUTTON_NEGATIVE:
                return mButtonNegative;
            case DialogInterface.BUTTON_NEUTRAL:
                return mButtonNeutral;
            default:
                return null;
        }
    }

    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter;
    }

    public void setCheckedItem(int checkedItem) {
        mCheckedItem = checkedItem;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key events go to the message ScrollView so hardware keys can scroll long text. Before
        // setup, or with no scroll view, they are reported as unhandled.
        return mScrollView != null && mScrollView.executeKeyEvent(event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mScrollView != null && mScrollView.executeKeyEvent(event);
    }

    /**
     * Panels are set up in layout order, and setupContent depends on that order: it checks whether
     * setupTitle hid the top panel, and it reads the button panel before setupButtons runs. A
     * panel missing from the layout is skipped.
     */
    private void setupView() {
        ViewGroup topPanel = (ViewGroup) mAlertDialogView.findViewById(R.id.miui_support__topPanel);
        if (topPanel != null) {
            setupTitle(topPanel);
        }

        ViewGroup contentPanel = (ViewGroup) mAlertDialogView.findViewById(R.id.miui_support__contentPanel);
        if (contentPanel != null) {
            setupContent(contentPanel);
        }

        FrameLayout customPanel = (FrameLayout) mAlertDialogView.findViewById(R.id.miui_support__customPanel);
        if (customPanel != null) {
            setupCustom(customPanel);
        }

        FrameLayout checkboxPanel = (FrameLayout) mAlertDialogView.findViewById(R.id.miui_support__checkboxPanel);
        if (checkboxPanel != null) {
            setupCheckbox(checkboxPanel);
        }

        ViewGroup buttonPanel = (ViewGroup) mAlertDialogView.findViewById(R.id.miui_support__buttonPanel);
        if (buttonPanel != null) {
            setupButtons(buttonPanel);
        }
    }

    /**
     * A custom title replaces the text title. A plain title is shown only when it is non-empty,
     * and otherwise the whole top panel is hidden.
     */
    private void setupTitle(ViewGroup topPanel) {
        if (mCustomTitleView != null) {
            // Add the custom title view directly to the topPanel layout
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Index 0 places the custom title before any existing children of the top panel.
            topPanel.addView(mCustomTitleView, 0, lp);

            // Keep the custom title's own padding, fall back to the default padding where it has none
            int defaultVisibleHeight = mContext.getResources().getDimensionPixelSize(
                    R.dimen.miui_support__dialog_title_vertical_padding);
            // Each side keeps the custom view's own padding unless it is 0. For example, a view
            // with top 0 and left 24 gets the vertical dimen on top, keeps 24 on the left and
            // takes the horizontal dimen on the right if its right is 0. Bottom padding is set to
            // 0.
            int paddingTop = mCustomTitleView.getPaddingTop() != 0 ? mCustomTitleView.getPaddingTop() : defaultVisibleHeight;
            defaultVisibleHeight = mContext.getResources().getDimensionPixelSize(
                    R.dimen.miui_support__dialog_title_horizontal_padding);
            int paddingLeft = mCustomTitleView.getPaddingLeft() != 0 ? mCustomTitleView.getPaddingLeft() : defaultVisibleHeight;
            int paddingRight = mCustomTitleView.getPaddingRight() != 0 ? mCustomTitleView.getPaddingRight() : defaultVisibleHeight;
            mCustomTitleView.setPadding(paddingLeft, paddingTop, paddingRight, 0);
            // The built-in title view is removed so only the custom title takes space.
            topPanel.removeView(mAlertDialogView.findViewById(R.id.miui_support__alertTitle));
        } else {
            if (!TextUtils.isEmpty(mTitle)) {
                mTitleView = (TextView) topPanel.findViewById(R.id.miui_support__alertTitle);
                mTitleView.setText(mTitle);
            } else {
                topPanel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * With a message, the text is shown in the scroll view. Without one, the content panel either
     * hosts the list view in place of the scroll view or is hidden.
     */
    private void setupContent(ViewGroup contentPanel) {
        mScrollView = (ScrollView) mAlertDialogView.findViewById(R.id.miui_support__scrollView);
        // Making the scroll view non-focusable keeps focus for the buttons or list; key scrolling
        // still works through onKeyDown and onKeyUp.
        mScrollView.setFocusable(false);

        mMessageView = (TextView) mAlertDialogView.findViewById(R.id.miui_support__message);
        if (mMessageView == null) {
            return;
        }

        if (mMessage != null) {
            mMessageView.setText(mMessage);

            View topPanel = mAlertDialogView.findViewById(R.id.miui_support__topPanel);
            // A hidden top panel means there is no title, so a message-only dialog gets the
            // title's vertical padding above its content instead.
            if (topPanel != null && topPanel.getVisibility() == View.GONE) {
                if (mView == null) {
                    int topPadding = mContext.getResources().getDimensionPixelSize(
                            R.dimen.miui_support__dialog_title_vertical_padding);
                    contentPanel.setPadding(contentPanel.getPaddingLeft(), topPadding,
                            contentPanel.getPaddingRight(),
                            contentPanel.getPaddingBottom());
                }
            }
        } else {
            mMessageView.setVisibility(View.GONE);
            // Removing the message view leaves the scroll view empty before it is dropped for the
            // list.
            mScrollView.removeView(mMessageView);

            if (mListView != null) {
                setupListView();

                // The list replaces the whole scroll view, so the list does its own scrolling.
                contentPanel.removeView(mAlertDialogView.findViewById(R.id.miui_support__scrollView));

                final Drawable divider;
                final Drawable dividerDrawable = mListView.getDivider();
                if (dividerDrawable != null) {
                    // A new drawable from the constant state is used so the separator view does
                    // not share one Drawable instance with the list.
                    divider = dividerDrawable.getConstantState().newDrawable();
                } else {
                    divider = null;
                }
                final int dividerHeight = mListView.getDividerHeight();
                // A separator the height of a list divider is added above the list only when there
                // is a title and the list has a visible divider.
                if (divider != null && dividerHeight != 0
                        && (mCustomTitleView != null || mTitleView != null)) {
                    View dividerView = new View(mContext);
                    dividerView.setBackground(divider);

                    contentPanel.addView(dividerView,
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dividerHeight));
                }
                // Zero height with weight 1 lets the list take the remaining space and scroll,
                // instead of pushing the buttons off screen.
                contentPanel.addView(mListView,
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

                ViewGroup buttonPanelMain = (ViewGroup) mAlertDialogView.findViewById(R.id.miui_support__buttonPanel);
                ViewGroup buttonLayoutParent = (ViewGroup) buttonPanelMain.findViewById(R.id.miui_support__buttonLayout);
                int buttonLayoutPaddingBottom = buttonLayoutParent.getPaddingBottom(); // backup padding
                // Only the top padding of the button row is zeroed, so the buttons sit right under
                // the list; its other sides keep their padding.
                buttonLayoutParent.setPadding(buttonLayoutParent.getPaddingLeft(), 0, buttonLayoutParent.getPaddingRight(), buttonLayoutPaddingBottom);

                contentPanel.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

                // With a title, the content panel's padding is kept; an untitled list fills the
                // panel edge to edge.
                if (mCustomTitleView != null || mTitleView != null) {
                    return;
                }
                contentPanel.setPadding(0, 0, 0, 0);
            } else {
                contentPanel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The custom view fills the framework custom frame. With a list present, the panel's weight is
     * dropped to 0 so the list keeps the spare height.
     */
    private void setupCustom(FrameLayout customPanel) {
        if (mView != null) {
            FrameLayout customView = (FrameLayout) mAlertDialogView.findViewById(android.R.id.custom);
            customView.addView(mView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            if (mListView != null) {
                // This cast assumes the custom panel sits inside a LinearLayout in the dialog
                // layout.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) customPanel.getLayoutParams();
                lp.weight = 0;
            }

            if (mView instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) mView;

                int defaultVisibleHeight = mContext.getResources().getDimensionPixelSize(
                        R.dimen.miui_support__dialog_custom_vertical_padding);
                // Same fallback as the custom title, using the custom-content dimens: a side that
                // is 0 takes the default, and bottom padding is kept as is.
                int paddingTop = viewGroup.getPaddingTop() != 0 ? viewGroup.getPaddingTop() : defaultVisibleHeight;
                defaultVisibleHeight = mContext.getResources().getDimensionPixelSize(
                        R.dimen.miui_support__dialog_custom_horizontal_padding);
                int paddingLeft = viewGroup.getPaddingLeft() != 0 ? viewGroup.getPaddingLeft() : defaultVisibleHeight;
                int paddingRight = viewGroup.getPaddingRight() != 0 ? viewGroup.getPaddingRight() : defaultVisibleHeight;
                // A custom view that contains a progress view keeps its own padding; in both cases
                // the outer panel's padding is cleared.
                if (viewGroup.findViewById(android.R.id.progress) != null) {
                    customPanel.setPadding(0, 0, 0, 0);
                } else {
                    viewGroup.setPadding(paddingLeft, paddingTop, paddingRight, viewGroup.getPaddingBottom());
                    customPanel.setPadding(0, 0, 0, 0);
                }
            }
        } else {
            customPanel.setVisibility(View.GONE);
        }
    }

    private void setupCheckbox(FrameLayout checkboxPanel) {
        // A null message hides the checkbox row. Otherwise the stored checked state and text are
        // applied, and isChecked reads them back later.
        if (mCheckBoxMessage != null) {
            checkboxPanel.setVisibility(View.VISIBLE);

            CheckBox checkBox = (CheckBox) checkboxPanel.findViewById(android.R.id.checkbox);
            checkBox.setChecked(mIsChecked);
            checkBox.setText(mCheckBoxMessage);
        } else {
            checkboxPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Each button gets the shared click handler even when hidden. A button shows only if its text
     * is non-empty, and the shown buttons are collected in order to choose their backgrounds.
     */
    private void setupButtons(ViewGroup buttonPanel) {
        final boolean rtl = ViewUtils.isLayoutRtl(mContext);
        // Number of visible buttons, in order negative, neutral, positive
        int buttonCount = 0;
        // Filled in the order negative, neutral, positive, so for example negative plus positive
        // with empty neutral gives buttonCount 2, buttons[0] negative and buttons[1] positive.
        Button[] buttons = new Button[3];
        mButtonNegative = (Button) buttonPanel.findViewById(android.R.id.button2);
        if (mButtonNegative != null) {
            mButtonNegative.setOnClickListener(mButtonHandler);

            if (!TextUtils.isEmpty(mButtonNegativeText)) {
                mButtonNegative.setText(mButtonNegativeText);
                mButtonNegative.setVisibility(View.VISIBLE);
                buttons[buttonCount++] = mButtonNegative;
            } else {
                mButtonNegative.setVisibility(View.GONE);
            }
        }

        mButtonNeutral = (Button) buttonPanel.findViewById(android.R.id.button3);
        if (mButtonNeutral != null) {
            mButtonNeutral.setOnClickListener(mButtonHandler);

            if (TextUtils.isEmpty(mButtonNeutralText)) {
                mButtonNeutral.setVisibility(View.GONE);
            } else {
                mButtonNeutral.setText(mButtonNeutralText);
                mButtonNeutral.setVisibility(View.VISIBLE);
                buttons[buttonCount++] = mButtonNeutral;
            }
        }

        mButtonPositive = (Button) buttonPanel.findViewById(android.R.id.button1);
        if (mButtonPositive != null) {
            mButtonPositive.setOnClickListener(mButtonHandler);

            if (TextUtils.isEmpty(mButtonPositiveText)) {
                mButtonPositive.setVisibility(View.GONE);
            } else {
                mButtonPositive.setText(mButtonPositiveText);
                mButtonPositive.setVisibility(View.VISIBLE);
                buttons[buttonCount++] = mButtonPositive;
            }
        }

        // With no visible button the panel is hidden. Otherwise backgrounds are chosen by count
        // and position so the outer corners round off correctly.
        if (buttonCount == 0) {
            buttonPanel.setVisibility(View.GONE);
        } else {
            if (buttonCount == 1) {
                buttons[0].setBackgroundResource(R.drawable.miui_support__btn_bg_dialog_single_light);
            } else if (buttonCount == 2) {
                // In right-to-left layouts, the button collected first is drawn at the far side,
                // so its role flips from first to last; with two LTR buttons, negative gets the
                // first background and positive the last.
                buttons[0].setBackgroundResource(rtl
                        ? R.drawable.miui_support__btn_bg_dialog_last_light
                        : R.drawable.miui_support__btn_bg_dialog_first_light);
                buttons[1].setBackgroundResource(rtl
                        ? R.drawable.miui_support__btn_bg_dialog_first_light
                        : R.drawable.miui_support__btn_bg_dialog_last_light);
            } else if (buttonCount == 3) {
                buttons[0].setBackgroundResource(rtl
                        ? R.drawable.miui_support__btn_bg_dialog_last_light
                        : R.drawable.miui_support__btn_bg_dialog_first_light);
                // The middle button of three has the same background in either direction.
                buttons[1].setBackgroundResource(R.drawable.miui_support__btn_bg_dialog_middle_light);
                buttons[2].setBackgroundResource(rtl
                        ? R.drawable.miui_support__btn_bg_dialog_first_light
                        : R.drawable.miui_support__btn_bg_dialog_last_light);
            }
            mContext.getResources().getDrawable(R.drawable.miui_support__btn_bg_dialog_first_light);
            mContext.getResources().getDrawable(R.drawable.miui_support__btn_bg_dialog_last_light);
        }
    }

    /**
     * Runs only from setupContent and only when a list view was set, so mListView is non-null
     * here. An index above -1 is checked and also scrolled into view.
     */
    private void setupListView() {
        if (mAdapter != null) {
            mListView.setAdapter(mAdapter);
        }

        if (mCheckedItem > -1) {
            mListView.setItemChecked(mCheckedItem, true);
            mListView.setSelection(mCheckedItem);
        }
    }

    /**
     * Static, holding only a weak reference to the dialog, so pending messages do not keep the
     * dialog alive.
     */
    private static final class ButtonHandler extends Handler {
        // Button clicks have Message.what as the BUTTON_POSITIVE/NEGATIVE/NEUTRAL constant
        private static final int MSG_DISMISS_DIALOG = 1;

        /**
         * get() returns null once the dialog has been collected, and a listener may then receive a
         * null dialog.
         */
        private WeakReference<DialogInterface> mDialog;

        public ButtonHandler(DialogInterface dialog) {
            mDialog = new WeakReference<DialogInterface>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DialogInterface.BUTTON_POSITIVE:
                case DialogInterface.BUTTON_NEGATIVE:
                case DialogInterface.BUTTON_NEUTRAL:
                    ((DialogInterface.OnClickListener) msg.obj).onClick(mDialog.get(), msg.what);
                    break;

                // For dismiss messages, obj is the dialog itself, passed directly by the click
                // handler rather than through the weak reference.
                case MSG_DISMISS_DIALOG:
                    ((DialogInterface) msg.obj).dismiss();
            }
        }
    }
}
