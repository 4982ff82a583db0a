/*
 * Static entry points that build each kind of download page through that page's create method.
 * Callers get back the IDownloadListPage interface. The args bundle is passed on unchanged and may
 * be null.
 */
package calvovia.download2.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

public class DownloadListPageFactory {

    /**
     * The general page is the expandable-list variant. The other four methods build
     * DownloadListPageImpl2 subclasses.
     */
    public static IDownloadListPage createDownloadListPage(Context context, @Nullable Bundle args) {
        return DownloadListPageImpl.create(context, args);
    }

    public static IDownloadListPage createVideoListPage(Context context, @Nullable Bundle args) {
        return DownloadListVideoPage.create(context, args);
    }

    public static IDownloadListPage createMusicListPage(Context context, @Nullable Bundle args) {
        return DownloadListMusicPage.create(context, args);
    }

    public static IDownloadListPage createImageListPage(Context context, @Nullable Bundle args) {
        return DownloadListImagePage.create(context, args);
    }

    public static IDownloadListPage createOtherListPage(Context context, @Nullable Bundle args) {
        return DownloadListOtherPage.create(context, args);
    }

}
