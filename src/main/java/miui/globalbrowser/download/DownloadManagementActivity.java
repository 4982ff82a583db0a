/*
 * Shows the browser's downloads in an expandable list and lets the user filter them by media type,
 * select several entries and delete them. A cursor loader feeds rows to the list adapter, while a
 * progress handler and a completion broadcast receiver push live updates to that same adapter
 * between onResume and onPause. A long press starts an action mode, and from then on child clicks
 * toggle entries in a shared selection map keyed by download id. Deletion goes through a
 * confirmation dialog and then runs on a background task. The overflow button in the action bar
 * opens a menu that can also clear all entries or open a system file browser.
 */
package miui.globalbrowser.download;

import android.app.DownloadManager;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import miui.globalbrowser.common.Env;
import miui.globalbrowser.common.util.LogUtil;
import miui.globalbrowser.common.util.ViewUtils;
import miui.support.app.ActionBar;
import miui.support.app.ActionBarActivity;
import miui.support.app.AlertDialog;
import miui.support.view.ActionMode;
import miui.support.view.EditActionMode;

public class DownloadManagementActivity extends ActionBarActivity implements
		LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, AdapterView.OnItemLongClickListener,
		ExpandableListView.OnChildClickListener, DownloadManagementExpandableListAdapter.OnFilterListener {
	private ExpandableListView mList;
	private DownloadBottomBar mBottomBar;
	private DownloadProgressHandler mDownloadHandler;
	private DownloadManagementExpandableListAdapter mAdapter = null;
	private DownloadCursorLoader mCursorLoader;
	private CompleteReceiver mCompleteReceiver;

	/**
	 * Selected entries keyed by download id; the value records whether the entry had finished,
	 * which decides whether the delete dialog offers to remove files.
	 */
	private final Map<Long, SelectionObjAttrs> mSelectedIds = new HashMap<Long, SelectionObjAttrs>();
	private ActionBar mActionBar;
	private View mMore;
	/**
	 * Non-null only while the selection action mode is active; click handling and selection
	 * toggling test this field to tell selection mode from normal mode.
	 */
	private EditActionMode mEditActionMode = null;
	private ActionMode mActionMode = null;
	public ModeCallback mModeCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_management_layout);
		mList = (ExpandableListView) findViewById(R.id.download);
		mBottomBar = (DownloadBottomBar) findViewById(R.id.download_bottom_bar);

		mAdapter = new DownloadManagementExpandableListAdapter(this);
		mAdapter.setFilterListener(this);
		mList.setAdapter(mAdapter);
		// Expands every group the adapter reports at this point; forceExpandAll returns early if
		// the adapter is null.
		forceExpandAll();
		
		mList.setOnChildClickListener(this);
		mList.setOnItemLongClickListener(this);
		mModeCallback = new ModeCallback(this, mList);

		this.mActionBar = getSupportActionBar();

		mDownloadHandler = new DownloadProgressHandler(this);
		mDownloadHandler.setOnProgressListener(mAdapter);

		initMoreView();

		initLoader();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Context menus are opened by two views: the filter view, found by id, and the overflow
		// button, matched by identity.
		if (v.getId() == R.id.download_filter) {
			getMenuInflater().inflate(R.menu.download_item_filter, menu);
		} else if (v == mMore) {
			getMenuInflater().inflate(R.menu.download_operation_menu, menu);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Each filter entry passes a media-type key to the adapter; "all" and "others" are keys
		// just like the mime prefixes.
		if (id == R.id.download_filter_all_menu_id) {
			mAdapter.setSelectedMediaType("all");
		} else if (id == R.id.download_filter_app_menu_id) {
			mAdapter.setSelectedMediaType("application");
		} else if (id == R.id.download_filter_video_menu_id) {
			mAdapter.setSelectedMediaType("video");
		} else if (id == R.id.download_filter_text_menu_id) {
			mAdapter.setSelectedMediaType("text");
		} else if (id == R.id.download_filter_image_menu_id) {
			mAdapter.setSelectedMediaType("image");
		} else if (id == R.id.download_filter_audio_menu_id) {
			mAdapter.setSelectedMediaType("audio");
		} else if (id == R.id.download_filter_other_menu_id) {
			mAdapter.setSelectedMediaType("others");
		} else if (id == R.id.download_clear_all_menu_id) {
			// Clear-all sends every id the adapter holds, with no action mode and with
			// containsDownloaded true, so the dialog shows the delete-files checkbox.
			deleteDownloadsDialog(null, true, mAdapter.getDownloadIds());
		} else if (id == R.id.donwload_open_file_management_menu_id) {
			openSystemFileExplorer();
		}

		return super.onContextItemSelected(item);
	}

	@Override
	protected void onResume() {
		// A new receiver is created and registered on each resume and unregistered in onPause, so
		// completion broadcasts are only handled while the screen is in the foreground.
		mCompleteReceiver = new CompleteReceiver();
		registerReceiver(mCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

		mDownloadHandler.startHandler();

		super.onResume();
	}

	@Override
	protected void onPause() {
		if (mCompleteReceiver != null) {
			unregisterReceiver(mCompleteReceiver);
		}
		if (mDownloadHandler != null) {
			mDownloadHandler.quitSafely();
		}

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	class CompleteReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// If the extra is missing the id falls back to -1, and that value still goes to the
			// adapter.
			long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			if (mAdapter != null) {
				mAdapter.onCompleteDownloadItem(id);
			}
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	private void initLoader() {
		getLoaderManager().initLoader(1000, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		mCursorLoader = new DownloadCursorLoader(this);
		return mCursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// A null or already closed cursor is ignored, so the adapter keeps its previous data.
		if (cursor == null || cursor.isClosed()) {
			return;
		}
		if (mAdapter != null) {
			mAdapter.swapCursor(cursor);
			// The bottom bar's memory info is refreshed each time new rows arrive.
			mBottomBar.updateMemInfo();
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}

	public void forceExpandAll() {
		if (mAdapter == null) {
			return;
		}
		for (int i = 0; i < mAdapter.getGroupCount(); i++) {
			mList.expandGroup(i);
		}
	}

	public DownloadItems getCurrentDownloadItems() {
		return mAdapter.getDownloadItems();
	}

	protected void initMoreView() {
		if (mActionBar != null) {
			// The button sits at the end of the bar, which is the left side when the layout is
			// right-to-left.
			int gravity = Gravity.CENTER_VERTICAL | (ViewUtils.isLayoutRtl() ? Gravity.START : Gravity.END);
			ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.gravity = gravity;
			mMore = new ImageView(getApplicationContext());
			mMore.setBackgroundResource(R.drawable.download_more_btn);
			mMore.setClickable(true);
			mMore.setOnClickListener(this);
			mActionBar.setDisplayOptions(16, 16);
			mActionBar.setEndView(mMore);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mMore) {
			// The view is registered first so that openContextMenu can build its menu through
			// onCreateContextMenu.
			registerForContextMenu(v);
			openContextMenu(v);
		}
	}

	public void deleteDownloadsDialog(final ActionMode mode, final boolean containsDownloaded, final Long... ids) {
		// With no ids there is nothing to confirm, so no dialog is shown.
		if (ids.length <= 0) {
			return;
		}
		View v = View.inflate(this, R.layout.dialog_content_view, null);
		final CheckBox checkbox = (CheckBox) v.findViewById(R.id.checkbox);
		checkbox.setText(getResources().getString(R.string.download_dialog_confirm_delete_checkbox_message));
		// Several ids use the plural message with the count filled in, for example 3 gives the
		// plural form for three downloads, while a single id uses the fixed one-item message.
		String message = ids.length > 1 ? getResources().getQuantityString(
				R.plurals.download_dialog_confirm_delete_downloads_message, ids.length, ids.length) : getString(R.string.download_dialog_confirm_delete_the_download_item_message);
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setIconAttribute(android.R.attr.alertDialogIcon)
				.setTitle(R.string.download_delete_download)
				.setMessage(message)
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(R.string.download_list_open_xl_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mode != null) {
							mode.finish();
						}
						mSelectedIds.clear();
						// Files are removed when no finished entry is selected, because the
						// checkbox is hidden then; otherwise only when the checkbox is ticked. For
						// example, selecting only running downloads passes true, while selecting a
						// finished file with the box unticked passes false.
						doDeleteDownloads(!containsDownloaded || checkbox.isChecked(), ids);
					}
				});
		// The checkbox view is attached only when finished entries are included; otherwise the
		// dialog shows just the message.
		if (containsDownloaded) {
			builder.setView(v);
		}
		builder.show();
	}

	/**
	 * Static, so the task holds no reference to the activity while it deletes in the background.
	 */
	private static class LocalAsyncTask extends AsyncTask<Void, Void, Void> {
		private boolean deleteFile;
		private Long[] downloadIds;

		LocalAsyncTask(boolean deleteFile, Long... downloadIds) {
			this.deleteFile = deleteFile;
			this.downloadIds = downloadIds;
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (downloadIds.length <= 0) {
				return null;
			}
			for (Long id : downloadIds) {
				// Null elements in the id array are skipped.
				if (id != null) {
					deleteDownloadItem(id, deleteFile);
				}
			}
			return null;
		}

	}

	private void doDeleteDownloads(boolean deleteFile, Long... ids) {
		new LocalAsyncTask(deleteFile, ids).execute();
	}

	private static void deleteDownloadItem(long id, boolean deleteFile) {
		// When files are removed, the local file is deleted if it exists, then the entry is
		// removed through the download manager helper. An unknown id returns before the final
		// removal from the app's own download data.
		if (deleteFile) {
			DownloadItems.DownloadItem item = DownloadManagerHelper.getInstance(Env.getContext()).getDownloadItem(id);
			if (item == null) {
				return;
			}
			String path = item.local_uri;
			if (!TextUtils.isEmpty(path)) {
				File file = new File(path);
				if (file.exists()) {
					file.delete();
				}
			}
			DownloadManagerHelper.getInstance(Env.getContext()).removeDownloadItem(id);
		}
		// Runs in both modes; without file deletion this is the only removal.
		DownloadItemDataUtil.removeDownloadItem(Env.getContext(), id);
	}

	private static class SelectionObjAttrs {
		private String mMimeType;
		private boolean mIsDownloaded;

		SelectionObjAttrs(String mMimeType, boolean mIsDownloaded) {
			this.mMimeType = mMimeType;
			this.mIsDownloaded = mIsDownloaded;
		}

		boolean isDownloaded() {
			return mIsDownloaded;
		}
	}

	/**
	 * Counts are compared, so selection is treated as complete when the map size equals the
	 * adapter's total, for example 5 of 5.
	 */
	private boolean isCheckedAll() {
		int total = mAdapter.getTotalCount();
		return mSelectedIds.size() == total;
	}

	private void updateActionModeBtn() {
		if (mEditActionMode == null) {
			return;
		}

		if (isCheckedAll()) {
			mEditActionMode.setButton(android.R.id.button2, R.string.download_btn_select_none);
		} else {
			mEditActionMode.setButton(android.R.id.button2, R.string.download_btn_select_all);
		}
	}

	private void updateActionModeTitle() {
		if (mActionMode == null) {
			return;
		}

		int n = mSelectedIds.size();
		String template = null;
		// Zero selected uses the empty-selection title; otherwise the plural pattern is formatted
		// with the count, so 2 selected gives the plural form filled with 2.
		String sourceString = n == 0 ? getResources().getString(
				R.string.common_business_v5_edit_mode_title_empty) : getResources().getQuantityString(
				R.plurals.common_business_v5_edit_mode_title, n);
		template = String.format(sourceString, n);
		mActionMode.setTitle((CharSequence) template);
	}

	private class ModeCallback implements ActionMode.Callback {
		private final DownloadManagementActivity mDownloadList;
		private ExpandableListView mListView;
		private MenuItem mDeleteItem;

		public ModeCallback(DownloadManagementActivity history, ExpandableListView listView) {
			mDownloadList = history;
			mListView = listView;
			// Clears the shared edit-mode marker; onCreateActionMode sets it again when a mode
			// starts.
			mEditActionMode = null;
		}

		/**
		 * With uncheckAll the map is emptied and every finished and running item is unticked;
		 * otherwise each item is selected. Both paths then refresh the title, the list and the
		 * delete button.
		 */
		private void checkAll(boolean uncheckAll) {
			DownloadItems items = mDownloadList.getCurrentDownloadItems();

			if (uncheckAll) {
				mDownloadList.mSelectedIds.clear();

				for (int i = 0; i < items.getDownloadedCount(); i++) {
					DownloadItems.DownloadItem item = items.getDownloadedItem(i);
					item.checked = false;
				}
				for (int i = 0; i < items.getDownloadingCount(); i++) {
					DownloadItems.DownloadItem item = items.getDownloadingItem(i);
					item.checked = false;
				}

				mEditActionMode.setButton(android.R.id.button2, R.string.download_btn_select_all);
			} else if (items != null) {
				for (int i = 0; i < items.getDownloadedCount(); i++) {
					DownloadItems.DownloadItem item = items.getDownloadedItem(i);
					selectItem(item);
				}
				for (int i = 0; i < items.getDownloadingCount(); i++) {
					DownloadItems.DownloadItem item = items.getDownloadingItem(i);
					selectItem(item);
				}

				mEditActionMode.setButton(android.R.id.button2, R.string.download_btn_select_none);
			}

			updateActionModeTitle();
			mAdapter.notifyDataSetChanged();
			setMenuItemState();
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mActionMode = mode;
			final String title = getActionModeTitle();
			if (!TextUtils.isEmpty(title)) {
				mode.setTitle(title);
			}
			MenuInflater inflater = mDownloadList.getMenuInflater();
			inflater.inflate(R.menu.download_edit_mode_menu, menu);
			mDeleteItem = menu.findItem(R.id.delete_download);
			// Storing the mode here marks selection mode as active for the click handlers.
			mEditActionMode = (EditActionMode) mode;
			if (mEditActionMode != null) {
				mEditActionMode.setButton(android.R.id.button1, android.R.string.cancel);
				mEditActionMode.setButton(android.R.id.button2, R.string.download_btn_select_all);
			}
			// The adapter switches to multi-choice display and the bottom bar is hidden until the
			// mode ends.
			mAdapter.onEnterMutiChoice();
			mBottomBar.setVisibility(View.GONE);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false tells the framework the menu was not changed.
			return false;
		}

		protected final String getActionModeTitle() {
			return getResources().getString(R.string.common_business_v5_edit_mode_title_empty);
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Ending the mode drops the selection, restores the adapter and the bottom bar, and
			// clears the edit-mode marker.
			mSelectedIds.clear();
			mAdapter.onExitMutiChoice();
			mEditActionMode = null;
			mBottomBar.setVisibility(View.VISIBLE);
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			int id = item.getItemId();
			if (id == R.id.delete_download) {
				// The selected ids are copied into an array before the mode ends, because ending
				// the mode clears the map.
				deleteDownloadsDialog(mode, isContainsDownloaded(), mSelectedIds.keySet().toArray(new Long[0]));
				mode.finish();
			} else if (id == android.R.id.button1) {
				mode.finish();
			} else if (id == android.R.id.button2) {
				// The second button acts as a toggle: if everything is already selected it clears
				// the selection, otherwise it selects all.
				boolean uncheckAll = isCheckedAll();
				checkAll(uncheckAll);
			}
			return true;
		}

		/**
		 * Relies on mDeleteItem, which is set in onCreateActionMode, so this must only run after a
		 * mode has started.
		 */
		public void setMenuItemState() {
			if (mSelectedIds.size() > 0) {
				mDeleteItem.setEnabled(true);
			} else {
				mDeleteItem.setEnabled(false);
			}
		}

		/**
		 * Returns true as soon as any selected entry had finished downloading; an empty selection
		 * gives false.
		 */
		public boolean isContainsDownloaded() {
			for (Map.Entry<Long, SelectionObjAttrs> entry : mSelectedIds.entrySet()) {
				SelectionObjAttrs obj = entry.getValue();
				if (obj.isDownloaded()) {
					return true;
				}
			}
			return false;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The flat list position is converted to a packed position so group headers can be told
		// apart from children.
		long pos = mList.getExpandableListPosition(position);
		int itemType = ExpandableListView.getPackedPositionType(pos);
		if (itemType == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
			// Returning false leaves long presses on group headers unhandled.
			return false;
		}

		// onItemViewChecked does nothing while mEditActionMode is null, so the mode is started
		// before the pressed item is toggled.
		if (mEditActionMode == null) {
			startSupportActionMode(mModeCallback);
		}

		onItemViewChecked((DownloadItemView) view);
		updateActionModeTitle();
		updateActionModeBtn();
		return true;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		DownloadItemView itemView = (DownloadItemView) v;
		DownloadItems.DownloadItem item = (DownloadItems.DownloadItem) itemView.getTag();

		// In selection mode a click toggles the item; otherwise the adapter handles the click on
		// the item.
		if (mEditActionMode != null) {
			onItemViewChecked(itemView);
			updateActionModeBtn();
			updateActionModeTitle();
		} else {
			mAdapter.onDownloadedItemViewClick(v, item);
		}

		return false;
	}

	private void selectItem(DownloadItems.DownloadItem item) {
		if (item == null) {
			return;
		}

		// The item is always marked checked, but its attributes are recorded only the first time
		// its id is seen, so repeated selection keeps the first entry.
		item.checked = true;

		if (!mSelectedIds.containsKey(item.download_id)) {
			// Only a successful status counts as downloaded; failed, paused or running entries are
			// recorded as not downloaded.
			boolean isDownloaded = item.status == DownloadManager.STATUS_SUCCESSFUL;
			try {
				mSelectedIds.put(item.download_id, new SelectionObjAttrs(item.media_type, isDownloaded));
			} catch (UnsupportedOperationException e) {
				e.printStackTrace();
			}
		}
	}

	public void onItemViewChecked(DownloadItemView itemView) {
		if (mEditActionMode == null) {
			return;
		}

		DownloadItems.DownloadItem item = (DownloadItems.DownloadItem) itemView.getTag();

		try {
			// Toggles selection: a checked item is unchecked and removed from the map, an
			// unchecked one goes through selectItem.
			if (item.checked) {
				item.checked = false;
				mSelectedIds.remove(item.download_id);
			} else {
				selectItem(item);
			}
		} catch (UnsupportedOperationException e) {
			e.printStackTrace();
		}

		// The row view and the delete button are then synced with the new state.
		itemView.setChecked(item.checked);
		mModeCallback.setMenuItemState();
	}

	/**
	 * Tries the documents viewer first, then a content picker, and shows a toast only if neither
	 * can be resolved.
	 */
	private void openSystemFileExplorer() {
		if (tryOpenDocumentsUi()) {
			return;
		}

		if (tryOpenSystemPicker()) {
			return;
		}

		Toast.makeText(this, R.string.download_open_file_explorer_failed, Toast.LENGTH_SHORT).show();
	}

	private boolean tryOpenDocumentsUi() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setType(DocumentsContract.Root.MIME_TYPE_ITEM);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		// Starting only after resolveActivity finds a handler avoids launching an intent that
		// nothing can handle.
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivity(intent);
			return true;
		}

		LogUtil.d("tryOpenDocumentsUi", "Failed to start " + intent.toUri(0));
		return false;
	}

	private boolean tryOpenSystemPicker() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("file/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);

		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivity(intent);
			return true;
		}

		LogUtil.d("tryOpenSystemPicker", "Failed to start " + intent.toUri(0));
		return false;
	}

	@Override
	public void onFilterAction(View view) {
		registerForContextMenu(view);
		openContextMenu(view);
	}
}
