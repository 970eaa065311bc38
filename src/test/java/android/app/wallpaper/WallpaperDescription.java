package android.app.wallpaper;

/**
 * Robolectric 4.18.1's wallpaper shadow refers to this SDK 36 class, which the SDK 35 runtime
 * lacks; without it WallpaperManager cannot be used on the host. Nothing creates one.
 */
public final class WallpaperDescription {
}
