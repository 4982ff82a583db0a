/*
 * Shows a download dialog for one or more video or audio entries, built on the shared download
 * dialog base. A single entry is passed entirely through the fragment arguments. A list of formats
 * is kept on the instance and shown as a selectable RecyclerView, with audio-only formats and the
 * other formats each under their own header row. The adapter holds the current selection as a row
 * position: a tap on a format row moves it and rewrites the file name, and getSelectedDownloadInfo
 * reads it back when the caller confirms. The cover image is loaded from the URL in the arguments
 * each time the view is built.
 */
package org.android.chrome.browser.jsdownloader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.happy.browser.R;

import calvovia.common.img.ImageUtils;
import calvovia.common.util.DisplayUtil;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.android.chrome.browser.download.DownloadDialogFragment;
import org.android.chrome.browser.jsdownloader.youtubeDl.FormatEx;
import org.android.chrome.browser.jsdownloader.youtubeDl.YoutubeDlUtils;

public class DownloadVideoDialogFragment extends DownloadDialogFragment {
    /**
     * Argument keys specific to this dialog; the other keys are written as string literals into
     * the same bundle.
     */
    private static final String INTENT_EXTRA_COVER_URL = "INTENT_EXTRA_COVER_URL";
    private static final String INTENT_EXTRA_DURATION = "INTENT_EXTRA_DURATION";
    private static final String INTENT_EXTRA_FILE_TYPE = "INTENT_EXTRA_FILE_TYPE";

    /**
     * Created only when the format list is shown; it stays null for a single entry, so
     * getSelectedDownloadInfo then returns null.
     */
    private ChoiceAdapter mAdapter;
    /**
     * Held as a field rather than in the arguments, and set only by the list factory when more
     * than one entry is given.
     */
    private List<FormatEx> mInfoList;

    /**
     * Fills the arguments from one entry, including its URL, size, duration and file type; the
     * cookie value is stored under the MINETYPE key.
     */
    private static DownloadVideoDialogFragment newInstance(String downPath, String cookie,
                                                           @NonNull JSDownloaderInfo jsDownloaderInfo) {
        DownloadVideoDialogFragment f = new DownloadVideoDialogFragment();
        Bundle b = new Bundle();
        b.putString("INTENT_EXTRA_DIRECTORY", downPath);
        b.putString("INTENT_EXTRA_FILENAME", jsDownloaderInfo.getName());
        b.putString("INTENT_EXTRA_DOWNLOAD_URL", jsDownloaderInfo.getUrl());
        b.putLong("INTENT_EXTRA_CONTENT_LENGTH", jsDownloaderInfo.getSize());
        b.putString("INTENT_EXTRA_MINETYPE", cookie);
        b.putString(INTENT_EXTRA_COVER_URL, jsDownloaderInfo.getCoverUrl());
        b.putString(INTENT_EXTRA_DURATION, jsDownloaderInfo.getDuration());
        b.putInt(INTENT_EXTRA_FILE_TYPE, jsDownloaderInfo.getFileType());
        f.setArguments(b);
        return f;
    }

    /**
     * With exactly one entry this delegates to the single-entry factory. Otherwise only the
     * directory, the cookie, and the file name and cover of the entry chosen by
     * YoutubeDlUtils.getDefaultItem go into the arguments, and the whole list is kept in mInfoList
     * so the dialog can offer every format.
     */
    public static DownloadVideoDialogFragment newInstance(String downPath, String cookie,
                                                          @NonNull List<? extends JSDownloaderInfo> fileList) {
        if (fileList.size() == 1) {
            return newInstance(downPath, cookie, fileList.get(0));
        }
        DownloadVideoDialogFragment f = new DownloadVideoDialogFragment();
        Bundle b = new Bundle();
        b.putString("INTENT_EXTRA_DIRECTORY", downPath);

        JSDownloaderInfo jsDownloaderInfo = YoutubeDlUtils.getDefaultItem((List) fileList);
        b.putString("INTENT_EXTRA_FILENAME", jsDownloaderInfo.getName());
        b.putString("INTENT_EXTRA_MINETYPE", cookie);
        b.putString(INTENT_EXTRA_COVER_URL, jsDownloaderInfo.getCoverUrl());
        f.setArguments(b);

        f.mInfoList = (List<FormatEx>) fileList;
        return f;
    }

    @Override
    public View initView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.download_video_dialog, null);

        // The chooser is inflated from its stub only for a list of two or more entries; the
        // overall file length section is hidden because each row shows its own size.
        if (mInfoList != null && mInfoList.size() > 1) {
            ViewStub choiceListVs = view.findViewById(R.id.vs_choice_list);
            RecyclerView rv = (RecyclerView) choiceListVs.inflate();
            initChoiceListView(rv);
            view.findViewById(R.id.fileLengthPart).setVisibility(View.GONE);
        }

        ImageView imageView = view.findViewById(R.id.download_video_cover_img);
        String imageUrl = getArguments().getString(INTENT_EXTRA_COVER_URL);
        Drawable defBitmap = ContextCompat.getDrawable(getActivity(), R.drawable.download_image_bg);
        // The same placeholder drawable is passed for both fallback arguments; the corner radius
        // is 4 dp converted to pixels.
        ImageUtils.displayCornerImage(imageUrl, imageView, defBitmap, defBitmap, (int) DisplayUtil.dp2px(4));
        return view;
    }

    private void initChoiceListView(RecyclerView rv) {
        mAdapter = new ChoiceAdapter(rv.getContext(), mInfoList);
        rv.setLayoutManager(new LinearLayoutManager(rv.getContext()));
        rv.setAdapter(mAdapter);
    }

    /**
     * Returns the format at the adapter's current position, or null when no list was shown or
     * nothing is selected.
     */
    public JSDownloaderInfo getSelectedDownloadInfo() {
        if (mAdapter != null && mAdapter.getSelectItem() != null) {
            return mAdapter.getSelectItem();
        } else {
            return null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears mInfoList and releases the adapter when the fragment is destroyed.
        if (this.mInfoList != null) {
            this.mInfoList.clear();
        }
        if (this.mAdapter != null) {
            this.mAdapter = null;
        }
    }

    private static class ChoiceViewHolder extends BaseViewHolder {


        ChoiceViewHolder(@NonNull View view) {
            super(view);
        }
    }

    /**
     * Lists formats together with header rows; each FormatEx carries its row kind through
     * setItemType, and the type values below decide which layout is inflated and how a row is
     * bound.
     */
    private final class ChoiceAdapter extends BaseMultiItemQuickAdapter<FormatEx, ChoiceViewHolder> {
        private static final int TYPE_TITLE_AUDIO = 1;
        private static final int TYPE_TITLE_VIDEO = 2;
        private static final int TYPE_ITEM = 3;

        /**
         * Adapter position of the selected format row, or -1 for none. The field initializer runs
         * before the constructor body, so the value that initData sets is kept.
         */
        private int mSelectPos = -1;

        ChoiceAdapter(Context context, @NonNull List<FormatEx> data) {
            super(context, null);
            // initData both rebuilds the list and sets the default mSelectPos as a side effect.
            mData = initData(data);
            setOnItemClickListener((baseQuickAdapter, view, pos) -> {
                hideSoftInputMethod(mFileNameEt);
                // Header rows cannot be selected.
                if (getItemViewType(pos) != TYPE_ITEM) {
                    return;
                }
                mSelectPos = pos;
                updateFileName(mData.get(mSelectPos).getName());
                // Rebinds every row so that both the old and the new selection update their check
                // state and colours.
                notifyDataSetChanged();
            });
        }

        /**
         * The parameter shadows the dialog's field of the same name; the method returns quietly if
         * the field, the activity or the input service is missing.
         */
        private void hideSoftInputMethod(EditText mFileNameEt) {
            if (mFileNameEt == null) {
                return;
            }
            if (getActivity() == null) {
                return;
            }
            InputMethodManager inputMethodManager = (InputMethodManager)
                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager == null) {
                return;
            }
            inputMethodManager.hideSoftInputFromWindow(mFileNameEt.getWindowToken(), 0);

        }

        /**
         * Returns the input unchanged when it is empty, which leaves no selection. Otherwise each
         * entry is marked as a format row, audio-only entries come first under an audio header and
         * the rest follow under a video header. The default is the second-to-last video entry, or
         * the only one, and audio is used the same way only when there is no video. For example,
         * two audio and three video entries give [audio header, a0, a1, video header, v0, v1, v2];
         * selectIndex is 3 - 2 = 1, so v1 at position 5 is selected.
         */
        private List<FormatEx> initData(@NonNull List<FormatEx> data) {
            if (data.isEmpty()) {
                return data;
            }
            List<FormatEx> newData = new ArrayList<>();
            List<FormatEx> audioItems = new ArrayList<>();
            List<FormatEx> videoItems = new ArrayList<>();
            for (FormatEx f : data) {
                f.setItemType(TYPE_ITEM);
                if (f.isOnlyAudio()) {
                    audioItems.add(f);
                } else {
                    videoItems.add(f);
                }
            }
            // Audio Items include only audio
            if (audioItems.size() > 0) {
                // Header rows are blank FormatEx objects, told apart only by their item type.
                FormatEx titleAudio = new FormatEx();
                titleAudio.setItemType(TYPE_TITLE_AUDIO);
                newData.add(titleAudio);
                newData.addAll(audioItems);
            }

            if (videoItems.size() > 0) {
                FormatEx titleVideo = new FormatEx();
                titleVideo.setItemType(TYPE_TITLE_VIDEO);
                newData.add(titleVideo);
                newData.addAll(videoItems);
            }

            if(!videoItems.isEmpty()){
                int selectIndex = videoItems.size() > 1 ? videoItems.size() - 2 : 0;
                // indexOf returns the position in the combined list, so the header rows are
                // counted.
                mSelectPos = newData.indexOf(videoItems.get(selectIndex));
            } else if(!audioItems.isEmpty()){
                int selectIndex = audioItems.size() > 1 ? audioItems.size() - 2 : 0;
                mSelectPos = newData.indexOf(audioItems.get(selectIndex));
            }


            return newData;
        }


        @Override
        protected ChoiceViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            View view;
            // Both header kinds share one layout; every other type uses the format row layout.
            if (viewType == TYPE_TITLE_AUDIO || viewType == TYPE_TITLE_VIDEO) {
                view = mLayoutInflater.inflate(R.layout.item_download_video_title, parent, false);
            } else {
                view = mLayoutInflater.inflate(R.layout.item_download_video_choice, parent, false);
            }
            return new ChoiceViewHolder(view);
        }

        /**
         * Marks the row checked when the position stored in the checkbox tag equals mSelectPos,
         * and colours the quality, type and size text to match. Rows without a tag are left
         * untouched.
         */
        private void selectChecked(ChoiceViewHolder holder) {
            CheckBox cb = (CheckBox) holder.getView(R.id.cb);
            if (cb.getTag() == null) {
                return;
            }
            boolean checked = ((int) cb.getTag()) == mSelectPos;
            cb.setChecked(checked);

            Resources r = getResources();
            holder.setTextColor(R.id.tv_quality, r.getColor(checked ? R.color.download_video_item_select : R.color
                    .download_video_item_quality_not_select));
            holder.setTextColor(R.id.tv_ext, r.getColor(checked ? R.color.download_video_item_select : R.color
                    .download_video_item_ext_not_select));
            // The condition is written inverted compared with the two lines above, but the colours
            // follow the same checked and unchecked rule.
            holder.setTextColor(R.id.tv_size, r.getColor(!checked ? R.color.download_video_item_ext_not_select : R.color
                    .download_video_item_select));

        }

        @Override
        protected void convert(ChoiceViewHolder helper, FormatEx item) {
            switch (helper.getItemViewType()) {
                case TYPE_TITLE_AUDIO:
                    helper.setText(R.id.tv_title, getText(R.string.download_dialog_title_audio));
                    break;
                case TYPE_TITLE_VIDEO:
                    helper.setText(R.id.tv_title, getText(R.string.download_dialog_title_video));
                    break;
                case TYPE_ITEM:
                    helper.setText(R.id.tv_quality, item.getNode());
                    helper.setText(R.id.tv_ext, item.getTypeName());
                    // A size of -1 means unknown and is shown as blank.
                    if (item.getSize() != -1) {
                        helper.setText(R.id.tv_size, getFileLengthStr(item.getSize()));
                    } else {
                        helper.setText(R.id.tv_size, "");
                    }
                    // The tag must be set before selectChecked reads it; it records the row
                    // position that is compared with mSelectPos.
                    helper.setTag(R.id.cb, helper.getAdapterPosition());
                    selectChecked(helper);
                    break;
                default:

            }
        }

        /**
         * mSelectPos is a position in mData, so it already includes the header rows.
         */
        FormatEx getSelectItem() {
            if (mSelectPos == -1) {
                return null;
            }
            return mData.get(mSelectPos);
        }
    }
}
