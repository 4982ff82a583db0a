/*
 * Moves user-added shortcuts out of two older stores into the current quick-links data. One source
 * is the cells with from type 3 in the home card database; the other is the rows of type 1 in the
 * homepage table of quicklinksv6.db. transferOnIOThread does all of this on the calling thread. It
 * first collects ServerSite objects from each of the two database files that exists, with card
 * cells collected before old links. It then inserts each site through QuickLinksDataCRUDHelper
 * with sort ids that follow the current count of user-added links, and finally reports to the
 * listener. The listener gets false only when there is no context.
 */
package calvovia.homepage.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import calvovia.common.util.LogUtil;
import calvovia.common2.constants.Constants;
import calvovia.homepage.provider.QuickLinksDatabaseHelper;
import calvovia.homepage.provider.ServerSite;

import java.io.File;
import java.util.ArrayList;

/**
 * 类描述:旧的快捷方式的转化
 */
public class OldQuickLinksTransferHelper {
	private static final String LOGTAG = "TransferHelper";
	private Context mContext;

	public OldQuickLinksTransferHelper(Context context) {
		mContext = context;
	}

	/**
	 * 结果回调
	 */
	public interface TransferListener {
		/**
		 * Runs on the thread that called transferOnIOThread. newSiteList is the collected list,
		 * which is empty when there was no context or no old data.
		 */
		public void callbackOnIOThread(boolean isSuccess, ArrayList<ServerSite> newSiteList);
	}

	/**
	 * 执行转换任务
	 */
	public void transferOnIOThread(TransferListener listener) {
		transferUserQuickLinks(listener);
	}

	/**
	 * 开始传递
	 */
	private void transferUserQuickLinks(TransferListener listener) {
		ArrayList<ServerSite> siteList = new ArrayList<ServerSite>();

		//如果上下文获取不到
		if (mContext == null) {
			// Without a context no database path can be resolved, so the listener gets false and
			// an empty list.
			notifyOnIOThread(false, listener, siteList);
			return;
		}

		//检查homeCellDB是否存在
		String databasePath = mContext.getDatabasePath(HomeNewCardDatabaseHelper.DATABASE_NAME).getPath();
		File HomeCellDBFile = new File(databasePath);
		Log.d(LOGTAG, "get user data, the HomeCellDBFile exist:" + HomeCellDBFile.exists());

		// The existence check comes first because opening a missing file through an
		// SQLiteOpenHelper would create it.
		if (HomeCellDBFile.exists()) {
			getHomeCellData(siteList);
		}

		//检查旧的快捷方式数据库是否存在
		databasePath = mContext.getDatabasePath("quicklinksv6.db").getPath();
		File QuickLinkDBFile = new File(databasePath);
		Log.d(LOGTAG, "get user data, the QuickLinkDBFile exist:" + QuickLinkDBFile.exists());
		if (QuickLinkDBFile.exists()) {
			getOldQuickLinks(siteList);
		}

		//如果获取到的列表不为空,直接进行转化
		if (!siteList.isEmpty()) {
			Log.d(LOGTAG, "start transfer user data, list size:" + siteList.size());
			startTransferDataOnIOThread(siteList);
		}

		//通知结果
		notifyOnIOThread(true, listener, siteList);
	}

	//读取单元格的数据
	private void getHomeCellData(ArrayList<ServerSite> siteList) {
		// Opening the file through HomeNewCardDatabaseHelper runs its onUpgrade first if the file
		// has an older version.
		SQLiteDatabase database = new HomeNewCardDatabaseHelper(mContext).getReadableDatabase();
		Cursor cursor = null;

		try {
			String[] columns = new String[]{DBHomeNewCard.DBCell.CELL_TITLE, DBHomeNewCard.DBCell.CELL_LINK_URL};
			// Only cells with from type 3 are migrated; all other cells are ignored.
			String selection = DBHomeNewCard.DBCell.CELL_FROM_TYPE + " = 3";

			cursor = database.query(HomeNewCardDatabaseHelper.TABLE_HOMENEWCARD_CELL, columns, selection, null, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					ServerSite site = new ServerSite();
					site.site = new ServerSite.Site();
					site.grid_type = ServerSite.GridType.SITE;
					site.site.rec = false;
					site.site.allow_delete = true;
					site.recommend_app = false;
					site.site.is_deleted = false;
					// The row is written from site.site, so the id goes there as well.
					site.site_id = site.site.site_id = "_" + (System.currentTimeMillis() + siteList.size());
					site.site.name = cursor.getString(cursor.getColumnIndex(DBHomeNewCard.DBCell.CELL_TITLE));
					site.site.icon_url = null;
					site.site.link_url = cursor.getString(cursor.getColumnIndex(DBHomeNewCard.DBCell.CELL_LINK_URL));
					site.site.link_type = 1;
					// from_type 1 is the value getUserAddCount counts, so migrated sites count as
					// user-added in later runs.
					site.from_type = 1;
					site.site.version = 0;
					siteList.add(site);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(LOGTAG, "transfer Exception:" + e.getMessage());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (database != null && database.isOpen()) {
				database.close();
			}
		}
	}

	/**
	 * 读取旧版本快捷方式的数据
	 */
	private void getOldQuickLinks(ArrayList<ServerSite> siteList) {
		SQLiteDatabase database = new QuickLinksDatabaseHelper(mContext).getReadableDatabase();
		Cursor cursor = null;

		try {
			String[] columns = new String[]{"title", "url"};
			String selection = "type = 1";
			// Ordering by position lets the ascending sort ids assigned later keep the old order.
			String orderBy = "position asc";

			cursor = database.query("homepage", columns, selection, null, null, null, orderBy);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					ServerSite site = new ServerSite();
					site.site = new ServerSite.Site();
					site.grid_type = ServerSite.GridType.SITE;
					site.site.rec = false;
					site.site.allow_delete = true;
					site.recommend_app = false;
					site.is_virtual_app = false;
					site.site.is_deleted = false;
					// The row is written from site.site, so the id goes there as well.
					site.site_id = site.site.site_id = "_" + (System.currentTimeMillis() + siteList.size());
					site.site.name = cursor.getString(cursor.getColumnIndex("title"));
					site.site.icon_url = null;
					site.site.link_url = cursor.getString(cursor.getColumnIndex("url"));
					site.site.link_type = 1;
					site.from_type = 1;
					site.site.version = 0;
					siteList.add(site);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(LOGTAG, "transfer Exception:" + e.getMessage());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

			if (database != null && database.isOpen()) {
				database.close();
			}
		}
	}

	//输出已添加的自定义的个数
	private static int getUserAddCount(Context context) {
		Cursor cursor = null;
		try {
			// Counts rows whose from_type is 1 through the content provider; the numbered
			// parameter ?1 is bound to "1". The method returns -1 when the query fails or returns
			// no row.
			cursor = context.getContentResolver().query(Constants.QuickLinksDatabaseHelper.QUICKLINK_URI, new String[]{"count(*)"}, "from_type = ?1", new String[]{"1"}, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getInt(0);
			}
		} catch (Exception e) {
			return -1;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return -1;
	}

	//按新的排序规则给每个快捷方式分配排序id并插入
	private void startTransferDataOnIOThread(ArrayList<ServerSite> siteList) {
		// Each site takes the next id after the count. With a count of 5 and three sites, the ids
		// are 6, 7 and 8; with a failed count of -1 they start at 0.
		int userAddCount = getUserAddCount(mContext);
		for (int i = 0; i < siteList.size(); i++) {
			ServerSite site = siteList.get(i);
			userAddCount++;
			LogUtil.d(LOGTAG, "the new sort id:" + userAddCount);
			//插入到排序表中
			QuickLinksDataCRUDHelper.insertQuickLinkToDatabaseSync(mContext, site, userAddCount);
		}
	}

	/**
	 * 通知结果
	 */
	private void notifyOnIOThread(boolean isSuccess, TransferListener listener, ArrayList<ServerSite> siteList) {
		// With a null listener the result is dropped, but the inserts have already happened.
		if (listener != null) {
			listener.callbackOnIOThread(isSuccess, siteList);
		}
	}
}
