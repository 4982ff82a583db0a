/*
 * Shows the confirm dialog for saving a download, where the user edits the file name, picks a
 * target folder and confirms or cancels. newInstance packs directory, name, URL, length and MIME
 * type into the arguments, and onCreateDialog builds the view from them. onCreateDialog also
 * starts two background tasks: one asks the server for the size when no positive length was
 * supplied, and one checks that the passed directory exists and is mounted, falling back to the
 * settings default otherwise. Confirming goes through onBtnClick, which checks the folder, free
 * space and name before handing path, name and length to the OnPathSetListener and dismissing;
 * without a listener the confirm button just closes the dialog. Nested listeners and tasks hold
 * the fragment weakly, and onDestroy cancels the tasks and drops the listeners.
 */
package org.android.chrome.browser.download;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.os.EnvironmentCompat;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.happy.browser.R;

import calvovia.common.os.BuildInfo;
import calvovia.common.util.ContextUtils;
import calvovia.common.util.ImeUtil;
import calvovia.common.util.SafeToast;
import calvovia.common2.utils.FileCategoryUtil;
import calvovia.download.DownloadUtils;
import calvovia.filepicker.FilePicker;
import calvovia.ui.util.DialogUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;

import miui.support.app.AlertDialog;

import org.android.chrome.browser.BrowserSettings;

public class DownloadDialogFragment extends DialogFragment {
    public static final String INTENT_EXTRA_DIRECTORY = "INTENT_EXTRA_DIRECTORY";
    public static final String INTENT_EXTRA_FILENAME = "INTENT_EXTRA_FILENAME";
    public static final String INTENT_EXTRA_DOWNLOAD_URL = "INTENT_EXTRA_DOWNLOAD_URL";
    public static final String INTENT_EXTRA_CONTENT_LENGTH = "INTENT_EXTRA_CONTENT_LENGTH";
    public static final String INTENT_EXTRA_MIMETYPE = "INTENT_EXTRA_MINETYPE";
    /**
     * Sentinel for a size already known from cache: onCreateDialog hides the size row, starts no
     * lookup and leaves mFileLength at 0, so the free-space check is skipped.
     */
    public static final long CONTENT_LENGTH_FROM_CACHE = Long.MIN_VALUE;
    public static final long CONTENT_LENGTH_UNKNOW = -1;
    private static final String TAG = "DownloadDialogFragment";
    private static final int FOLDER_SELECTED_REQUEST_CODE = 0;
    /**
     * Fallback folder used when no directory argument was given, and the start folder for the
     * picker when mCurrentPath is empty.
     */
    private static final File DEFAULT_DIRECTORY =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    public static final String ACTION_GARBAGE_CLEANUP = "miui.intent.action.GARBAGE_CLEANUP";
    public static final String EXTRA_ENTER_CLEAN_WAY = "enter_homepage_way";
    private static final long MEGABYTE = 1048576L;
    private static final long KILOBYTE = 1024L;
    private static final long GIGABYTE = 1073741824L;
    private final static String EMULATED_PATH = "emulated/";
    private final static String SDCARD = "sdcard";

    protected EditText mFileNameEt;
    public TextView mFileLengthTv;
    private TextView mModifyDirectoryBtn;
    private OnPathSetListener mCallBack;
    private boolean mIsDefaultPathChecked = false;
    private CheckBox mDownloadInMarketCheckBox;
    private ProgressBar mProgressBar;
    private String mCurrentPath = null;
    private boolean mIsApkFile = false;
    private boolean mIsPost = false;
    private String mMarketUrl;
    /**
     * Size in bytes used by the free-space check and passed to the listener; 0 means not known and
     * disables the check, and a failed lookup stores -1.
     */
    private long mFileLength = 0L;
    /**
     * Both tasks are kept so onDestroy can cancel them.
     */
    private GetFileLength mGetFileLength;
    private CheckPathEffective mCheckPathEffective;

    /**
     * Every value goes into the arguments bundle so it survives fragment re-creation;
     * onCreateDialog and initView read them back under the same keys. contentLength may be
     * positive, 0 or negative to request a lookup, or CONTENT_LENGTH_FROM_CACHE.
     */
    public static DownloadDialogFragment newInstance(String path, String filename,
                                                     String url, long contentLength, String mimeType) {
        DownloadDialogFragment f = new DownloadDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putString(INTENT_EXTRA_DIRECTORY, path);
        bundle.putString(INTENT_EXTRA_FILENAME, filename);
        bundle.putString(INTENT_EXTRA_DOWNLOAD_URL, url);
        bundle.putLong(INTENT_EXTRA_CONTENT_LENGTH, contentLength);
        bundle.putString(INTENT_EXTRA_MIMETYPE, mimeType);
        f.setArguments(bundle);
        return f;
    }

    public void setOnPathSetListener(OnPathSetListener cb) {
        mCallBack = cb;
    }

    /**
     * Read by downloadInMarket, which opens it with a view intent.
     */
    public void setMarketUrl(String url) {
        mMarketUrl = url;
    }

    public void setIsApkFile(boolean isApkFile) {
        mIsApkFile = isApkFile;
    }

    public void setIsPost(boolean isPost) {
        mIsPost = isPost;
    }

    /**
     * Inflates the dialog layout and sets the type icon from the extension DownloadUtils derives
     * from the MIME type and file name; onCreateDialog wires the rest of the view.
     */
    public View initView() {
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.download_dialog, null);
        final String fileName = getArguments().getString(INTENT_EXTRA_FILENAME);
        final String mimeType = getArguments().getString(INTENT_EXTRA_MIMETYPE);

        final ImageView icon = (ImageView) view.findViewById(R.id.download_type_logo2);
        final String fileExt = DownloadUtils.getExtension(mimeType,fileName);
        DownloadUtils.retrieveAndSetIcon(icon,null,null,mimeType,fileExt);
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String tmp = getArguments().getString(INTENT_EXTRA_DIRECTORY);
        // A null or empty directory argument falls back to the public Downloads folder, but tmp
        // itself, not this default, is what CheckPathEffective later tests.
        mCurrentPath = TextUtils.isEmpty(tmp) ? DEFAULT_DIRECTORY.getPath() : tmp;
        final String fileName = getArguments().getString(INTENT_EXTRA_FILENAME);
        final String url = getArguments().getString(INTENT_EXTRA_DOWNLOAD_URL);

        final View view = this.initView();
        mFileNameEt = (EditText) view.findViewById(R.id.fileNameEt);
        mFileNameEt.setText(fileName);
        mFileNameEt.setSelectAllOnFocus(true);

        mFileLengthTv = (TextView) view.findViewById(R.id.fileLengthTv);

        mFileNameEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String text = mFileNameEt.getText().toString();
                // Selects only the base name on focus, so typing replaces the name but keeps the
                // extension: for "report.tar.gz" the selection is "report.tar", and a name without
                // a dot is selected whole.
                if (hasFocus && TextUtils.isEmpty(text) == false) {
                    int end = text.lastIndexOf('.');
                    if (end == -1) {
                        end = text.length();
                    }
                    mFileNameEt.setSelection(0, end);
                }
            }
        });
        // Focus is requested after the listener is set, so the first selection already excludes
        // the extension.
        mFileNameEt.requestFocus();
        mFileLengthTv = (TextView) view.findViewById(R.id.fileLengthTv);
        mModifyDirectoryBtn = (TextView) view.findViewById(R.id.selectDir);
        // The scrolling movement method lets a long path scroll inside the label.
        mModifyDirectoryBtn.setMovementMethod(ScrollingMovementMethod.getInstance());
        mModifyDirectoryBtn.setText(mCurrentPath);
        mModifyDirectoryBtn.setClickable(true);
        // "Use as default": read by onBtnClick, which then keeps the folder for later downloads.
        ((CheckBox) view.findViewById(R.id.defaultPathCheckBox)).setOnCheckedChangeListener(
                (buttonView, isChecked) -> mIsDefaultPathChecked = isChecked);
        mModifyDirectoryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                mFileNameEt.clearFocus();
                String path = mCurrentPath;
                if (TextUtils.isEmpty(path)) {
                    path = DEFAULT_DIRECTORY.getPath();
                }

                // The picker opens at the current folder, and its result arrives in
                // onActivityResult under FOLDER_SELECTED_REQUEST_CODE, which reads the chosen
                // folder back from the same INTENT_EXTRA_PATH key.
                Intent intent = new Intent(getActivity(), FilePicker.class);
                intent.putExtra("INTENT_EXTRA_PATH", path);
                intent.putExtra("EXTRA_SDCARD_SELECT_ABLE", false);
                startActivityForResult(intent, FOLDER_SELECTED_REQUEST_CODE);
                getActivity().overridePendingTransition(R.anim.bottom_to_top_filpin_anim,0);
            }
        });

        final DialogInterface.OnClickListener okListener = new OkOnClickListener(this);
        final DialogInterface.OnClickListener notDownloadListener = new CancelOnClickListener (this, false);
        final AlertDialog ad = new AlertDialog.Builder(getActivity(),
                calvovia.ui.R.style.MiuiSupportTheme_Light_Dialog_Alert)
                .setTitle(null)
                .setView(view)
                .setPositiveButton(R.string.ok, okListener)
                .setNegativeButton(R.string.cancel, notDownloadListener)
                .create();
        // The show listener replaces the positive button's click handler once the buttons exist;
        // see OnShowListener.
        ad.setOnShowListener(new OnShowListener(this, view));
        ad.setCanceledOnTouchOutside(true);

        // Three cases. CONTENT_LENGTH_FROM_CACHE hides the size row. Any other value up to 0, such
        // as CONTENT_LENGTH_UNKNOW, starts GetFileLength with the URL. A positive value, say 2048,
        // is shown at once and stored in mFileLength.
        long contentLength = getArguments().getLong(INTENT_EXTRA_CONTENT_LENGTH);
        if (contentLength == CONTENT_LENGTH_FROM_CACHE) {
            view.findViewById(R.id.fileLengthPart).setVisibility(View.GONE);
        } else if (contentLength <= 0) {
            mGetFileLength = new GetFileLength(this);
            mGetFileLength.execute(url);
        } else {
            mFileLengthTv.setText(getFileLengthStr(contentLength));
            mFileLength = contentLength;
        }
        // The task checks the raw argument, so a null directory argument reports the path unusable
        // and replaces the Downloads default with the settings default, with a toast.
        mCheckPathEffective = new CheckPathEffective(this);
        mCheckPathEffective.execute(tmp);
        return ad;
    }

    /**
     * Moves the dialog window vertically by the offset DialogUtils computes for its context; this
     * runs after super.onStart, when the dialog and its window exist.
     */
    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        if (dialog != null) {
            final Window window = dialog.getWindow();
            if (window != null) {
                final WindowManager.LayoutParams lp = window.getAttributes();
                lp.y = DialogUtils.getBottomOffset(dialog.getContext());
                window.setAttributes(lp);
            }
        }
    }

    /**
     * Negative-button handler. With showDocumentPopup true it confirms through onBtnClick(true)
     * instead of cancelling; the instance built in onCreateDialog passes false, so a tap only
     * reads the current name and post flag and then clears its reference.
     */
    private static final class CancelOnClickListener implements DialogInterface.OnClickListener {
        private final WeakReference<DownloadDialogFragment> mFragmentRef;

        private boolean mShowDocumentPopup;
        CancelOnClickListener (DownloadDialogFragment fragment,boolean showDocumentPopup) {
            mFragmentRef = new WeakReference<>(fragment);
            mShowDocumentPopup = showDocumentPopup;
        }

        @Override
        public void onClick(DialogInterface dialog,int whichButton) {
            final DownloadDialogFragment fragment = mFragmentRef.get();
            // The weak reference plus these checks mean a late click, after the fragment is gone
            // or leaving, does nothing.
            if (fragment == null || fragment.isRemoving() || fragment.isDetached()) return;

            if (mShowDocumentPopup == true) {
                fragment.onBtnClick(true);
                return;
            } else {
                if (!BuildInfo.IS_INTERNATIONAL_BUILD) {
                    if (fragment.mFileNameEt != null && fragment.mFileNameEt.getText() != null) {
                        String[] split = TextUtils.split(fragment.mFileNameEt.getText().toString(), "[.]");
                        if (split.length > 0) {
                            String filesuffix = split[split.length - 1];
                        }
                    }
                }

                boolean isPost = fragment.mIsPost;
            }
            mFragmentRef.clear();
        }
    };

    /**
     * Confirm path shared by the button handlers. A null mCurrentPath, possible after a picker
     * result without a path, falls back to the external storage root. The order is: folder exists,
     * enough space, then, only with a listener, name validation, saving the default-path choice,
     * callback and dismiss; a failed step returns without calling the listener.
     */
    private void onBtnClick(boolean showDocumentPopup) {
        mFileNameEt.clearFocus();
        File f;
        if (mCurrentPath == null) {
            f = Environment.getExternalStorageDirectory();
        } else {
            f = new File(mCurrentPath);
        }
        // A missing directory returns silently with no callback.
        if (!f.exists()) {
            return;
        }

        if (hasNoEnoughSpace(f)) {
            showNoEnoughSpaceDialog();
            return;
        }

        if (mCallBack != null) {
            String fileName = mFileNameEt.getText().toString();
            if (TextUtils.isEmpty(fileName)) {
                SafeToast.makeText(getActivity(), R.string.filename_empty_alert_message, Toast.LENGTH_SHORT).show();
                return;
            }

            // The check passes when the name is non-empty and contains none of / \ < > * ? | ". On
            // failure those characters and also ':' are stripped, the field and a toast show the
            // change, and the download goes on with the cleaned name, so "a*b?.txt" becomes
            // "ab.txt".
            String fileNameIllegalPattern = "[^/\\\\<>*?|\"]+";
            if (!fileName.matches(fileNameIllegalPattern)) {
                fileName = fileName.replaceAll("[\\\\/*?<>:\"|]", "");
                mFileNameEt.setText(fileName);
                SafeToast.makeText(getActivity(), R.string.filename_illegal_alert_message, Toast.LENGTH_SHORT).show();
            }

            fileName.endsWith(".apk");

            String path = mCurrentPath;
            // The use-default flag is saved on every confirm, but the path itself is stored only
            // when the box is checked, so an unchecked confirm keeps the earlier saved folder.
            BrowserSettings.getInstance().setIsUseDefaultDownLoadPath(mIsDefaultPathChecked);
            if (mIsDefaultPathChecked) {
                BrowserSettings.getInstance().setDownLoadPath(path);
            }

            // The listener receives the fragment itself plus mFileLength, which may still be 0 or
            // -1 if the size lookup has not finished or has failed.
            mCallBack.onPathSet(DownloadDialogFragment.this, path, fileName, mFileLength, showDocumentPopup);
            dismiss();
        }
    }

    /**
     * Positive-button handler given to the builder. It rejects an empty name with a toast, runs
     * onBtnClick only when a listener is set, and then dismisses allowing state loss even if
     * onBtnClick stopped at a check.
     */
    private static final class OkOnClickListener implements DialogInterface.OnClickListener {
        private final WeakReference<DownloadDialogFragment> mFragmentRef;

        OkOnClickListener(DownloadDialogFragment fragment) {
            mFragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            final DownloadDialogFragment fragment = mFragmentRef.get();
            if (fragment == null || fragment.isRemoving() || fragment.isDetached()) return;

            if (fragment.mFileNameEt == null) return;
            final String fileName = fragment.mFileNameEt.getText() == null ? null
                    : fragment.mFileNameEt.getText().toString();
            if (TextUtils.isEmpty(fileName)) {
                SafeToast.makeText(fragment.mFileNameEt.getContext(),
                        R.string.filename_empty_alert_message, Toast.LENGTH_SHORT).show();
                return;
            }

            if (fragment.mCallBack != null) {
                fragment.onBtnClick(false);
            }
            fragment.dismissAllowingStateLoss();
            mFragmentRef.clear();
        }
    }

    /**
     * Opens mMarketUrl with a view intent and closes the dialog; any exception from parsing or
     * starting the activity is swallowed, leaving the dialog open.
     */
    private void downloadInMarket() {
        try {
            Uri uri = Uri.parse(mMarketUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);

            getActivity().startActivity(intent);
            String id = uri.getQueryParameter("id");
            String appId = uri.getQueryParameter("appId");
            this.dismissAllowingStateLoss();
        } catch (Exception e) {
        }
    }

    private void trackMarketApkEventToAd(String id, String appId) {
    }

    /**
     * Hides the keyboard opened for the name field whenever the dialog closes, by a button or by a
     * touch outside.
     */
    @Override
    public void onDismiss (DialogInterface dialog) {
        super.onDismiss(dialog);
        ImeUtil.showOrHideSoftInput(getActivity(), false, mFileNameEt);
    }

    /**
     * Runs once the dialog is shown, when the AlertDialog's buttons exist; it removes the content
     * view's horizontal padding and replaces the positive button's handler.
     */
    private static final class OnShowListener implements DialogInterface.OnShowListener {
        private final WeakReference<DownloadDialogFragment> mFragmentRef;
        private final WeakReference<View> mContentView;
        OnShowListener(DownloadDialogFragment fragment, View view) {
            mFragmentRef = new WeakReference<>(fragment);
            mContentView = new WeakReference<>(view);
        }
        @Override
        public void onShow(DialogInterface dialog) {
            final DownloadDialogFragment fragment = mFragmentRef.get();
            if (fragment == null || fragment.isRemoving() || fragment.isDetached()) return;

            final View view = mContentView.get();
            if (view == null) return;

            view.setPadding(0, view.getPaddingTop(), 0, view.getPaddingBottom());
            final AlertDialog alertDialog = (AlertDialog) dialog;
            final Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            // Replacing the button's click listener after show bypasses the builder's
            // OkOnClickListener and the dialog's automatic dismiss. Every dismissal on this path
            // is explicit, and a confirm that fails validation keeps the dialog open.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final DownloadDialogFragment fragment = mFragmentRef.get();
                    if (fragment == null || fragment.isRemoving() || fragment.isDetached()) return;

                    // The market download takes precedence when that checkbox exists and is
                    // checked. Otherwise a listener means the full confirm path, and no listener
                    // means just closing.
                    if (fragment.mDownloadInMarketCheckBox != null && fragment.mDownloadInMarketCheckBox.isChecked()) {
                        fragment.downloadInMarket();
                    } else {
                        if (fragment.mCallBack != null) {
                            fragment.onBtnClick(false);
                        } else {
                            fragment.dismiss();
                            mFragmentRef.clear();
                        }
                    }
                }
            });
        }
    }

    /**
     * Negative lengths, such as -1 from a failed lookup, give the no-length text, and 0 to 1023
     * bytes give the less-than-1KB text. From 1024 up, Formatter builds a localized size string,
     * so 512 shows the fixed text and 2048 a formatted value.
     */
    protected final String getFileLengthStr(long length) {
        if (length < 0) {
            return getResources().getString(R.string.download_dialog_file_length_nolength_error_txt);
        } else {
            long absLength = Math.abs(length);
            if (absLength < KILOBYTE) {
                return getResources().getString(R.string.download_dialog_file_length_lessthan1kb);
            }
            return Formatter.formatFileSize(getActivity()
                    .getApplicationContext(), absLength);
        }
    }

    /**
     * A picker result with RESULT_OK replaces the current folder and its label. A cancel whose
     * data carries routerDownload true closes this dialog too. Other results leave state unchanged
     * before super runs.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent ) {
        switch (requestCode) {
            case FOLDER_SELECTED_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    mCurrentPath = intent.getStringExtra("INTENT_EXTRA_PATH");
                    mModifyDirectoryBtn.setText(mCurrentPath);
                } else if(resultCode == Activity.RESULT_CANCELED && intent != null && intent.getBooleanExtra("routerDownload",false)) {
                    dismiss();
                }
                break;
        }
        super.onActivityResult( requestCode, resultCode, intent);
    }

    /**
     * Implemented by the caller to start the actual download; showDocumentPopup is true only when
     * CancelOnClickListener was built with true.
     */
    public interface OnPathSetListener {
        void onPathSet(DownloadDialogFragment dialogFragment,String path, String fileName, long length,
                              boolean showDocumentPopup);
    }

    /**
     * Background lookup of the download's size. It opens a connection with a 5 s connect timeout,
     * a 3 s read timeout and no cache, reads the declared length, opens and closes the input
     * stream without reading it, and returns -1 on any exception.
     */
    private static class GetFileLength extends AsyncTask<String, Void, Integer> {
        private final WeakReference<DownloadDialogFragment> fragmentRef;

        public GetFileLength(DownloadDialogFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected Integer doInBackground(String... param) {
            int len = -1;
            try {
                URL url = new URL(param[0]);
                URLConnection conn = url.openConnection();
                conn.setConnectTimeout(1000 * 5);
                conn.setReadTimeout(1000 * 3);
                conn.setUseCaches(false);
                // Compression is declined so the reported length is the saved file size rather
                // than an encoded size.
                conn.addRequestProperty("Accept-Encoding", "identity");
                // URLConnection reports -1 when no length is declared or the value does not fit in
                // an int, so sizes above about 2 GB also come back as -1.
                len = conn.getContentLength();

                InputStream is = conn.getInputStream();
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
            return len;
        }

        @Override
        protected void onPostExecute(Integer len) {
            final DownloadDialogFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.mFileLength = len;
                fragment.mFileLengthTv.setText(fragment.getFileLengthStr(len));
            }
        }
    }

    /**
     * Checks on a worker thread that the directory argument exists and sits on mounted storage.
     */
    private static class CheckPathEffective extends AsyncTask<String, Void, Boolean> {
        private final WeakReference<DownloadDialogFragment> fragmentRef;
        private CheckPathEffective(DownloadDialogFragment fragment) {
            fragmentRef = new WeakReference<DownloadDialogFragment>(fragment);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            String path = params[0];
            // A missing directory argument counts as an unusable path
            if (path == null) {
                return false;
            }
            File file = new File(path);

            if (!file.exists()) {
                return false;
            }

            String state = EnvironmentCompat.getStorageState(file);
            // "mounted" is the value of Environment.MEDIA_MOUNTED; any other state, such as a
            // read-only or removed card, counts as unusable.
            if (!"mounted".equals(state)) {
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean isEffective) {
            super.onPostExecute(isEffective);
            final DownloadDialogFragment fragment = fragmentRef.get();
            String msg;
            // Only an unusable path acts. The folder becomes the settings default, the label shows
            // it, the settings store it with "emulated/" rewritten, and a long toast built from
            // the application context reports the change.
            if (!isEffective && fragment != null) {
                fragment.mCurrentPath = BrowserSettings.getInstance().getDefaultDownloadPath();

                fragment.mModifyDirectoryBtn.setText(fragment.mCurrentPath);

                BrowserSettings.getInstance().setDownLoadPath(fragment.checkPathContainsEmulated(fragment.mCurrentPath));

                final Context context = ContextUtils.getApplicationContext();
                msg = context.getResources().getString(R.string.download_dialog_default_path_invalid);
                SafeToast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Rewrites the first "emulated/" to "sdcard", so "/storage/emulated/0/Download" becomes
     * "/storage/sdcard0/Download"; paths without it, and null, pass through unchanged. The pattern
     * has no regex metacharacters, so replaceFirst matches it literally.
     */
    private String checkPathContainsEmulated(String path) {
        if (path != null) {
            if (path.contains(EMULATED_PATH)) {
                return path.replaceFirst(EMULATED_PATH, SDCARD);
            } else {
                return path;
            }
        } else {
            return null;
        }
    }

    /**
     * Replaces the name only when it differs. Clearing and re-requesting focus fires the focus
     * listener again, so the new base name is selected: with "movie.mp4" set, "movie" ends up
     * selected.
     */
    protected final void updateFileName(String name) {
        if (mFileNameEt != null && !TextUtils.equals(mFileNameEt.getText(), name)) {
            mFileNameEt.setText(name);
            if (mFileNameEt.isFocused()) {
                mFileNameEt.clearFocus();
            }
            mFileNameEt.setSelectAllOnFocus(true);
            mFileNameEt.requestFocus();
        }
    }

    /**
     * Cancelling the tasks keeps their onPostExecute from running, so neither touches views of a
     * destroyed fragment. The dialog listeners and callback are dropped so they stop referring to
     * it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mGetFileLength != null && !mGetFileLength.isCancelled()) {
            mGetFileLength.cancel(true);
        }
        if (mCheckPathEffective != null && !mCheckPathEffective.isCancelled()) {
            mCheckPathEffective.cancel(true);
        }
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setOnShowListener(null);
            dialog.setOnCancelListener(null);
            dialog.setOnDismissListener(null);
        }
        if (mCallBack != null) {
            mCallBack = null;
        }
    }

    /**
     * A zero mFileLength skips the check. Otherwise StatFs on the target folder gives the
     * available bytes, so a 50 MB file with 20 MB free returns true.
     */
    private boolean hasNoEnoughSpace(final File path) {
        if (mFileLength == 0) {
            return false;
        }

        if (path != null) {
            final StatFs statFs = new StatFs(path.getPath());
            long availavleSpaceSize = statFs.getAvailableBytes();
            return availavleSpaceSize < mFileLength;
        }

        return false;
    }

    /**
     * The negative button closes the download dialog itself, not only this alert, and the positive
     * button tries the cleanup screen. The application context is captured up front for
     * openCleanUp.
     */
    private void showNoEnoughSpaceDialog() {
        final String title = getActivity().getString(R.string.no_space_alert_title);
        final String body = getActivity().getString(R.string.no_space_alert_text);
        final Context context = getActivity().getApplicationContext();
        new android.app.AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(body)
                .setNegativeButton(R.string.no_space_alert_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dismiss();
                    }
                })
                .setPositiveButton(R.string.download_no_space_alert_clean, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        openCleanUp(context);
                    }
                })
                .show();
    }

    /**
     * Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK.
     * resolveActivity first checks that a handler exists, and a toast reports when none does.
     */
    private void openCleanUp(Context context) {
        final Intent intent = new Intent(ACTION_GARBAGE_CLEANUP);
        if (context == null) {
            return;
        }
        intent.putExtra(EXTRA_ENTER_CLEAN_WAY, "00019");
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            SafeToast.makeText(context, R.string.suggest_open_app_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fills the save_file format with a category name chosen from the extension after the last
     * dot, lowercased and checked against the audio, video, photo, document, archive and APK sets
     * in that order; the first match wins. No dot, or an unknown extension, fills the format with
     * an empty string. "Notes.PDF" is looked up as "pdf", and fileName must be non-null.
     */
    public static String getFileCategoryType(Context context, String fileName) {
        int index = fileName.lastIndexOf('.');
        String fileCategoryType;
        String string = context.getString(R.string.save_file);
        if (index != -1) {
            String filePostfix = fileName.substring(index + 1, fileName.length()).toLowerCase();
            if (FileCategoryUtil.FILE_CATEGORY_AUDIO.contains(filePostfix)) {
                fileCategoryType = String.format(string, context.getString(R.string.download_filter_audio));
            } else if (FileCategoryUtil.FILE_CATEGORY_VIDEO.contains(filePostfix)) {
                fileCategoryType = String.format(string, context.getString(R.string.download_filter_video));
            } else if (FileCategoryUtil.FILE_CATEGORY_PHOTO.contains(filePostfix)) {
                fileCategoryType = String.format(string, context.getString(R.string.download_filter_image));
            } else if (FileCategoryUtil.FILE_CATEGORY_DOC.contains(filePostfix)) {
                fileCategoryType = String.format(string, context.getString(R.string.download_filter_text));
            } else if (FileCategoryUtil.FILE_CATEGORY_ZIP.contains(filePostfix)) {
                fileCategoryType = String.format(string, context.getString(R.string.download_filter_zip));
            } else if (FileCategoryUtil.FILE_CATEGORY_APK.contains(filePostfix)) {
                fileCategoryType = String.format(string, context.getString(R.string.download_filter_apk));
            } else {
                fileCategoryType = String.format(string, "");
            }
        } else {
            fileCategoryType = String.format(string, "");
        }
        return fileCategoryType;
    }

    /**
     * If the normal show throws, this looks up showAllowingStateLoss(FragmentManager, String) on
     * DialogFragment by reflection and calls it; when that lookup or call fails too, the exception
     * is printed and the dialog is not shown.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (Exception e) {
            try {
                Method method = DialogFragment.class.getMethod(
                        "showAllowingStateLoss", FragmentManager.class, String.class);
                method.invoke(this, manager, tag);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }
}
