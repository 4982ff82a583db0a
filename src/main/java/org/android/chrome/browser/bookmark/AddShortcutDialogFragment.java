/*
 * Shows a dialog where the user edits a page title and URL and picks one of three destinations:
 * start page, desktop or bookmark. onCreateDialog inflates the layout, fills the two fields from
 * the constructor values and builds the alert. The OnClickImp handler keeps a single destination
 * chosen by toggling the selected state of each image and label pair. When OK passes its checks,
 * the chosen destination's AddShortcutListener method receives the typed title and the filtered
 * URL, and the dialog closes.
 */
package org.android.chrome.browser.bookmark;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.happy.browser.R;

import calvovia.common2.utils.UrlUtils;

import miui.support.app.AlertDialog;

public class AddShortcutDialogFragment extends DialogFragment{
    private LinearLayout mSendStartlayout;
    private LinearLayout mSendDesktoplayout;
    private LinearLayout mBookmarklayout;
    private LinearLayout mButtomlayout;
    private ImageView mSendStartPage;
    private ImageView mSendDesktop;
    private ImageView mBookmarkPage;
    private TextView mSendStartPageText;
    private TextView mSendDesktopText;
    private TextView mBookmarkText;

    /**
     * One handler serves all three option layouts; it tells them apart by comparing the clicked
     * view by identity.
     */
    private OnClickImp mOnClickImpl;
    /**
     * Kept as a field so the cancel handler can take its window token to hide the keyboard.
     */
    private View mRootView;

    private String mTitle;
    private String mUrl;

    private AddShortcutListener mAddShortcutListener;

    /**
     * On a successful OK exactly one of these is called, with the title as typed and the URL after
     * UrlUtils.smartUrlFilter.
     */
    public interface AddShortcutListener {
        void sendHomePage(String title,String url);
        void sendDesktop(String title,String url);
        void sendAddBookmark(String title,String url);
    }

    /**
     * The framework makes a restored dialog through this constructor. Such a dialog has no
     * listener, so onCreate closes it.
     */
    public AddShortcutDialogFragment() {
        this(null, null);
    }

    /**
     * The values only prefill the edit fields; what is sent is read from those fields when OK is
     * pressed.
     */
    public AddShortcutDialogFragment(String title,String url) {
        super();
        mTitle = title;
        mUrl = url;
        mOnClickImpl = new OnClickImp();
    }

    public void setAddShortcutListener(AddShortcutListener listener) {
        mAddShortcutListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The opener sets the listener right after show(), before this runs; a dialog restored
        // after its activity was recreated has none, and OK could send nothing.
        if (mAddShortcutListener == null) {
            dismiss();
        }
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final LayoutInflater factory = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; the view joins the window only through setView on the dialog
        // below.
        mRootView = factory.inflate(R.layout.inner_add_quicklink_dialog, null);

        mBookmarklayout = (LinearLayout) mRootView.findViewById(R.id.bookmark_layout);
        mBookmarkPage = (ImageView)mRootView.findViewById(R.id.bookmark_img);
        mBookmarklayout.setOnClickListener(mOnClickImpl);
        // Bookmark is the starting choice, with its image and label selected, so OK without a tap
        // adds a bookmark.
        mBookmarkPage.setSelected(true);
        mBookmarkText = (TextView)mRootView.findViewById(R.id.bookmark_text);
        mBookmarkText.setSelected(true);

        mSendStartlayout = (LinearLayout) mRootView.findViewById(R.id.sendstartpage_layout);
        mSendStartPage = (ImageView)mRootView.findViewById(R.id.sendstartpage);
        mSendStartlayout.setOnClickListener(mOnClickImpl);
        mSendStartPage.setSelected(false);

        mSendDesktoplayout = (LinearLayout) mRootView.findViewById(R.id.senddesktop_layout);
        mSendDesktop = (ImageView)mRootView.findViewById(R.id.senddesktop);
        mSendDesktoplayout.setOnClickListener(mOnClickImpl);

        mSendStartPageText = (TextView)mRootView.findViewById(R.id.send_startpage_text);
        mSendStartPageText.setSelected(false);
        mSendDesktopText = (TextView)mRootView.findViewById(R.id.send_desktop_text);
        mButtomlayout = (LinearLayout) mRootView.findViewById(R.id.button_layout);

        final EditText titleView = (EditText) mRootView.findViewById(calvovia.ui.R.id.title);
        titleView.setText(mTitle);
        final EditText urlView = (EditText) mRootView.findViewById(R.id.url);
        urlView.setText(mUrl);
        // Both buttons get null listeners here and are wired in onShow, because getButton returns
        // them only once the dialog is shown. With their own click listeners the dialog closes
        // only where a handler calls dismiss, so a failed check leaves it open.
        final AlertDialog addFavoritesDialog = new AlertDialog.Builder(getActivity(),
                calvovia.ui.R.style.MiuiSupportTheme_Light_Dialog_Alert)
                .setView(mRootView)
                .setNegativeButton(calvovia.ui.R.string.common_cancel,null)
                .setPositiveButton(calvovia.ui.R.string.common_ok,null)
                .create();
        addFavoritesDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialogInterface) {
                Button okButton = addFavoritesDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                Button cancelButton = addFavoritesDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                okButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        String title,url;
                        title = titleView.getText().toString();
                        // The URL is checked before the title: if both fields are empty, only the
                        // URL field shows an error and takes focus. The title is checked on the
                        // next press.
                        url = UrlUtils.smartUrlFilter(urlView.getText().toString(),false);

                        if (TextUtils.isEmpty(url)) {
                            urlView.requestFocus();
                            urlView.setError(getResources().getText(R.string.bookmark_cannot_save_url));
                            return;
                        }
                        if (TextUtils.isEmpty(title)) {
                            titleView.requestFocus();
                            titleView.setError(getResources().getText(R.string.bookmark_needs_title));
                            return;
                        }

                        // The destination is read from the selected state of the image views,
                        // tested in the order start page, desktop, bookmark. For example, after a
                        // tap on the desktop layout only mSendDesktop is selected, so sendDesktop
                        // is called.
                        if (mSendStartPage.isSelected()) {
                            mAddShortcutListener.sendHomePage(title,url);
                        } else if (mSendDesktop.isSelected()) {
                            mAddShortcutListener.sendDesktop(title,url);
                        } else if (mBookmarkPage.isSelected()) {
                            mAddShortcutListener.sendAddBookmark(title,url);
                        }
                        dialogInterface.dismiss();

                    }
                });

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Hides the soft keyboard before closing; the OK path closes without doing
                        // this.
                        InputMethodManager manager = (InputMethodManager) getActivity().getApplicationContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        manager.hideSoftInputFromWindow(mRootView.getWindowToken(), 0);
                    dialogInterface.dismiss();
                    }
                });
            }
        });
        return addFavoritesDialog;
    }

    /**
     * Each branch clears the other two image and label pairs before selecting its own, so one pair
     * stays selected. Tapping the layout that is already chosen changes nothing.
     */
    class OnClickImp implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (view == mSendStartlayout) {
                mSendDesktopText.setSelected(false);
                mSendDesktop.setSelected(false);
                mBookmarkPage.setSelected(false);
                mBookmarkText.setSelected(false);

                mSendStartPageText.setSelected(true);
                mSendStartPage.setSelected(true);
            } else if (view == mSendDesktoplayout) {
                mSendStartPageText.setSelected(false);
                mSendStartPage.setSelected(false);
                mBookmarkPage.setSelected(false);
                mBookmarkText.setSelected(false);

                mSendDesktopText.setSelected(true);
                mSendDesktop.setSelected(true);
            } else if (view == mBookmarklayout) {
                mSendStartPageText.setSelected(false);
                mSendStartPage.setSelected(false);
                mSendDesktopText.setSelected(false);
                mSendDesktop.setSelected(false);

                mBookmarkPage.setSelected(true);
                mBookmarkText.setSelected(true);
            }
        }
    }

    /**
     * Swaps the three option icons for landscape or portrait drawables. The image views are set
     * only in onCreateDialog, so this relies on the dialog having been created first.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mSendStartPage.setImageResource(R.drawable.ic_send_homepage_landscape);
            mSendDesktop.setImageResource(R.drawable.ic_send_desktop_landscape);
            mBookmarkPage.setImageResource(R.drawable.ic_add_bookmarks_landscape);
        } else {
            mSendStartPage.setImageResource(R.drawable.ic_send_homepage);
            mSendDesktop.setImageResource(R.drawable.ic_send_desktop);
            mBookmarkPage.setImageResource(R.drawable.ic_add_bookmarks);
        }
    }
}
