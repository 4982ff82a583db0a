/*
 * Contract for a container of download pages that lists them all, returns the visible one, and
 * looks pages up by category.
 */
package calvovia.download2.ui;

import java.util.List;

public interface IDownloadListPageParent extends IDownloadPage {
    List<IDownloadListPage> getAllPage();
    IDownloadListPage getCurrentPage();
    IDownloadListPage getOtherPage();
    IDownloadListPage getDownloadPage();
    IDownloadListPage getVideoPage();
    IDownloadListPage getMusicPage();
    IDownloadListPage getImagePage();
}
