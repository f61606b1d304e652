/*
 * Builds sized download and preview URLs for wallpapers and maps them to files in the wallpaper
 * cache directory. Saving and like or click state are handed to other models through Single
 * results. A size suffix such as "_w1080.jpg" is chosen from THUMBNAIL_WIDTHS against the screen
 * height. The cache file name is the URL's last path segment, so URL building and cache lookups
 * must append the same suffix to agree. The like helpers build a fresh WallpaperLikeModel per
 * call, while click state goes through the application-wide WallpaperClickModel.
 */
package com.hd.wallpaper.backgrounds.toast;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.torvetec.module.common.base.model.bean.ContentInfoBean;
import com.torvetec.module.common.base.model.bean.WallpaperBean;
import com.torvetec.module.common.base.model.local.WallpaperClickModel;
import com.torvetec.module.common.config.CacheDirs;
import com.torvetec.module.common.util.ImageSaver;
import com.torvetec.module.framework.base.BaseApplication;
import com.hd.wallpaper.backgrounds.wallpaperdetial.model.WallpaperLikeModel;
import com.torvetec.module.framework.util.log.Logger;

import io.reactivex.Single;

import java.io.File;
import java.util.List;

public class WallpaperFiles {

    /**
     * The widths are in ascending order, and getSuffix and getPreviewUrl both pick the first entry
     * at least as large as the requested size, so the order matters.
     */
    public static final int[] THUMBNAIL_WIDTHS = {240, 320, 480, 540, 640, 720, 750, 960, 1080, 1440, 2560, 2880};

    public static boolean hasCachedFile(Context context, String url) {
        // A separator at index 0, or none at all, rejects the URL, since the cache name is the
        // substring from the last separator.
        if (!TextUtils.isEmpty(url) && url.lastIndexOf(File.separator) > 0) {
            String cachePath;
            // Videos and URLs that already carry a size marker map straight to their last segment.
            // Any other URL gets the same screen-height suffix that getDownloadUrl appends, so a
            // bare ".../abc" on a 1920 px high screen looks for "/abc_w2560.jpg".
            if (url.endsWith("mp4")){
                cachePath = CacheDirs.WALLPAPER_DIR + url.substring(url.lastIndexOf(File.separator));
            }else if (url.contains("jpg_w") || url.contains("png_w")) {
                cachePath = CacheDirs.WALLPAPER_DIR + url.substring(url.lastIndexOf(File.separator));
            } else {
                cachePath = CacheDirs.WALLPAPER_DIR + url.substring(url.lastIndexOf(File.separator)) + WallpaperFiles.getSuffix(ScreenUtils.getScreenHeight(context), "jpg");
            }

            File cacheFile = new File(cachePath);
            // A zero-length file counts as not cached.
            if (cacheFile.exists() && cacheFile.length() > 0) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasCachedWallpaper(Context context, WallpaperBean wallpaperBean) {
        if (wallpaperBean != null) {
            // Builds the URL the same way a download would, so the check looks for the file under
            // the path toLocalPath would give that URL.
            String downloadUrl = getDownloadUrl(context, wallpaperBean);
            if (!TextUtils.isEmpty(downloadUrl) && downloadUrl.indexOf(File.separator) > 0) {
                String cachePath = CacheDirs.WALLPAPER_DIR + downloadUrl.substring(downloadUrl.lastIndexOf(File.separator));
                File cacheFile = new File(cachePath);
                if (cacheFile.exists() && cacheFile.length() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String getLocalPath(Context context, ContentInfoBean imageInfo) {
        if (imageInfo != null) {
            // With no usable URL, toLocalPath returns an empty string.
            String downloadUrl = getDownloadUrl(context, imageInfo);
            return toLocalPath(downloadUrl);
        }
        return "";
    }

    /**
     * 传入url，获得本地路径
     */
    public static String getLocalPath(String wallpaperUrl) {
        if (!TextUtils.isEmpty(wallpaperUrl)) {
            return toLocalPath(wallpaperUrl);
        }
        return "";
    }

    public static Single<Uri> saveFileToLocal(Context context, String originUrl) {
        // The name keeps its leading separator and drops the extension, if any, e.g.
        // ".../a/b_w1080.jpg" gives "/b_w1080". Without a separator, substring throws.
        String saveName = originUrl.substring(originUrl.lastIndexOf(File.separator));
        saveName = saveName.lastIndexOf('.') > 0 ? saveName.substring(0, saveName.lastIndexOf('.')) : saveName;
        return ImageSaver.download(context, CacheDirs.WALLPAPER_DIR, saveName, originUrl);
    }


    /**
     * 根据imageInfo和屏幕高度找最合适的下载路径
     */
    public static String getDownloadUrl(Context context, ContentInfoBean contentBean) {
        // Mode decides whether a video URL can win. In local mode a non-empty video URL is used
        // unchanged; otherwise the download URL plus the screen-height suffix is used. If that is
        // empty too, the preview URL plus the suffix is tried, and an empty string means nothing
        // was available.
        String url = "";
        if (contentBean != null) {
            if (isLocalMode()) {
                if (TextUtils.isEmpty(contentBean.getVideoUrl())) {
                    if (!TextUtils.isEmpty(contentBean.getDownurl())) {
                        url = contentBean.getDownurl() + getSuffix(ScreenUtils.getScreenHeight(context), "jpg");
                    }
                } else {
                    url = contentBean.getVideoUrl();
                }

                if (TextUtils.isEmpty(url)) {
                    if (!TextUtils.isEmpty(contentBean.getPreview())) {
                        url = contentBean.getPreview() + getSuffix(ScreenUtils.getScreenHeight(context), "jpg");
                    }
                }
            } else {
                // This branch ignores the video URL and prefers the sized download URL, falling
                // back to the sized preview URL.
                if (!TextUtils.isEmpty(contentBean.getDownurl())) {
                    url = contentBean.getDownurl() + getSuffix(ScreenUtils.getScreenHeight(context), "jpg");
                }
                if (TextUtils.isEmpty(url)) {
                    if (!TextUtils.isEmpty(contentBean.getPreview())) {
                        url = contentBean.getPreview() + getSuffix(ScreenUtils.getScreenHeight(context), "jpg");
                    }
                }
            }
        }
        return url;
    }


    /**
     * Makes the same selection as the ContentInfoBean overload, reading WallpaperBean's download,
     * video and preview fields.
     */
    public static String getDownloadUrl(Context context, WallpaperBean wallpaperBean) {
        String url = "";
        if (wallpaperBean != null) {
            if (isLocalMode()) {
                if (TextUtils.isEmpty(wallpaperBean.getVideoUrl())) {
                    if (!TextUtils.isEmpty(wallpaperBean.getDownloadUrl())) {
                        url = wallpaperBean.getDownloadUrl() + getSuffix(ScreenUtils.getScreenHeight(context), "jpg");
                    }
                } else {
                    url = wallpaperBean.getVideoUrl();
                }

                if (TextUtils.isEmpty(url)) {
                    if (!TextUtils.isEmpty(wallpaperBean.getPreview())) {
                        url = wallpaperBean.getPreview() + getSuffix(ScreenUtils.getScreenHeight(context), "jpg");
                    }
                }
            } else {
                if (!TextUtils.isEmpty(wallpaperBean.getDownloadUrl())) {
                    url = wallpaperBean.getDownloadUrl() + getSuffix(ScreenUtils.getScreenHeight(context), "jpg");
                }
                if (TextUtils.isEmpty(url)) {
                    if (!TextUtils.isEmpty(wallpaperBean.getPreview())) {
                        url = wallpaperBean.getPreview() + getSuffix(ScreenUtils.getScreenHeight(context), "jpg");
                    }
                }
            }
        }
        return url;
    }

    /**
     * Appends the first thumbnail width not below the requested width plus .webp, so width 500
     * gives "_w540.webp". Widths above 2880 fall back to "_w720.webp", and an empty base URL gives
     * "" with no suffix.
     */
    public static String getPreviewUrl(String originWallpaperUrl, int width) {
        String url = "";
        if (!TextUtils.isEmpty(originWallpaperUrl)) {
            for (int wallpaperWidth : THUMBNAIL_WIDTHS) {
                if (width <= wallpaperWidth) {
                    url = originWallpaperUrl + "_w" + wallpaperWidth + ".webp";
                    break;
                }
            }
            if (TextUtils.isEmpty(url)) {
                url = originWallpaperUrl + "_w720.webp";
            }
        }
        Logger.d("HomeActivity", "width=" + width + "\n预览图url:" + url);
        return url;
    }

    private static String toLocalPath(String url) {
        if (!TextUtils.isEmpty(url)) {
            // The result keeps the leading separator of the URL's last segment, so it is joined to
            // CacheDirs.WALLPAPER_DIR without adding one; a non-empty URL with no separator makes
            // substring(-1) throw.
            return CacheDirs.WALLPAPER_DIR + url.substring(url.lastIndexOf(File.separator));
        }
        return "";
    }

    /**
     * The second argument becomes the file extension after the dot; screen height 2340 gives
     * "_w2560.jpg", while heights above 2880 fall back to "_w720.jpg".
     */
    private static String getSuffix(int screenHeight, String prefix) {
        for (int wallpaperWidth : THUMBNAIL_WIDTHS) {
            if (screenHeight <= wallpaperWidth) {
                return "_w" + wallpaperWidth + "." + prefix;

            }
        }
        return "_w720." + prefix;
    }

    /**
     * Ignores both arguments and always emits true.
     */
    public static Single<Boolean> confirmAction(Context context, int type) {
        return Single.just(true);
    }

    public static Single<List<WallpaperBean>> loadWallpapers(Context context) {
        // Each like helper builds a new WallpaperLikeModel with an empty string and 0 and returns
        // its Single unchanged.
        return new WallpaperLikeModel(context, "", 0).loadLikedWallpapers();
    }

    public static Single<Boolean> queryLiked(Context context, int wallpaperId) {
        return new WallpaperLikeModel(context, "", 0).queryLiked(wallpaperId);
    }

    public static Single<Boolean> removeLikes(Context context, List<WallpaperBean> wallpaperIds) {
        return new WallpaperLikeModel(context, "", 0).removeLikes(wallpaperIds);
    }

    public static void uploadPendingLikes(Context context) {
        new WallpaperLikeModel(context, "", 0).uploadPendingLikes();
    }

    public static Single<Boolean> isNotClicked(int wallpaperId) {
        // Uses the application context, not the caller's, to obtain the shared click model.
        return WallpaperClickModel.getInstance(BaseApplication.getApplication()).isNotClicked(wallpaperId);
    }

    public static Single<Boolean> markClicked(int wallpaperId) {
        return WallpaperClickModel.getInstance(BaseApplication.getApplication()).markClicked(wallpaperId);
    }

    /**
     * Fixed at true, so getDownloadUrl always takes its video-first branch.
     */
    public static boolean isLocalMode() {
        return true;
    }

}
