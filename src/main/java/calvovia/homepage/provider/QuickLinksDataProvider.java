/*
 * Singleton data source that builds a ServerGrid of quick links and publishes it to
 * DataSetObservers. Loading runs on the IO thread and reads either the quick-link database or the
 * versioned package file. When it reads the package file, it merges that data with the database
 * and then rewrites the database. The result is handed to the UI thread, stored in mServerGrid and
 * announced with notifyChanged; the public getters read that field and assert the UI thread. A
 * version-hash change reported by QuickLinksVersionableData forces a reload from the package file.
 * After any load, a one-time transfer of old user links runs and is guarded by a preference flag.
 */
package calvovia.homepage.provider;

import android.content.Context;
import android.database.DataSetObservable;
import android.text.TextUtils;

import calvovia.common.Env;
import org.apache.commons.io.IOUtils;
import calvovia.common2.provider.VersionableData;
import calvovia.common2.utils.BackgroundThread;
import calvovia.common2.utils.CommonUtils;
import calvovia.common2.utils.PreferenceHelper;
import calvovia.common2.utils.ThreadHelper;
import calvovia.homepage.data.OldQuickLinksTransferHelper;
import calvovia.homepage.data.QuickLinksDataCRUDHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 快接的数据源，将快接的相关数据放在这里管理，负责更新数据库，获取原生内置包的数据进行解析并更新到数据库
 *
 */
public class QuickLinksDataProvider extends DataSetObservable implements QuickLinksVersionableData.QuickLinkDataListener {

    private static final String LOGTAG = "QuickLinksDataProvider";
    /**
     * Preference key that is set to 1 once the old user links have been fully transferred; any
     * other stored value means the transfer runs again.
     */
    private final static String KEY_NEW_USER_DATA_MERGED = "new_user_data_merged";
    /**
     * Holds the ADX JSON saved when the package file is parsed, so that a later database load can
     * reattach ad info without reading the file.
     */
    private final static String KEY_ADX_JSON_OBJECT = "adx_json_object";

    private static PreferenceHelper mPreferenceHelper = new PreferenceHelper("sp_browser_global");

    private Context mContext;
    /**
     * Null until the first load is published; it is written only on the UI thread, by
     * notifyDataSetChanged and notifyTopGridChanged.
     */
    private ServerGrid mServerGrid;

    private static volatile QuickLinksDataProvider mInstance = null;

    /**
     * Double-checked locking on a volatile field; only the first caller's context is used, reduced
     * to its application context.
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

    private QuickLinksDataProvider(Context context) {
        mContext = context.getApplicationContext();
        // Registers this instance for version-change callbacks; because the class is a singleton,
        // this happens once.
        QuickLinksVersionableData.getInstance().setListener(this);
    }

    public ServerGrid getServerGrid() {
        ThreadHelper.assertOnUiThread();
        return mServerGrid;
    }

    public ArrayList<ServerSite> getAllTopGrid() {
        ThreadHelper.assertOnUiThread();
        if (mServerGrid != null) {
            // Returns the grid's own list, not a copy, so callers that change it also change the
            // published data; returns null before the first load.
            return mServerGrid.topGrids;
        }
        return null;
    }

    public ArrayList<ServerSite> getAllBottomGrid() {
        ThreadHelper.assertOnUiThread();
        if (mServerGrid != null) {
            return mServerGrid.bottomGrids;
        }
        return null;
    }

    public ArrayList<ServerGrid.adGrids> getAdxList() {
        ThreadHelper.assertOnUiThread();
        if (mServerGrid != null) {
            return mServerGrid.adGridsList;
        }
        return null;
    }

    public ArrayList<ServerSite> getAllVirtualApps() {
        ThreadHelper.assertOnUiThread();
        if (mServerGrid == null) {
            return null;
        }
        // Unlike the other getters, this returns a new list, so callers can reorder or trim it
        // safely.
        ArrayList<ServerSite> virtualAppLists = new ArrayList<>(mServerGrid.virtualApps);
        return virtualAppLists;
    }

    /**
     * 获取用户添加并展示在第一行的快接数据
     */
    public ArrayList<ServerSite> getAllUserAddTopGrid(){
        ThreadHelper.assertOnUiThread();
        ArrayList<ServerSite> lists = new ArrayList<>();
        if(null != mServerGrid){
            for (ServerSite site: mServerGrid.topGrids) {
                if(site.from_type == QuickLinks.TYPE_USER){
                    lists.add(site);
                }
            }
        }
        return lists;
    }

    /**
     * Returns the server-supplied top links with deleted entries left out. A folder with no
     * deleted children is returned as is. A folder with deleted children is pruned through its
     * clone() result and is dropped if nothing remains. For example, a folder holding 3 sites with
     * 1 deleted is returned with 2 sites, and one with all 3 deleted is omitted. A single site is
     * kept only if it is not deleted.
     */
    public ArrayList<ServerSite> getAllServerTopGrid(){
        ThreadHelper.assertOnUiThread();
        ArrayList<ServerSite> lists = new ArrayList<>();
        if(null != mServerGrid){
            for (ServerSite site: mServerGrid.topGrids) {
                if(site.from_type == QuickLinks.TYPE_SERVER){
                    if(site.isFolder()){
                        if(site.hasDeleteItem()){
                            ServerSite folder = site.clone();
                            if(folder != null && folder.folder != null && folder.folder.siteList != null){
                                for (Iterator<ServerSite.Site> iterator = folder.folder.siteList.iterator();iterator.hasNext();){
                                    ServerSite.Site inFolderSite = iterator.next();
                                    if(inFolderSite == null || inFolderSite.is_deleted){
                                        iterator.remove();
                                    }
                                }
                                if(folder.folder.siteList.size() > 0){
                                    lists.add(folder);
                                }
                            }
                        } else {
                            lists.add(site);
                        }
                    } else {
                        if (site.site != null && !site.site.is_deleted) {
                            lists.add(site);
                        }
                    }
                }
            }
        }
        return lists;
    }

    //监听快接数据的变化，版本hash变化时重新load一下，在IO线程进行load
    @Override
    public void onQuickLinkDataChanged() {
        String lastVersionHash = QuickLinksVersionableData.getInstance().getLastVersionHash(mContext);
        String versionHash = QuickLinksVersionableData.getInstance().getVersionHash(mContext);
        // Equal hashes mean the data has not changed. The new hash is stored before loading, so
        // repeated callbacks carrying the same hash do no work.
        if (TextUtils.equals(lastVersionHash, versionHash)) {
            return;
        }

        QuickLinksVersionableData.getInstance().setLastVersionHash(mContext, versionHash);
        // forceLoad is true so the package-file path runs even when the database exists.
        loadData(true);
    }

    public void loadData(final boolean forceLoad) {
        // Already on the IO thread, the load runs inline; otherwise it is posted there.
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
     * Reads the database on the caller's thread and publishes the result without filtering
     * installed apps or attaching ADX info. It returns silently when the database file is missing.
     */
    public void reloadFromDatabaseSync() {
        if (dataBaseFileIsExist(mContext, "new_quick_link_v1.db") == false) {

            return;
        }
        ServerGrid serverGrid = QuickLinksDataCRUDHelper.getQuickLinksWithoutDeleteSync(mContext);
        serverGrid.needUpdateBottomGrids = false;
        putQuickLinkToUIThread(serverGrid);
    }

    //在IO线程处理快接数据的load，它应该是包括了从数据库中load和从包内数据进行合并
    private void loadQuickLinkOnIOThread(boolean forceLoad) {
        ServerGrid serverGrid = null;
        boolean dataIsExist = dataBaseFileIsExist(mContext, "new_quick_link_v1.db");

        //数据库存在并且不是强制读取合并时从数据库中查寻，否则从包内文件当中查寻；
        if (dataIsExist && !forceLoad) {

            serverGrid = QuickLinksDataCRUDHelper.getQuickLinksWithoutDeleteSync(mContext);
            if (serverGrid != null) {
                filterDuplicateApp(serverGrid.bottomGrids);
                wrapperAdxInfo(serverGrid);
                putQuickLinkToUIThread(serverGrid);
            }

        }else {
            // Also taken on first run, when no database file exists yet, even if forceLoad is
            // false.
            serverGrid = loadQuickLinkFromUpdateFile(mContext);
            if (serverGrid != null) {
                // 如果文件更新了，这里需要更新一下bottomGrids数据
                serverGrid.needUpdateBottomGrids = true;

                // The server data is merged into the database only when topSwitch is false. The
                // merge runs before deleteAllQuickLinkSync, so it still sees the existing rows.
                if (!serverGrid.topSwitch) {
                    QuickLinksDataCRUDHelper.mergeServerQuickLinkSync(mContext, serverGrid);
                }

                // User-added links are read back from the database and appended after the server
                // links, so they survive the rewrite below.
                ArrayList<ServerSite> serverSiteArrayList = QuickLinksDataCRUDHelper.getUserAddQuickLinkSync(mContext);
                if (null != serverSiteArrayList && !serverSiteArrayList.isEmpty()) {
                    serverGrid.topGrids.addAll(serverSiteArrayList);
                }
                // The grid is published before the database rewrite, so the UI does not wait on
                // the delete and insert.
                putQuickLinkToUIThread(serverGrid);

                updateServerQuickLinkToDatabaseSync(serverGrid);
            }
        }

        // Runs on both paths until the transfer flag reads 1.
        if (null != serverGrid && !hasTransferUserQuickLinks()) {
            transferUserQuickLinkByHelper(serverGrid);
        }

    }

    private boolean dataBaseFileIsExist(Context mContext,String name){
        String databasePath = mContext.getDatabasePath(name).getPath();
        File file = new File(databasePath);
        if(file.exists()){
            return true;
        }else {
            return false;
        }
    }


    /**
     * Reads the package file as UTF-8 JSON, parses it, drops already-installed apps from the
     * bottom grid and stores the ADX JSON in preferences. It returns null when there is no stream
     * or when any step throws. A failure while closing the stream is rethrown unchecked.
     */
    private ServerGrid loadQuickLinkFromUpdateFile(Context mContext) {
        VersionableData.ZipInputStream inZip = null;
        String json;
        try {
            inZip = QuickLinksVersionableData.getInstance().getInputStream(mContext, null);
            if (null == inZip) {
                return null;
            }
            json = IOUtils.toString(inZip.getInputStream(), "utf-8");
            ServerGrid decryptedServerGrid = QuickLinksDataCRUDHelper.parseServerGridSync(json);
            filterDuplicateApp(decryptedServerGrid.bottomGrids);
            saveShowAdValue(decryptedServerGrid.showAd);
            saveForceShowAdValue(decryptedServerGrid.forceShowAd);
            // json is reused here to hold the ADX JSON that goes to preferences.
            json = QuickLinksDataCRUDHelper.wrapperAdxAdJsonObject(decryptedServerGrid);
            saveAppInfoToLocal(json);
            return decryptedServerGrid;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (null != inZip) {
                try {
                    inZip.close();
                } catch (Exception e) {
                    throw rethrow(e);
                }
            }
        }
    }

    //将快接数据更新到数据库
    private void updateServerQuickLinkToDatabaseSync(ServerGrid serverGrid) {
        // The whole table is cleared and then refilled from serverGrid, so rows not present in the
        // grid are lost.
        QuickLinksDataCRUDHelper.deleteAllQuickLinkSync(mContext);
        QuickLinksDataCRUDHelper.insertQuickLinkToDatabaseSync(mContext, serverGrid);
    }

    public void transferUserQuickLinkByHelper(final ServerGrid serverGrid) {
        OldQuickLinksTransferHelper oldQuickLinksTransferHelper = new OldQuickLinksTransferHelper(mContext);
        oldQuickLinksTransferHelper.transferOnIOThread(new OldQuickLinksTransferHelper.TransferListener() {
            @Override
            public void callbackOnIOThread(boolean finish, final ArrayList<ServerSite> list) {
                if (finish) {
                    saveTransferUserQuickLinksFlag(1);
                }
                if (list != null && !list.isEmpty()) {
                    ThreadHelper.postOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            serverGrid.topGrids.addAll(list);
                            // Only the top row changed, so the bottom grid is marked as not
                            // needing an update before republishing.
                            serverGrid.needUpdateBottomGrids = false;
                            notifyDataSetChanged(serverGrid);
                        }
                    });
                }
            }
        });
    }

    private void putQuickLinkToUIThread(final ServerGrid serverGrid) {
        if(ThreadHelper.runningOnUiThread()){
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
     * 更新第一行的快接数据
     */
    public void updateTopServerSite(final ArrayList<ServerSite> topGrids){
        if(ThreadHelper.runningOnUiThread()){
            notifyTopGridChanged(topGrids);
        } else {
            ThreadHelper.postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyTopGridChanged(topGrids);
                }
            });
        }
    }

    /**
     * 更新第一行的快接数据。（内部方法调用）
     * 这里移除被删除的快接数据，使数据的删除与View的删除尽可能的保持一致。
     */
    private void notifyTopGridChanged(ArrayList<ServerSite> topGrids){
        // Does nothing for a null or empty list, or before any grid has loaded. A folder is
        // removed when every child is deleted; for example, children [deleted, deleted] are
        // removed, while [deleted, live] are kept. A folder with an empty siteList is also removed
        // because b stays true. The caller's list is pruned in place and then becomes topGrids.
        if(null != mServerGrid && null != topGrids && !topGrids.isEmpty()){
            for(Iterator<ServerSite> it = topGrids.iterator(); it.hasNext(); ){
                ServerSite topSite = it.next();
                if(topSite.isFolder()){
                    boolean b = true;
                    for (ServerSite.Site site : topSite.folder.siteList) {
                        if (!site.is_deleted) {
                            b = false;
                        }
                    }
                    if (b) {
                        it.remove();
                    }
                } else {
                    if (topSite.site.is_deleted) {
                        it.remove();
                    }
                }
            }

            mServerGrid.needUpdateBottomGrids = false;
            mServerGrid.topGrids = topGrids;
        }
    }

    private void notifyDataSetChanged(ServerGrid serverGrid) {
        ThreadHelper.assertOnUiThread();
        mServerGrid = serverGrid;
        // DataSetObservable.notifyChanged calls onChanged on each registered observer.
        notifyChanged();
    }

    private boolean hasTransferUserQuickLinks() {
        // The flag is stored as a long, and only the value 1 counts as transferred.
        return mPreferenceHelper.getLong(KEY_NEW_USER_DATA_MERGED, 0) == 1;
    }

    private void saveTransferUserQuickLinksFlag(int value) {
        mPreferenceHelper.putLong(KEY_NEW_USER_DATA_MERGED, value);
    }

    /**
     * 过滤设备上已经安装的app
     */
    private void filterDuplicateApp(ArrayList<ServerSite> items) {
        // Removes non-folder entries whose pkg_name is installed on the device; a site with an
        // empty pkg_name or a folder is always kept.
        if (items == null || items.isEmpty()) {
            return;
        }

        Iterator<ServerSite> it = items.iterator();
        ServerSite ss;
        while (it.hasNext()) {
            ss = it.next();
            if (!ss.isFolder() && ss.site != null && !TextUtils.isEmpty(ss.site.pkg_name) && CommonUtils.isHasPackage(Env.getContext(), ss.site.pkg_name)) {
                it.remove();
            }
        }
    }


    private void saveAppInfoToLocal(String str){
        mPreferenceHelper.putString(KEY_ADX_JSON_OBJECT, str);
    }

    public void wrapperAdxInfo(ServerGrid serverGrid){
        QuickLinksDataCRUDHelper.parseAdxAdJsonObject(getAdxInfoJsonStr(),serverGrid);
    }

    private String getAdxInfoJsonStr(){
        // Returns an empty string when no ADX JSON has been saved yet.
        return mPreferenceHelper.getString(KEY_ADX_JSON_OBJECT,"");
    }

    private void saveShowAdValue(boolean showAd){
    }

    private void saveForceShowAdValue(boolean forceShowAd){
    }

    // 抛出受检异常而无需在方法签名中声明
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
