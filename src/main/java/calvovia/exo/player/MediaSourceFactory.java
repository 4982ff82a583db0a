/*
 * Builds ExoPlayer MediaSources from a URL string. URLs inferred as HLS go through the download
 * tool's data source factory, with the playlist parser filtered to that URI's offline stream keys.
 * Every other URL becomes an extractor source read through an LRU disk cache of 64 MiB, fetched
 * over OkHttp. The SimpleCache is created lazily on the first non-HLS create and kept in a static
 * field until release() frees it, after which the next create builds a new one.
 */
package calvovia.exo.player;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.offline.StreamKey;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.hls.playlist.DefaultHlsPlaylistParserFactory;
import com.google.android.exoplayer2.source.hls.playlist.FilteringHlsPlaylistParserFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSinkFactory;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;

import calvovia.exo.base.config.ExoPlayerConfig;
import calvovia.exo.base.http.RetrofitCreator;
import calvovia.exo.download.ExoDownloadTool;
import calvovia.exo.utils.FileUtils;

import java.io.File;
import java.util.List;

public class MediaSourceFactory {
    private static final String CACHE_PATH = FileUtils.getXKCacheDirectory() + "/";
    /**
     * One instance is shared by every non-HLS source, so a single cache owns the video directory.
     */
    private static SimpleCache sSimpleCache;
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();

    public static MediaSource create(String url) {
        Uri uri = Uri.parse(url);
        // The empty override extension makes the type come from the URI's last path segment, e.g.
        // a path ending in .m3u8 gives TYPE_HLS.
        int type = Util.inferContentType(uri, "");
        if (type == C.TYPE_HLS) {
            ExoDownloadTool exoDownloadTool = ExoDownloadTool.getInstance(ExoPlayerConfig.getInstance().getContext());
            // Keys of tracks downloaded for this URI; the filtering parser limits the master
            // playlist to those renditions.
            List<StreamKey> streamKeys = exoDownloadTool.getDownloadTracker().getOfflineStreamKeys(uri);
            HlsMediaSource.Factory factory = new HlsMediaSource.Factory(exoDownloadTool.buildDataSourceFactory());
            MediaSource source = factory.setPlaylistParserFactory(
                    new FilteringHlsPlaylistParserFactory(new DefaultHlsPlaylistParserFactory(), streamKeys))
                    .createMediaSource(uri);
            return source;
        } else {
            // Passing false means no bandwidth meter reaches the upstream factories.
            CacheDataSourceFactory sourceFactory = buildCacheDataSourceFactory(buildDataSourceFactory(false));
            ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            // The two trailing nulls are the event handler and listener, so load events are not
            // reported.
            ExtractorMediaSource source = new ExtractorMediaSource(Uri.parse(url), sourceFactory, extractorsFactory, null, null);
            return source;
        }
    }

    /**
     * Calling again does nothing because the field is already null.
     */
    public static void release() {
        if (sSimpleCache != null) {
            sSimpleCache.release();
            sSimpleCache = null;
        }
    }

    private static DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        ExoPlayerConfig config = ExoPlayerConfig.getInstance();
        // DefaultDataSourceFactory serves local file, asset and content URIs itself and sends
        // network URIs to the OkHttp factory.
        return new DefaultDataSourceFactory(config.getContext(), bandwidthMeter,
                buildOkHttpDataSourceFactory(bandwidthMeter));
    }

    private static DataSource.Factory buildOkHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        ExoPlayerConfig config = ExoPlayerConfig.getInstance();
        // Util.getUserAgent joins the given name with the app version and platform details.
        String userAgent = Util.getUserAgent(config.getContext(), "calvovia-sdk-video");
        return new OkHttpDataSourceFactory(RetrofitCreator.createOkHttpClient(), userAgent, bandwidthMeter);
    }

    private static CacheDataSourceFactory buildCacheDataSourceFactory(DataSource.Factory factory) {
        //初始化缓存路径等
        File sour = new File(CACHE_PATH);
        if (!sour.exists())
            sour.mkdirs();
        File saveFile = new File(sour, "video");
        if (!saveFile.exists())
            saveFile.mkdir();
        if (sSimpleCache == null)
            sSimpleCache = new SimpleCache(saveFile, new LeastRecentlyUsedCacheEvictor(64 * 1024 * 1024));
        // Cached data is read with FileDataSource, writes go in 1,048,576-byte (1 MiB) files, and
        // FLAG_BLOCK_ON_CACHE makes a read wait for a locked cache key instead of reading from
        // upstream; the trailing null means no cache events are reported.
        return new CacheDataSourceFactory(sSimpleCache, factory, new FileDataSource.Factory(),
                new CacheDataSinkFactory(sSimpleCache, 1048576), CacheDataSource.FLAG_BLOCK_ON_CACHE, null);
    }

    /**
     * Chooses between the shared static meter and no meter.
     */
    private static DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        return buildDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }
}
