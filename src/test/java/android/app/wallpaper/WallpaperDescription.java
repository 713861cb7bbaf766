package android.app.wallpaper;

/**
 * Host workaround, not app code: Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36
 * class in its signatures, and the SDK 35 runtime lacks it, so WallpaperManager fails to load
 * (robolectric/robolectric#11520). An empty class on the test class path lets it load.
 */
public final class WallpaperDescription {
}
