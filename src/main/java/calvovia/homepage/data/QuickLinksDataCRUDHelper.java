/*
 * Converts quick-link entries between server JSON, in-memory ServerGrid/ServerSite objects, and
 * rows behind the quick-link content provider URI, and reads and edits those rows. Each site is
 * stored as one row. A folder is stored as several rows that share folder_id and folder_name, and
 * reading rebuilds them into one ServerSite. A parsed server grid can be passed to
 * mergeServerQuickLinkSync, which flags entries whose rows are already marked deleted; it must run
 * before the grid is inserted, because insertion copies each site's is_deleted flag into its row.
 * getQuickLinksWithoutDeleteSync reads the live rows back and splits them into virtual apps,
 * bottom grids and top grids.
 */
package calvovia.homepage.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import calvovia.common2.constants.Constants;
import calvovia.common2.report.BrowserReportUtils;
import calvovia.common2.utils.CommonUtils;
import calvovia.homepage.provider.QuickLinksDataProvider;
import calvovia.homepage.provider.ServerGrid;
import calvovia.homepage.provider.ServerSite;
import calvovia.homepage.provider.ServerSite.Folder;
import calvovia.homepage.provider.ServerSite.GridType;
import calvovia.homepage.provider.ServerSite.Site;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless static helpers that call the content resolver directly, so each method blocks the
 * calling thread until the provider answers.
 */
public class QuickLinksDataCRUDHelper {
    /**
     * Columns requested by getQuickLinkFromDatabase, which looks each one up by name, so their
     * order does not matter. Every column that the reader calls getColumnIndex on must stay in
     * this list.
     */
    public static final String[] QUICK_LINK_PROJECTION = new String[]{
            "_id",
            "site_id",
            "from_type",
            "name",
            "pkg_name",
            "link_url",
            "link_type",
            "icon_url",
            "local_position",
            "is_deleted",
            "app_position",
            "allow_delete",
            "red_point",
            "recommend_app",
            "virtual_app",
            "version",
            "modified",
            "sourceId",
            "sourceTag",

            "grid_type",
            "site_type",
            "folder_id",
            "folder_name",
            "folder_site_position",
            "folder_site_red_point",
            "imp_tracking_url",
            "click_tracking_url",
    };

    /**
     * 合并从服务器获取的快速访问href数据库中的快速访问列表中包含href数据库中的项对应的服务器数据的isDelete置为true
     *
     * @param context     context
     * @param serverGrids 服务器快速访问网页列表
     */
    public static void mergeServerQuickLinkSync(Context context, ServerGrid serverGrids) {
        // Nothing to merge when the server sent no valid top grids; bottom grids are never
        // compared.
        if (!serverGrids.isTopGridsValid()) return;
        // Only server rows (from_type 0) already marked deleted are loaded, keyed by site id, or
        // by folder id for folders.
        Map<String, ServerSite> localServerGridMap = getQuickLinkMapFromDatabase(context, true, true, false);
        if (localServerGridMap == null || localServerGridMap.isEmpty()) return;
        for (ServerSite serverGrid : serverGrids.topGrids) {
            // An id not found among the deleted rows means the user never removed that entry, so
            // it is left as the server sent it.
            if (serverGrid == null || !localServerGridMap.containsKey(serverGrid.site_id))
                continue;
            // A plain site whose id is among the deleted rows is flagged deleted as a whole, so
            // reinserting it keeps it hidden.
            if (!serverGrid.isFolder()) {                //如果不是folder，则将服务器的强制删除值和数据库保持一致
                if (serverGrid.site != null) {
                    serverGrid.site.is_deleted = true;
                }
                continue;
            }
            // For a folder, only the member sites that were deleted one by one are flagged, not
            // the whole folder.
            ServerSite localServerGrid = localServerGridMap.get(serverGrid.site_id);
            if (localServerGrid == null || localServerGrid.folder == null
                    || serverGrid.folder == null || serverGrid.folder.siteList == null) {
                continue;
            }
            List<ServerSite.Site> localSiteList = localServerGrid.folder.siteList;
            List<ServerSite.Site> serverSiteList = serverGrid.folder.siteList;
            // Nested scan that compares site ids with TextUtils.equals. For example, local deleted
            // members 5 and 9 against server members 5, 7 and 9 flag 5 and 9 and leave 7 shown.
            for (ServerSite.Site serverSite : serverSiteList) {
                if (serverSite == null) continue;
                for (ServerSite.Site localSite : localSiteList) {
                    if (localSite != null
                            && TextUtils.equals(serverSite.site_id, localSite.site_id)) {
                        serverSite.is_deleted = true;
                        break;
                    }
                }
            }
        }
    }

    /**
     * 从快速访问href数据库同步获取用户添加的网址列表
     *
     * @return 从快速访问href数据库同步获取用户添加的网址列表
     */
    public static ArrayList<ServerSite> getUserAddQuickLinkSync(Context context) {
        // The flags select rows where is_deleted = 0 and from_type = 1, which are live entries the
        // user added.
        return getQuickLinkFromDatabase(context, false, false, true);
    }

    /**
     * 从快速访问href数据库同步获取未被服务器或者用户删除的快速访问网址列表
     *
     * @return 从快速访问href数据库同步获取未被服务器或者用户删除的快速访问网址列表
     */
    public static ServerGrid getQuickLinksWithoutDeleteSync(Context context) {
        ServerGrid serverGrid = new ServerGrid();
        // Reads every live row whatever its from_type; the rows come back sorted by
        // local_position.
        ArrayList<ServerSite> list = getQuickLinkFromDatabase(context, false, false, false);
        if (list.isEmpty()) return serverGrid;
        for (int i = 0; i < list.size(); i++) {
            ServerSite serverGrids = list.get(i);
            // The virtual-app flag is checked before the recommend flag, so an entry with both set
            // goes to virtualApps and not bottomGrids.
            if (serverGrids.is_virtual_app) {
                serverGrid.virtualApps.add(serverGrids);
            } else if (serverGrids.recommend_app) {
                serverGrid.bottomGrids.add(serverGrids);
            } else {
                serverGrid.topGrids.add(serverGrids);
            }
        }
        return serverGrid;
    }

    /**
     * 从快速访问href数据库获取快速访问网址列表
     *
     * @param context      context
     * @param isDeleted    是否获取被删除的数据
     * @param isServerData 是否仅仅获取服务器的快速访问网址
     * @param isUserData   是否仅仅获取用户自己添加的快速访问网址
     */
    private static ArrayList<ServerSite> getQuickLinkFromDatabase(Context context, boolean isDeleted, boolean isServerData,
                                                                  boolean isUserData) {
        Cursor cursor = null;
        final ArrayList<ServerSite> res = new ArrayList<>();
        StringBuilder selection = new StringBuilder();
        // Builds the WHERE clause from the flags. For example, isDeleted true with isServerData
        // true gives "is_deleted = 1 and from_type = 0".
        selection.append("is_deleted").append(isDeleted ? " = 1" : " = 0");
        if (isServerData) {
            selection.append(" and ").append("from_type").append(" = 0");
        }
        if (isUserData) {
            selection.append(" and ").append("from_type").append(" = 1");
        }
        try {
            cursor = context.getContentResolver().query(Constants.QuickLinksDatabaseHelper.QUICKLINK_URI,
                    QUICK_LINK_PROJECTION, selection.toString(), null, "local_position asc");
            // Maps folder_id to the Folder object already placed in res, so later rows of the same
            // folder join that entry and do not create a new grid.
            HashMap<String, ServerSite.Folder> folderMap = new HashMap<>();
            while (cursor.moveToNext()) {
                ServerSite serverGrid = new ServerSite();
                String folderId = cursor.getString(cursor.getColumnIndex("folder_id"));
                String folderName = cursor.getString(cursor.getColumnIndex("folder_name"));
                boolean isFolder = false;
                // A row counts as a folder member only when both folder_id and folder_name are
                // non-empty.
                if (!TextUtils.isEmpty(folderId) && !TextUtils.isEmpty(folderName)) {
                    isFolder = true;
                    serverGrid.folder = new ServerSite.Folder();
                    serverGrid.folder.folder_id = folderId;
                    serverGrid.folder.folder_name = folderName;
                }
                Site serverSite = new Site();
                serverGrid.from_type = cursor.getInt(cursor.getColumnIndex("from_type"));
                // Grid type 4 means folder and any other value means site, matching the 4 and 1
                // written by insertQuickLinkDetailSync.
                serverGrid.grid_type = cursor.getInt(cursor.getColumnIndex("grid_type")) == 4 ? GridType.FOLDER : GridType.SITE;
                serverGrid.recommend_app = cursor.getInt(cursor.getColumnIndex("recommend_app")) == 1;
                serverGrid.is_virtual_app = cursor.getInt(cursor.getColumnIndex("virtual_app")) == 1;
                serverSite.is_deleted = cursor.getInt(cursor.getColumnIndex("is_deleted")) == 1;
                serverSite.uniqueId = cursor.getInt(cursor.getColumnIndex("_id"));
                String siteId = cursor.getString(cursor.getColumnIndex("site_id"));
                // Rows without a site id are skipped before anything is added to res or folderMap.
                if (siteId == null) {
                    continue;
                }
                serverSite.site_id = siteId;
                serverSite.name = cursor.getString(cursor.getColumnIndex("name"));
                serverSite.pkg_name = cursor.getString(cursor.getColumnIndex("pkg_name"));
                serverSite.link_url = cursor.getString(cursor.getColumnIndex("link_url"));
                serverSite.link_type = cursor.getInt(cursor.getColumnIndex("link_type"));
                serverSite.icon_url = cursor.getString(cursor.getColumnIndex("icon_url"));
                serverSite.location_position = cursor.getInt(cursor.getColumnIndex("local_position"));
                serverSite.app_position = cursor.getInt(cursor.getColumnIndex("app_position"));
                // allow_delete is stored inverted: column value 0 means the entry may be deleted,
                // matching getContentValues, which writes 0 for true.
                serverSite.allow_delete = cursor.getInt(cursor.getColumnIndex("allow_delete")) == 0;
                serverSite.rec = cursor.getInt(cursor.getColumnIndex("red_point")) == 1;
                serverSite.version = cursor.getInt(cursor.getColumnIndex("version"));
                serverSite.modified = cursor.getInt(cursor.getColumnIndex("modified")) == 1;
                serverSite.source_id = cursor.getString(cursor.getColumnIndex("sourceId"));
                serverSite.source_tag = cursor.getString(cursor.getColumnIndex("sourceTag"));
                serverSite.site_type = cursor.getInt(cursor.getColumnIndex("site_type"));
                serverSite.folder_site_position = cursor.getInt(cursor.getColumnIndex("folder_site_position"));
                // Tracking URL lists are stored as JSON array text and turned back into lists
                // here; a blank or malformed value gives an empty list.
                serverSite.imp_track_url = parseDataBaseThirdUrl(cursor.getString(cursor.getColumnIndex("imp_tracking_url")));
                serverSite.click_track_url = parseDataBaseThirdUrl(cursor.getString(cursor.getColumnIndex("click_tracking_url")));

                // The grid takes its site's position; for a folder this is the first member row's
                // position, and all members are written with the same position.
                serverGrid.location_position = serverSite.location_position;        //保存排序
                if (isFolder) {
                    // A folder grid is identified by its folder id, so mergeServerQuickLinkSync
                    // can match it against a server folder's id.
                    serverGrid.site_id = folderId;
                } else {
                    serverGrid.site_id = siteId;
                }
                if (isFolder) {
                    // The first row of a folder creates the folder's site list, takes its
                    // allow_delete from that row and adds the grid to res. Later rows only append
                    // to that list.
                    if (!folderMap.containsKey(folderId)) {
                        serverGrid.folder.siteList = new ArrayList<>();
                        serverGrid.folder.siteList.add(serverSite);
                        serverGrid.allow_delete = serverSite.allow_delete;
                        folderMap.put(folderId, serverGrid.folder);
                        res.add(serverGrid);
                    } else {
                        folderMap.get(folderId).siteList.add(serverSite);
                    }
                } else {
                    serverGrid.site = serverSite;
                    serverGrid.allow_delete = serverSite.allow_delete;
                    serverGrid.rec = serverSite.rec;
                    res.add(serverGrid);
                }
            }
        } catch (Exception e) {
            // Any failure, including a null cursor, empties the list, so callers never get a
            // partial result.
            res.clear();
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return res;
    }

    /**
     * 从快速访问数据库中获取数据，按照服务器site_id 放入map。
     *
     * @param context      context
     * @param isDeleted    是否包括被删除的数据
     * @param isServerData 是否仅仅是服务器数据
     * @param isUserData   是否是用户自己添加的数据
     */
    private static Map<String, ServerSite> getQuickLinkMapFromDatabase(Context context, boolean isDeleted, boolean isServerData,
                                                                       boolean isUserData) {
        // Builds a lookup keyed by site_id. For folders the key is the folder id, because
        // getQuickLinkFromDatabase sets that as the grid's site_id.
        ArrayList<ServerSite> list = getQuickLinkFromDatabase(context, isDeleted, isServerData, isUserData);
        Map<String, ServerSite> res = new HashMap<>();
        if (list == null) return null;
        for (ServerSite entity : list) {
            if (entity != null) {
                // A repeated key keeps only the last entry with that id.
                res.put(entity.site_id, entity);
            }
        }
        return res;
    }

    /**
     * 根据服务器数据插入快速访问数据
     *
     * @param context context
     * @param grid    快速访问网址数据
     */
    public static void insertQuickLinkToDatabaseSync(Context context, ServerSite grid, int position) {
        // Inserts the single grid at the given top position (never as a recommended app), then
        // reports an "add" event only when the grid is a plain site.
        insertQuickLinkDetailSync(context, grid, false, position);
        if (grid != null && grid.site != null) {
            Map<String, String> event = new HashMap<>();
            event.put("editMode", "add");
            event.put("url", grid.site.link_url);
            event.put("dial_source", "self_add");
            BrowserReportUtils.report("edit_speed_dial", event);
        }
    }

    /**
     * 根据服务器数据插入快速访问数据
     *
     * @param context context
     * @param grids   快速访问网址数据
     */
    public static void insertQuickLinkToDatabaseSync(Context context, ServerGrid grids) {
        ArrayList<ServerSite> topList = grids.topGrids;
        ArrayList<ServerSite> bottomList = grids.bottomGrids;
        // Top grids take their list index as local_position. For example, the third top grid is
        // stored with local_position 2.
        if (grids.isTopGridsValid()) {
            for (int i = 0; i < topList.size(); i++) {
                ServerSite grid = topList.get(i);
                insertQuickLinkDetailSync(context, grid, false, i);
            }
        }
        // Bottom grids are written as recommended apps: local_position 0 and app_position set to
        // their list index.
        if (grids.isBottomGridsValid()) {
            for (int i = 0; i < bottomList.size(); i++) {
                ServerSite grid = bottomList.get(i);
                insertQuickLinkDetailSync(context, grid, true, i);
            }
        }
    }

    /**
     * Writes one grid as one or more rows. Version and modified are reset to 0 and the source
     * fields to empty strings, because every row comes from a fresh grid.
     */
    private static void insertQuickLinkDetailSync(Context context, ServerSite grid, boolean isRecommendApp, int position) {
        if (grid == null) {
            return;
        }
        // A plain site becomes exactly one row with grid_type 1.
        if (grid.grid_type == GridType.SITE && grid.site != null) {            //单个site
            ContentValues values = getContentValues(grid.site);
            values.put("from_type", grid.from_type);
            // Only one of the two position columns carries the index. The other is 0, depending on
            // whether the grid is a recommended app.
            values.put("local_position", isRecommendApp ? 0 : position);
            values.put("app_position", isRecommendApp ? position : 0);
            values.put("recommend_app", grid.recommend_app ? 1 : 0);
            values.put("virtual_app", grid.is_virtual_app ? 1 : 0);
            values.put("version", 0);
            values.put("modified", 0);
            values.put("sourceTag", "");
            values.put("sourceId", "");
            values.put("grid_type", 1);
            if (values != null)
                context.getContentResolver().insert(Constants.QuickLinksDatabaseHelper.QUICKLINK_URI, values);
        } else if (grid.grid_type == GridType.FOLDER && grid.folder != null) {    //folder site
            ArrayList<Site> folderList = grid.folder.siteList;
            // An empty folder writes no rows, so it disappears on the next read.
            if (folderList == null || folderList.isEmpty()) return;
            for (int i = 0; i < folderList.size(); i++) {
                Site site = folderList.get(i);
                ContentValues values = getContentValues(site);
                values.put("from_type", grid.from_type);
                values.put("folder_id", grid.folder.folder_id);
                values.put("folder_name", grid.folder.folder_name);
                values.put("local_position", isRecommendApp ? 0 : position);
                values.put("app_position", isRecommendApp ? position : 0);
                values.put("recommend_app", grid.recommend_app ? 1 : 0);
                values.put("version", 0);
                values.put("modified", 0);
                values.put("sourceTag", "");
                values.put("sourceId", "");
                values.put("grid_type", 4);
                if (values != null)
                    context.getContentResolver().insert(Constants.QuickLinksDatabaseHelper.QUICKLINK_URI, values);
            }
        }
    }

    /**
     * 根据服务器数据返回ContentValues
     *
     * @param site 服务器数据
     */
    private static ContentValues getContentValues(Site site) {
        // Maps the Site fields shared by plain and folder rows. Callers then add the grid-level
        // columns such as from_type and positions.
        ContentValues values = new ContentValues();
        values.put("site_id", site.site_id);
        values.put("name", site.name);
        values.put("pkg_name", site.pkg_name);
        values.put("link_url", site.link_url);
        values.put("link_type", site.link_type);
        values.put("icon_url", site.icon_url);
        values.put("is_deleted", site.is_deleted ? 1 : 0);
        // Inverted on purpose: allowing deletion is stored as 0, and the reader turns 0 back into
        // true.
        values.put("allow_delete", site.allow_delete ? 0 : 1);
        values.put("red_point", site.rec ? 1 : 0);
        values.put("site_type", site.site_type);
        values.put("folder_site_position", site.folder_site_position);
        values.put("folder_site_red_point", site.rec);
        // Tracking URL lists are stored as JSON text. For example, two URLs become a two-element
        // JSON array string.
        values.put("imp_tracking_url", wrapperThirdUrl(site.imp_track_url));
        values.put("click_tracking_url", wrapperThirdUrl(site.click_track_url));
        return values;
    }

    /**
     * Returns an empty string for a null or empty list, or if building the JSON fails.
     */
    private static String wrapperThirdUrl(List<String> list) {
        String res = "";
        if (list != null && !list.isEmpty()) {
            try {
                JSONArray array = new JSONArray(list);
                res = array.toString();
            } catch (Exception e) {
                res = "";
            }
        }
        return res;
    }

    /**
     * Reverses wrapperThirdUrl. Blank input or text that is not a JSON array gives an empty list,
     * never null.
     */
    private static List<String> parseDataBaseThirdUrl(String str) {
        List<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(str)) {
            try {
                JSONArray array = new JSONArray(str);
                List<String> parseList = CommonUtils.ArrayToList(array);
                list.addAll(parseList);
            } catch (JSONException e) {
                list.clear();
            }
        }
        return list;
    }

    /**
     * 删除快速访问数据库中所有数据
     *
     * @return 影响的数据项
     */
    public static int deleteAllQuickLinkSync(Context context) {
        // 清除服务器快速访问网址数据
        return context.getContentResolver().delete(Constants.QuickLinksDatabaseHelper.QUICKLINK_URI, null, null);
    }

    /**
     * Builds a user-added (from_type 1) virtual app as a single deletable site and gives it an id
     * of an underscore followed by the current time in milliseconds.
     */
    public static void insertVirtualAppSync(Context context, String id, String url, String title) {
        ServerSite site = new ServerSite();
        site.site = new Site();
        site.grid_type = GridType.SITE;
        site.site.rec = false;
        site.site.allow_delete = true;
        site.recommend_app = false;
        site.is_virtual_app = true;
        site.site.is_deleted = false;
        site.site.site_id = "_" + System.currentTimeMillis();
        site.site.name = title;
        site.site.link_url = url;
        site.site.link_type = 1;
        site.from_type = 1;
        site.site.version = 0;
        // Nothing is inserted when the count is -1, which means the query failed. For example,
        // 8 top rows give position 9, so the new entry sorts after them, and none give 1.
        int siteCount = QuickLinksDataCRUDHelper.getTopQuickLinkCount(context);
        if (siteCount >= 0) {
            QuickLinksDataCRUDHelper.insertQuickLinkToDatabaseSync(context, site, siteCount + 1);
            // Reloads the provider's data from the database so it includes the new row.
            QuickLinksDataProvider.getInstance(context).reloadFromDatabaseSync();
        }
    }

    /**
     * Renames and re-links every row with the given site_id. Returns the number of rows changed,
     * or 0 when an argument is missing or the update throws.
     */
    public static int updateSingleQuickLinkByUrlSync(Context context, String id, String url, String title) {
        if (context == null || TextUtils.isEmpty(url) || TextUtils.isEmpty(id) || TextUtils.isEmpty(title)) {
            return 0;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("name", title);
            values.put("link_url", url);
            return context.getContentResolver()
                    .update(Constants.QuickLinksDatabaseHelper.QUICKLINK_URI, values, "site_id=?", new String[]{id});
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Clears the red-point flag on every row with this site_id; returns the changed row count, or
     * 0 on missing input or failure.
     */
    public static int updateQuickLinkRedPointStateSync(Context context, String id) {
        if (context == null || TextUtils.isEmpty(id)) {
            return 0;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("red_point", false);
            return context.getContentResolver()
                    .update(Constants.QuickLinksDatabaseHelper.QUICKLINK_URI, values, "site_id=?", new String[]{id});
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Saves the edited grid order and deletion flags back to the rows, then reports one "delete"
     * event per deleted entry after all updates are done.
     */
    public static void updateQuickLinkLocationInfoSync(Context context, ArrayList<ServerSite> editList) {
        if (editList == null || editList.size() <= 0) {
            return;
        }
        ArrayList<ServerSite> deleteList = new ArrayList<>();
        for (int i = 0; i < editList.size(); i++) {
            ServerSite gridEntity = editList.get(i);
            if (gridEntity == null) {
                continue;
            }
            // Every member row of a folder gets the folder's position, keeping the rule that all
            // rows of a folder share one local_position.
            if (gridEntity.isFolder()) {
                if (gridEntity.folder == null || gridEntity.folder.siteList == null) {
                    continue;
                }
                for (Site site : gridEntity.folder.siteList) {
                    if (site.site_id == null) {
                        continue;
                    }
                    ContentValues values = new ContentValues();
                    values.put("is_deleted", site.is_deleted);
                    values.put("local_position", gridEntity.location_position);
                    context.getContentResolver().update(Constants.QuickLinksDatabaseHelper.QUICKLINK_URI, values,
                            "site_id=?",
                            new String[]{site.site_id});
                }
                // Whether a folder is reported as deleted is decided by isFolderDeleted, apart
                // from the per-member flags just written.
                if (gridEntity.isFolderDeleted()) {
                    deleteList.add(gridEntity);
                }
                continue;
            }
            if (gridEntity.site == null || gridEntity.site.site_id == null) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("is_deleted", gridEntity.site.is_deleted);
            values.put("local_position", gridEntity.location_position);
            // Rows are matched by site_id, so any other row with the same id gets the same
            // position and flag.
            context.getContentResolver().update(Constants.QuickLinksDatabaseHelper.QUICKLINK_URI, values,
                    "site_id=?",
                    new String[]{gridEntity.site.site_id});
            if (gridEntity.site.is_deleted) {
                deleteList.add(gridEntity);
            }
        }
        for (int i = 0; i < deleteList.size(); i++) {
            ServerSite site = deleteList.get(i);
            Map<String, String> event = new HashMap<>();
            event.put("editMode", "delete");
            if (!site.isFolder() && site.site != null) {                                 //site data
                event.put("url", site.site.link_url);
                // from_type 0 is reported as a server entry and any other value as user-added.
                event.put("dial_source", site.from_type == 0 ? "server" : "self_add");
            } else if (site.isFolder() && site.folder != null) {                              //folder data
                event.put("dial_source", "folder");
                event.put("folder_name", site.folder.folder_name);
            }
            BrowserReportUtils.report("edit_speed_dial", event);
        }
    }

    /**
     * Counts non-recommended rows, including deleted ones. A folder adds one per member, so the
     * count is rows, not visible grids.
     */
    public static int getTopQuickLinkCount(Context context) {
        int items = -1;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Constants.QuickLinksDatabaseHelper.QUICKLINK_URI, new String[]{"count(*)"},
                    "recommend_app = 0", null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    items = cursor.getInt(0);
                }
            }
        } catch (Exception e) {
            // -1 tells callers the count is unknown; insertVirtualAppSync inserts nothing in that
            // case.
            items = -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

    public static ServerGrid parseServerGridSync(String result) {
        ServerGrid serverGrid = new ServerGrid();
        try {
            // Blank input returns a default ServerGrid. If the JSON fails to parse partway, the
            // fields parsed so far are kept and the error is ignored.
            if (TextUtils.isEmpty(result)) return serverGrid;
            JSONObject json = new JSONObject(result);
            serverGrid.topSwitch = json.optBoolean("topSwitch", false);
            JSONArray ja = json.optJSONArray("topGrids");
            if (ja != null && ja.length() > 0) {
                // Top grids are parsed as normal grids and bottom grids as recommended apps, which
                // decides which position field each site gets.
                serverGrid.topGrids = parseServerSiteArraySync(ja, false);
            }
            // Ads are shown by default when the flag is missing, while forceShowAd defaults to
            // false.
            serverGrid.showAd = json.optBoolean("showAd", true);
            serverGrid.forceShowAd = json.optBoolean("forceShowAd", false);
            serverGrid.bottomTitle = json.optString("bottomTitle");
            ja = json.optJSONArray("bottomGrids");
            if (ja != null && ja.length() > 0) {
                serverGrid.bottomGrids = parseServerSiteArraySync(ja, true);
            }
            ja = json.optJSONArray("adGrids");
            if (ja != null && ja.length() > 0) {
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jo = ja.optJSONObject(i);
                    // Each ad grid keeps only its rec flag.
                    ServerGrid.adGrids grids = new ServerGrid.adGrids();
                    grids.rec = jo.optBoolean("rec");
                    serverGrid.adGridsList.add(grids);
                }
            }
            serverGrid.reload = json.optInt("reload");
            serverGrid.tagId = json.optString("tagId");
        } catch (JSONException e) {
        }
        return serverGrid;
    }

    /**
     * Turns a JSON grid array into grids that all have from_type 0 (server) and take their array
     * index as location_position.
     */
    private static ArrayList<ServerSite> parseServerSiteArraySync(JSONArray grids, boolean isRecommendApp) {
        ArrayList<ServerSite> res = new ArrayList<>();
        if (grids != null && grids.length() > 0) {
            for (int i = 0; i < grids.length(); i++) {
                JSONObject gridJson = grids.optJSONObject(i);
                ServerSite grid = new ServerSite();
                grid.recommend_app = isRecommendApp;
                // A missing gridType defaults to 1 (site), and only 4 means folder, matching the
                // values written to the database.
                grid.grid_type = gridJson.optInt("gridType", 1) == 4 ? GridType.FOLDER : GridType.SITE;
                grid.from_type = 0;
                grid.location_position = i;
                // A site grid is added even when it has no "site" key; it just has no site
                // attached.
                if (grid.grid_type == GridType.SITE && gridJson.has("site")) {
                    grid.site = parseSiteSync(gridJson.optJSONObject("site"), isRecommendApp, i, i);
                    // A null "site" object makes parseSiteSync return null, and that grid is
                    // dropped.
                    if (grid.site == null) {
                        continue;
                    }
                    grid.site_id = grid.site.site_id;
                    grid.allow_delete = grid.site.allow_delete;
                    grid.rec = grid.site.rec;
                } else if (grid.grid_type == GridType.FOLDER && gridJson.has("folder")) {
                    JSONObject folderJson = gridJson.optJSONObject("folder");
                    Folder folder = new Folder();
                    // Folder and site ids arrive as JSON numbers and are stored as strings. A
                    // missing id becomes "0".
                    folder.folder_id = String.valueOf(folderJson.optInt("folderId"));
                    folder.folder_name = folderJson.optString("folderName");
                    folder.siteList = new ArrayList<>();
                    grid.site_id = folder.folder_id;
                    JSONArray ja = folderJson.optJSONArray("sites");
                    if (ja != null && ja.length() > 0) {
                        for (int j = 0; j < ja.length(); j++) {
                            Site site = parseSiteSync(ja.optJSONObject(j), isRecommendApp, i, i);
                            if (site != null) {
                                // Member order within a folder is its index in the "sites" array,
                                // saved as folder_site_position.
                                site.folder_site_position = j;
                                folder.siteList.add(site);
                                // A folder shows a red point when any of its members has rec set.
                                if (site.rec) {
                                    grid.rec = true;
                                }
                            }
                        }
                    }
                    grid.folder = folder;
                    // Folders are always deletable, whatever their members' delete flags say.
                    grid.allow_delete = true;
                }
                res.add(grid);
            }
        }
        return res;
    }

    /**
     * Returns null for a null object; otherwise missing fields fall back to the defaults of the
     * JSON opt methods.
     */
    private static Site parseSiteSync(JSONObject site, boolean isRecommendApp, int gridPos, int appPos) {
        if (site != null) {
            Site res = new Site();
            res.rec = site.optBoolean("rec");
            // The server's "delete" flag becomes allow_delete, which is later stored inverted in
            // the database.
            res.allow_delete = site.optBoolean("delete");
            res.site_id = String.valueOf(site.optInt("id"));
            res.name = site.optString("name");
            res.icon_url = site.optString("icon");
            res.pkg_name = site.optString("pkg");
            res.link_url = site.optString("link");
            res.link_type = site.optInt("linkType");
            // Recommended apps keep location_position 0 and use appPos; other sites use gridPos
            // and keep app_position 0.
            res.location_position = isRecommendApp ? 0 : gridPos;
            res.app_position = isRecommendApp ? appPos : 0;
            res.site_type = site.optInt("siteType");
            res.imp_track_url = CommonUtils.ArrayToList(site.optJSONArray("impTrackUrl"));
            res.click_track_url = CommonUtils.ArrayToList(site.optJSONArray("clickTrackUrl"));
            return res;
        }
        return null;
    }

    /**
     * Serializes only the ad-related fields of a ServerGrid, in the same keys parseAdxAdJsonObject
     * reads back.
     */
    public static String wrapperAdxAdJsonObject(ServerGrid serverGrid) {
        JSONObject json = new JSONObject();
        if (serverGrid != null) {
            try {
                // putOpt skips null values, so a null tagId or bottomTitle is left out of the
                // JSON.
                json.putOpt("reload", serverGrid.reload);
                json.putOpt("tagId", serverGrid.tagId);
                json.putOpt("bottomTitle", serverGrid.bottomTitle);
                json.putOpt("showAd", serverGrid.showAd);
                json.putOpt("forceShowAd", serverGrid.forceShowAd);
                // The adGrids key is written only when there is at least one ad grid.
                if (!serverGrid.adGridsList.isEmpty()) {
                    JSONArray ja = new JSONArray();
                    for (int i = 0; i < serverGrid.adGridsList.size(); i++) {
                        ServerGrid.adGrids grids = serverGrid.adGridsList.get(i);
                        JSONObject jo = new JSONObject();
                        jo.putOpt("rec", grids.rec);
                        ja.put(jo);
                    }
                    json.putOpt("adGrids", ja);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return json.toString();
    }

    /**
     * Fills the ad fields of an existing ServerGrid from text made by wrapperAdxAdJsonObject,
     * using the same defaults as parseServerGridSync.
     */
    public static void parseAdxAdJsonObject(String result, ServerGrid serverGrid) {
        if (TextUtils.isEmpty(result) || serverGrid == null) return;
        try {
            JSONObject json = new JSONObject(result);
            serverGrid.reload = json.optInt("reload");
            serverGrid.tagId = json.optString("tagId");
            serverGrid.bottomTitle = json.optString("bottomTitle");
            serverGrid.showAd = json.optBoolean("showAd", true);
            serverGrid.forceShowAd = json.optBoolean("forceShowAd", false);
            JSONArray ja = json.optJSONArray("adGrids");
            if (ja != null && ja.length() > 0) {
                // Ad grids are appended to the grid's existing list, which is not cleared first.
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jo = ja.optJSONObject(i);
                    ServerGrid.adGrids grids = new ServerGrid.adGrids();
                    grids.rec = jo.optBoolean("rec");
                    serverGrid.adGridsList.add(grids);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
