/*
 * Holds one process-wide quick-link grid (mServerGrid) for the home page and tells registered
 * DataSetObservers when it is replaced. A grid is built on the IO thread in one of two ways: it is
 * read from the new_quick_link_v1.db database, or it is parsed from the versioned update package
 * and then written back to that database. The finished grid is handed to the UI thread, where
 * mServerGrid is swapped and notifyChanged runs. When the versioned data reports a change whose
 * hash differs from the last one recorded, a forced load reads the package again. The getters must
 * run on the UI thread, which is the only thread that writes mServerGrid.
 */
package miui.globalbrowser.homepage.provider;

import android.content.Context;
import android.database.DataSetObservable;
import android.text.TextUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import miui.globalbrowser.common.Env;
import miui.globalbrowser.common.util.IOUtils;
import miui.globalbrowser.common_business.provider.VersionableData;
import miui.globalbrowser.common_business.utils.BackgroundThread;
import miui.globalbrowser.common_business.utils.CommonUtils;
import miui.globalbrowser.common_business.utils.PreferenceHelper;
import miui.globalbrowser.common_business.utils.ThreadHelper;
import miui.globalbrowser.homepage.data.OldQuickLinksTransferHelper;
import miui.globalbrowser.homepage.data.QuickLinksDataCRUDHelper;

public class QuickLinksDataProvider extends DataSetObservable implements QuickLinksVersionableData.QuickLinkDataListener {

    private Context mContext;
    /**
     * Stays null until the first load reaches the UI thread, so the getters return null or an
     * empty list before then.
     */
    private ServerGrid mServerGrid;
    private static QuickLinksDataProvider mInstance;
    /**
     * This preferences file holds the one-time transfer flag and the cached ad JSON that later
     * database loads read back.
     */
    private static PreferenceHelper mPreferenceHelper = new PreferenceHelper("sp_browser_global");

    private QuickLinksDataProvider(Context context) {
        // Taking the application context keeps this long-lived singleton from holding a
        // shorter-lived context.
        mContext = context.getApplicationContext();
        // Building the instance subscribes it to changes of the versioned quick-link data, so
        // onQuickLinkDataChanged can trigger reloads.
        QuickLinksVersionableData.getInstance().setListener(this);
    }

    /**
     * Creates the single instance lazily. Only the context passed on the first call is used;
     * contexts passed on later calls are ignored.
     */
    public static QuickLinksDataProvider getInstance(Context context) {
        if (mInstance == null) {
            synchronized (QuickLinksDataProvider.class) {
                if (mInstance == null) {
                    mInstance = new QuickLinksDataProvider(context);
                }
            }
        }
        return mInstance;
    }

    public ServerGrid getServerGrid() {
        ThreadHelper.assertOnUiThread();
        return mServerGrid;
    }

    /**
     * Returns the grid's own list rather than a filtered copy, so anything a caller does to it
     * affects the shared grid.
     */
    public ArrayList<ServerSite> getAllTopGrid() {
        ThreadHelper.assertOnUiThread();

        if (null != mServerGrid) {
            return mServerGrid.topGrids;
        }
        return null;
    }

    public ArrayList<ServerSite> getAllBottomGrid() {
        ThreadHelper.assertOnUiThread();

        if (null != mServerGrid) {
            return mServerGrid.bottomGrids;
        }
        return null;
    }

    /**
     * Keeps only entries with from_type 1 and returns a new list, which is empty when no grid is
     * loaded yet.
     */
    public ArrayList<ServerSite> getAllUserAddTopGrid() {
        ThreadHelper.assertOnUiThread();

        ArrayList<ServerSite> topGrid = new ArrayList<>();
        if (null != mServerGrid) {
            for (ServerSite serverSite : mServerGrid.topGrids) {
                // 1: site added by the user
                if (serverSite.from_type == 1) {
                    topGrid.add(serverSite);
                }
            }
        }
        return topGrid;
    }

    /**
     * Collects server-delivered entries that still have something visible. For example, a folder
     * holding A (deleted) and B is added as a clone holding only B. A folder whose sites are all
     * deleted is skipped, and so is a single site that is null or deleted.
     */
    public ArrayList<ServerSite> getAllServerTopGrid() {
        ThreadHelper.assertOnUiThread();

        ArrayList<ServerSite> topGrid = new ArrayList<>();
        if (null != mServerGrid) {
            for (ServerSite serverSite : mServerGrid.topGrids) {
                // 0: site delivered by the server
                if (serverSite.from_type == 0) {
                    if (serverSite.isFolder()) {
                        if (serverSite.hasDeleteItem()) {
                            // The null and deleted sites are stripped from the clone's folder
                            // list, not from serverSite itself.
                            ServerSite cloneServerSite = serverSite.clone();
                            if (null != cloneServerSite
                                    && null != cloneServerSite.folder
                                    && null != cloneServerSite.folder.siteList) {
                                Iterator<ServerSite.Site> iterator = cloneServerSite.folder.siteList.iterator();
                                while (iterator.hasNext()) {
                                    ServerSite.Site site = iterator.next();
                                    if (null == site || site.is_deleted) {
                                        iterator.remove();
                                    }
                                }
                                // A folder left empty after filtering is left out of the result.
                                if (cloneServerSite.folder.siteList.size() > 0) {
                                    topGrid.add(cloneServerSite);
                                }
                            }
                        } else {
                            topGrid.add(serverSite);
                        }
                    } else {
                        if (null != serverSite.site && !serverSite.site.is_deleted) {
                            topGrid.add(serverSite);
                        }
                    }
                }
            }
        }
        return topGrid;
    }

    @Override
    public void onQuickLinkDataChanged() {
        // If the hash has not changed, the method returns early, so repeated notifications for the
        // same data cause no reload.
        String lastVersionHash = QuickLinksVersionableData.getInstance().getLastVersionHash(mContext);
        String currentVersionHash = QuickLinksVersionableData.getInstance().getVersionHash(mContext);
        if (TextUtils.equals(lastVersionHash, currentVersionHash)) {
            return;
        }
        // The hash is recorded before the load starts, so if that load fails, this path will not
        // retry it for the same hash.
        QuickLinksVersionableData.getInstance().setLastVersionHash(mContext, currentVersionHash);
        loadData(true);
    }

    /**
     * Runs the load inline when already on the IO thread and posts it there otherwise. Passing
     * forceLoad true skips the database and reads the update package.
     */
    public void loadData(final boolean forceLoad) {
        if (BackgroundThread.isOnIOThread()) {
            loadQuickLinkOnIOThread(forceLoad);
        } else {
            BackgroundThread.postOnIOThread(new Runnable() {
                @Override
                public void run() {
                    loadQuickLinkOnIOThread(forceLoad);
                }
            });
        }
    }

    /**
     * Reloads synchronously on the calling thread and does nothing when the database file does not
     * exist. The grid is then published with needUpdateBottomGrids cleared.
     */
    public void reloadFromDatabaseSync() {
        if (!dataBaseFileIsExist(mContext, "new_quick_link_v1.db")) {
            return;
        }
        ServerGrid serverGrid = QuickLinksDataCRUDHelper.getQuickLinksWithoutDeleteSync(mContext);
        serverGrid.needUpdateBottomGrids = false;
        putQuickLinkToUIThread(serverGrid);
    }

    /**
     * Chooses between the two load paths, then starts the one-time transfer of old user links if a
     * grid was obtained and the transfer flag is not yet set.
     */
    private void loadQuickLinkOnIOThread(final boolean forceLoad) {
        ServerGrid serverGrid = null;
        // The database is used only when its file exists and the load is not forced. A first run,
        // or any forced load, takes the package path instead.
        if (dataBaseFileIsExist(mContext, "new_quick_link_v1.db") && !forceLoad) {
            serverGrid = QuickLinksDataCRUDHelper.getQuickLinksWithoutDeleteSync(mContext);
            if (serverGrid != null) {
                // Installed apps are removed from the bottom grid, and ad details are re-attached
                // from the JSON cached by the last package load.
                filterDuplicateApp(serverGrid.bottomGrids);
                wrapperAdxInfo(serverGrid);
                putQuickLinkToUIThread(serverGrid);
            }
        } else {
            serverGrid = loadQuickLinkFromUpdateFile(mContext);
            if (null != serverGrid) {
                serverGrid.needUpdateBottomGrids = true;
                // The helper merges the server grid into the stored data only when topSwitch is
                // false.
                if (!serverGrid.topSwitch) {
                    QuickLinksDataCRUDHelper.mergeServerQuickLinkSync(mContext, serverGrid);
                }
                //merge other client add sites or folders
                ArrayList<ServerSite> topUserSites = QuickLinksDataCRUDHelper.getUserAddQuickLinkSync(mContext);
                if (null != topUserSites && !topUserSites.isEmpty()) {
                    serverGrid.topGrids.addAll(topUserSites);
                }
                // Observers are notified before the database rewrite, so the UI does not wait for
                // the delete and insert.
                putQuickLinkToUIThread(serverGrid);
                updateServerQuickLinkToDatabaseSync(serverGrid);
            }
        }
        //transfer old user quick links if not
        if (null != serverGrid && !hasTransferUserQuickLinks()) {
            transferUserQuickLinkByHelper(serverGrid);
        }
    }

    private boolean dataBaseFileIsExist(Context context, String dataBaseName) {
        // Checks for the file on disk rather than opening the database through a helper.
        String path = context.getDatabasePath(dataBaseName).getPath();
        File file = new File(path);
        return file.exists();
    }

    /**
     * Returns null when there is no package stream or when reading or parsing throws. The stream
     * is closed in the finally block on every path.
     */
    private ServerGrid loadQuickLinkFromUpdateFile(Context context) {
        ServerGrid serverGrid = null;
        VersionableData.ZipInputStream zipInputStream = null;
        try {
            zipInputStream = QuickLinksVersionableData.getInstance().getInputStream(context, null);
            if (zipInputStream == null) {
                return null;
            }
            InputStream inputStream = zipInputStream.getInputStream();
            String quickLinksData = IOUtils.toString(inputStream, "utf-8");
            serverGrid = QuickLinksDataCRUDHelper.parseServerGridSync(quickLinksData);
            filterDuplicateApp(serverGrid.bottomGrids);
            saveShowAdValue(serverGrid.showAd);
            saveForceShowAdValue(serverGrid.forceShowAd);
            //parse adx json and save local
            String adxJsonStr = QuickLinksDataCRUDHelper.wrapperAdxAdJsonObject(serverGrid);
            // This cached JSON is what wrapperAdxInfo later reads on the database path.
            saveAppInfoToLocal(adxJsonStr);
            return serverGrid;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (zipInputStream != null) {
                zipInputStream.close();
            }
        }
        return null;
    }

    private void updateServerQuickLinkToDatabaseSync(ServerGrid serverGrid) {
        System.currentTimeMillis();
        // Every row is deleted and the grid is then inserted, so afterwards the table holds
        // exactly serverGrid's entries, user-added ones included.
        QuickLinksDataCRUDHelper.deleteAllQuickLinkSync(mContext);
        QuickLinksDataCRUDHelper.insertQuickLinkToDatabaseSync(mContext, serverGrid);
    }

    /**
     * The transfer flag is set only when the helper reports that the transfer happened. Any links
     * it returns are appended to the grid's top list on the UI thread before the grid is published
     * again.
     */
    public void transferUserQuickLinkByHelper(final ServerGrid serverGrid) {
        OldQuickLinksTransferHelper transferHelper = new OldQuickLinksTransferHelper(mContext);
        transferHelper.transferOnIOThread(new OldQuickLinksTransferHelper.TransferListener() {

            @Override
            public void callbackOnIOThread(boolean transfered, final ArrayList<ServerSite> userQuickLinks) {
                if (transfered) {
                    saveTransferUserQuickLinksFlag(1);
                }
                if (null != userQuickLinks && !userQuickLinks.isEmpty()) {
                    ThreadHelper.postOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            serverGrid.topGrids.addAll(userQuickLinks);
                            // Cleared here, as in reloadFromDatabaseSync and notifyTopGridChanged,
                            // which also update only the top list.
                            serverGrid.needUpdateBottomGrids = false;
                            notifyDataSetChanged(serverGrid);
                        }
                    });
                }
            }
        });
    }

    /**
     * Publishes immediately on the UI thread, or posts the publish there from any other thread.
     */
    private void putQuickLinkToUIThread(final ServerGrid serverGrid) {
        if (ThreadHelper.runningOnUiThread()) {
            notifyDataSetChanged(serverGrid);
        } else {
            ThreadHelper.postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged(serverGrid);
                }
            });
        }
    }

    /**
     * Uses the same thread dispatch as putQuickLinkToUIThread, but replaces only the top list of
     * the current grid.
     */
    public void updateTopServerSite(final ArrayList<ServerSite> topServerSites) {
        if (ThreadHelper.runningOnUiThread()) {
            notifyTopGridChanged(topServerSites);
        } else {
            ThreadHelper.postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyTopGridChanged(topServerSites);
                }
            });
        }
    }

    /**
     * Removes deleted single sites, and folders whose sites are all deleted, from the caller's own
     * list, then installs that list as topGrids. Unlike notifyDataSetChanged, it does not call
     * notifyChanged. It does nothing when no grid is loaded or the list is null or empty.
     */
    private void notifyTopGridChanged(ArrayList<ServerSite> topServerSites) {
        if (null != mServerGrid && null != topServerSites && !topServerSites.isEmpty()) {
            Iterator<ServerSite> iterator = topServerSites.iterator();
            while (iterator.hasNext()) {
                ServerSite site = iterator.next();
                if (site.isFolder()) {
                    // A folder with an empty siteList keeps this flag true and is therefore
                    // removed.
                    boolean allSiteDeleted = true;
                    for (ServerSite.Site folderSite : site.folder.siteList) {
                        if (!folderSite.is_deleted) {
                            allSiteDeleted = false;
                        }
                    }
                    if (allSiteDeleted) {
                        iterator.remove();
                    }
                } else {
                    if (site.site.is_deleted) {
                        iterator.remove();
                    }
                }
            }
            mServerGrid.needUpdateBottomGrids = false;
            mServerGrid.topGrids = topServerSites;
        }
    }

    /**
     * Every full grid replacement on every path goes through here, and it asserts that it is
     * running on the UI thread.
     */
    private void notifyDataSetChanged( ServerGrid serverGrid) {
        ThreadHelper.assertOnUiThread();
        mServerGrid = serverGrid;
        notifyChanged();
    }

    private boolean hasTransferUserQuickLinks() {
        // The flag is stored as a long. A value of 1 means the transfer is done, and it reads 0
        // when never saved.
        return mPreferenceHelper.getLong("new_user_data_merged", 0L) == 1L;
    }

    private void saveTransferUserQuickLinksFlag(int flag) {
        mPreferenceHelper.putLong("new_user_data_merged", flag);
    }

    /**
     * Removes bottom entries that are single sites with a non-empty package name that is
     * installed. Folders, and sites without a package name, are kept.
     */
    private void filterDuplicateApp(ArrayList<ServerSite> bottomGrids) {
        if (null == bottomGrids || bottomGrids.isEmpty()) {
            return;
        }

        Iterator<ServerSite> iterator = bottomGrids.iterator();
        while (iterator.hasNext()) {
            ServerSite serverSite = iterator.next();
            if (!serverSite.isFolder() && null != serverSite.site) {
                ServerSite.Site site = serverSite.site;
                if (!TextUtils.isEmpty(site.pkg_name) && CommonUtils.isHasPackage(Env.getContext(), site.pkg_name)) {
                    iterator.remove();
                }
            }
        }
    }

    private void saveAppInfoToLocal(String adxJsonStr) {
        mPreferenceHelper.putString("adx_json_object", adxJsonStr);
    }

    /**
     * Reads the cached ad JSON, falling back to an empty string when none was saved, and leaves
     * parsing it into serverGrid to the helper.
     */
    public void wrapperAdxInfo(ServerGrid serverGrid) {
        String adxJsonStr = getAdxInfoJsonStr();
        QuickLinksDataCRUDHelper.parseAdxAdJsonObject(adxJsonStr, serverGrid);
    }

    private String getAdxInfoJsonStr() {
        return mPreferenceHelper.getString("adx_json_object", "");
    }

    private void saveForceShowAdValue(boolean forceShowAd){
    }

    private void saveShowAdValue(boolean showAd) {
    }

}
