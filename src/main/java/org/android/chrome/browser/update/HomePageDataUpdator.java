/*
 * Keeps four versioned data sets fresh (quick links, search engine, keywords and fast search),
 * each wrapped in an UpdateAgent that tracks a retry count and an in-progress flag. startUpdate
 * returns early in power-save mode, and when the network is unsuitable it also resets every retry
 * count; otherwise it asks each agent to update. An agent starts an UpdateAsyncTask only if it is
 * idle, under the retry limit, and either the user asked or shouldCheckUpdate agrees. The task
 * runs doUpgrade in the background. A failure reposts the agent through a main-looper Handler five
 * minutes later, and a success notifies this DataSetObservable's observers.
 */
package org.android.chrome.browser.update;

import android.content.Context;
import android.database.DataSetObservable;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import calvovia.common.os.SystemUtil;
import calvovia.common.threadpool.BrowserExecutorManager;
import calvovia.common.util.NetworkUtil;
import calvovia.common2.provider.BasicVersionableData;
import calvovia.common2.provider.VersionableData;
import calvovia.common2.utils.DeviceUtils;
import calvovia.homepage.provider.QuickLinksVersionableData;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class HomePageDataUpdator extends DataSetObservable {
    private static final String TAG = "org.android.chrome.browser.update.HomePageDataUpdator";
    private Context mContext;
    /**
     * Limit on the retry count. An agent starts at 0, and each failure later raises it by one
     * before retrying, so attempts run at 0, 1 and 2. At 3 it stops until clearRetryCount resets
     * it.
     */
    private static final long RETRY_COUNT = 3;
    /**
     * 5 * 60 * 1000 = 300000 ms, the wait between a failed attempt and its retry.
     */
    private static final long DELAY_TIME = 5 * 60 * 1000;
    /**
     * One agent per data set, created with the singleton; startUpdate and clearRetryCount use
     * exactly these four.
     */
    private UpdateAgent mQuickLink = new UpdateAgent(QuickLinksVersionableData.getInstance());
    private UpdateAgent mSearchEngine = new UpdateAgent(SearchEngineVersionableData.getInstance());
    private UpdateAgent mKeywords = new UpdateAgent(KeywordsVersionableData.getInstance());
    private UpdateAgent mFastSearch = new UpdateAgent(FastSearchVersionableData.getInstance());

    /**
     * Eager singleton; the private constructor keeps this the only instance.
     */
    private static HomePageDataUpdator sInstance = new HomePageDataUpdator();

    private HomePageDataUpdator() {
    }

    public static HomePageDataUpdator getInstance() {
        return sInstance;
    }

    public void startUpdate(Context context, boolean userRequest) {
        // Only the first caller's application context is kept; later calls reuse it, including for
        // shouldCheckUpdate and the tasks.
        if (mContext == null) {
            mContext = context.getApplicationContext();
        }
        if (SystemUtil.isPowerSaveMode(context)) {
            return;
        }

        // skip the update when the network is unavailable or unsuitable
        if (networkNotAllowUpdate()) {
            // Retry counts reset while offline, so once a usable network returns every agent gets
            // its full set of attempts again.
            clearRetryCount();
            return;
        }

        update(mQuickLink, userRequest);
        update(mSearchEngine, userRequest);
        update(mKeywords, userRequest);
        update(mFastSearch, userRequest);
    }

    private void update(UpdateAgent agent, boolean userRequest) {
        if (agent == null || agent.getVersionableData() == null) {
            return;
        }

        // Prevents a second concurrent task for the same data set; the flag is cleared in
        // onPostExecute.
        if (agent.isIsInUpdate()) {
            return;
        }

        if (agent.getTryCount() < RETRY_COUNT) {
            VersionableData date = agent.getVersionableData();
            // A user request skips shouldCheckUpdate; handler retries pass true, so retries skip
            // it as well.
            if (userRequest || date.shouldCheckUpdate(mContext)) {
                // Set before execute so an overlapping startUpdate call sees the agent as busy.
                agent.setIsInUpdate(true);
                UpdateAsyncTask task = new UpdateAsyncTask(this, agent, mContext, userRequest);
                task.execute();
            }
        }
    }


    // reset the retry counters of all agents
    private void clearRetryCount() {
        mQuickLink.clearTryCount();
        mSearchEngine.clearTryCount();
        mKeywords.clearTryCount();
        mFastSearch.clearTryCount();
    }


    private boolean networkNotAllowUpdate() {
        NetworkInfo networkInfo = DeviceUtils.getNetworkInfo();
        // Disallowed when there is no NetworkInfo, it is not available, or NetworkUtil classifies
        // its subtype as 1.
        return  networkInfo == null || !networkInfo.isAvailable() || NetworkUtil.getNetworkClass(networkInfo.getSubtype()) == 1;
    }

    /**
     * Runs on the IO executor. It cleans a different set of data than startUpdate updates: home
     * site and custom head card are included, fast search is not.
     */
    public void cleanOldData(final Context context) {
        BrowserExecutorManager.postForIoTasks(new Runnable() {
            @Override
            public void run() {
                QuickLinksVersionableData.getInstance().cleanOldData(context);
                HomeSiteVersionableData.getInstance().cleanOldData(context);
                KeywordsVersionableData.getInstance().cleanOldData(context);
                CustomHeadCardVersionableData.getInstance().cleanOldData(context);
                SearchEngineVersionableData.getInstance().cleanOldData(context);
            }
        });
    }

    static class UpdateAsyncTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * The updator is held weakly, and onPostExecute returns early if it has been collected.
         */
        WeakReference<HomePageDataUpdator> mRef;
        VersionableData mVersionableData;
        UpdateAgent mUpdateAgent;
        boolean mForce;
        private Context mContext;

        UpdateAsyncTask(HomePageDataUpdator updator, UpdateAgent agent, Context context, boolean force) {
            mRef = new WeakReference<HomePageDataUpdator>(updator);
            this.mContext = context.getApplicationContext();
            mUpdateAgent = agent;
            mVersionableData = mUpdateAgent.getVersionableData();
            mForce = force;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Missing data counts as failure, so it follows the delayed-retry path.
            return mVersionableData != null && mVersionableData.doUpgrade(mContext, mForce);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            HomePageDataUpdator updator = mRef.get();
            if (updator == null) {
                return;
            }

            mUpdateAgent.setIsInUpdate(false);
            // On failure the agent travels as the message object; the handler raises its retry
            // count only when the message is delivered, five minutes later.
            if (!result) {
                Message msg = Message.obtain();
                msg.obj = mUpdateAgent;
                if (updator.mHandler != null) {
                    updator.mHandler.sendMessageDelayed(msg, DELAY_TIME);
                }
            } else {
                // Success notifies observers for every data set except custom head card data.
                if (!(mVersionableData instanceof CustomHeadCardVersionableData)) {
                    updator.notifyChanged();
                }
            }
            // Runs after every completion, success or failure.
            BasicVersionableData.setNewFileAvailable(mContext, false);
            // Chosen by concrete type, for example FastSearchVersionableData gives "quick_search".
            // A type matching none of these returns before the map is built.
            String case_name = "";
            if (mVersionableData instanceof QuickLinksVersionableData) {
                case_name = "speed_dial";
            } else if (mVersionableData instanceof HomeSiteVersionableData) {
                case_name = "topsite";
            } else if (mVersionableData instanceof SearchEngineVersionableData) {
                case_name = "search_engine";
            } else if (mVersionableData instanceof ExternalSearchEngineVersionableData) {
                case_name = "search_engine_out";
            } else if (mVersionableData instanceof KeywordsVersionableData) {
                case_name = "hot_word";
            } else if (mVersionableData instanceof CustomHeadCardVersionableData) {
                case_name = "head_banner";
            } else if (mVersionableData instanceof FastSearchVersionableData) {
                case_name = "quick_search";
            } else if (mVersionableData instanceof ToolBarButtonsVersionableData) {
                case_name = "bottom_bar";
            } else if (mVersionableData instanceof BannerVersionableData) {
                case_name = "mid_banner";
            } else if (mVersionableData instanceof TrendingAppsConfigVersionableData){
                case_name = "trending_apps";
            }

            if (TextUtils.isEmpty(case_name)) {
                return;
            }

            Map<String, String> dict = new HashMap<String, String>();
            dict.put("interface_name", case_name);
            // Maps a Boolean result to "success" or "fail".
            dict.put("update_result", result ? "success" : "fail");
        }
    }


    /**
     * Per-data-set update state. It is an inner class, so each agent is tied to the updator that
     * created it.
     */
    class UpdateAgent {
        private VersionableData mVersionableData;
        private int mTryCount = 0;
        private boolean mIsInUpdate = false;

        UpdateAgent(VersionableData versionableData) {
            mVersionableData = versionableData;
        }

        int getTryCount() {
            return mTryCount;
        }

        void increaseTryCount() {
            ++mTryCount;
        }

        VersionableData getVersionableData() {
            return mVersionableData;
        }

        boolean isIsInUpdate() {
            return mIsInUpdate;
        }

        void setIsInUpdate(boolean isInUpdate) {
            mIsInUpdate = isInUpdate;
        }

        void clearTryCount() {
            mTryCount = 0;
        }
    }

    /**
     * Bound to the main looper, so retries run on the main thread. The count is raised before
     * update checks it: after a failure at count 2 it becomes 3, and update does nothing.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            UpdateAgent agent = (UpdateAgent) msg.obj;
            if (agent != null) {
                agent.increaseTryCount();
                update(agent, true);
            }
        }
    };

}
