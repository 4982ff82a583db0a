/*
 * Lets the user add or edit a bookmark, or add or edit a quick link, from a title field and a URL
 * field. Intent extras fill the fields and choose the mode kept in mType. The two tabs switch
 * between bookmark and quick-link mode, and the OK button calls save(), which picks the save path
 * for that mode. Two loaders feed the screen: recent history, whose rows fill the fields when
 * tapped, and bookmark folders, which fill the folder spinner. A bookmark save runs on its own
 * thread and reports through mHandler, which closes the screen on success; a quick-link save hands
 * off to background work and the screen closes at once.
 */
package org.android.chrome.browser.bookmark;

import android.app.LoaderManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.happy.browser.R;

import calvovia.common2.provider.BrowserContract;
import calvovia.common2.utils.BackgroundThread;
import calvovia.common2.utils.UrlUtils;
import calvovia.homepage.data.QuickLinksDataCRUDHelper;
import calvovia.homepage.provider.QuickLinksDataProvider;
import calvovia.homepage.provider.ServerSite;
import calvovia.homepage.utils.QuicklinkUtils;

import java.util.ArrayList;
import java.util.List;

import miui.support.app.ActionBar;
import miui.support.app.ActionBarActivity;

import org.android.chrome.browser.util.BookmarkUtils;

/**
 * Listens for clicks on the action bar buttons and on both tabs, and receives the results of both
 * loaders; the loader id tells the two cursors apart.
 */
public class AddQuickLinkOrBookmarkActivity extends ActionBarActivity implements
		View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Intent extra keys read in onCreate. The Bundle passed to SaveQuicklinkTask reuses
	 * EXTRA_TITLE and EXTRA_URL as its own keys.
	 */
	public final static String EXTRA_URL = "url";

	public final static String EXTRA_TITLE = "title";
	public final static String EXTRA_TOUCH_ICON_URL = "touch_icon_url";
	public final static String EXTRA_FAVICON = "favicon";
	public final static String EXTRA_SITE_ID = "site_id";
	/**
	 * Only add bookmark part will be shown.
	 */
	public final static String ONLY_SHOW_BOOKMARK_PART = "only_show_bookmark_part";
	public final static String EXTRA_BACKGROUD_COLOR = "backgroud_color";
	public final static String EXTRA_IS_FOLDER = "is_folder";
	public final static String EXTRA_BOOKMARK_ADDED = "bookmark_added";
	public final static String EXTRA_QUICKLINK_ADDED = "quicklink_added";
	public final static String EXTRA_BOOKMARK_GROUP_ID = "bookmark_group_id";
	public final static String EXTRA_BOOKMARK_ID = "bookmark_id";
	public final static String EXTRA_EDIT = "is_edit";
	public final static String EXTRA_ACTION_EDIT_BOOKMARK = "action_edit_bookmark";
	public final static String EXTRA_QUICKLINK_EDIT = "quicklink_edit";
	public final static String EXTRA_ADD_INTO_READING_LIST = "add_into_reading_list";
	
	/**
	 * Save modes kept in mType; save() dispatches on them. Adding and editing a bookmark share one
	 * mode and are told apart by mBookmarkId.
	 */
	private static final int ADD_OR_EDIT_BOOKMARK = 1;
	private static final int ADD_QUICKLINK = 2;
	private static final int EDIT_QUICKLINK = 3;
	private int mType = ADD_OR_EDIT_BOOKMARK;
	/**
	 * Set from EXTRA_EDIT; its only effect here is that the background colour extra gets read into
	 * mDomainColor.
	 */
	private boolean mIsQuicklinkEdit;
	private EditText mTitleInput;
	private EditText mUrlInput;
	/**
	 * Icon stored with a newly inserted quick link. It comes from EXTRA_FAVICON or from a tapped
	 * history row, and it is cleared once the URL text no longer equals mSelectedUrl.
	 */
	private Bitmap mFavicon;
	/**
	 * URL of the most recently tapped history row; the URL watcher compares against it to decide
	 * whether mFavicon still fits.
	 */
	private String mSelectedUrl;
	private String mSiteId;
	private int mDomainColor = 0;

	private Button mCancleBtn;
	private Button mOKBtn;
	private FloatingGroupExpandableListView mQuickLinkHistoryExpandableList;
	/**
	 * Loader ids, destroyed again in onDestroy. These are separate constants from the mode
	 * constants, even though both sets start at 1.
	 */
	private static final int LOADER_ID_BOOKMARK_FOLDERS = 1;
	private static final int LOADER_ID_HISTORY_FOLDERS = 2;

	private Bundle mMap;

	private HistoryAdapter mHistoryAdapter;
	private byte[] mFaviconData;

	private TextView mAddQuicklink;
	private TextView mAddBookmark;

	private TextView mEmptyView;
	
	private static final int MSG_URL_EXISTS = 101;
	private static final int MSG_SAVE_FAILED = 102;
	private static final int MSG_SAVE_SUCCES = 103;
	/**
	 * mBookmarkUrl is the intent URL as read back from the field and lets a bookmark edit that
	 * keeps its URL skip the duplicate check; mOriginalUrl is the raw intent URL, used by
	 * editQuicklink for the same purpose.
	 */
	private String mBookmarkUrl;
	private String mOriginalUrl;
	
	private View mGroupChoosePart;
	/**
	 * -1 marks a new bookmark. Folder id 1 is the default parent and the first spinner entry.
	 */
	private static final long BOOKMARK_ID_NO_ID = -1;
	private static final long ROOT_FOLDER_ID = 1;
	private long mBookmarkId = BOOKMARK_ID_NO_ID;
	private long mBookmarkGroupId = ROOT_FOLDER_ID;
	private Spinner mGroupChooseSpinner;
	/**
	 * Parallel lists: spinner position i shows mAllFolderNames.get(i) and saves into folder
	 * mAllFolderId.get(i). Both are null until the folder loader returns at least one row.
	 */
	private List<Long> mAllFolderId;
	private List<String> mAllFolderNames;
	
	private TextView mTitleTextView;
	
	/**
	 * The handler is created while the activity is being built on the main thread, so messages
	 * sent from the bookmark save thread reach the views on that thread. Only MSG_SAVE_SUCCES
	 * closes the screen; the other two messages leave it open for correction.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_URL_EXISTS: {
				// Focuses the URL field and puts the cursor at the end, so the duplicate error
				// shows where the user can edit at once.
				mUrlInput.requestFocus();
				mUrlInput.setSelection(mUrlInput.getEditableText().length());
				mUrlInput.setError(getResources().getString(
						R.string.bookmark_url_already_exisit));
				break;
			}
			case MSG_SAVE_FAILED: {
				Toast.makeText(getApplicationContext(),
						R.string.bookmark_not_saved, Toast.LENGTH_SHORT).show();
				break;
			}
			case MSG_SAVE_SUCCES: {
				Toast.makeText(getApplicationContext(),
						R.string.bookmark_saved, Toast.LENGTH_SHORT).show();
				finish();
				break;
			}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_quicklink_or_bookmark);

		final ActionBar actionBar = getSupportActionBar();
		final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View customActionBarView = inflater.inflate(
				R.layout.add_quick_link_bar, null);
		customActionBarView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		customActionBarView.setBackground(null);

		// button1 is Cancel and button2 is OK; onClick tells them apart by comparing references.
		mCancleBtn = (Button) customActionBarView.findViewById(android.R.id.button1);
		mOKBtn = (Button) customActionBarView.findViewById(android.R.id.button2);
		mCancleBtn.setOnClickListener(this);
		mOKBtn.setOnClickListener(this);
		
		mTitleTextView = (TextView)customActionBarView.findViewById(android.R.id.title);
		mTitleTextView.setText(R.string.add_new_bookmark);
		
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(customActionBarView);

		mAddQuicklink = (TextView) findViewById(R.id.add_quicklink);
		mAddQuicklink.setOnClickListener(this);
		mAddBookmark = (TextView) findViewById(R.id.add_bookmark);
		mAddBookmark.setOnClickListener(this);

		mTitleInput = (EditText) findViewById(R.id.bookmark_title);
		mUrlInput = (EditText) findViewById(R.id.bookmark_url);
		// Keeps mFavicon tied to the URL it came from, so a hand-edited URL is not saved with the
		// icon of another site.
		mUrlInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// if user edit url, then the icon not match any more
				if (!TextUtils.equals(s.toString(), mSelectedUrl)) {
					mFavicon = null;
				}
			}
		});

		mEmptyView = (TextView) findViewById(R.id.tv_quick_link_no_history);

		mQuickLinkHistoryExpandableList = (FloatingGroupExpandableListView) findViewById(R.id.elv_add_quick_link_history);
		mQuickLinkHistoryExpandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Only HistoryItem rows carry a URL and title. Returning true consumes the click
				// either way.
				if (v instanceof HistoryItem) {
					HistoryItem item = (HistoryItem) v;
					// mSelectedUrl is set before setText because setText runs the URL watcher,
					// which would otherwise clear mFavicon. The icon is assigned afterwards so it
					// is the tapped row's icon that remains.
					mSelectedUrl = item.getUrl();
					mTitleInput.setText(item.getName());
					mUrlInput.setText(mSelectedUrl);
					mFavicon = item.getFavicon();
				}
				return true;
			}
		});
		
		mQuickLinkHistoryExpandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				// The adapter has a single group, so position 0 is the only case. The empty hint
				// appears when that group expands with no history rows and hides when it
				// collapses.
				if (groupPosition == 0) {
					if (mHistoryAdapter == null || mHistoryAdapter.mCursor == null || mHistoryAdapter.mCursor.getCount() == 0) {
						mEmptyView.setVisibility(View.VISIBLE);
					}
				} 
			}
		});
		
		mQuickLinkHistoryExpandableList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
				if (groupPosition == 0) {
					if (mHistoryAdapter == null || mHistoryAdapter.mCursor == null || mHistoryAdapter.mCursor.getCount() == 0) {
						mEmptyView.setVisibility(View.GONE);
					}
				} 
			}
		});

		mQuickLinkHistoryExpandableList
				.setOverScrollMode(View.OVER_SCROLL_NEVER);

		// Starts the history query; its result arrives in onLoadFinished, where the adapter is
		// created.
		getLoaderManager().restartLoader(LOADER_ID_HISTORY_FOLDERS, null, this);

		// With no extras, the defaults stand: bookmark mode, no bookmark id, root folder, and
		// empty fields.
		mMap = getIntent().getExtras();
		if (mMap != null) {
			final String url = mMap.getString(EXTRA_URL);
			if (url != null) {
				mUrlInput.setText(url);
				// Keeps the URL as it reads back from the field, which SaveBookmarkRunnable
				// compares against the URL being saved.
				mBookmarkUrl = mUrlInput.getEditableText().toString();
				mOriginalUrl = url;
			}
			final String title = mMap.getString(EXTRA_TITLE);
			if (title != null) {
				mTitleInput.setText(title);
				mTitleInput.setSelection(mTitleInput.getText().length());
			}

			String siteId = mMap.getString(EXTRA_SITE_ID);
			// An empty site id is ignored, leaving mSiteId null for updateQuicklink.
			if (!TextUtils.isEmpty(siteId)) {
				mSiteId = siteId;
			}

			boolean isBookmarkAdded = mMap.getBoolean(EXTRA_BOOKMARK_ADDED,
					false);
			if (isBookmarkAdded) {
				mTitleTextView.setText(R.string.action_menu_text_bookmark_added);
			}

			mFaviconData = mMap.getByteArray(EXTRA_FAVICON);
			if (mFaviconData != null) {
				// A decoding failure is swallowed, and mFavicon is then left without an icon.
				try {
					mFavicon = BitmapFactory.decodeByteArray(mFaviconData, 0,
							mFaviconData.length);
				} catch (Throwable t) {
					// ignore;
				}
			}

			mIsQuicklinkEdit = mMap.getBoolean(EXTRA_EDIT);
			if (mIsQuicklinkEdit) {
				mDomainColor = mMap.getInt(EXTRA_BACKGROUD_COLOR);
			}
			// A missing EXTRA_BOOKMARK_ID leaves -1, so the bookmark save path inserts a new row
			// rather than updating one.
			mBookmarkId = mMap.getLong(EXTRA_BOOKMARK_ID, BOOKMARK_ID_NO_ID);
			mBookmarkGroupId = mMap.getLong(EXTRA_BOOKMARK_GROUP_ID, ROOT_FOLDER_ID);
			boolean onlyShowBookmarkPart = mMap.getBoolean(
					ONLY_SHOW_BOOKMARK_PART, false);
			// Hides the tab row and its hint, so the mode stays as set from the extras, and titles
			// the screen as an edit when a bookmark id was given.
			if (onlyShowBookmarkPart) {
				findViewById(R.id.choose_item_view).setVisibility(View.GONE);
				findViewById(R.id.choose_item_hint_text).setVisibility(
						View.GONE);
				mTitleTextView.setText(mBookmarkId != BOOKMARK_ID_NO_ID ? R.string.edit_bookmark : R.string.add_new_bookmark);
			}
			
			// If both quick-link flags are set, the add check below runs last, so mType ends as
			// ADD_QUICKLINK with the add title.
			boolean editQuickLink = mMap.getBoolean(EXTRA_QUICKLINK_EDIT, false);
			if (editQuickLink) {
				mTitleTextView.setText(R.string.edit_bookmark);
				mType = EDIT_QUICKLINK;
				mTitleInput.requestFocus();
			}
			
			boolean addQuickLink = mMap.getBoolean(EXTRA_QUICKLINK_ADDED, false);
			if (addQuickLink) {
				mTitleTextView.setText(R.string.add_new_quicklink);
				mType = ADD_QUICKLINK;
				mTitleInput.requestFocus();
			}
		}

		// Runs after the intent extras are read, so the selected tab is the one mType saves as.
		if (mType == ADD_QUICKLINK) {
			mAddQuicklink.setSelected(true);
			mAddBookmark.setSelected(false);
		} else if (mType == ADD_OR_EDIT_BOOKMARK) {
			mAddQuicklink.setSelected(false);
			mAddBookmark.setSelected(true);
		}

		// Touching either field clears its error. Returning false leaves the touch to the
		// EditText's normal handling.
		mUrlInput.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mUrlInput.setError(null);
				return false;
			}
		});
		mTitleInput.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mTitleInput.setError(null);
				return false;
			}
		});
		// A second URL watcher; it runs alongside the favicon watcher, and emptying the field
		// removes any error shown on it.
		mUrlInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// clear the error once the url input is emptied
				if (s.length() == 0) {
					mUrlInput.setError(null);
				}
			}
		});
		
		mGroupChoosePart = findViewById(R.id.bookmark_group_part);
		mGroupChooseSpinner = (Spinner)findViewById(R.id.group_spinner);
		// Called before the folder loader returns, when mAllFolderId is still null, so the folder
		// chooser starts hidden.
		updateGroupChooseVisibility();
		getLoaderManager().restartLoader(LOADER_ID_BOOKMARK_FOLDERS, null, this);
		// finally, show keyboard.
		if (TextUtils.isEmpty(mUrlInput.getText())) {
			Handler h = new Handler();
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.showSoftInput(mTitleInput, 0);
				}
			}, 350);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending save results are dropped here, so a late success message cannot show a toast or
		// call finish on a destroyed screen.
		getLoaderManager().destroyLoader(LOADER_ID_BOOKMARK_FOLDERS);
		getLoaderManager().destroyLoader(LOADER_ID_HISTORY_FOLDERS);
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
	}

	/** return true if the activity should be finished right away. */
	private boolean save() {
		if (mType == ADD_OR_EDIT_BOOKMARK) {
			return saveBookmark();
		} else if (mType == ADD_QUICKLINK) {
			return saveQuicklink();
		} else if (mType == EDIT_QUICKLINK) {
			return editQuicklink();
		}
		return false;
	}

	/** new quicklink will be put at the end of all quicklinks */
	private boolean saveQuicklink() {
		// The URL is passed through fixUrl and then validateUrl; an empty result is rejected
		// before the title is checked. A duplicate only shows a toast. Returning true lets onClick
		// close the screen while SaveQuicklinkTask continues in the background.
		final String title = mTitleInput.getText().toString().trim();
		String url = UrlUtils.fixUrl(mUrlInput.getText().toString()).trim();
		url = QuicklinkUtils.validateUrl(getApplicationContext(), url);
		if (TextUtils.isEmpty(url)) {
			mUrlInput.requestFocus();
			mUrlInput.setError(getResources().getText(R.string.quicklink_cannot_save_url));
			return false;
		} else if (TextUtils.isEmpty(title)) {
			mTitleInput.requestFocus();
			mTitleInput.setError(getResources().getText(R.string.bookmark_needs_title));
			return false;
		} else if (QuicklinkUtils.checkSameQuicklink(getApplicationContext(), url, false, null)) {
			Toast.makeText(this, R.string.quicklink_saved_before, Toast.LENGTH_LONG).show();
			return false;
		} else {
			final Bundle quicklinkData = new Bundle();
			quicklinkData.putString(EXTRA_TITLE, title);
			quicklinkData.putString(EXTRA_URL, url);
			new SaveQuicklinkTask(getApplicationContext()).execute(quicklinkData);		
			return true;
		}
	}
	
	/**
	 * Unlike saveQuicklink, the URL is not passed through fixUrl. The duplicate check is skipped
	 * when the URL equals the original URL, raw or validated. For example, an edit that changes
	 * only the title never reports the link as saved before.
	 */
	private boolean editQuicklink() {
		final String title = mTitleInput.getText().toString().trim();
		String url = mUrlInput.getText().toString().trim();
		url = QuicklinkUtils.validateUrl(getApplicationContext(), url);
		if (TextUtils.isEmpty(url)) {
			mUrlInput.requestFocus();
			mUrlInput.setError(getResources().getText(R.string.bookmark_cannot_save_url));
			return false;
		} else if (TextUtils.isEmpty(title)) {
			mTitleInput.requestFocus();
			mTitleInput.setError(getResources().getText(R.string.bookmark_needs_title));
			return false;
		} else if (!TextUtils.equals(mOriginalUrl, url) && 
				!TextUtils.equals(QuicklinkUtils.validateUrl(getApplicationContext(), mOriginalUrl), url)
				&& QuicklinkUtils.checkSameQuicklink(getApplicationContext(), url, false, null)) {
			Toast.makeText(this, R.string.quicklink_saved_before, Toast.LENGTH_LONG).show();			
			return false;
		} else {
			final Bundle quicklinkData = new Bundle();
			quicklinkData.putString(EXTRA_TITLE, title);
			quicklinkData.putString(EXTRA_URL, url);
			new SaveQuicklinkTask(getApplicationContext()).execute(quicklinkData);
			return true;	
		}
	}
	
	/**
	 * Reads activity state (mType, the input fields, mFavicon and mSiteId) when it runs.
	 * doInBackground only posts work to the IO thread and returns true, so onPostExecute can show
	 * the saved toast before the database write has finished.
	 */
	private class SaveQuicklinkTask extends AsyncTask<Bundle, Void, Boolean> {

		private Context mContext;

		public SaveQuicklinkTask(Context context) {
			mContext = context.getApplicationContext();
		}

		@Override
		protected Boolean doInBackground(Bundle... params) {
			// mType is read when the task runs, not when it is created.
			if (mType == EDIT_QUICKLINK) {
				updateQuicklink();
			} else {
				String url = params[0].getString(EXTRA_URL);
				insertQuicklink(url);
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Edits get no toast; adds get the saved or not-saved message.
			if (mType != EDIT_QUICKLINK) {
				Toast.makeText(mContext,
						result ? R.string.quicklink_saved
								: R.string.quicklink_not_saved,
						Toast.LENGTH_LONG).show();
			}	
		}
		
		/**
		 * Only the URL comes from the Bundle; the title is read from the input field again here.
		 */
		private void insertQuicklink(final String url) {	
			final String title = mTitleInput.getText().toString().trim();			
			// save the icon if one is known.
			if (mFavicon != null) {
				QuicklinkUtils
						.saveQuicklinkIcon(getApplicationContext(), url, mFavicon);
			}
			
			BackgroundThread.postOnIOThread(new Runnable() {
				@Override
				public void run() {
					// Describes a user-added, deletable, non-recommended site grid entry. Its site
					// id is an underscore followed by the current time in milliseconds.
					ServerSite data = new ServerSite();
					data.site = new ServerSite.Site();
					data.grid_type = ServerSite.GridType.SITE;
					data.site.rec = false;
					data.site.allow_delete = true;
					data.recommend_app = false;
					data.is_virtual_app = false;
					data.site.is_deleted = false;
					data.site.site_id = "_" + System.currentTimeMillis();
					data.site.name = title;
					data.site.link_url = url;
					data.site.link_type = 1;
					data.from_type = 1;
					data.site.version = 0;
					int count = QuickLinksDataCRUDHelper.getTopQuickLinkCount(mContext);
					// After a failed query the count is -1, and nothing is inserted or reloaded.
					// Otherwise the new link takes position count + 1, after the existing ones; for
					// example, 8 links put it at 9, and none put it at 1.
					if (count >= 0) {
						QuickLinksDataCRUDHelper.insertQuickLinkToDatabaseSync(mContext, data, count + 1);
						QuickLinksDataProvider.getInstance(mContext).reloadFromDatabaseSync();
					}
				}
			});
		}
		
		/**
		 * Passes mSiteId from the intent, the URL field's text as it stands, and the trimmed
		 * title. It then reloads the provider so it reflects the updated row.
		 */
		private void updateQuicklink() {
			final String siteId = mSiteId;
			final String url = mUrlInput.getText().toString();
			final String title = mTitleInput.getText().toString().trim();
			BackgroundThread.postOnIOThread(new Runnable() {

				@Override
				public void run() {
					QuickLinksDataCRUDHelper.updateSingleQuickLinkByUrlSync(getApplicationContext(), siteId, url, title);
					QuickLinksDataProvider.getInstance(mContext).reloadFromDatabaseSync();
				}	
			});
		}
	}

	/**
	 * Checks run in this order: title, then fixUrl, then getValidateUrl. Each failure focuses the
	 * field concerned, shows an error on it and returns false.
	 */
	private boolean saveBookmark() {
		// Save what the user has inputted
		final String title = mTitleInput.getText().toString().trim();

		if (TextUtils.isEmpty(title)) {
			mTitleInput.requestFocus();
			mTitleInput.setError(getResources().getText(
					R.string.bookmark_needs_title));
			return false;
		}

		String url = UrlUtils.fixUrl(mUrlInput.getText().toString().trim());

		if (TextUtils.isEmpty(url)) {
			mUrlInput.requestFocus();
			mUrlInput.setError(getResources().getText(
					R.string.bookmark_needs_url));
			return false;
		}

		url = BookmarkUtils.getValidateUrl(url);

		if (TextUtils.isEmpty(url)) {
			mUrlInput.requestFocus();
			mUrlInput.setError(getResources().getText(
					R.string.bookmark_url_not_valid));
			return false;
		}

		final long currentBookmarkId = mBookmarkId;
		long folderId = mBookmarkGroupId;
		// With folders loaded, the spinner position picks the parent; position 0 is the root entry
		// added in onLoadFinished. Without them, the intent's group id is kept.
		if (mAllFolderId != null && mAllFolderId.size() > 0) {
			int selectedPosition = mGroupChooseSpinner.getSelectedItemPosition();
			folderId = mAllFolderId.get(selectedPosition);
		}
		
		final long parentId = folderId;
		final String validateUrl = url;
		final String mainTitle = title;
		Thread t = new Thread(new SaveBookmarkRunnable(validateUrl, mainTitle,
				currentBookmarkId, parentId));
		t.start();
		// The activity is finished by the handler once the save succeeds.
		return false;
	}

	/**
	 * Holds values captured on the main thread, so the save thread does not need to read the
	 * views.
	 */
	private class SaveBookmarkRunnable implements Runnable {
		private String mUrl;
		private String mTitle;
		private long mId;
		private long mGroupId;

		public SaveBookmarkRunnable(String url, String title, long id, long groupId) {
			mUrl = url;
			mTitle = title;
			mId = id;
			mGroupId = groupId;
		}

		@Override
		public void run() {
			Context appContext = getApplicationContext();
			// A new bookmark is added only if no bookmark already has this URL; otherwise the URL
			// field gets the duplicate error.
			if (mId == BOOKMARK_ID_NO_ID) {
				if (BookmarkUtils.haveSameUrlBookmark(appContext, mUrl)) {
					mHandler.sendEmptyMessage(MSG_URL_EXISTS);
				} else {
					boolean added = BookmarkUtils.addBookmark(appContext, false, mUrl, mTitle, null, mGroupId);
					mHandler.sendEmptyMessage(added ? MSG_SAVE_SUCCES
							: MSG_SAVE_FAILED);
				}
			} else {				
				// An edit skips the duplicate check when the URL is unchanged from the intent URL.
				// If the URL is changed to one another bookmark already uses, the edit is refused.
				if (!TextUtils.equals(mBookmarkUrl, mUrl) && BookmarkUtils.haveSameUrlBookmark(appContext, mUrl)) {
					// a bookmark with this url already exists
					mHandler.sendEmptyMessage(MSG_URL_EXISTS);
				} else {			
					// Writes the title, URL and parent folder to the bookmark row addressed by its
					// id.
					ContentValues values = new ContentValues();
					values.put("title", mTitle);
					values.put("url", mUrl);
					values.put("parent", mGroupId);
	
					Uri uri = ContentUris.withAppendedId(
							BrowserContract.Bookmarks.CONTENT_URI, mId);
					// update the bookmark
					int updated = appContext.getContentResolver().update(uri,
							values, null, null);
					// Exactly one updated row counts as success; zero rows, for example a bookmark
					// that no longer exists, sends the failure message.
					mHandler.sendEmptyMessage(updated == 1 ? MSG_SAVE_SUCCES
							: MSG_SAVE_FAILED);
				}
			}
		}
	}

	/**
	 * The keyboard is hidden before super.finish(), while the focused view still has a window
	 * token.
	 */
	@Override
	public void finish() {
		hideIme();
		super.finish();
	}

	private void hideIme() {
		try {
			InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			View view = getCurrentFocus();

			// Needs an active input method and a focused view. Any exception while hiding is
			// ignored so that finish still completes.
			if (inputMethodManager.isActive() && view != null) {
				inputMethodManager.hideSoftInputFromWindow(
						view.getWindowToken(), 0);
			}
		} catch (Exception e) {
			// ignore hide input method exception.
		}
	}

	@Override
	public void onClick(View v) {
		// Tapping the tab that is already selected does nothing. Switching tabs changes mType, the
		// screen title and whether the folder chooser is shown. OK closes the screen only when
		// save() returns true; a bookmark save returns false and closes later through mHandler.
		if (v == mAddBookmark && !mAddBookmark.isSelected()) {
			mAddBookmark.setSelected(true);
			mAddQuicklink.setSelected(false);
			mType = ADD_OR_EDIT_BOOKMARK;
			updateGroupChooseVisibility();
			mTitleTextView.setText(R.string.add_new_bookmark);
		} else if (v == mAddQuicklink && !mAddQuicklink.isSelected()) {
			mAddQuicklink.setSelected(true);
			mAddBookmark.setSelected(false);
			mType = ADD_QUICKLINK;
			updateGroupChooseVisibility();
			mTitleTextView.setText(R.string.add_new_quicklink);
		} else if (v == mCancleBtn) {
			finish();
		} else if (v == mOKBtn) {
			if (save()) {
				finish();
			}
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		switch (id) {
		// Queries the combined history content with a limit of 50 passed as a query parameter,
		// keeps only rows with at least one visit, and orders them newest first. HistoryQuery's
		// indexes depend on the order of PROJECTION.
		case LOADER_ID_HISTORY_FOLDERS: // quicklink history
			Uri.Builder urlHistoryBuilder = BrowserContract.Combined.CONTENT_URI
					.buildUpon()
					.appendQueryParameter("limit", "50"); 
			CursorLoader cursorLoader = new CursorLoader(this,
					urlHistoryBuilder.build(), 
					HistoryQuery.PROJECTION,
					"visits > 0", null,
					"date DESC");
			return cursorLoader;

		case LOADER_ID_BOOKMARK_FOLDERS:
			CursorLoader cl = new BookmarksLoader(this, null, null, true);
			return cl;

		default:
			return null;
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		switch (loader.getId()) {
		case LOADER_ID_HISTORY_FOLDERS:
			// The first result builds the adapter, wraps it and expands the only group; later
			// results just swap the cursor.
			if (mHistoryAdapter == null) {
				mHistoryAdapter = new HistoryAdapter(getApplicationContext(),
						data);
				mQuickLinkHistoryExpandableList
						.setAdapter(new WrapperExpandableListAdapter(
								mHistoryAdapter));
				mQuickLinkHistoryExpandableList.expandGroup(0);
			} else {
				mHistoryAdapter.updateCursor(data);
			}
			break;

		case LOADER_ID_BOOKMARK_FOLDERS:
			// Columns are read by position, with 0 as the folder id and 2 as the name. The root
			// entry goes first, so an intent group id of 1 selects position 0.
			if (data != null && data.getCount() != 0) {
				mAllFolderId = new ArrayList<Long>();
				mAllFolderNames = new ArrayList<String>();
				mAllFolderId.add(ROOT_FOLDER_ID);
				mAllFolderNames.add(getResources().getString(R.string.root_folder_lable));
				
				data.moveToFirst();
				do {
					long id = data.getLong(0);
					String name = data.getString(2);
					// the reading list folder is shown with a localized name
					if (TextUtils.equals(name, "_readinglist_in_database_")) {
						name = getString(R.string.readmodelist_bookmarks_to_show);
					}
					mAllFolderId.add(id);
					mAllFolderNames.add(name);
				} while (data.moveToNext());
				
				// Made visible here, then updateGroupChooseVisibility hides it again in quick-link
				// mode.
				mGroupChoosePart.setVisibility(View.VISIBLE);
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, mAllFolderNames);
				adapter.setDropDownViewResource(R.layout.bookmark_group_spinner_item);
				mGroupChooseSpinner.setAdapter(adapter);
				int index = mAllFolderId.indexOf(mBookmarkGroupId);
				mGroupChooseSpinner.setSelection(index);
			} else {
				// With no folders, saveBookmark falls back to mBookmarkGroupId and the chooser
				// stays hidden.
				mAllFolderId = null;
				mAllFolderNames = null;
			}
			updateGroupChooseVisibility();
			break;

		default:
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}

	/**
	 * Shows the history cursor as one group whose children are the cursor rows, in cursor order.
	 */
	private class HistoryAdapter extends BaseExpandableListAdapter {
		private Context mContext;
		private Cursor mCursor;
		Drawable mFaviconBackground;

		HistoryAdapter(Context context, Cursor c) {
			mContext = context;
			mCursor = c;
			mFaviconBackground = BookmarkUtils.createListFaviconBackground(context);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Returns the Boolean result of moving the cursor, not the row's data; getChildView
			// reads the cursor itself.
			return (mCursor == null) ? null : mCursor
					.moveToPosition(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Child ids are row positions, which hasStableIds reports as stable.
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return (mCursor == null) ? 0 : mCursor.getCount();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public int getGroupCount() {
			return 1;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View header = convertView;
			if (header == null) {
				HistoryGroupItem item = new HistoryGroupItem(mContext);
				header = item;
			}

			TextView textView = (TextView) header
					.findViewById(R.id.group_label);
			ImageView iew = (ImageView) header
					.findViewById(R.id.iv_history_header_arrow);
			iew.setVisibility(View.VISIBLE);

			textView.setText(getResources().getString(R.string.quicklink_quick_select));
			if (header instanceof HistoryGroupItem) {
				((HistoryGroupItem) header).setGroupPosition(groupPosition);
				if (groupPosition == 0) {
					// Only group 0 exists, so the first-header background is the one used.
					header.setBackgroundResource(calvovia.ui.R.drawable.history_header_bg_first);
				} else {
					header.setBackgroundResource(calvovia.ui.R.drawable.history_header_bg);
				}
			}
			
			// Also set the group arrow
			iew.setImageResource(isExpanded ? R.drawable.history_header_arrow_up
					: R.drawable.history_header_arrow_down);
			return header;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			HistoryItem historyItem;
			// Check if the old view can be reused.
			if (convertView != null && convertView instanceof HistoryItem) {
				historyItem = (HistoryItem) convertView;
			} else {
				historyItem = new HistoryItem(mContext, false);
				// Padding is set to the view's own current values.
				historyItem.setPadding(historyItem.getPaddingLeft(),
						historyItem.getPaddingTop(),
						historyItem.getPaddingRight(),
						historyItem.getPaddingBottom());
				historyItem.setFaviconBackground(mFaviconBackground);
			}

			// Moves the cursor to the row, then reads it through HistoryQuery's indexes. A missing
			// favicon blob sets null, so a reused row does not keep the previous row's icon.
			mCursor.moveToPosition(childPosition);
			historyItem.setName(mCursor.getString(HistoryQuery.INDEX_TITE));
			historyItem.setUrl(mCursor.getString(HistoryQuery.INDEX_URL));
			byte[] b = mCursor.getBlob(HistoryQuery.INDEX_FAVICON);
			if (b != null) {
				historyItem.setFavicon(BitmapFactory
						.decodeByteArray(b, 0, b.length));
			} else {
				historyItem.setFavicon(null);
			}
			// A bookmark column value of 1 marks the row as already bookmarked; any other value
			// counts as not bookmarked.
			historyItem.setIsBookmark(mCursor
					.getInt(HistoryQuery.INDEX_IS_BOOKMARK) == 1);
			historyItem.setDateLastVisited(mCursor
					.getLong(HistoryQuery.INDEX_DATE_LAST_VISITED));
			historyItem.setHistoryOrBookmarkId(mCursor
					.getLong(HistoryQuery.INDEX_ID));

			return historyItem;
		}

		/**
		 * Swaps in the newer loader cursor and redraws the list from it.
		 */
		public void updateCursor(Cursor cursor) {
			mCursor = cursor;
			notifyDataSetChanged();
		}
	}
	
	/**
	 * The chooser is shown only in bookmark mode and only once at least one folder has been
	 * loaded.
	 */
	private void updateGroupChooseVisibility(){
		if (mType == ADD_OR_EDIT_BOOKMARK && mAllFolderId != null && mAllFolderId.size() > 0) {
			mGroupChoosePart.setVisibility(View.VISIBLE);
		} else {
			mGroupChoosePart.setVisibility(View.GONE);
		}
	}

	/**
	 * The INDEX_ constants are positions in PROJECTION; for example, INDEX_URL 3 selects "url".
	 * Reordering either one without the other makes getChildView read the wrong columns.
	 */
	private interface HistoryQuery {

		static final String[] PROJECTION = new String[] { "_id",
				"date", "title", "url",
				"favicon", "visits",
				"bookmark", };

		static final int INDEX_ID = 0;
		static final int INDEX_DATE_LAST_VISITED = 1;
		static final int INDEX_TITE = 2;
		static final int INDEX_URL = 3;
		static final int INDEX_FAVICON = 4;
		static final int INDEX_VISITS = 5;
		static final int INDEX_IS_BOOKMARK = 6;
	}
}
