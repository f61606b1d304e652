/*
 * Runs start-up work only in the app's main process, which it finds by comparing the current
 * process name with the package name. There it starts the alive reporter and registers a
 * buy-channel observer. Each time that observer fires, the campaign is reported for deep links,
 * and for buyers only a video-ad view is inflated and sized.
 */
package com.hd.wallpaper.backgrounds.app;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.cs.bd.commerce.util.AppUtils;
import com.cs.bd.commerce.util.LogUtils;
import com.hd.wallpaper.backgrounds.R;
import com.hd.wallpaper.backgrounds.deeplink.DeepLinkManager;
import com.hd.wallpaper.backgrounds.other.AppAliveReporter;
import com.torvetec.module.common.buychannel.BuyChannelProxy;
import com.torvetec.module.framework.util.log.Logger;

/**
 * 主进程初始化：存活统计与视频广告控件
 */

public class AppInitializer {
    /**
     * Secondary processes run under names that differ from the package name, so only the main
     * process returns true.
     */
    private static boolean isMainProcess(Context appContext) {
        final String currProcessName = AppUtils.getCurrProcessName(appContext);

        return TextUtils.equals(currProcessName, appContext.getPackageName());
    }

    public static void init(final Context context) {

        final boolean isMainProcess = isMainProcess(context);

        if (isMainProcess) {
            Logger.i("ApplicationInitializer", "启动应用存活统计");
            AppAliveReporter.init(context);
        }
        if (isMainProcess) {
            LogUtils.i("ApplicationInitializer", "视频广告注入控件");

            BuyChannelProxy.observeUpdates(new BuyChannelProxy.UpdateObserver() {
                @Override
                public void onVersionChanged() {
                    // The campaign is reported on every change before the buyer check, so
                    // non-buyers are reported too.
                    DeepLinkManager.INSTANCE.reportCampaign(context, BuyChannelProxy.getCampaign());

                    boolean isShow = BuyChannelProxy.isBuyer();
                    if (!isShow) {
                        return;
                    }

                    final Resources resources = Resources.getSystem();
                    final DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                    final float density = displayMetrics.density;

                    final LayoutInflater inflate = LayoutInflater.from(context);

                    final View videoAdCavnasView = inflate.inflate(R.layout.layout_video_ad_hk, null);

                    // Sizes are dp values scaled by the system display density; at density 2.0 the
                    // view is 390 by 172 px with a 240 px top margin.
                    final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (195 * density), (int) (86 * density));
                    layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                    layoutParams.setMargins(0, (int) (120 * density), 0, 0);

                }
            });
        }
    }
}
