/*
 * Reads display facts: orientation from the default display's size, and screen width and height
 * through DensityUtils, with a separate source for pre-KitKat tablets. It also reports whether
 * there is a navigation bar and its system default height.
 */
package com.hd.wallpaper.backgrounds.toast;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.cs.bd.commerce.util.Machine;
import com.torvetec.module.framework.util.DensityUtils;

public class ScreenUtils {

    /**
     * Every isLandscape call on ICS and later reuses this Point instead of allocating a new one.
     */
    private static Point sizeCache = new Point();

    /**
     * 宽小于高时返回true（竖屏）
     */
    public static boolean isLandscape(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        int width, height;
        if (Machine.IS_ICS) {
            display.getSize(sizeCache);
            width = sizeCache.x;
            height = sizeCache.y;
        } else {
            width = display.getWidth();
            height = display.getHeight();
        }

        // Returns true only when width is strictly less than height, so a square display gives
        // false.
        if (width < height) { // 宽小于高，说明在竖屏模式
            return true;
        }
        return false;
    }


    public static int getScreenWidth(Context context) {
        if (Machine.isTablet(context)) {
            // 4.4以下的平板单独取值
            if (!Machine.IS_SDK_ABOVE_KITKAT) {
                return DensityUtils.getTabletScreenWidth(context);
            }
        }
        return DensityUtils.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        if (Machine.isTablet(context)) {
            // 4.4以下的平板单独取值
            if (!Machine.IS_SDK_ABOVE_KITKAT) {
                return DensityUtils.getTabletScreenHeight(context);
            }
        }
        return DensityUtils.getScreenHeight(context);
    }

    /**
     * 获取导航栏默认高度
     */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        // Looks up the platform's own navigation_bar_height dimension; if the platform defines
        // none, the id is 0 and getDimensionPixelSize throws Resources.NotFoundException.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        //获取NavigationBar的高度
        return resources.getDimensionPixelSize(resourceId);
    }

    /**
     * 判断是否存在navigationBar
     */
    public static boolean hasNavigationBar(Context context) {
        boolean hasNavigationBar = true;//默认有
        // On API 17 and later the real size includes system decorations while getSize excludes
        // them, so any difference in either dimension means a bar takes space.
        if (Build.VERSION.SDK_INT >= 17) {
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point size = new Point();
            Point realSize = new Point();
            display.getSize(size);
            display.getRealSize(realSize);
            // Both dimensions are compared so that a bar beside the content is also detected.
            hasNavigationBar = realSize.y != size.y || realSize.x != size.x;
        } else {
            // Before API 17, a hardware menu or back key is taken to mean there is no on-screen
            // bar.
            boolean menu = ViewConfiguration.get(context).hasPermanentMenuKey();
            boolean back = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            if (menu || back) {
                hasNavigationBar = false;
            } else {
                hasNavigationBar = true;
            }
        }
        return hasNavigationBar;
    }
}
