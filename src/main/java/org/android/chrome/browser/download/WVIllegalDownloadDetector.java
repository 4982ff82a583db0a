/*
 * Tracks recent download requests in a time-stamped window of at most five entries. It flags a
 * burst when five arrive within 2500 ms and all share one download URL or one page URL.
 * trackAndDetect is the entry point: once the shared list is full it evicts the oldest entry,
 * appends the new one, then runs detectIllegalDownload over the list. The blob helpers separately
 * parse the URL embedded in a blob URL.
 */
package org.android.chrome.browser.download;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 检测短时间内对同一下载地址或同一页面的重复下载
 */
public class WVIllegalDownloadDetector {

  private static final int TIME_WINDOW = 2500;//2500ms
  private static final int BATCH_COUNT_LIMIT = 5;//5 times

  private List<TrackInfo> mTrackInfos;
  
  public WVIllegalDownloadDetector() {
    mTrackInfos = new ArrayList<TrackInfo>(BATCH_COUNT_LIMIT);
  }
  
  public DetectResult trackAndDetect(String downloadUrl, String pageUrl) {
    // Removing index 0 first keeps entries in arrival order, so index 0 is the oldest and the last
    // index the newest.
    if (mTrackInfos.size() == BATCH_COUNT_LIMIT) {
      removeTrackedDownload(0);
    }
    trackDownload(downloadUrl, pageUrl);
    return detectIllegalDownload();
  }
  
  private void removeTrackedDownload(int index) {
    mTrackInfos.remove(index);
  }
  
  private void trackDownload(String downloadUrl, String pageUrl) {
    mTrackInfos.add(new TrackInfo(downloadUrl, pageUrl, System.currentTimeMillis()));
  }

  void reset() {
    mTrackInfos.clear();
  }
  
  public DetectResult detectIllegalDownload() {
    DetectResult detectResult = new DetectResult();
    // Fewer than five tracked requests never count as a burst, so a fresh or reset detector
    // returns a result with illegal false.
    if (mTrackInfos.size() != BATCH_COUNT_LIMIT) {
      return detectResult;
    }
    long timeSpan = mTrackInfos.get(0).trackTimestamp;
    // Entries stamped 0, 600, 1200, 1800 and 2400 ms span 2400 and go on to the URL checks. A
    // fifth entry at 2600 ms would exceed 2500, and nothing would be flagged.
    if (mTrackInfos.get(mTrackInfos.size() - 1).trackTimestamp - timeSpan > TIME_WINDOW) {
      return detectResult;
    }
    TrackInfo firstTrackInfo = mTrackInfos.get(0);
    String firstDownloadUrl = firstTrackInfo.trackDownloadUrl;
    String firstPageUrl = firstTrackInfo.trackPageUrl;
    // true while every tracked entry shares the first entry's url
    boolean legalDownloadUrl = true;
    boolean legalTargetUrl = true;
    for (int index = 1; index < mTrackInfos.size(); index++) {
      TrackInfo info = mTrackInfos.get(index);
      if (legalDownloadUrl) {
        legalDownloadUrl &= TextUtils.equals(firstDownloadUrl, info.trackDownloadUrl);
      }
      if (legalTargetUrl) {
        legalTargetUrl &= TextUtils.equals(firstPageUrl, info.trackPageUrl);
      }
      if (!legalDownloadUrl && !legalTargetUrl) {
        break;
      }
    }
    if (legalDownloadUrl) {
      detectResult.illegal = true;
      detectResult.illegalDownloadUrl = firstDownloadUrl;
    }
    // Both flags can be set at once. TextUtils.equals treats two nulls as equal, so five null page
    // URLs also flag, with illegalPageUrl null.
    if (legalTargetUrl) {
      detectResult.illegal = true;
      detectResult.illegalPageUrl = firstPageUrl;
    }
    return detectResult;
  }
  
  boolean isBlobScheme(String url) {
    if(TextUtils.isEmpty(url)) {
      return false;
    }
    try {
      Uri uri = Uri.parse(url);
      return "blob".equals(uri.getScheme());
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  String pickBlobUrlHost(String url) {
    if(TextUtils.isEmpty(url)) {
      return null;
    }
    try {
      Uri uri = Uri.parse(url);
      String ssp = uri.getSchemeSpecificPart();
      if(!TextUtils.isEmpty(ssp)) {
        uri = Uri.parse(ssp);
        return uri.getHost();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  static class DetectResult {

    boolean illegal;
    String illegalDownloadUrl;
    String illegalPageUrl;
    
    DetectResult() {
      illegal = false;
    }
  }

  private static class TrackInfo {
    String trackDownloadUrl;
    String trackPageUrl;
    long trackTimestamp;

    public TrackInfo(String trackDownloadUrl, String trackPageUrl,
                     Long trackTimestamp) {
      this.trackDownloadUrl = trackDownloadUrl;
      this.trackPageUrl = trackPageUrl;
      this.trackTimestamp = trackTimestamp;
    }
  }
}
