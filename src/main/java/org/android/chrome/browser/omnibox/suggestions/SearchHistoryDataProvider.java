/*
 * Stores and serves the omnibox search history through a content provider over a single
 * "searchhistory" SQLite table. Insert, update, delete and query accept only the collection URI,
 * and the first three notify observers when rows change. Static helpers post their writes to a
 * database executor and go back through the content resolver, so trimming, counting and cache
 * eviction happen off the caller's thread. A static row count shared by those helpers decides when
 * the oldest entries are trimmed, and it is reset to -1 after any bulk delete. getInstance must
 * run before querySuggestionsByWord, because it sets the context used for the prefix lookup.
 */
package org.android.chrome.browser.omnibox.suggestions;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import calvovia.common.annotation.KeepAll;
import calvovia.common.threadpool.BrowserExecutorManager;
import calvovia.common.util.UrlPatterns;
import calvovia.common2.provider.SQLiteContentProvider;
import calvovia.common2.utils.UrlUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchHistoryDataProvider extends SQLiteContentProvider {

	/**
	 * Read-only view over a SuggestionInfo; the getters read straight through to it, while rank
	 * and type are held here, with type filled in by getSearchHistory.
	 */
	public final static class SuggestSite {

		private double mRank;
		private SuggestionInfo mSiteInfo;
		public String type;

		public SuggestSite(SuggestionInfo info) {
			mSiteInfo = info;
		}

		public double getRank() {
			return mRank;
		}

		protected void setRank(double mRank) {
			this.mRank = mRank;
		}

		public String getSite() {
			return mSiteInfo.site;
		}

		public String getUrl() {
			return mSiteInfo.url;
		}

		public String getTitle() {
			return mSiteInfo.title;
		}
	}

	public interface SuggestionListener {
		void onFinishGetDataFromLocal(CharSequence constraint, List<SuggestItem> results);
    }

	/**
	 * Plain holder for one history row; website rows fill site and title from columns 1 and 2,
	 * search rows fill only title from column 1.
	 */
	@KeepAll
	public static class SuggestionInfo {
		public String site;
		public String title;
		public String url;
	}

	private static final String NAME = "SUGGESTION_THREAD";
	private static Context mContext;
	private static final UriMatcher URI_MATCHER;

	/**
	 * UriMatcher codes; every operation handles only SEARCH_HISTORY, so an id URI falls to each
	 * method's default branch.
	 */
	private static final int SEARCH_HISTORY = 152;
	private static final int SEARCH_HISTORY_ID = 153;
	
	/**
	 * Trimming rule: once the cached count exceeds 1000, rows matching the 100 oldest inputs by
	 * last_time are removed.
	 */
	private static final int MAX_SEARCH_HISTORY_COUNT = 1000;
	private static final int DELETE_SEARCH_HISTORY_COUNT = 100;
	/**
	 * -1 means the row count is unknown; removeOldDate counts rows when it sees -1, and clear and
	 * delete set it back to -1.
	 */
	private static int sSearchHistoryCount = -1;
	static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI("com.happy.browser.searchhistory", "searchhistory", SEARCH_HISTORY);
        URI_MATCHER.addURI("com.happy.browser.searchhistory", "searchhistory/#", SEARCH_HISTORY_ID);
    }
	
	private static HashMap<String, String> sProjectionMap;
	static {
		sProjectionMap = new HashMap<String, String>();
		sProjectionMap.put("_id", "_id");
	}
	
	/**
	 * Kept as a string because it travels as the "limit" query parameter that query reads back.
	 */
	private static final String mMostVisitsLimit = Integer.toString(10);
	private SearchHistoryDataProvider.SuggestionListener mListener = null;
	private SearchHistoryDBHelper mOpenHelper;
	
	/**
	 * Creates the helper lazily, once; the transaction methods and query dereference mOpenHelper,
	 * so they rely on this having run first.
	 */
	@Override
    public SQLiteOpenHelper getDatabaseHelper(Context context) {
		if (mOpenHelper == null) {
			mOpenHelper = new SearchHistoryDBHelper(context);
		}
        return mOpenHelper;
        
    }
	
    /**
     * Only the collection URI inserts; for example row 42 returns the URI with "/42" appended,
     * while other URIs return null without notifying anyone.
     */
    @Override
    public Uri insertInTransaction(Uri uri, ContentValues values, boolean callerIsSyncAdapter) {

        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        long rowId = 0;
        switch (URI_MATCHER.match(uri)) {
            case SEARCH_HISTORY: {
                rowId = db.insertOrThrow("searchhistory", null, values);
                break;
            }

            default:
                rowId = -1;
        }

        if (rowId >= 0) {
            postNotifyUri(uri);
            return ContentUris.withAppendedId(uri, rowId);
        } else {
            return null;
        }
    }

    /**
     * Observers are notified only when at least one row changed; an unknown URI throws instead of
     * returning 0.
     */
    @Override
    public int updateInTransaction(Uri uri, ContentValues values, String selection,
            String[] selectionArgs, boolean callerIsSyncAdapter) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count;

        switch (URI_MATCHER.match(uri)) {
            case SEARCH_HISTORY:
                count = db.update("searchhistory", values, selection, selectionArgs);
                break;

            default:
                throw new UnsupportedOperationException("Unknown update URI " + uri);
        }

        if (count > 0) {
            postNotifyUri(uri);
        }
        return count;
    }

    /**
     * Same rule as update: notify only on a nonzero count, throw on any other URI.
     */
    @Override
    public int deleteInTransaction(Uri uri, String selection, String[] selectionArgs,
            boolean callerIsSyncAdapter) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count = 0;

        int match = URI_MATCHER.match(uri);
        switch (match) {
            case SEARCH_HISTORY:
                count = db.delete("searchhistory", selection, selectionArgs);
                break;

            default:
                throw new UnsupportedOperationException("Unknown delete URI " + uri);
        }
        if (count > 0) {
            postNotifyUri(uri);
        }
        return count;
    }

    @Override
    @Nullable
    public String getType(@NonNull Uri uri) {
        return null;
    }

    /**
     * limit and groupBy come from the URI's query parameters, not from the arguments; when absent
     * they are null, so no limit or grouping applies.
     */
    @Override
    @Nullable
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        int uriType = URI_MATCHER.match(uri);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String limit = uri.getQueryParameter("limit");
        String groupBy = uri.getQueryParameter("groupBy");

        switch (uriType) {
            case SEARCH_HISTORY: {
                qb.setTables("searchhistory");
                break;
            }
            default:
                throw new UnsupportedOperationException("Unknown query URI " + uri);
        }

        Cursor cursor = qb.query(db, projection, selection, selectionArgs, groupBy, null, sortOrder, limit);

        // Binding the URI lets postNotifyUri from the write methods re-trigger observers of this
        // cursor.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }
    
    /**
     * Runs on the DB executor: trims first, then looks for rows with the same input so that a
     * repeat entry updates url, type and last_time rather than adding a row; the cached suggestion
     * for the key is dropped so the next lookup rereads it.
     */
    public static void addSearchUrl(final Context context, final String key, final String value, final boolean isSearch) {
		BrowserExecutorManager.postForDbTasks(new Runnable() {
			
			@Override
			public void run() {
				removeOldDate(context);
				Uri uri = SearchHistory.CONTENT_URI.buildUpon().appendQueryParameter("limit", mMostVisitsLimit).build();
				Cursor cursor = context.getContentResolver().query(uri, SearchHistory.PROJECTION, 
						"input = ?", new String[] {key}, "last_time DESC");
				ContentValues values = new ContentValues();
				values.put("input", key);
				values.put("url", value);
				values.put("type", isSearch ? "search" : "website");
				values.put("last_time", System.currentTimeMillis());
				
				SuggestionWrapper.getInstance(context).removeHistoryCache(key);
				// A null cursor is treated like no match and inserts; only inserts raise the
				// cached count.
				if (cursor == null || cursor.getCount() == 0) {
					context.getContentResolver().insert(SearchHistory.CONTENT_URI, values);
					sSearchHistoryCount ++;
				} else if (cursor != null
						&& cursor.getCount() > 0) {
					context.getContentResolver().update(SearchHistory.CONTENT_URI,
							values, "input =? ",
							new String[] { key });
				}
				
				if (cursor != null) {
					cursor.close();
				}
			}
		});
	}
    
    /**
     * When the count is unknown it only counts and does not trim on that call; later calls trim.
     * Example: a count of 1001 deletes rows whose input is among the 100 oldest and leaves 901.
     */
    private static void removeOldDate(Context context) {
    	if (sSearchHistoryCount == -1) {
	    	Cursor c = context.getContentResolver().query(SearchHistory.CONTENT_URI, null, null, null, null);
	    	if (c != null) {
	    		sSearchHistoryCount = c.getCount();
	    		c.close();
	    	} else {
	    		sSearchHistoryCount = 0;
	    	}
    	} else if (sSearchHistoryCount > MAX_SEARCH_HISTORY_COUNT) {
    		context.getContentResolver().delete(SearchHistory.CONTENT_URI, 
    				"input in (select input from searchhistory order by last_time limit " + DELETE_SEARCH_HISTORY_COUNT + ")", null);
    		sSearchHistoryCount -= DELETE_SEARCH_HISTORY_COUNT;
    	}
    }
    
    /**
     * Asynchronously sets the title on every row whose input equals key; input is written back
     * with the same value.
     */
    public static void updateSearchUrlTitle(final Context context,
			final String key, final String title) {
		BrowserExecutorManager.postForDbTasks(new Runnable() {

			@Override
			public void run() {
				ContentValues values = new ContentValues();
				values.put("title", title);
				values.put("input", key);
				context.getContentResolver().update(SearchHistory.CONTENT_URI,
						values, "input =? ",
						new String[] { key });
			}
		});
	}
    
	/**
	 * Synchronous prefix lookup: input LIKE key followed by %, newest first, at most 10 rows;
	 * columns are read by index, so they depend on the order of SearchHistory.PROJECTION, with
	 * type at index 4.
	 */
	public static final ArrayList<SuggestSite> getSearchHistory(Context context, String key) {
		ArrayList<SuggestSite> list = new ArrayList<SuggestSite>();
		Uri uri = SearchHistory.CONTENT_URI.buildUpon().appendQueryParameter("limit", mMostVisitsLimit).build();
		Cursor cursor = context.getContentResolver().query(uri, SearchHistory.PROJECTION, 
				"input like ?", new String[] {key + "%"}, "last_time DESC");
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					SuggestionInfo info = new SuggestionInfo();
					String type = cursor.getString(4);
					if ("website".equalsIgnoreCase(type)) {
						info.site = cursor.getString(1);
						info.title = cursor.getString(2);
					} else {
						info.title = cursor.getString(1);
					}
					SuggestSite site = new SuggestSite(info);
					site.type = type;
					list.add(site);
				}
			} finally {
				cursor.close();
			}
		}
		return list;
	}
	
	/**
	 * The cache is cleared at once, but the rows are removed later on the DB thread, and the count
	 * is reset so the next add recounts.
	 */
	public static void clearSearchHistory(final Context context) {
		SuggestionWrapper.getInstance(context).clearHistoryCache();
		BrowserExecutorManager.postForDbTasks(new Runnable() {
			
			@Override
			public void run() {
				context.getContentResolver().delete(SearchHistory.CONTENT_URI, null, null);
				sSearchHistoryCount = -1;
			}
		});
	}
	
	/**
	 * Matches on the url column, not input, and clears the whole suggestion cache, not just this
	 * key.
	 */
	public static void deleteSearchHistory(final Context context, final String key) {
		SuggestionWrapper.getInstance(context).clearHistoryCache();
		BrowserExecutorManager.postForDbTasks(new Runnable() {
			
			@Override
			public void run() {
				context.getContentResolver().delete(SearchHistory.CONTENT_URI, "url=?", new String[] {key});
				sSearchHistoryCount = -1;
			}
		});
	}

	public void setSuggestListener(SuggestionListener listener) {
		if(mListener != listener) {
			mListener = listener;
		}
	}

    private static SearchHistoryDataProvider mInstance = null;
	
	/**
	 * Stores the application context on every call; creation is double-checked under a lock on the
	 * NAME string constant.
	 */
	public static SearchHistoryDataProvider getInstance(Context context) {
		mContext = context.getApplicationContext();
		if (mInstance == null) {
			synchronized (NAME) {
				if (mInstance == null) {
					mInstance = new SearchHistoryDataProvider();
				}
			}
		}
		return mInstance;
	}

	/**
	 * Runs the database lookup on the calling thread and maps each site to a SuggestItem of title,
	 * site and type; the listener, if set, receives the list even when it is empty.
	 */
	public void querySuggestionsByWord(CharSequence constraint) {
		List<SuggestSite> list = SearchHistoryDataProvider.getSearchHistory(mContext, constraint.toString());
		List<SuggestItem> results = new ArrayList<SuggestItem>();

		for(SuggestSite site : list) {
			SuggestItem item = new SuggestItem(site.getTitle(), site.getSite(), site.type);
			results.add(item);
		}
		if(mListener != null) {
			mListener.onFinishGetDataFromLocal(constraint, results);
		}
		return;
	}

	/**
	 * Returns true only when the fixed-up, trimmed text matches neither the web URL pattern
	 * (checked in lower case) nor the accepted scheme pattern (checked as typed); null or empty
	 * text gives false.
	 */
	public static boolean isSearchUrl(String url) {
		if (url == null) {
			return false;
		}

		url = UrlUtils.fixUrl(url).trim();
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		String lowerCase = url.toLowerCase();
		if (!UrlPatterns.WEB_URL.matcher(lowerCase).matches() && !UrlUtils.ACCEPTED_URI_SCHEMA.matcher(url).matches()) {
			return true;
		}
		return false;
	}
}
