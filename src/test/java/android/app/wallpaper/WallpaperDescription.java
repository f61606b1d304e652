// Test shim: Robolectric 4.18's WallpaperManager shadow names this API 36 class, which the
// sdk 35 android-all lacks; with it present the shadow loads at sdk 35.
package android.app.wallpaper;

public final class WallpaperDescription {
}
