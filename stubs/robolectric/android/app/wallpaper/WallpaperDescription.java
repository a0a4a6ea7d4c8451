/*
 * Stand-in for the host: Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class,
 * which SDK 35 lacks, so without it any use of WallpaperManager under Robolectric fails with
 * NoClassDefFoundError. Nothing here uses it; it only has to exist.
 */
package android.app.wallpaper;

public class WallpaperDescription {
}
