/*
 * Keeps the download list's model in memory, splitting items into an in-progress list and a
 * finished list, with a third list holding the finished items that match the current media filter.
 * Items enter through addDownloadItem, which routes each one by its DownloadManager status. Later,
 * updateCompleteItem moves a finished task across by re-reading it from DownloadManagerHelper. The
 * refresh methods pass each in-progress item to that helper, which updates the item in place.
 * Counts, lookups and selection of finished items work on the filtered list, while getDownloadIds
 * covers every item regardless of the filter.
 */
package calvovia.download;

import android.app.DownloadManager;
import android.content.Context;
import android.content.res.Resources;
import android.text.Html;

import calvovia.common.util.LogUtil;

import java.util.List;

public class DownloadItems {
    private static final String TAG = "download_items";
    
    /**
     * Mutable record for one DownloadManager task; status holds a DownloadManager status constant,
     * and only STATUS_SUCCESSFUL sends an item to the finished list.
     */
    public static class DownloadItem {
        public long download_id;
        public String media_type;
        public String filter_type;
        public String title;
        public String file_name;
        public String icon_url;
        public String position;
        public int status;
        public int reason;
        public long size;
        public long curr_size;
        public long speed;
        public long update_time;
        public String local_uri;
        
        public boolean checked;	//是否被选中
        
        public DownloadProgressBar downloadProgressBar = null;
    }
    
    Context mContext;
    List<DownloadItem> mDownloadingItems;
    List<DownloadItem> mDownloadedItems;
    /**
     * Either the very same list object as mDownloadedItems (filter "all") or a separate filtered
     * list built by setTypeOnShow, so code that adds or clears must keep both in step.
     */
    List<DownloadItem> mDownloadedItemsOnShow;
    String mMediaTypeOnShow;
    
    DownloadManagerHelper mDownloadManagerHelper;
    
    public DownloadItems(Context context) {
        mContext = context;
        mDownloadingItems = new java.util.ArrayList<DownloadItems.DownloadItem>();
        mDownloadedItems = new java.util.ArrayList<DownloadItems.DownloadItem>();
        // Starts as the full list itself because the initial filter is "all".
        mDownloadedItemsOnShow = mDownloadedItems;
        mMediaTypeOnShow = "all";
        
        mDownloadManagerHelper = DownloadManagerHelper.getInstance(mContext);
    }
    
    public void addDownloadItem(DownloadItem item) {
    	if(item == null) {
    		return;
    	}
        // Anything not yet STATUS_SUCCESSFUL, including pending, paused or failed tasks, is kept
        // as downloading.
        if(item.status != DownloadManager.STATUS_SUCCESSFUL) {
            mDownloadingItems.add(item);
        } else {
            mDownloadedItems.add(item);
            // Under the "all" filter the shown list is the full list itself, so adding again would
            // list the item twice; only a specific filter with a matching filter_type needs the
            // extra add.
            if(mMediaTypeOnShow != "all" && mMediaTypeOnShow.equals(item.filter_type)) {
                mDownloadedItemsOnShow.add(item);
            }
        }
    }
    
    public DownloadItem getDownloadingItem(int nPosition) {
    	// An out-of-range position is logged and turned into null instead of throwing, so callers
    	// must null-check.
    	try{
    		return mDownloadingItems.get(nPosition);
    	}catch (IndexOutOfBoundsException e) {
    		LogUtil.d(TAG, e.toString());
    		e.printStackTrace();
		}
    	return null;
    }
    
    public DownloadItem getDownloadedItem(int nPosition) {
    	try{
    		// Positions index the filtered list, not mDownloadedItems.
    		return mDownloadedItemsOnShow.get(nPosition);
    	}catch (IndexOutOfBoundsException e) {
    		LogUtil.d(TAG, e.toString());
    		e.printStackTrace();
		}
    	return null;
    }
    
    /**
    * 描述：删除所有ITEM
    * 方法：removeAllItems
    * @return void
    */
    public void removeAllItems() {
    	try {
    		mDownloadingItems.clear();
        	mDownloadedItems.clear();
            // When the shown list is the full list, this second clear has nothing left to remove;
            // when it is a separate filtered list it must be cleared too, or old items would still
            // be shown.
            mDownloadedItemsOnShow.clear();
		} catch (UnsupportedOperationException e) {
			LogUtil.d(TAG, e.toString());
			e.printStackTrace();
		}
    }
    
    /**
    * 描述：返回正在下载的任务数
    * 方法：getDownloadingCount
    * @return int
     */
    public int getDownloadingCount() {
    	if(mDownloadingItems == null) {
    		return 0;
    	}
    	return mDownloadingItems.size();
    }
    
    public int getDownloadedCount() {
    	if(mDownloadedItemsOnShow == null) {
    		return 0;
    	}
        return mDownloadedItemsOnShow.size();
    }
    
    /**
     * Refreshes running items and derives a per-second speed from how much curr_size grew across
     * the helper call, with totalTime as elapsed milliseconds. For example totalTime 2500 gives 2
     * whole seconds, and growth from 4,000,000 to 5,000,000 gives a speed of 500,000; a totalTime
     * under 1000, or no growth, sets speed to 0 and avoids dividing by zero.
     */
    public void updateChangingItems(long totalTime) {
        final long totalSeconds = totalTime / 1000L;
        long curr_size;
        for(int i=0; i<mDownloadingItems.size(); ++i){
            DownloadItem item = mDownloadingItems.get(i);
            // Only running tasks are refreshed here; updateDownloadingItems refreshes every
            // in-progress item and leaves speed as it is.
            if(item.status == DownloadManager.STATUS_RUNNING){
                curr_size = item.curr_size;
                mDownloadManagerHelper.updateDownloadItem(item);
                curr_size = item.curr_size - curr_size;
                item.speed = (curr_size > 0L && totalSeconds > 0L) ? curr_size / totalSeconds : 0L;
            }
        }
    }
    
    public void updateDownloadingItems(){
        for(int i=0; i<mDownloadingItems.size(); ++i){
            DownloadItem item = mDownloadingItems.get(i);
            mDownloadManagerHelper.updateDownloadItem(item);
        }
    }
    
    public int getTotalCount() {
        return getDownloadedCount() + getDownloadingCount();
    }
    /**
     * A null type or the current one returns early without rebuilding; "all" points the shown list
     * back at the full list, and any other value builds a new list of the items whose filter_type
     * equals it.
     */
    public void setTypeOnShow(String type) {
        if(type == null || type.equals(mMediaTypeOnShow)) {
            return;
        }
        mMediaTypeOnShow = type;
        if(type.equals("all")) {
            mDownloadedItemsOnShow = mDownloadedItems;
            return;
        }
        mDownloadedItemsOnShow = new java.util.ArrayList<DownloadItems.DownloadItem>();
        DownloadItem item;
        for(int i=0; i<mDownloadedItems.size(); ++i) {
        	item = mDownloadedItems.get(i);
        	if(item != null && type.equals(item.filter_type)) {
        		mDownloadedItemsOnShow.add(item);
        	} 
        }
    }

    public CharSequence getShowTypeText() {
        Resources res = mContext.getResources();
        String packageName = mContext.getPackageName();
        // Resolves the label by resource name, e.g. filter "video" looks up download_filter_video;
        // an unknown name gives 0 and falls back to the "all" label, and the <u> wrapping makes it
        // render underlined.
        int id = res.getIdentifier("download_filter_" + mMediaTypeOnShow, "string", packageName);
        CharSequence text = id > 0 ? res.getString(id) : res.getString(R.string.download_filter_all);
        return Html.fromHtml("<u>" + text + "</u>");
    }
    
    /**
    * 描述：返回正在下载的任务ID
    * 方法：getDownloadingIds
    * @return long[]
     */
    public long[] getDownloadingIds() {
    	// Sized by the in-progress count; a slot whose item is null stays 0.
    	long[] temp = new long[getDownloadingCount()];
    	for(int i=0; i < temp.length; ++i) {
    		DownloadItem item = getDownloadingItem(i);
    		if(item != null) {
    			temp[i] = item.download_id;
    		}
    	}
    	return temp;
    }
    
    /**
    * 描述：下载任务列表，包括下载完成的和未完成的任务
    * 方法：getDownloadIds
    * @return Long[]
     */
    public Long[] getDownloadIds() {
    	// Sized from the unfiltered lists, so finished items hidden by the filter are included,
    	// in-progress ids first; slots left over by null items stay null at the end.
    	Long[] temp = new Long[mDownloadedItems.size() + mDownloadingItems.size()];
    	int j = 0;
    	for(int i=0; i < mDownloadingItems.size(); ++i) {
    		DownloadItem item = getDownloadingItem(i);
    		if(item != null) {
    			temp[j++] = item.download_id;
    		}
    	}
    	
    	for(int i=0; i < mDownloadedItems.size(); ++i) {
    		DownloadItem item = mDownloadedItems.get(i);
    		if(item != null) {
    			temp[j++] = item.download_id;
    		}
    	}
    	return temp;
    }
    
    /**
    * 描述：全选
    * 方法：setAllChecked
    * @return void
     */
    public void setAllChecked(boolean bChecked) {
    	// Selection covers every in-progress item but only the finished items visible under the
    	// current filter.
    	for(int i=0; i < mDownloadingItems.size(); ++i) {
    		DownloadItem item = getDownloadingItem(i);
    		item.checked = bChecked;
    	}
    	for(int i=0; i < mDownloadedItemsOnShow.size(); ++i) {
    		DownloadItem item = getDownloadedItem(i);
    		item.checked = bChecked;
    	}
    }
    
    /**
     * 描述：下载完成后，把任务从下载列表中移动到已下载列表中
     * 方法：updateCompleteItem
     * @return void
      */
     public void updateCompleteItem(long downloadID) {
     	// Only the first item with the id is removed, and the break also stops the index loop
     	// right after the list shifts.
     	for(int i=0; i < mDownloadingItems.size(); ++i) {
     		DownloadItem item = getDownloadingItem(i);
     		if(item != null && item.download_id == downloadID) {
     			//从正在下载列表中删除
     			mDownloadingItems.remove(i);
     			break;
     		}
     	}
     	//把下载完成的任务添加到已下载列表中
     	DownloadItem item = DownloadManagerHelper.getInstance(mContext).getDownloadItem(downloadID);
     	if(item != null) {
     		addDownloadItem(item);
     	}
     }
}
