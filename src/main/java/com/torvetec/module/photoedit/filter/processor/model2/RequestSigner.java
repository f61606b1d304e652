/*
 * Static helpers for request security data: a canonical string to sign, its HMAC signature, a
 * DES-encrypted device-info JSON, and the JSON body of an image request. A caller builds the
 * string with buildSignString, passes it to sign, and can attach the output of encryptDeviceInfo.
 * The calls share no state. Byte results become strings through BytesEncoder.
 */
package com.torvetec.module.photoedit.filter.processor.model2;

import android.content.Context;

import com.base.http.HttpLog;
import com.base.http.security.HmacSigner;
import com.base.http.util.DeviceInfo;
import com.torvetec.module.common.base.model.remote.net.security.BytesEncoder;
import com.torvetec.module.framework.util.log.Logger;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestSigner {
    private final static String TAG = "";

    static {
        // Runs once, when the class is first loaded, and turns HttpLog output off before any
        // helper here is used.
        HttpLog.setEnabled(false);
    }

    // TODO 若需加入 查询参数(query), 须加到此处
    public static String buildSignString(String httpMethod, String uriPath, String queryParam, String bodyParams, long timestampSeconds) {

        // The timestamp is always added to the query part. Example: POST, /api/v1/face/detect,
        // query a=1, body {} and time 100 are joined by newlines as POST, /api/v1/face/detect,
        // a=1&timestamp=100, {}; an empty query becomes &timestamp=100.
        queryParam = queryParam + "&timestamp=" + timestampSeconds;

        String data = httpMethod + '\n' + uriPath + '\n' + queryParam + '\n' + bodyParams;
        Logger.debug(TAG, "签名前的数据：" + data);
        return data;
    }


    public static String buildDeviceInfoJson(Context context) {

        JSONObject jsonObject = new JSONObject();

        // A JSONException is only printed, so the returned string may hold just the fields put
        // before the failure.
        try {
            jsonObject.put("version_number", DeviceInfo.getVersionNumber(context));
            jsonObject.put("type", 1);
            jsonObject.put("phone_model", DeviceInfo.getPhoneModel());
            jsonObject.put("net_type", DeviceInfo.getNetType(context));
            jsonObject.put("device_id", DeviceInfo.getDeviceId(context));
            jsonObject.put("lang", DeviceInfo.getLanguage(context));
            jsonObject.put("country", DeviceInfo.getCountry(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    public static String encryptDeviceInfo(Context context) {
        String deviceJson = buildDeviceInfoJson(context);
        // Any exception from encryption is logged and turned into a null result.
        try {
            return encrypt(deviceJson);
        } catch (Exception e) {
            HttpLog.log(TAG, e.toString());
        }
        return null;
    }

    public static String encrypt(String deviceJson) {
        return desEncrypt(deviceJson, "");
    }

    private static String desEncrypt(String data, String securityKey) {

        SecretKey key = buildDesKey(securityKey);
        Cipher cipher = null;
        try {
            // DES in ECB mode with PKCS5 padding: the output is the input rounded up to a multiple
            // of 8 bytes, and a full block is added when the input is already a multiple. A
            // 20-byte JSON therefore encrypts to 24 bytes, and a 16-byte one also to 24.
            cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }

        byte[] result = null;
        try {
            // Padding or block-size errors are printed, and the method then returns null.
            result = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
            return BytesEncoder.encode(result);
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        return null;

    }

    private static SecretKey buildDesKey(String security) {
        byte[] temp = BytesEncoder.decode(security);
        // Arrays.copyOf fixes the key at 8 bytes. A 5-byte decode gets three zero bytes appended,
        // and a 10-byte decode keeps its first 8.
        byte[] input = Arrays.copyOf(temp, 8);  // DES key: 8 bytes
        return new SecretKeySpec(input, "DES");
    }

    public static String sign(String content) {
        // The log and the return both encode the same HMAC bytes, so the logged value is the
        // returned signature.
        byte[] bytes = HmacSigner.sign("", content);
        Logger.debug(TAG, "签名后的数据：" + BytesEncoder.encode(bytes));
        return BytesEncoder.encode(bytes);
    }

    public static JSONObject buildImageParams(String imgBase64Str, Context context) {
        // A JSONException gives null rather than partly filled params, so callers must handle a
        // null body.
        try {
            JSONObject params = new JSONObject();
            params.put("async",0);
            params.put("img_base64",imgBase64Str);
            params.put("package_name", context.getPackageName());
            return params;
        } catch (JSONException e) {
            return null;
        }
    }

}
