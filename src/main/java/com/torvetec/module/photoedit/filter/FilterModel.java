/*
 * Loads filter module data from a preferences cache or a remote module API and delivers it as
 * RxJava observables on the main thread. FilterRemoteApi stores each accepted response encrypted
 * under the preference key filter_cache plus the module id. parseData decrypts those entries and
 * parses them back into ModuleDataBean objects. The root module 115001 is fetched from the network
 * only when its stored cache time is more than a day old. A fresh root with children clears the
 * child module caches, so loadModuleById downloads them again.
 */
package com.torvetec.module.photoedit.filter;

import android.content.Context;
import android.text.TextUtils;

import com.cs.bd.commerce.util.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torvetec.module.common.base.model.bean.ModuleDataBean;
import com.torvetec.module.common.base.model.remote.net.security.CipherUtils;
import com.torvetec.module.common.net.api.ModuleApi;
import com.torvetec.module.framework.base.model.BaseModel;
import com.torvetec.module.framework.base.model.local.database.LocalDatabase;
import com.torvetec.module.framework.base.model.local.sp.SharedPrefModel;
import com.torvetec.module.framework.base.model.remote.net.HttpModel;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

/**
 * <br>Description: 从自己的服务器上下载数据
 */
public class FilterModel extends BaseModel {

  @Override
  protected LocalDatabase getDatabase() {
    // No local database is used; module data lives only in the shared preferences cache.
    return null;
  }


  /**
   * getSpCache and getRemoteApi delegate to overridable create methods; this class casts spCache
   * and remoteApi to FilterSpCache and FilterRemoteApi, so whatever they hold must be of those
   * types.
   */
  @Override
  protected SharedPrefModel getSpCache() {
    return createSpCache();
  }

  protected FilterSpCache createSpCache() {
    return new FilterSpCache(context);
  };

  @Override
  protected HttpModel getRemoteApi() {
    return createRemoteApi();
  }

  protected FilterRemoteApi createRemoteApi() {
    return new FilterRemoteApi(context);
  }

  public FilterModel(Context context) {
    super(context);
  }

  /**
   * Reads one module from the cache when an entry exists, otherwise downloads it with
   * getModuleData(moduleId, 0); work runs on the io scheduler and the result is observed on the
   * main thread.
   */
  public Observable<ModuleDataBean> loadModuleById(final int moduleId) {
    return Observable.just(0)
        .subscribeOn(Schedulers.io())
        .observeOn(Schedulers.io())
        //String -> DataBean
        .flatMap(integer -> {
          //从缓存中读数据
          String cache = ((FilterSpCache) spCache).getFilterCache(moduleId);
          if (TextUtils.isEmpty(cache)) {
            //如果没有读到数据，从远程服务器中下载
            return ((FilterRemoteApi) remoteApi).getModuleData(moduleId, 0);
          } else {
            return Observable
                .just(((FilterRemoteApi) remoteApi).parseData(moduleId, cache));
          }
        })
        //切换到主线程
        .observeOn(AndroidSchedulers.mainThread());
  }

  /**
   * 加载步骤要划分：
   * 1.先从本地ModuleId-115001中读取数据，解析成DataBean返回，key=ModuleId ,value=DataBean
   * 2.从网络中加载到DataBean返回，此时还需要将最新的数据更新到本地中
   * @return 返回的就是表示该Module及其子Module
   */
  public Observable<ModuleDataBean> loadModuleData() {
    // The root module is parsed from the cache on the io scheduler. An empty or unreadable
    // cache yields an empty ModuleDataBean rather than null.
    Callable<ModuleDataBean> moduleDataBean = () -> ((FilterRemoteApi) remoteApi).parseData(
        115001,
        //从本地读取已经缓存的key=115001的字符串数据并且解密解析成DataBean返回
        ((FilterSpCache) spCache).getFilterCache(115001));

    //只有当时差超过1天的时候，才会从网络中下载最新数据
      if (System.currentTimeMillis() - ((FilterSpCache) spCache).getLastCacheTime()
          > 24 * 60 * 60 * 1000L) {
        // Reached when the cache is more than 86,400,000 ms (one day) old; a stored time of 0
        // means nothing was ever cached, so only the remote result is used.
        Observable<ModuleDataBean> loaclObservable = null;
        if (((FilterSpCache) spCache).getLastCacheTime() != 0) {
        loaclObservable = Observable.fromCallable(moduleDataBean)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());
      }
      Observable<ModuleDataBean> remoteObservable = ((FilterRemoteApi) remoteApi)
          //远程加载
          .getModuleData(115001, 0)
          .observeOn(Schedulers.io())
          //转换到io线程
          .map(moduleData -> handleModuleData(moduleData))
          //转换到主线程
          .observeOn(AndroidSchedulers.mainThread());

      if (loaclObservable == null) {
        return remoteObservable;
      } else {
        // With an earlier cache both the cached root and the downloaded root are emitted, so a
        // subscriber may receive two values.
        return Observable.merge(loaclObservable, remoteObservable);
      }
    } else {
      // Cache younger than a day: only the local copy is parsed and no network request is made.
      return Observable.fromCallable(moduleDataBean)
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread());
    }
  }

  /**
   * The catalog list is built from one root: the last one that loadModuleData emits, so the fresh
   * root when a cache more than a day old is refreshed.
   */
  public Observable<ModuleDataBean> loadCatalogModules() {
    return loadModuleData().takeLast(1);
  }

  /**
   * A remote root with a positive id and at least one child module clears the child caches, while
   * FilterSpCache.clear keeps the timestamp and the root entry.
   */
  private ModuleDataBean handleModuleData(ModuleDataBean moduleData) throws Exception {
    if (moduleData != null && moduleData.getModuleId() > 0) {
      if (moduleData.getChildmodules() != null && !moduleData.getChildmodules().isEmpty()) {
          //模块数据有更新，清除子模块的缓存数据
          ((FilterSpCache) spCache).clearCache();
      }
    }
    return moduleData;
  }

  /**
   * 数据缓存类
   */
  public class FilterSpCache extends SharedPrefModel {

    public FilterSpCache(Context context) {
      super(context, "filter_sp", 0);
    }

    /**
     * 调用该方法的时候，表示一个缓存的内容需要被删除了
     */
    @Override
    protected void clear() {
      //该字段记录了当前缓存数据最后的更新时间
      long lastCacheTime = get("lastCacheTime", 0L);

      //最上级菜单数据
      String filterCache = get("filter_cache115001", "");
      //执行清除操作
      super.clear();
      //保存最后更新时间
      put("lastCacheTime", lastCacheTime);
      //保存最上级菜单数据
      put("filter_cache115001", filterCache);
    }

    public void clearCache() {
      clear();
    }

    public void saveFilterCache(int moduleId, String data) {
      // Keys join filter_cache and the module id, which matches the root key that clear preserves.
      put("filter_cache" + moduleId, data);
    }

    public String getFilterCache(int moduleId) {
      return get("filter_cache" + moduleId, "");
    }

    public void setLastCacheTime(long lastCacheTime) {
      put("lastCacheTime", lastCacheTime);
    }

    public long getLastCacheTime() {
      return get("lastCacheTime", 0L);
    }

  }

  public class FilterRemoteApi extends ModuleApi {

    public FilterRemoteApi(Context context) {
      super(context);
    }

    @Override
    protected void onResponse(int moduleId, String value) {
      LogUtils.i("FilterModel", "onDataLoaded : moduleId = " + moduleId + " | res = " + value);
      if (value != null) {

        // The response is read as an object whose data member holds the module under its id
        // written as a string.
        JsonObject object = JsonParser.parseString(value).getAsJsonObject();
        JsonObject dataJson = object.get("data").getAsJsonObject();
        JsonElement moduleJson = dataJson.get(String.valueOf(moduleId));
        ModuleDataBean moduleDataBean = new Gson().fromJson(moduleJson, ModuleDataBean.class);
        // A response is cached only when it holds a module with a nonzero id and children, or has
        // contents; otherwise the previous cache entry stays in place.
        if (moduleDataBean != null && ((moduleDataBean.getModuleId() != 0
                && moduleDataBean.getChildmodules() != null && !moduleDataBean
                .getChildmodules().isEmpty()) || (moduleDataBean.getContents() != null && !moduleDataBean
                .getContents().isEmpty()))) {

          // 更新数据的时间
          if (moduleId == 115001) {
            ((FilterSpCache) spCache)
                .setLastCacheTime(System.currentTimeMillis());
          }

          // The whole trimmed response is encrypted and stored, not only the module part; if
          // encryption fails, the error is logged and nothing is saved.
          try {
            //考虑到数据安全性，先将json字符串加密
            String encryptData = CipherUtils
                .encrypt(value.trim(), "YOUR_KEY");
            //将加密的字符串存入缓存
            ((FilterSpCache) spCache)
                .saveFilterCache(moduleId, encryptData);
          } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("FilterModel", "encryptData error : " + e.getMessage());
          }

        }
      }
    }

    /**
     * 从本地缓存中解析数据
     * @param response moduleId模块json字符串
     */
    public ModuleDataBean parseData(int moduleId, String response) {
      // Decrypts a cached entry and parses it as the root or as a child module depending on the
      // id; any failure is logged.
      try {
        //解密加载到的数据
        String data = CipherUtils
            .decrypt(response,
                "YOUR_KEY");

        ModuleDataBean moduleDataBean;
        if (moduleId == 115001) {
          moduleDataBean = parseRoot(moduleId, data);
        } else {
          moduleDataBean = parseChild(moduleId, data);
        }
        return moduleDataBean;
      } catch (Exception e) {
        e.printStackTrace();
        LogUtils.e("FilterModel", "parseData error : " + e.getMessage());
      }
      return new ModuleDataBean();
    }


  }
}
