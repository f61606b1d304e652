/*
 * A process-wide service that uploads portraits, asks a remote endpoint to sketch an uploaded
 * image, and caches the resulting image URL per upload key. Upload state and face info live in
 * OssModel and FaceDetectModel, which the private constructor initializes once. generateSketch
 * tries the URL cache first, then cached face info, and otherwise runs face detection before
 * making the request. requestSketch posts the request, and parseSketchResult pulls the URL out of
 * the JSON reply and stores it. sketchCache is read and written only while holding its own lock,
 * since parsing runs on an io scheduler thread.
 */
package com.torvetec.module.photoedit.filter.processor.sketch;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torvetec.module.common.base.model.remote.net.TorveTecRequestBuilder;
import com.torvetec.module.common.base.model.remote.net.ServerHosts;
import com.torvetec.module.common.stats.AnalyticsReporter;
import com.torvetec.module.framework.base.model.remote.net.HttpModel;
import com.torvetec.module.framework.base.model.remote.net.BaseHttpRequestBuilder;
import com.torvetec.module.framework.util.log.Logger;
import com.torvetec.module.photoedit.R;
import com.torvetec.module.photoedit.filter.processor.bean.CartoonBean;
import com.torvetec.module.photoedit.filter.processor.bean.FaceInfoBean;
import com.torvetec.module.photoedit.filter.processor.bean.S3InfoBean;
import com.torvetec.module.photoedit.filter.processor.model2.FaceDetectModel;
import com.torvetec.module.photoedit.filter.processor.model2.OssModel;
import com.torvetec.module.photoedit.filter.processor.exception.FaceRecognizeException;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class SketchManager extends HttpModel {
    private HashMap<String, String> sketchCache = new HashMap<>();

    private static volatile SketchManager instance;

    private SketchManager(Context context) {
        super(context);
        OssModel.init(context);
        FaceDetectModel.init(context);
    }

    /**
     * Double-checked locking on a volatile field. The first caller's application context is kept,
     * and later context arguments are ignored.
     */
    public static SketchManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SketchManager.class) {
                if (instance == null) {
                    instance = new SketchManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public boolean isUploaded(String key) {
        return OssModel.getInstance().isUploaded(key);
    }

    public S3InfoBean getS3Info(String key) {
        return OssModel.getInstance().getUploadInfo(key);
    }

    public int uploadToOss(String key, Bitmap source, S3InfoBean s3InfoBean) {
        Logger.info("SketchFilter", "上传文件到OSS : " + key);
        int result = OssModel.getInstance().uploadBitmap(key, source, s3InfoBean);
        // 0 means success; other codes are returned unchanged for the caller to interpret.
        if (result == 0) {
            Logger.info("SketchFilter", "上传文件到OSS成功");
        }
        return result;
    }

    public Observable<String> generateSketch(S3InfoBean s3InfoBean) {
        Logger.info("SketchFilter", "执行素描滤镜处理");

        // Callers treat a null observable as failure.
        if (s3InfoBean == null) {
            return null;
        }
        String key = s3InfoBean.getKey();
        String cachedUrl;
        synchronized (sketchCache) {
            cachedUrl = sketchCache.get(key);
        }
        // An empty cached URL is not returned; it falls through to the face-info path.
        if (cachedUrl != null) {
            String url = cachedUrl;
            if (url != null && !TextUtils.isEmpty(url)) {
                Logger.info("SketchFilter", "存在缓存的素描数据结果, 直接返回");
                AnalyticsReporter.reportByName("filter_effect_suc");
                return Observable.just(url);
            }
        }

        // A cached detection result lets the request skip face detection.
        FaceInfoBean faceInfo = FaceDetectModel.getInstance().getFaceInfo(s3InfoBean);
        if (faceInfo != null) {
            Logger.info("SketchFilter", "存在缓存的人脸识别结果, 执行素描滤镜程序");
            return requestSketch(s3InfoBean, faceInfo);
        } else {
            Observable<FaceInfoBean> faceInfoObservable = FaceDetectModel.getInstance().detectFace(s3InfoBean);
            if (faceInfoObservable == null) {
                Logger.info("SketchFilter", "人脸识别程序构建失败");
                return null;
            } else {
                // A null detection result becomes a FaceRecognizeException error through
                // buildSketchSource.
                return faceInfoObservable.flatMap(faceInfoBean ->
                        buildSketchSource(s3InfoBean, faceInfoBean));
            }
        }
    }

    private ObservableSource buildSketchSource(S3InfoBean s3InfoBean, FaceInfoBean faceInfo) throws Exception {
        if (faceInfo == null) {
            Logger.info("SketchFilter", "素描滤镜程序构建失败");
            throw new FaceRecognizeException();
        } else {
            return requestSketch(s3InfoBean, faceInfo);
        }
    }

    private Observable<String> requestSketch(S3InfoBean s3InfoBean, FaceInfoBean faceInfo) {
        Logger.info("SketchFilter", "执行素描滤镜程序");

        if (s3InfoBean == null || faceInfo == null) {
            Logger.error("SketchFilter", "素描滤镜程序构建失败, 入参为空");
            return null;
        }

        // Posts the upload info plus sketch parameters built from the detected gender and
        // ethnicity. observeOn moves parsing onto an io thread, and the map hands back the URL
        // string.
        return this.<String>request(new TorveTecRequestBuilder(context)
                .setClientType(2)
                .setHost(ServerHosts.faccoreHost)
                .setPath("/api/v1/cartoon/report/generate")
                .setMethod(BaseHttpRequestBuilder.METHOD.POST)
                .addParam("image", s3InfoBean)
                .addParam("cartoon_param", new CartoonBean(1077,
                        faceInfo.getGender(), faceInfo.getEthnicity()))
                .addParam("time_limit", false))
                .observeOn(Schedulers.io())
                .map(result -> (String) parseSketchResult(s3InfoBean, result));
    }

    private Object parseSketchResult(S3InfoBean s3InfoBean, Object result) throws Exception {
        Logger.info("SketchFilter", "素描滤镜程序结果 : " + result);
        if (result != null) {
            // Expects the body to be a JSON object. Any exception thrown while parsing, including
            // one from a missing cartoon_image_url, reaches subscribers as an error.
            JsonObject resultObject = JsonParser.parseString((String) result).getAsJsonObject();
            if (resultObject != null) {
                JsonObject cartoonReport = resultObject.getAsJsonObject("cartoon_report");
                if (cartoonReport != null) {
                    String ret = cartoonReport.get("cartoon_image_url").getAsString();
                    synchronized (sketchCache) {
                        // Keyed by the upload key, so the next generateSketch for the same image
                        // returns this URL directly.
                        sketchCache.put(s3InfoBean.getKey(), ret);
                    }
                    AnalyticsReporter.reportByName("filter_effect_suc");
                    return ret;
                }
            }
        }
        // A null body or a reply without a cartoon_report object ends here as an error with a
        // localized message.
        Logger.error("SketchFilter", "素描滤镜程序错误 : 服务器返回空");
        throw new Exception(context.getString(R.string.age_face_detact_fail));
    }
}
