package calvovia.exo.download;

import android.content.Context;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.offline.Downloader;
import com.google.android.exoplayer2.offline.ExoDownloadManager;
import com.google.android.exoplayer2.source.hls.offline.HlsDownloader;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;

/**
 * The HLS download set: a cache folder of downloaded segments, the manager that fills it and
 * the tracker that the download workers talk to.
 */
public class ExoDownloadTool {
    private static final String DOWNLOAD_CONTENT_DIRECTORY = "downloads";

    /**
     * How many HLS downloads run at the same time; read when the tool is created.
     */
    public static int MAX_SIMULTANEOUS_DOWNLOADS = 2;

    private static ExoDownloadTool sInstance;

    private final SimpleCache mDownloadCache;
    private final ExoDownloadManager mDownloadManager;
    private final DownloadTracker mDownloadTracker;
    private final Context mContext;

    private ExoDownloadTool(Context context) {
        mContext = context;
        File dir = new File(context.getExternalFilesDir(null) != null
                ? context.getExternalFilesDir(null) : context.getFilesDir(), DOWNLOAD_CONTENT_DIRECTORY);
        mDownloadCache = new SimpleCache(dir, new NoOpCacheEvictor(), new ExoDatabaseProvider(context));
        final CacheDataSource.Factory factory = new CacheDataSource.Factory()
                .setCache(mDownloadCache)
                .setUpstreamDataSourceFactory(new DefaultHttpDataSource.Factory());
        mDownloadManager = new ExoDownloadManager(new ExoDownloadManager.DownloaderFactory() {
            @Override
            public Downloader createDownloader(ExoDownloadManager.DownloadAction action) {
                return new HlsDownloader(MediaItem.fromUri(action.uri), factory);
            }
        }, MAX_SIMULTANEOUS_DOWNLOADS);
        mDownloadTracker = new DownloadTracker(mDownloadManager);
    }

    public static synchronized ExoDownloadTool getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ExoDownloadTool(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Reads the downloaded segments from the download cache and the rest from the network, without
     * writing what it plays into that cache.
     */
    public DataSource.Factory buildDataSourceFactory() {
        return new CacheDataSource.Factory()
                .setCache(mDownloadCache)
                .setUpstreamDataSourceFactory(new DefaultDataSourceFactory(mContext, new DefaultHttpDataSource.Factory()))
                .setCacheWriteDataSinkFactory(null)
                .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);
    }

    public DownloadTracker getDownloadTracker() {
        return mDownloadTracker;
    }

    public ExoDownloadManager getDownloadManager() {
        return mDownloadManager;
    }

    public static synchronized void release() {
        if (sInstance != null) {
            sInstance.mDownloadManager.release();
            sInstance.mDownloadCache.release();
            sInstance = null;
        }
    }
}
