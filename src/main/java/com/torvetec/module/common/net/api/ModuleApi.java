/*
 * Fetches one page of a module's data with a GET request and turns the response into a
 * ModuleDataBean. The body is read and parsed on an io thread. It is handed raw to the onResponse
 * hook before parsing, and the result is delivered on the Android main thread. fetchPage and every
 * parse or load helper end in the same parse.
 */
package com.torvetec.module.common.net.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torvetec.module.common.base.model.bean.ModuleDataBean;
import com.torvetec.module.common.base.model.remote.net.ServerHosts;
import com.torvetec.module.common.base.model.remote.net.TorveTecRequestBuilder;
import com.torvetec.module.framework.base.model.remote.net.BaseHttpRequestBuilder;
import com.torvetec.module.framework.base.model.remote.net.HttpModel;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

/**
 * 模块数据请求，响应为 {"data":{"<moduleId>":{...}}}
 */
public class ModuleApi extends HttpModel {

    public ModuleApi(Context context) {
        super(context);
    }

    public Observable<ModuleDataBean> getModuleData(int moduleId, int page) {
        return this.<ResponseBody>request(new TorveTecRequestBuilder<ResponseBody>(context)
                .setHost(ServerHosts.lztHost)
                .setPath("/launcherzthemestore/rest/store/module")
                .setMethod(BaseHttpRequestBuilder.METHOD.GET)
                .addParam("moduleId", moduleId)
                .addParam("pageid", page))
                .observeOn(Schedulers.io())
                .map(body -> {
                    // body.string() reads the whole response and blocks, which is why the
                    // preceding observeOn moves this map off the main thread.
                    String json = body.string();
                    // This runs before parse, so a subclass receives the raw text even if parsing
                    // then throws.
                    onResponse(moduleId, json);
                    return parse(moduleId, json);
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 分页请求根模块或子模块；两者的响应同形，isRoot 不改变请求与解析
     */
    public Observable<ModuleDataBean> fetchPage(int moduleId, int page, boolean isRoot) {
        return getModuleData(moduleId, page);
    }

    /**
     * 原始json回调，子类可缓存
     */
    protected void onResponse(int moduleId, String json) {
    }

    /**
     * 根模块与子模块的响应同形（{"data":{"<moduleId>":{...}}}），各自的解析都按 parse 进行
     */
    protected static ModuleDataBean parseRoot(int moduleId, String json) {
        return parse(moduleId, json);
    }

    protected static ModuleDataBean parseChild(int moduleId, String json) {
        return parse(moduleId, json);
    }

    /**
     * These helpers return exactly what parse returns for the same moduleId and json.
     */
    protected static ModuleDataBean parseRootModule(int moduleId, String json) {
        return parse(moduleId, json);
    }

    protected static ModuleDataBean parseChildModule(int moduleId, String json) {
        return parse(moduleId, json);
    }

    protected static ModuleDataBean loadRootModule(int moduleId, String json) {
        return parse(moduleId, json);
    }

    protected static ModuleDataBean loadChildModule(int moduleId, String json) {
        return parse(moduleId, json);
    }

    protected static ModuleDataBean parse(int moduleId, String json) {
        // If the root is not a JSON object, getAsJsonObject throws, and the error reaches the
        // subscriber's onError through map.
        JsonObject data = JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("data");
        JsonElement module = data == null ? null : data.get(String.valueOf(moduleId));
        ModuleDataBean bean = module == null ? null : new Gson().fromJson(module, ModuleDataBean.class);
        // The result is never null. For moduleId 12, the object under "12" in
        // {"data":{"12":{...}}} is mapped by Gson, while a missing data object or a missing "12"
        // key yields an empty ModuleDataBean.
        return bean != null ? bean : new ModuleDataBean();
    }
}
