package android.app.wallpaper;

/**
 * Test-only shim: Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class, which the
 * SDK 35 android-all lacks; without it WallpaperManager cannot load in tests.
 */
public final class WallpaperDescription {
}
