/*
 * Collects app and device facts from the Context and helper utilities into two parameter formats
 * that TorveTecRequestBuilder uses. One is an encoded JSON string that the desktop client sends as
 * the phead query parameter. The other is a plain map that the CLIENT_SQUWHATS client sends as the
 * device parameter. Both methods return null for a null context. Both read the same device id,
 * version code, country and language, upper-casing the country and lower-casing the language.
 */
package com.torvetec.module.common.base.model.remote.net;

import android.content.Context;

import com.cs.bd.commerce.util.AppUtils;
import com.cs.bd.commerce.util.GoogleMarketUtils;
import com.cs.bd.commerce.util.io.StringUtils;
import com.torvetec.module.common.base.model.AppInfoManager;
import com.torvetec.module.common.base.model.remote.net.security.BytesEncoder;
import com.torvetec.module.common.util.DeviceUtils;
import com.torvetec.module.common.util.NetworkUtil;
import com.torvetec.module.framework.util.log.Logger;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 参数与端格式化
 */
public class DeviceParams {

    /**
     * Returns BytesEncoder.encode of the JSON text's UTF-8 bytes, not the JSON itself. It returns
     * null both for a null context and when any put throws JSONException, so callers cannot tell
     * the two cases apart.
     */
    public static String buildPhead(Context context) {
        if (context == null) return null;

        try {
            JSONObject phead = new JSONObject();
            phead.put("pversion", 1);  // phead协议版本
            phead.put("pname", context.getPackageName());  // 包名
            phead.put("aid", DeviceUtils.getDeviceId(context));  // 设备ID
            // The two Google ids are always sent as empty strings; the keys are kept so the JSON
            // shape stays fixed.
            phead.put("gadid", "");  // Google的ADID(Advertising ID)
            phead.put("goid", "");  // Google的OID(oobe ID)
            phead.put("cid", 90);  // 请求端平台ID，移动端 90
            phead.put("cversion", AppUtils.getAppVersionCode(context));  // 请求端版本号
            phead.put("cversionname", AppUtils.getAppVersionName(context, context.getPackageName()));  // 请求端版本名
            phead.put("channel", "300");  // 渠道号
            phead.put("local", StringUtils.toUpperCase(DeviceUtils.getCountry(context)));  // 国家
            phead.put("lang", StringUtils.toLowerCase(DeviceUtils.getLanguage(context)));  // 语言
            phead.put("entranceId", 1);  // 渠道入口标识
            phead.put("official", 0);  // 是否来源于正常市场渠道（1是0否）
            phead.put("hasmarket", GoogleMarketUtils.isMarketExist(context) ? 1 : 0);  // 是否安装市场
            phead.put("net", NetworkUtil.getNetworkType(context));  // 网络类型
            phead.put("userSource", AppInfoManager.getInstance().getChannelCode());  // 用户来源

            // The plain JSON and its encoded form are both logged under the TorveTecHttp tag; the
            // encoding is then computed again for the return value.
            Logger.log("TorveTecHttp", phead.toString());
            Logger.log("TorveTecHttp", BytesEncoder.encode(phead.toString().getBytes(StandardCharsets.UTF_8)));
            return BytesEncoder.encode(phead.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            // A JSON failure is only printed, and execution falls through to return null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Produces a map that the request builder adds under the "device" key. Because it is a
     * HashMap, the iteration order, and so the map's toString text, does not follow the order of
     * the puts.
     */
    public static Map<String, Object> buildDeviceParams(Context context) {
        if (context == null) return null;

        Map<String, Object> device = new HashMap<>();
        device.put("pkgname", context.getPackageName());
        device.put("did", DeviceUtils.getDeviceId(context));
        device.put("platform", 1);
        device.put("cversion", AppUtils.getAppVersionCode(context));
        device.put("country", StringUtils.toUpperCase(DeviceUtils.getCountry(context)));
        device.put("lang", StringUtils.toLowerCase(DeviceUtils.getLanguage(context)));
        // The zone id does not depend on the context, unlike the other fields.
        device.put("zone_id", DeviceUtils.getZoneId());

        Logger.log("devtag", "device=" + device);
        return device;
    }
}
