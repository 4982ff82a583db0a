/*
 * Supplies the private folder's pages from the pager's page list at fixed positions, in the order
 * video, music, image, other, so the list must be filled in that order before any getter is
 * called.
 */
package calvovia.privatefolder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import calvovia.download2.ui.DownloadViewPager;
import calvovia.download2.ui.IDownloadListPage;
import calvovia.download2.ui.IDownloadListPageParent;

public class PrivateViewPager extends DownloadViewPager implements IDownloadListPageParent {

    private static final int INDEX_VIDEO = 0;

    private static final int INDEX_MUSIC = 1;

    private static final int INDEX_IMAGE = 2;

    private static final int INDEX_OTHER = 3;

    public PrivateViewPager( @NonNull Context context) {
        this(context, null);
    }

    public PrivateViewPager( @NonNull Context context,  @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public IDownloadListPage getVideoPage() {
        return mPages.get(INDEX_VIDEO);
    }

    @Override
    public IDownloadListPage getMusicPage() {
        return mPages.get(INDEX_MUSIC);
    }

    @Override
    public IDownloadListPage getImagePage() {
        return mPages.get(INDEX_IMAGE);
    }

    @Override
    public IDownloadListPage getOtherPage() {
        return mPages.get(INDEX_OTHER);
    }

    /**
     * The private folder has no download page, so callers must handle null.
     */
    @Override
    public IDownloadListPage getDownloadPage() {
        return null;
    }
}
