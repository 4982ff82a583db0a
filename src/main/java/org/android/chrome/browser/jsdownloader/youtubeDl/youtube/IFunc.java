package org.android.chrome.browser.jsdownloader.youtubeDl.youtube;

/**
 * A signature function built from the player script, kept per player in YoutubeIE's cache.
 */
public interface IFunc {
}
