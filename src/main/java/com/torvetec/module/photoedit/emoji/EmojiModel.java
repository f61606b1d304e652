/*
 * Loads emoji module data for a root module and its child pages by combining an encrypted
 * SharedPreferences cache with network fetches through the inner EmojiRemote. loadEmojiData
 * chooses cache, network or both, depending on how old the root's saved timestamp is. loadPage
 * serves one page from the cache and falls back to the network. EmojiRemote.onResponse encrypts
 * and stores each usable response and stamps the time for the root module, and decodeModule
 * reverses that when reading. Both inner classes share the outer model's cache field.
 */
package com.torvetec.module.photoedit.emoji;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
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

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Every cast in this class assumes the inherited cache and remote fields hold an EmojiCacheSp and
 * an EmojiRemote. A subclass that overrides newCache or newRemote must keep returning those types.
 */
public class EmojiModel extends BaseModel {

    @Override
    protected SharedPrefModel createSharedPrefModel() {
        return newCache();
    }

    @Override
    protected HttpModel createNetModel() {
        return newRemote();
    }

    public EmojiModel(Context context) {
        super(context);
    }

    /**
     * These factories are protected, so a subclass can substitute its own cache or remote. The
     * create methods above only delegate to them.
     */
    protected EmojiCacheSp newCache() {
        return new EmojiCacheSp(context);
    }

    protected EmojiRemote newRemote() {
        return new EmojiRemote(context);
    }

    public Observable<ModuleDataBean> loadEmojiData() {
        // Only the root module writes the timestamp. If the root was cached 25 h ago, the gap is
        // 90,000,000 ms, which exceeds 86,400,000 ms, so this takes the refresh path. If it was
        // cached 2 h ago, only the cache is read. A zero timestamp (never cached) always exceeds
        // the limit.
        if (System.currentTimeMillis() - ((EmojiCacheSp) cache).getLastCacheTime() > 86400000L) {//过期或没缓存
            Observable<ModuleDataBean> cacheObservable = null;
            // A nonzero timestamp means a root entry was saved, so it is decoded off the main
            // thread and offered as a stale result while the network request runs.
            if (((EmojiCacheSp) cache).getLastCacheTime() != 0) {//有缓存
                cacheObservable = Observable.fromCallable(() -> ((EmojiRemote) remote).decodeModule(114965, ((EmojiCacheSp) cache).getCache(114965)))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }

            // The map runs on the io scheduler, so the preference writes in clearCache stay off
            // the main thread. Child caches are wiped only when the fresh bean has a positive id
            // and non-empty children, so an empty or failed response keeps the old pages.
            Observable<ModuleDataBean> netObservable = ((EmojiRemote) remote)
                    .getModuleData(114965,0)
                    .observeOn(Schedulers.io())
                    .map(bean -> {
                        //把本地数据清除
                        if(bean != null && bean.getModuleId() > 0
                                && bean.getChildmodules() != null && !bean.getChildmodules().isEmpty()) {
                            ((EmojiCacheSp) cache).clearCache();
                        }
                        return bean;
                    })
                    .observeOn(AndroidSchedulers.mainThread());

            if (cacheObservable == null) {//没缓存
                return netObservable;
            } else {//有缓存，合并
                // merge subscribes to both sources at once and forwards each bean as it arrives.
                // The subscriber can therefore get the cached and the fresh bean in either order,
                // and an error from either source ends the stream.
                return Observable.merge(cacheObservable, netObservable);
            }
        } else {
            // The root cache is younger than a day, so the network is not contacted at all.
            return Observable.fromCallable(() -> ((EmojiRemote) remote).decodeModule(114965, ((EmojiCacheSp) cache).getCache(114965)))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        }
    }

    /**
     * just(0) only triggers the chain so that the cache read inside flatMap runs on the io
     * scheduler; the emitted value is ignored.
     */
    public Observable<ModuleDataBean> loadPage(int moduleId) {
        return Observable.just(0)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap((index) -> {
                    String json = ((EmojiCacheSp) cache).getCache(moduleId);
                    // getCache returns the empty default when nothing is stored under this id, and
                    // that case is treated as a miss.
                    if (TextUtils.isEmpty(json)) {
                        return ((EmojiRemote) remote).getModuleData(moduleId,0);
                    } else {
                        return Observable.just(((EmojiRemote) remote).decodeModule(moduleId, json));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    protected LocalDatabase createDatabaseModel() {
        // This model uses no database, so null is returned.
        return null;
    }

    /**
     * Entries live in the "emoji_sp" preferences under keys built from a prefix plus the module
     * id, next to a single shared timestamp.
     */
    public class EmojiCacheSp extends SharedPrefModel {

        public EmojiCacheSp(Context context) {
            super(context, "emoji_sp", 0);
        }

        public void clearCache() {
            clear();
        }

        public void saveCache(int moduleId, String json) {
            // For example, module 114965 is stored under "emoji_cache114965", which is the key
            // that clear() preserves by name.
            putString("emoji_cache" + moduleId, json);
        }

        public String getCache(int moduleId) {
            return getString("emoji_cache" + moduleId, "");
        }

        public void setLastCacheTime(long time) {
            putLong("lastCacheTime", time);
        }

        public long getLastCacheTime() {
            return getLong("lastCacheTime", 0L);
        }

        /**
         * Before super.clear(), the timestamp and the root entry are read, and they are written
         * back after it. Clearing therefore drops only the child-page entries, and the one-day
         * expiry check keeps working.
         */
        @Override
        protected void clear() {
            long time = getLong("lastCacheTime", 0L);
            String json = getString("emoji_cache114965", "");
            super.clear();
            putLong("lastCacheTime", time);               // 清理缓存时保留的字段名称
            putString("emoji_cache114965", json);               // 清理缓存时保留的字段名称

        }
    }


    public class EmojiRemote extends ModuleApi {
        public EmojiRemote(Context context) {
            super(context);
        }

        @Override
        public void onResponse(int moduleId, String json) {
            if (json != null) {
                // The response is expected to be a JSON object whose "data" object holds the
                // module under a key equal to its id as text, for example data."114965".
                ModuleDataBean bean = new Gson().fromJson(new JsonParser().parse(json)
                        .getAsJsonObject().get("data").getAsJsonObject().get(""+moduleId), ModuleDataBean.class);
                // Because && binds tighter than ||, this accepts a bean that has either (a nonzero
                // id and non-empty children) or non-empty contents.
                if (bean != null && (bean.getModuleId() != 0
                        && (bean.getChildmodules() != null && !bean.getChildmodules().isEmpty())
                        || (bean.getContents() != null && !bean.getContents().isEmpty()))) {
                    // Only the root module updates the timestamp, so the one-day expiry in
                    // loadEmojiData tracks the root alone.
                    if (moduleId == 114965) {
                        ((EmojiCacheSp) EmojiModel.this.cache).setLastCacheTime(System.currentTimeMillis());
                    }
                    try {
                        // The whole trimmed response is encrypted and stored, not just the
                        // extracted object. If any listed crypto exception occurs, the trace is
                        // printed and nothing is saved.
                        String newJson = CipherUtils.encrypt(json.trim(), "YOUR_KEY");
                        ((EmojiCacheSp) EmojiModel.this.cache).saveCache(moduleId, newJson);
                    } catch (InvalidKeyException e) {
                        e.printStackTrace();
                    } catch (InvalidKeySpecException e) {
                        e.printStackTrace();
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    } catch (NoSuchPaddingException e) {
                        e.printStackTrace();
                    } catch (IllegalBlockSizeException e) {
                        e.printStackTrace();
                    } catch (BadPaddingException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Decrypts a stored entry and parses it. The root module and the child modules use
         * different parsers.
         */
        public ModuleDataBean decodeModule(int moduleId, String json) {
            try {
                json = CipherUtils.decrypt(json, "YOUR_KEY");
                //emoji根模块与子模块的解析方式不同
                if(moduleId == 114965) {
                    return parseRootModule(moduleId, json);
                } else {
                    return parseChildModule(moduleId, json);
                }
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (InvalidKeySpecException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            }
            // Reached only after a crypto exception; an empty ModuleDataBean is returned instead
            // of null.
            return new ModuleDataBean();
        }
    }
}
