/*
 * Builds ARouter postcards for the module screens and keeps a cache of module service objects.
 * Before each postcard is made, build registers that path's route from ROUTES by loading the
 * screen class by name, and starts ARouter once. navigate then resolves the postcard and starts
 * the screen itself with the application context. getService creates the IUnlock and IVipService
 * implementations on first request and caches them per application instance.
 */
package com.torvetec.module.common.router;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.exception.NoRouteFoundException;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.launcher.ARouter;
import com.torvetec.module.common.router.unlock.IUnlock;
import com.torvetec.module.common.router.unlock.UnlockRecord;
import com.torvetec.module.common.router.vip.IVipService;
import com.torvetec.module.framework.base.BaseApplication;
import com.torvetec.module.framework.util.log.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Routes to the module screens and hands out the module services. ARouter finds annotated routes
 * by scanning the dex files; the routes used here are registered from the table below instead,
 * each once its screen class can be loaded.
 */
public class ServiceRouter {

    private static final String TAG = "ServiceRouter";

    /**
     * The purchase module's IVipService; without it nobody is VIP.
     */
    public static final String VIP_SERVICE_CLASS = "com.hd.wallpaper.backgrounds.purchase.framework.VipService";

    /**
     * Maps each full route path to a screen class name; only paths listed here can be resolved.
     */
    private static final Map<String, String> ROUTES = new HashMap<>();

    static {
        ROUTES.put("/main/newHomeActivity", "com.hd.wallpaper.backgrounds.home.view.home.NewHomeActivity");
        ROUTES.put("/main/containerActivity", "com.hd.wallpaper.backgrounds.home.view.ContainerActivity");
        ROUTES.put("/photopick/photopickAlbum", "com.torvetec.module.photopick.album.AlbumActivity");
        ROUTES.put("/photopick/photopickCamera", "com.torvetec.module.photopick.camera.CameraActivity");
        ROUTES.put("/photoedit/photoEditActivity", "com.torvetec.module.photoedit.main.MainActivity");
        ROUTES.put("/figureedit/figureEditActivity", "com.torvetec.module.figureedit.ui.main.FigureActivity");
    }

    /**
     * Paths whose route has been added to ARouter, guarded by registerRoute's class lock.
     */
    private static final Set<String> registered = new HashSet<>();
    private static final Map<Class<?>, Object> services = new HashMap<>();
    /**
     * The application the cached services were made for; a different one empties the cache.
     */
    private static Context servicesContext;
    private static boolean routerStarted;

    public static void navigate(String group, String path) {
        navigate(group, path, null);
    }

    public static void navigate(String group, String path, Bundle bundle) {
        Postcard postcard = build(group, path);
        if (bundle != null) {
            postcard.with(bundle);
        }
        try {
            // Fills in the destination from the registered route. It throws when the path is not
            // in ROUTES or its class could not be loaded.
            LogisticsCenter.completion(postcard);
        } catch (NoRouteFoundException e) {
            Logger.e(TAG, "no route: " + postcard.getPath());
            return;
        }
        Context context = BaseApplication.getApplication();
        Intent intent = new Intent(context, postcard.getDestination());
        intent.putExtras(postcard.getExtras());
        // Needed because the screen is started from the application context rather than from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * @param group the route group with its leading slash, e.g. "/photopick"
     * @param path  the path inside the group, e.g. "/photopickAlbum"
     */
    public static Postcard build(String group, String path) {
        // group must be non-empty and start with a slash. "/photopick" with "/photopickAlbum"
        // gives the group name "photopick" and the full path "/photopick/photopickAlbum"; an empty
        // group throws.
        String groupName = group.substring(1);
        String fullPath = group + path;
        // Registration comes before the postcard so that completion can find the route.
        registerRoute(groupName, fullPath);
        startRouter();
        // No interceptors are registered, so navigation skips the interceptor chain.
        return new Postcard(fullPath, groupName).greenChannel();
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> T getService(Class<T> service) {
        Context context = BaseApplication.getApplication();
        if (context != servicesContext) {
            services.clear();
            servicesContext = context;
        }
        Object implementation = services.get(service);
        // A null result, for a service that create does not know, is not cached, so each such call
        // tries again.
        if (implementation == null) {
            implementation = create(service, context);
            if (implementation != null) {
                services.put(service, implementation);
            }
        }
        return (T) implementation;
    }

    private static Object create(Class<?> service, Context context) {
        if (service == IUnlock.class) {
            return new UnlockRecord(context);
        }
        if (service == IVipService.class) {
            try {
                return Class.forName(VIP_SERVICE_CLASS).getConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                // This fallback is cached like a real service, so the class lookup is not repeated
                // until the application changes.
                return (IVipService) () -> false;
            }
        }
        return null;
    }

    private static synchronized void registerRoute(String group, String path) {
        // Paths already registered or not listed return at once. A path whose class fails to load
        // is not recorded, so the next call tries it again.
        if (registered.contains(path) || !ROUTES.containsKey(path)) {
            return;
        }
        try {
            Class<?> destination = Class.forName(ROUTES.get(path));
            LogisticsCenter.addRouteGroupDynamic(group, atlas -> atlas.put(path,
                    RouteMeta.build(RouteType.ACTIVITY, destination, path, group, -1, Integer.MIN_VALUE)));
            registered.add(path);
        } catch (ReflectiveOperationException e) {
            Logger.w(TAG, "no screen for " + path + ": " + e);
        }
    }

    /**
     * ARouter must be started for Postcard.navigation(); the route scan finds nothing here but
     * does no harm.
     */
    private static synchronized void startRouter() {
        if (routerStarted || BaseApplication.getApplication() == null) {
            return;
        }
        // The flag is set before init, so a failing init is logged and not retried; a null
        // application leaves the flag clear so a later call can start the router.
        routerStarted = true;
        try {
            ARouter.init(BaseApplication.getApplication());
        } catch (RuntimeException e) {
            Logger.e(TAG, "router start failed: " + e);
        }
    }
}
