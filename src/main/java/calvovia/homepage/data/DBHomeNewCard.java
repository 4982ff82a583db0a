/*
 * Holds the column-name constants for two SQLite tables: the outer class names the columns of the
 * card table, and the nested DBCell class names the columns of the cell table.
 * HomeNewCardDatabaseHelper builds its CREATE TABLE statements from these names, and
 * OldQuickLinksTransferHelper reads cell rows by them. Both tables use the same strings for c_id,
 * _id, deleted, modified and version, so only the table name in a query tells the two apart.
 */
package calvovia.homepage.data;

public class DBHomeNewCard {
	/**
	 * Names the auto-increment integer primary key in HomeNewCardDatabaseHelper's table
	 * definition, which is a separate column from the text CARD_ID.
	 */
	public static final String _ID = "_id";
	/**
	 * 卡片ID 即switch_id
	 */
	public static final String CARD_ID = "c_id";
	/**
	 * 排序ID
	 */
	public static final String CARD_SORT_ID = "c_sort_id";
	/**
	 * 卡片名称
	 */
	public static final String CARD_NAME = "c_name";
	/**
	 * 卡片图标URL
	 */
	public static final String CARD_ICON_URL = "c_icon_url";
	/**
	 * 广告位
	 */
	public static final String AD_POS = "ad_pos";
	/**
	 * 广告类型
	 */
	public static final String AD_TYPE = "ad_type";
	/**
	 * 广告图URL
	 */
	public static final String AD_IMG_URL = "ad_img_url";
	/**
	 * 广告图的点击跳转地址
	 */
	public static final String AD_LINK_URL = "ad_link_url";
	/**
	 * 广告图的点击跳转地址类型
	 */
	public static final String AD_LINK_TYPE = "ad_link_type";
	/**
	 * 广告刷新时间
	 */
	public static final String AD_REFRESH_TIME = "ad_refresh_time";
	/**
	 * 内联广告类型
	 */
	public static final String INNER_AD_TYPE = "inner_ad_type";
	/**
	 * 内联广告数量
	 */
	public static final String INNER_AD_COUNT = "inner_ad_count";
	/**
	 * 网页URL
	 */
	public static final String WEB_URL = "web_url";
	/**
	 * 网页高度
	 */
	public static final String WEB_H = "web_h";
	/**
	 * 卡片是否已删除 0：未删除 1:删除
	 */
	public static final String IS_DELETED = "deleted";
	/**
	 * 卡片本地修改的版本号
	 */
	public static final String MODIFIED = "modified";
	/**
	 * 卡片服务器修改的版本号
	 */
	public static final String VERSION = "version";
	/**
	 * 卡片类型
	 */
	public static final String CARD_TYPE = "c_type";
	/**
	 * 内联广告按钮与标题组件上下排列的方式
	 */
	public static final String INNER_AD_BTN_UPPER = "inner_ad_btn_upper";

	/**
	 * The private constructor means the class is only a holder of constants and is never
	 * instantiated.
	 */
	private DBHomeNewCard() {}

	/**
	 * Column names for the cell table; cells store the id of their card in a column with the same
	 * name, c_id, as the card table uses. OldQuickLinksTransferHelper selects on CELL_FROM_TYPE =
	 * 3 when it collects cells to migrate.
	 */
	public static class	DBCell {
		public static final String _ID = "_id";

		/**
		 * 卡片ID
		 */
		public static final String CARD_ID = "c_id";

		/**
		 * 单元格ID
		 */
		public static final String CELL_ID = "cell_id";

		/**
		 * 排序ID
		 */
		public static final String CELL_SOR_ID = "cell_sort_id";

		/**
		 * 组建类型
		 */
		public static final String CELL_TYPE = "cell_type";

		/**
		 * 组建高度
		 */
		public static final String CELL_H = "cell_h";

		/**
		 * 组建文本内容
		 */
		public static final String CELL_TITLE = "cell_title";

		/**
		 * 组建文本内容颜色
		 */
		public static final String CELL_TITLE_COLOR = "cell_title_color";

		/**
		 * 图标样式
		 */
		public static final String CELL_ICON_STYLE = "cell_icon_style";

		/**
		 * 图标宽度
		 */
		public static final String CELL_ICON_W = "cell_icon_w";

		/**
		 * 图标高度
		 */
		public static final String CELL_ICON_H = "cell_icon_h";

		/**
		 * 图标URL
		 */
		public static final String CELL_ICON_URL = "cell_icon_url";

		/**
		 * 单元格的点击跳转地址类型
		 */
		public static final String CELL_LINK_TYPE = "cell_link_type";

		/**
		 * 单元格的点击跳转地址
		 */
		public static final String CELL_LINK_URL = "cell_link_url";

		/**
		 * 卡片是否已删除 0：未删除 1:删除
		 */
		public static final String IS_DELETED = "deleted";

		/**
		 * 卡片本地修改的版本号
		 */
		public static final String MODIFIED = "modified";

		/**
		 * 卡片服务器修改的版本号
		 */
		public static final String VERSION = "version";

		/**
		 * 单元格来源类型
		 */
		public static final String CELL_FROM_TYPE = "cell_from_type";

	}
}
