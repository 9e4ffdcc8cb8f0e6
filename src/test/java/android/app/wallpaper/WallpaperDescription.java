/*
 * Host stand-in: Robolectric 4.18's shadow of WallpaperManager names this class of Android 16
 * (API 36) in its methods, and the SDK 35 that the tests run on has no such class, so that
 * WallpaperManager could not be loaded at all. Nothing uses it on SDK 35.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
