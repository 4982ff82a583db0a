package android.app.wallpaper;

/**
 * Host fix, not app code: Robolectric 4.18.1's ShadowWallpaperManager names this API 36 class in
 * a method signature, and the SDK 35 android-all jar this build runs on lacks it, so without it
 * WallpaperManager cannot even load under Robolectric.
 */
public final class WallpaperDescription {
}
