/*
 * Holds one process-wide OSS client and uploads local files to a fixed bucket asynchronously;
 * completion or failure is reported through the SDK callback.
 */
package com.torvetec.module.common.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

/**
 * 阿里云OSS上传
 */
public class OssUploader {
    /**
     * When the system property face.host is set, it overrides the endpoint for the whole process;
     * it is read once, when the class loads.
     */
    private static final String ENDPOINT = System.getProperty("face.host", "https://oss-cn-hangzhou.aliyuncs.com");
    private static final String BUCKET = "torvetec-photo";
    private static volatile OssUploader instance;
    private final OSSClient client;

    private OssUploader(Context context) {
        ClientConfiguration configuration = new ClientConfiguration();
        // A failed request is retried once before the error reaches the callback.
        configuration.setMaxErrorRetry(1);
        client = new OSSClient(context, ENDPOINT,
                new OSSPlainTextAKSKCredentialProvider("YOUR_ACCESS_KEY_ID", "YOUR_ACCESS_KEY_SECRET"), configuration);
    }

    public static OssUploader getInstance(Context context) {
        if (instance == null) {
            synchronized (OssUploader.class) {
                if (instance == null) {
                    instance = new OssUploader(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void uploadFile(String key, String filePath,
                           OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        // The object is stored under key in BUCKET; the call returns at once and the callback runs
        // later.
        client.asyncPutObject(new PutObjectRequest(BUCKET, key, filePath), callback);
    }
}
