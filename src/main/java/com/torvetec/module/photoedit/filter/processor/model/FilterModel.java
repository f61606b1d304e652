/*
 * Base for cloud filter models. Building one makes sure the OSS and face-detect models are set up
 * with the context, and its methods pass upload checks, stored upload info and bitmap uploads by
 * key to the shared OssModel instance.
 */
package com.torvetec.module.photoedit.filter.processor.model;

import android.content.Context;
import android.graphics.Bitmap;

import com.torvetec.module.framework.base.model.remote.net.HttpModel;
import com.torvetec.module.photoedit.filter.processor.bean.S3InfoBean;
import com.torvetec.module.photoedit.filter.processor.model2.FaceDetectModel;
import com.torvetec.module.photoedit.filter.processor.model2.OssModel;

/**
 * 云端滤镜模型基类: 上传图片到OSS, 再请求算法服务
 */
public abstract class FilterModel extends HttpModel {

    public FilterModel(Context context) {
        super(context);
        // Both init calls run on each construction, and the OssModel.getInstance calls below
        // depend on them having run.
        OssModel.init(context);
        FaceDetectModel.init(context);
    }

    public boolean hasCachedResult(String key) {
        return OssModel.getInstance().isUploaded(key);
    }

    public S3InfoBean getS3Info(String key) {
        return OssModel.getInstance().getUploadInfo(key);
    }

    /**
     * @return int 0:上传成功 1:上传失败 -1:入参异常 -2:无可用网络
     */
    public int uploadToOss(String key, Bitmap source, S3InfoBean s3InfoBean) {
        return OssModel.getInstance().uploadBitmap(key, source, s3InfoBean);
    }
}
