/*
 * Uploads bitmaps to Alibaba Cloud OSS and remembers which local files were uploaded, so a caller
 * can reuse an earlier upload instead of sending the image again. uploadBitmap saves the bitmap
 * into the image cache dir and uploads that copy through the static uploadFile. On success it
 * records the MD5 of the file at bitmapPath together with the filled S3InfoBean. isUploaded
 * compares that stored MD5 with the file's current MD5, and getUploadInfo returns the recorded
 * bean. uploadFile blocks the calling thread until the OSS callback arrives, and init must run
 * before getInstance.
 */
package com.torvetec.module.photoedit.filter.processor.model2;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.torvetec.module.common.config.CacheDirs;
import com.torvetec.module.common.oss.OssUploader;
import com.cs.bd.commerce.util.NetUtil;
import com.torvetec.module.framework.base.model.remote.net.HttpModel;
import com.torvetec.module.framework.util.log.Logger;
import com.torvetec.module.photoedit.filter.processor.bean.S3InfoBean;
import com.torvetec.module.photoedit.util.FileUtil2;
import com.torvetec.module.photoedit.util.FilterUtil;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;

/**
 * 阿里云OSS上传模型
 */
public class OssModel extends HttpModel {
    private static volatile OssModel instance;

    /**
     * MD5 per local path, taken right after a successful upload, so isUploaded can notice a
     * different file written to the same path.
     */
    private final Map<String, String> fileHashes = Collections.synchronizedMap(new HashMap<>());

    /**
     * The filled S3InfoBean per local path, holding the key and ETag set by the upload callback.
     */
    private final Map<String, S3InfoBean> uploadedBeans = Collections.synchronizedMap(new HashMap<>());

    private OssModel(Context context) {
        super(context);

    }


    public static void init(Context context) {
        if (instance == null) {
            synchronized (OssModel.class) {
                if (instance == null) {
                    instance = new OssModel(context.getApplicationContext());
                }
            }
        }
    }

    public static OssModel getInstance() {
        if (instance == null) {
            throw new IllegalStateException("OSSModel : please invoke this method after init()");
        }
        return instance;
    }


    public boolean isUploaded(String bitmapPath) {

        File bitmapFile = new File(bitmapPath);
        if (!bitmapFile.exists() && !bitmapFile.isFile()) {
            return false;
        }

        // No stored hash means this path has not been uploaded successfully.
        String oldHash = fileHashes.get(bitmapPath);
        if (oldHash == null) {
            return false;
        }

        // Example: path P was uploaded with hash h. If P is overwritten and now hashes to h2, the
        // comparison fails and false is returned, so the caller uploads again.
        String newHash = FilterUtil.computeMd5(bitmapFile);

        if (TextUtils.equals(oldHash, newHash)) {
            return uploadedBeans.containsKey(bitmapPath);
        } else {
            return false;
        }

    }


    /**
     * Returns null for a path with no successful upload. It does not recheck the hash, so call
     * isUploaded first to see whether the entry is still current.
     */
    public S3InfoBean getUploadInfo(String bitmapPath) {
        return uploadedBeans.get(bitmapPath);
    }

    /**
     * 上传 Bitmap
     *
     * @return int 0:上传成功 1:上传失败 -1:入参异常 -2:无可用网络
     */
    public int uploadBitmap(String bitmapPath, Bitmap bitmap, S3InfoBean outInfo) {
        Logger.debug("OSSModel", "" + bitmapPath);

        // outInfo is filled in place. After a successful upload, this same object is the one
        // stored in uploadedBeans.
        outInfo.setImage_width(bitmap.getWidth());
        outInfo.setImage_height(bitmap.getHeight());
        outInfo.setClound_tag(5);

        // The uploaded file is this saved copy, but the hash below is taken from the file at
        // bitmapPath, so isUploaded tracks the source file.
        File image = FilterUtil.saveImage(bitmap, FileUtil2.getFileName(bitmapPath), CacheDirs.IMAGE_CACHE_DIR);
        String ossKey = FilterUtil.createOssKey("face");
        int result = uploadFile(context, ossKey, image, outInfo);

        if (result == 0) {
            Logger.debug("OSSModel", "上传文件到OSS成功");
            fileHashes.put(bitmapPath, FilterUtil.computeMd5(new File(bitmapPath)));
            uploadedBeans.put(bitmapPath, outInfo);
        }

        return result;
    }

    /**
     * 上传文件
     *
     * @return int 0:上传成功 1:上传失败 -1:入参异常 -2:无可用网络
     */
    public static int uploadFile(Context context, String ossKey, File file, S3InfoBean bean) {

        // Checks run in this order: a null, missing or zero-length file returns -1 before the
        // network is checked, so -2 means the input was valid but no network was available.
        if (context == null || TextUtils.isEmpty(ossKey) || file == null || !file.exists() || file.length() <= 0 || bean == null) {
            Logger.debug("OSSModel", "上传文件到OSS错误 : 入参异常");
            return -1;
        }

        if (!NetUtil.isNetWorkAvailable(context)) {
            Logger.debug("OSSModel", "上传文件到OSS错误 : 网络错误");
            return -2;
        }

        Thread caller = Thread.currentThread();
        // Starts at 1, so any outcome other than onSuccess returns failure. The one-element array
        // lets the anonymous callback write the result.
        int[] result = new int[]{1};
        String filePath = file.getAbsolutePath();

        OssUploader.getInstance(context).uploadFile(ossKey, filePath, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {

            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult uploadResult) {
                bean.setKey(ossKey);
                bean.setEtag(uploadResult.getETag());
                result[0] = 0;
                Logger.debug("OSSModel", "" + ossKey);
                // Wakes the caller parked below. If the callback fires before park is reached, the
                // permit left by unpark makes park return at once.
                LockSupport.unpark(caller);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                Logger.error("OSSModel", "上传文件到OSS失败");
                if (clientException != null) {
                    Logger.error("OSSModel", "- ClientException : " + clientException.getMessage());
                }
                if (serviceException != null) {
                    Logger.error("OSSModel", "- ServiceException : " + serviceException.getMessage());
                }
                // Failure leaves result[0] at 1 but still unparks, so the caller also resumes
                // after a failed upload.
                LockSupport.unpark(caller);
            }
        });

        // 阻塞当前线程, 直到上传回调结束
        LockSupport.park();
        // Read after the callback has woken the caller: 0 after onSuccess, otherwise 1.
        return result[0];
    }
}
