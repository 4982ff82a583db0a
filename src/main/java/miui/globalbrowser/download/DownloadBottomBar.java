/*
 * Shows external storage usage as a progress bar and a text line at the bottom of the downloads
 * screen. Construction inflates the layout, hides the clean-up button, reads available and total
 * bytes through StatFs and draws them. updateMemInfo later re-reads only the available bytes and
 * redraws only when they changed. The total-size text is formatted once and reused as the suffix
 * of every redraw.
 */
package miui.globalbrowser.download;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;

public class DownloadBottomBar extends RelativeLayout implements View.OnClickListener {
    private StatFs mStatFs = null;
    private Button mButton;
    private ProgressBar mProgressBar;
    private TextView mTextView;
    private long mAvaiMem;
    private long mTotalMem;
    /**
     * Total-size text built once in initLayout, because total bytes are not re-read afterwards;
     * setupAvaiMem appends it after the available-size text.
     */
    private String mMemoryInfoString = null;

    public DownloadBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    /**
     * Hides the clean-up button and gives the progress bar an end margin, so the bar keeps a gap
     * to the end edge once the button is gone.
     */
    private void miniRemove() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mProgressBar.getLayoutParams();
        lp.setMarginEnd(getResources().getDimensionPixelSize(R.dimen.download_bottom_bar_padding));
        mButton.setVisibility(View.GONE);
    }

    private void initLayout() {
        inflate(getContext(), R.layout.download_bottom_bar, this);
        mTextView = (TextView)findViewById(R.id.memory_info);
        mButton = (Button)findViewById(R.id.do_clean_up);
        mButton.setOnClickListener(this);
        mProgressBar = (ProgressBar)findViewById(R.id.download_progress);

        miniRemove();

        File root = Environment.getExternalStorageDirectory();
        if (root != null) {
            mStatFs = new StatFs(root.getPath());
        }
        mAvaiMem = mStatFs.getAvailableBytes();
        mTotalMem = mStatFs.getTotalBytes();
        mMemoryInfoString = String.format(getResources().
                                getString(R.string.download_memory_info_total),
                                DownloadUtils.convertFileSize(mTotalMem, 0));
        setBackground(getResources().getDrawable(R.drawable.bottom_bar_bg));
        setupAvaiMem();
        // Passing null still marks the bar clickable, so taps on it are consumed with no action
        // instead of reaching views behind it.
        setOnClickListener(null);
    }

    public void updateMemInfo() {
        mStatFs.restat(Environment.getExternalStorageDirectory().getPath());
        long curMem = mStatFs.getAvailableBytes();
        // Skips the text and bar update when available bytes match the last read.
        if (mAvaiMem == curMem) {
            return;
        }
        mAvaiMem = curMem;
        setupAvaiMem();
    }

    private void setupAvaiMem() {
        // The bar shows the used share: with 16 GB free of 64 GB, showPercent is 25 and progress
        // is 75 of 100; the integer division truncates, so a few bytes free still reads as 0
        // percent free.
        int showPercent = (int) (mAvaiMem * 100 / mTotalMem);
        mProgressBar.setMax(100);
        mProgressBar.setProgress(100 - showPercent);

        String string = String.format(getResources()
                .getString(R.string.download_memory_info_avai),
                DownloadUtils.convertFileSize(mAvaiMem, 1))
                + mMemoryInfoString;
        mTextView.setText(string);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.do_clean_up) {
            DownloadUtils.openCleanUp(getContext());
        }
    }
}
