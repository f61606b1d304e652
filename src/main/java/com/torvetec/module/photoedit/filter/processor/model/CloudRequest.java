/*
 * Base for cloud API requests. The constructor splits a host URL into scheme and bare host, and
 * setImage turns a Bitmap into the Base64 JPEG text that subclasses put into their requests.
 */
package com.torvetec.module.photoedit.filter.processor.model;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 腾讯云接口请求基类
 */
public class CloudRequest {
    private final String action;
    private final String version;
    private final String host;
    private final String protocol;
    private final String region;
    protected String imageBase64;

    public CloudRequest(String action, String version, String host, String region) {
        this.action = action;
        this.version = version;
        int scheme = host.indexOf("://");
        this.host = scheme < 0 ? host : host.substring(scheme + 3);
        this.protocol = scheme < 0 ? "https://" : host.substring(0, scheme + 3);
        this.region = region;
    }

    public String getHost() {
        return host;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getRegion() {
        return region;
    }

    public void setImage(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        imageBase64 = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
