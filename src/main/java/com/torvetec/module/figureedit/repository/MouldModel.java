/*
 * Loads template pages as ModuleDataBean streams, serving them from an encrypted SharedPreferences
 * cache when possible and from the network otherwise. MouldModel creates one MouldCache and one
 * MouldNetSource that shares that cache. It routes loadRootPage and loadPage to the net source.
 * For each request the net source picks cached JSON, a network fetch or both, and writes usable
 * network responses back through onResponse. A root response that has child modules wipes every
 * cached entry except the root's.
 */
package com.torvetec.module.figureedit.repository;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.torvetec.module.common.base.model.bean.ModuleDataBean;
import com.torvetec.module.common.base.model.remote.net.security.CipherUtils;
import com.torvetec.module.common.net.api.ModuleApi;
import com.torvetec.module.figureedit.bean.ModuleInfo;
import com.torvetec.module.figureedit.transform.ChildModuleMapper;
import com.torvetec.module.figureedit.transform.ModuleToInfoMapper;
import com.torvetec.module.framework.base.model.BaseModel;
import com.torvetec.module.framework.base.model.local.database.LocalDatabase;
import com.torvetec.module.framework.base.model.local.sp.SharedPrefModel;
import com.torvetec.module.framework.util.log.Logger;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

public class MouldModel extends BaseModel {

    // 节点 id
    private static int rootId = 119823;

    public MouldModel(Context context) {
        super(context);
    }

    @Override
    protected MouldCache createCache() {
        return new MouldCache(context);
    }

    @Override
    protected MouldNetSource createRemoteSource() {
        return new MouldNetSource(context, (MouldCache) cache);
    }

    /**
     * 获取模板首页数据
     */
    public Observable<ModuleDataBean> loadRootPage() {
        Logger.info("MouldModule", "获取模板分页");
        return ((MouldNetSource) remoteSource).loadPage(rootId);
    }

    /**
     * 获取模板分页内容
     */
    public Observable<ModuleDataBean> loadPage(int id) {
        Logger.info("MouldModule", "获取模板分页内容 : " + id);
        return ((MouldNetSource) remoteSource).loadPage(id);
    }

    /**
     * 预加载数据
     */
    public static void preloadData(Context context) {
        Logger.info("MouldModule", "执行数据预加载");
        // Warms the cache by fetching the root page and expanding it on an io thread into
        // ModuleInfo items, then calling loadPage for each one. Child results are only logged;
        // what loadPage caches along the way is what remains. A failing child is logged in its own
        // subscriber, so the other children still load.
        MouldModel model = new MouldModel(context);
        model.loadRootPage()
                .observeOn(Schedulers.io())
                .flatMapIterable(new ChildModuleMapper())
                .map(new ModuleToInfoMapper())
                .subscribe((ModuleInfo moduleInfo) -> {
                            // 预加载子模块
                            Logger.info("MouldModule", "数据预加载: 加载模块 :" + moduleInfo.moduleId);
                            model.loadPage(moduleInfo.moduleId)
                                    .subscribe(moduleDataBean -> {
                                        if (moduleDataBean != null) {
                                            Logger.info("MouldModule", "数据预加载: 加载子模块 :" + moduleDataBean.getModuleName());
                                        }
                                    }, e -> Logger.warn("MouldModule", "数据预加载 加载子模块 失败: " + e.getMessage()));
                        },
                        error -> Logger.warn("MouldModule", "数据预加载 加载模块 失败: " + error.getMessage()));
    }

    @Override
    protected LocalDatabase createDatabase() {
        // No local database is used; all persistence goes through MouldCache.
        return null;
    }

    /**
     * SharedPreferences store named module_mould. For each module id it holds the encrypted
     * response JSON under id_<id> and its save time in milliseconds under millions_<id>.
     */
    static class MouldCache extends SharedPrefModel {
        MouldCache(Context context) {
            super(context, "module_mould", 0);
        }
        void saveModuleJson(int moduleId, String json) {
            try {
                // The trimmed JSON is encrypted before storing; if encryption throws, nothing is
                // written, neither the JSON nor the timestamp.
                json = CipherUtils.encrypt(json.trim(), "CHANGEME");
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            putString("id_" + moduleId, json);
            saveTimestamp(moduleId, System.currentTimeMillis());
        }

        String getModuleJson(int moduleId) {
            // A missing key gives an empty string, which skips decryption and is returned as is;
            // if decryption throws, the stored text is returned unchanged.
            String json = getString("id_" + moduleId, "");
            if (!TextUtils.isEmpty(json)) {
                try {
                    json = CipherUtils.decrypt(json, "CHANGEME");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return json;
        }

        private void saveTimestamp(int moduleId, long millions) {
            putLong("millions_" + moduleId, millions);
        }

        long getTimestamp(int moduleId) {
            // Returns 0 when nothing was saved, so isCacheFresh treats such a module as stale.
            return getLong("millions_" + moduleId, 0);
        }

        /**
         * Clears the whole store but saves the root entry again. saveModuleJson stamps the current
         * time, so the old root timestamp is written afterwards to keep the root's freshness as it
         * was.
         */
        void resetPreservingRoot() {
            String rootJson = getModuleJson(rootId);
            long rootTimestamp = getTimestamp(rootId);
            clear();
            saveModuleJson(rootId, rootJson);
            saveTimestamp(rootId, rootTimestamp);
        }
    }

    static class MouldNetSource extends ModuleApi {

        private MouldCache cache;

        MouldNetSource(Context context, MouldCache cache) {
            super(context);
            this.cache = cache;
        }

        /**
         * 缓存网络返回的模块数据
         */
        @Override
        protected void onResponse(int moduleId, String jsonString) {
            cacheModule(moduleId, jsonString);
        }

        /**
         * 获取模块分页内容
         *
         * @param moduleId 模块id
         */
        Observable<ModuleDataBean> loadPage(int moduleId) {
            // Three outcomes. Cached and fresh gives the cache alone, and nothing cached gives the
            // network alone. Cached but stale merges both, so a subscriber may receive two
            // emissions, in either order.
            Observable<ModuleDataBean> cacheOb = null;

            String json2cache = getCachedJson(moduleId);
            if (!TextUtils.isEmpty(json2cache)) {
                // Parsing of the cached JSON is deferred into map, so it runs on an io thread at
                // subscription and not on the caller's thread.
                cacheOb = Observable.just(0)
                        .observeOn(Schedulers.io())
                        .map(foo -> fetchModule(moduleId, json2cache));
            }

            // 有缓存并且在有效期内
            if (cacheOb != null && isCacheFresh(moduleId)) {
                return cacheOb;
            } else {

                boolean isRoot = isRootModule(moduleId);
                // fetchPage comes from ModuleApi; isRoot is computed once and reused by
                // clearStaleCache.
                Observable<ModuleDataBean> fetchOb = fetchPage(moduleId, 0, isRoot)
                        .observeOn(Schedulers.io())
                        .map(root -> clearStaleCache(isRoot, root));// 网络透传 且 根节点更新 时 清理缓存

                if (cacheOb == null) {
                    return fetchOb;
                } else {
                    return Observable.merge(cacheOb, fetchOb);
                }
            }
        }

        /**
         * 如果当前数据是root节点且 有子模块，那么清空缓存
         */
        private ModuleDataBean clearStaleCache(boolean isRoot, ModuleDataBean moduleData) throws Exception {
            // Runs on every network result. For example, a root page with three children drops all
            // cached child pages, so later child loadPage calls go back to the network.
            if (isRoot && hasChildModules(moduleData)) {
                cache.resetPreservingRoot();
            }
            return moduleData;
        }

        // 数据有效时写入缓存
        private void cacheModule(int moduleId, String jsonString) {

            if (jsonString == null || jsonString.isEmpty()) return;

            // Expects a top-level object with a data object keyed by the module id as a string;
            // for id 5 it reads data."5". The whole response, not just this element, is what gets
            // cached.
            JsonElement element = JsonParser.parseString(jsonString).getAsJsonObject()
                    .getAsJsonObject("data")
                    .get(String.valueOf(moduleId));// 根据模块id 从根json数据中获取对应模块id 的 json数据，再转为 ModuleDataBean 格式

            if (element == null) return;

            ModuleDataBean moduleDataBean = new Gson().fromJson(element, ModuleDataBean.class);// 转换为 ModuleDataBean 为了利用其中方法判断数据是否有效

            if (moduleDataBean == null || moduleDataBean.getModuleId() == 0 || cache == null) return;

            // Only responses with a non-zero module id that carry child modules or contents are
            // stored, so an empty page never overwrites an entry or refreshes its timestamp.
            if (hasChildModules(moduleDataBean) || hasContents(moduleDataBean)) {
                cache.saveModuleJson(moduleId, jsonString);
                cache.saveTimestamp(moduleId, System.currentTimeMillis());
            }
        }

        private boolean isCacheFresh(int moduleId) {
            final long millions = System.currentTimeMillis();
            // 86400000 ms is 24 hours: a page saved 23 hours ago is fresh, and one saved 25 hours
            // ago is stale.
            return cache != null && millions - cache.getTimestamp(moduleId) < 86400000L;
        }

        private String getCachedJson(int moduleId) {
            String json = cache.getModuleJson(moduleId);
            if (!TextUtils.isEmpty(json)) return json;
            return null;
        }

        private boolean isRootModule(int moduleId) {
            return moduleId == rootId;
        }

        /**
         * 根据模块id 获取模块数据
         *
         * @param moduleId   模块Id
         * @param jsonString 模块数据
         */
        private ModuleDataBean fetchModule(int moduleId, String jsonString) {
            // Root and child pages are parsed by different ModuleApi helpers.
            return isRootModule(moduleId) ? loadRootModule(moduleId, jsonString) : loadChildModule(moduleId, jsonString);
        }

        private boolean hasChildModules(ModuleDataBean data) {
            return data != null && data.getChildmodules() != null
                    && !data.getChildmodules().isEmpty();
        }

        private boolean hasContents(ModuleDataBean data) {
            return data != null && data.getContents() != null && !data.getContents().isEmpty();
        }
    }

}
