/*
 * Exposes DownloadManagementFragment's behavior unchanged as a home page fragment type.
 */
package calvovia.homepage;

import calvovia.download.DownloadManagementFragment;

public class HomeDownloadFragment extends DownloadManagementFragment {
}
