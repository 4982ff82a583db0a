/*
 * Keeps a capped, recency-ordered list of visited sites, searches and other suggestion items in
 * the most-visited content provider, and reads the newest back as SuggestItem objects. Each write
 * entry point first resolves a URL. Then, on an AsyncTask, it either refreshes the date of rows
 * already holding that URL or inserts a new row and prunes the table. getMostVisited reads on the
 * caller's thread, but every write and delete runs in the background, so a read made right after a
 * write may not see it. Cursor reads depend on the PROJECTION order and the INDEX constants
 * staying in step.
 */
package org.android.chrome.browser.omnibox.suggestions;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import calvovia.common.util.LogUtil;
import calvovia.common2.utils.UrlUtils;

import java.util.ArrayList;

public class MostVisitedDataProvider {
    
	private static final String LOGTAG = "SearchEngines";
	/**
	 * Sent as the limit query parameter in getMostVisited, asking for ten rows.
	 */
	private static final String mMostVisitsLimit = Integer.toString(10);

	/**
	 * When an insert finds at least MAX_MOST_VISITED_COUNT rows, truncateSyncHistory deletes up to
	 * this many of the oldest; for example, 1000 rows drop to 900.
	 */
	private static final int TRUNCATE_N_OLDEST = 100;

	private static final int MAX_MOST_VISITED_COUNT = 1000;

	/**
	 * Column order here sets the cursor positions, so each INDEX constant must equal the position
	 * of its column in PROJECTION.
	 */
	private interface MostVisitedQuery {
        public static final String[] PROJECTION = {
                MostVisited._ID, // 0
                MostVisited.TITLE, // 1
                MostVisited.SUB_TITLE, // 2
                MostVisited.TYPE, // 3
                MostVisited.DOC_TYPE, // 4
                MostVisited.ADS_INFO, // 5
                MostVisited.URL, // 6
                MostVisited.WEB_URL, // 7
                MostVisited.DATE, // 8
        };

        public static final int INDEX_ID = 0;
        public static final int INDEX_TITLE = 1;
        public static final int INDEX_SUB_TITLE = 2;
        public static final int INDEX_TYPE = 3;
        public static final int INDEX_DOC_TYPE = 4;
        public static final int INDEX_ADS_INFO = 5;
        public static final int INDEX_URL = 6;
        public static final int INDEX_WEB_URL = 7;
        public static final int INDEX_DATE = 8;
        
    }

	public MostVisitedDataProvider() {

	}

	/**
	 * Writes a bare row for a visited site or search: URL, title, type and the current time as
	 * DATE, leaving sub title, doc type, web URL and ads info unset.
	 */
	private static final void addMostVisitedUrl(ContentResolver cr, String title, String type, String url) {
	    ContentValues values = new ContentValues();
        values.put(MostVisited.URL, url);
        values.put(MostVisited.TITLE, title);
        values.put(MostVisited.TYPE, type);
        values.put(MostVisited.DATE, System.currentTimeMillis());
        cr.insert(MostVisited.CONTENT_URI, values);
	}
	
	/**
	 * Stores the full item. The detail URL goes into URL, the column later used for lookup, and
	 * the item's own URL goes into WEB_URL. Ads info is stored as JSON text so getMostVisited can
	 * pass it back to setAdsInfo.
	 */
	private static final void addMostVisitedUrl(ContentResolver cr, SuggestItem item) {
        ContentValues values = new ContentValues();
        values.put(MostVisited.TITLE, item.title);
        values.put(MostVisited.SUB_TITLE, item.subtitle);
        values.put(MostVisited.TYPE, item.type);
        values.put(MostVisited.DOC_TYPE, item.docType);
        values.put(MostVisited.DATE, System.currentTimeMillis());
        
        if (item.detailUrl != null) {
            values.put(MostVisited.URL, item.detailUrl.url);
        }
        values.put(MostVisited.WEB_URL, item.getUrl());
        if (item.ads != null) {
            values.put(MostVisited.ADS_INFO, item.ads.toJson().toString());
        }
        
        cr.insert(MostVisited.CONTENT_URI, values);
    }
	
	   public static final ArrayList<SuggestItem> getMostVisited(Context context) {
		   ArrayList<SuggestItem> items = new ArrayList<SuggestItem>();
	        // Newest first by DATE, with the row limit passed as a query parameter on the URI.
	        Uri limitUri = MostVisited.CONTENT_URI.buildUpon()
	                .appendQueryParameter("limit", mMostVisitsLimit).build();
	        Cursor c = context.getContentResolver().query(limitUri, MostVisitedQuery.PROJECTION,
	                null, null, MostVisited.DATE + " DESC");
	        // A null cursor gives back an empty list rather than an error.
	        if (c != null) {
	        	try {
	        		while (c.moveToNext()) {
	        			String keyword = c.getString(MostVisitedQuery.INDEX_TITLE);
	        			SuggestItem item = null;
	        			String type = c.getString(MostVisitedQuery.INDEX_TYPE);
	        			// Website rows are rebuilt from id, title and URL, and search rows from id
	        			// and title with no URL. Any other type is rebuilt with sub title, doc
	        			// type, detail URL and web URL.
	        			if ("website".equals(type)) {
	        				item = new SuggestItem(c.getString(MostVisitedQuery.INDEX_ID), keyword, c.getString(MostVisitedQuery.INDEX_URL), type);
	        				item.extra = "509964hd9-hdaj30-7e38-90il-fejdw5uf45e25";
	        			} else if ("search".equals(type)) {
	        				item = new SuggestItem(c.getString(MostVisitedQuery.INDEX_ID), keyword, null, type);
	        				item.extra = "509964hd9-hdaj30-7e38-90il-fejdw5uf45e25";
	        			} else {
	        				String subTitle = c.getString(MostVisitedQuery.INDEX_SUB_TITLE);
	        				String docType = c.getString(MostVisitedQuery.INDEX_DOC_TYPE);
	        				String detailUrl = c.getString(MostVisitedQuery.INDEX_URL);
	        				String ads = c.getString(MostVisitedQuery.INDEX_ADS_INFO);
	        				String webUrl = c.getString(MostVisitedQuery.INDEX_WEB_URL);
	        				item = new SuggestItem(c.getString(MostVisitedQuery.INDEX_ID), keyword, subTitle, type, docType, detailUrl, webUrl);
	        				item.extra = "509964hd9-hdaj30-7e38-90il-fejdw5uf45e25";
	        				// Empty ads text is skipped, so items stored without ads keep no ads
	        				// info.
	        				if (!TextUtils.isEmpty(ads)) {
	        					item.setAdsInfo(ads);
	        				}
	        			}
	        			items.add(item);
	        		}
	        	} finally {
	        		c.close();
	        	}
	        }
	        return items;
	}
	
	/**
	 * Deletes every row, since no selection is given, on a background task; failures are only
	 * logged or printed, so the caller gets no signal of success.
	 */
	public static final void clearMostVisited(Context context) {
		final ContentResolver cr = context.getContentResolver();
		
		new AsyncTask<Void, Void, Void> () {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					cr.delete(MostVisited.CONTENT_URI, null, null);
				} catch (IllegalStateException e) {
					LogUtil.e(LOGTAG, "clearMostVisited", e);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		}.execute();
	}
	
	public static void updateMostVisitedHistory(Context context, final String title, final String type, final String url) {
		final ContentResolver cr = context.getContentResolver();
		
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				Cursor c = null;

				try {
					c = cr.query(MostVisited.CONTENT_URI, MostVisitedQuery.PROJECTION, MostVisited.URL + "=?",
				            new String[] { url }, MostVisited.DATE + " DESC");
		            // An existing URL only has its DATE refreshed, which moves it to the front of
		            // getMostVisited; its title and type are kept, and every row with that URL is
		            // updated.
		            if (c.moveToFirst()) {
		                ContentValues values = new ContentValues();
		                values.put(MostVisited.DATE, System.currentTimeMillis());
		                cr.update(MostVisited.CONTENT_URI, values, MostVisited.URL + "=?", new String[] { url });
		            } else {
		            	addMostVisitedUrl(cr, title, type, url);
		            	// Pruning runs only after an insert, because a date refresh never grows
		            	// the table.
		            	truncateSyncHistory(cr);
		            }
				} catch (Exception e) {
					// Any failure, including a null cursor, is logged and the visit is not
					// recorded.
					LogUtil.e(LOGTAG, "updateMostVisited", e);
				} finally {
					if (c != null) {
		            	c.close();
		            }
				}
				return null;
			}
			
		}.execute();
	}
	
	/**
	 * Removes one row by its _ID. A null item or an empty id returns before any task is queued.
	 */
	public static void clearMostVisitedHistoryItem(Context context, SuggestItem item) {
		if (item == null)
			return;
		
		final ContentResolver cr = context.getContentResolver();
		final String id = item.id;
		
		if (TextUtils.isEmpty(id)) {
			return;
		}
		
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				
				try {
					cr.delete(MostVisited.CONTENT_URI, MostVisited._ID + "=?", new String[] { id });
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				return null;
			}
			
		}.execute();
	}
	
	/**
	 * Picks the lookup key by type: website and search items use their own URL, all others their
	 * detail URL; with no key the visit is not recorded.
	 */
	public static void updateMostVisitedHistory(Context context, final SuggestItem item) {
		if (item == null)
			return;
		
		final ContentResolver cr = context.getContentResolver();
		final String type = item.type;
		
		String tempUrl = null;
		
		if ("website".equals(type) || "search".equals(type)) {
			tempUrl = item.getUrl();
		} else {
			if (item.detailUrl != null) {
				tempUrl = item.detailUrl.url;
			}
		}
		
		if (TextUtils.isEmpty(tempUrl)) {
			return;
		}
		
		// Changes the caller's item, so app rows are stored without a doc type.
		if ("app".equals(type)) {
			item.docType = null;
		}
		
		final String url = tempUrl;
		
		new AsyncTask<Void, Void, Void>() {
			
			// Kept as a field of the task so the finally block can reach and close it.
			Cursor c = null;
			
			@Override
			protected Void doInBackground(Void... params) {
				
				try {
					c = cr.query(MostVisited.CONTENT_URI, MostVisitedQuery.PROJECTION, MostVisited.URL + "=?",
				            new String[] { url }, MostVisited.DATE + " DESC");
					if (c.moveToFirst()) {
		                ContentValues values = new ContentValues();
		                values.put(MostVisited.DATE, System.currentTimeMillis());
		                cr.update(MostVisited.CONTENT_URI, values, MostVisited.URL + "=?", new String[] { url });
		            } else {
		            	addMostVisitedUrl(cr, item);
		            	truncateSyncHistory(cr);
		            }
				} catch (Exception e) {
					LogUtil.e(LOGTAG, "updateMostVisited", e);
				} finally {
					// Closing is wrapped so a close failure does not escape doInBackground.
					try {
	                    if (c != null) {
	                        c.close();
	                    }
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
				}
				return null;
			}
			
		}.execute();
	}
	
	/**
	 * A search URI is stored as both title and URL with type search. Any other text is stored as a
	 * website titled by its host, so a full page URL is listed under just its host name. Null text
	 * records nothing.
	 */
	public static void addSearchOrLoadUrlHistory(Context context, String text) {
		context.getContentResolver();
		
		if (text == null) {
			return;
		}
		
		if (UrlUtils.isSearchUri(text)) {
			updateMostVisitedHistory(context, text, "search", text);
		} else {
			String host = UrlUtils.getHost(text);
			updateMostVisitedHistory(context, host, "website", text);
		}
	}
	
	/**
	 * Records a tapped suggestion link as a website visit under the given title; a null title
	 * skips recording.
	 */
	public static void addSuggestionLinkHistory(Context context, String title, String url) {
		context.getContentResolver();
		
		if (title == null) {
			return;
		}
		
		updateMostVisitedHistory(context, title, "website", url);
	}
	
	/**
	 * Walks the ids oldest first by DATE and deletes them one at a time. With 1000 rows the first
	 * 100 are removed, leaving 900; with 999 or fewer nothing is deleted.
	 */
	private static void truncateSyncHistory(ContentResolver resolver) {
        Cursor cursor = null;
        try {
            cursor = resolver.query(MostVisited.CONTENT_URI, new String[] {
                MostVisited._ID
            }, null, null,
                    MostVisited.DATE + " ASC");
            if (cursor.moveToFirst() && cursor.getCount() >= MAX_MOST_VISITED_COUNT) {
                for (int i = 0; i < TRUNCATE_N_OLDEST; ++i) {
                    resolver.delete(MostVisited.CONTENT_URI, MostVisited._ID + "=?",
                            new String[] { cursor.getString(0) });
                    // Stops early once the cursor runs out of rows.
                    if (!cursor.moveToNext()) {
                       break;
                    }
                }
            }
        } catch (IllegalStateException e) {
            LogUtil.e(LOGTAG, "truncate most visited", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
