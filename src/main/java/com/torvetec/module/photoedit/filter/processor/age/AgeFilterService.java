/*
 * Process-wide singleton that turns uploaded-image S3 info and a target age into an Observable of
 * a result image URL. fetchAgeFilter first checks an in-memory map keyed by S3 key and age. On a
 * miss it reuses a face-detection result from FaceDetectModel or chains a new detection, then
 * posts a report request. parseAgeResult takes old_report.old_image_url from the JSON reply and
 * stores it in the map. A null return means the request could not be built; server failures arrive
 * as Observable errors.
 */
package com.torvetec.module.photoedit.filter.processor.age;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torvetec.module.common.base.model.remote.net.TorveTecRequestBuilder;
import com.torvetec.module.common.base.model.remote.net.ServerHosts;
import com.torvetec.module.common.stats.AnalyticsReporter;
import com.torvetec.module.framework.base.model.remote.net.BaseHttpRequestBuilder;
import com.torvetec.module.framework.util.log.Logger;
import com.torvetec.module.photoedit.R;
import com.torvetec.module.photoedit.filter.processor.model.FilterModel;
import com.torvetec.module.photoedit.filter.processor.bean.FaceInfoBean;
import com.torvetec.module.photoedit.filter.processor.bean.FaceRectangle;
import com.torvetec.module.photoedit.filter.processor.bean.S3InfoBean;
import com.torvetec.module.photoedit.filter.processor.model2.FaceDetectModel;
import com.torvetec.module.photoedit.filter.processor.exception.FaceRecognizeException;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

/**
 * 变老滤镜服务
 */
public class AgeFilterService extends FilterModel {
    /**
     * volatile is required for the double-checked locking below, so no thread sees a partly built
     * instance.
     */
    private static volatile AgeFilterService instance;
    // key1---key+"_age"+age     value1---url（统一缓存一份变老结果）
    private HashMap<String, String> ageCache = new HashMap<>();

    private AgeFilterService(Context context) {
        super(context);
    }

    public static AgeFilterService getInstance(Context context) {
        if (instance == null) {
            synchronized (AgeFilterService.class) {
                if (instance == null) {
                    // Keeps the application context rather than the caller's context for the
                    // singleton's lifetime.
                    instance = new AgeFilterService(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public Observable<String> fetchAgeFilter(int age, S3InfoBean s3Info) {
        Logger.d("AgeFilter", "执行变老滤镜处理 - 自研");
        // Returns null rather than an error Observable; AgeFilter treats null as failure.
        if (s3Info == null) {
            Logger.d("AgeFilter", "执行变老滤镜处理失败, S3InfoBean数据为空");
            return null;
        }

        // 已缓存的变老结果直接返回
        String key = buildCacheKey(age, s3Info.getKey());
        // ageCache is a plain HashMap written from io threads in parseAgeResult, so every access
        // locks on it.
        synchronized (ageCache) {
            if (ageCache.containsKey(key)) {
                String url = ageCache.get(key);
                // A hit reports the success event again and emits the URL without any network
                // call.
                if (url != null && !TextUtils.isEmpty(url)) {
                    Logger.d("AgeFilter", "存在缓存的变老数据结果, 直接返回");
                    AnalyticsReporter.report("old_effect_suc_self");
                    return Observable.just(url);
                }
            }
        }

        // 是否已存在人脸检测结果
        FaceInfoBean faceInfoBean = FaceDetectModel.getInstance().getFaceInfo(s3Info);
        // An existing detection result skips a new face detection.
        if (faceInfoBean != null) {
            Logger.d("AgeFilter", "存在缓存的人脸识别结果, 执行变老滤镜程序");
            return requestAgeReport(age, s3Info, faceInfoBean);
        }

        // 人脸识别
        Observable faceObservable = FaceDetectModel.getInstance().detectFace(s3Info);
        // Null detection means null here too, which AgeFilter handles as failure.
        if (faceObservable == null) {
            Logger.d("AgeFilter", "人脸识别程序构建失败");
            return null;
        } else {
            // After detection emits, the age request is chained; chainAgeRequest turns a null face
            // info into FaceRecognizeException.
            return faceObservable.flatMap((Function<FaceInfoBean, ObservableSource>) faceInfo -> chainAgeRequest(age, s3Info, faceInfo));
        }
    }

    /**
     * 人脸识别完成后执行变老滤镜
     */
    private ObservableSource chainAgeRequest(int age, S3InfoBean s3Info, FaceInfoBean faceInfoBean) throws Exception {
        if (faceInfoBean == null) {
            Logger.d("AgeFilter", "变老滤镜程序构建失败");
            throw new FaceRecognizeException();
        }
        return requestAgeReport(age, s3Info, faceInfoBean);
    }

    /**
     * 云端算法处理
     */
    private Observable<String> requestAgeReport(int age, S3InfoBean s3Info, FaceInfoBean faceInfoBean) {
        Logger.d("AgeFilter", "执行变老滤镜程序");
        // Null inputs give null rather than an error.
        if (s3Info == null || faceInfoBean == null) {
            Logger.e("AgeFilter", "变老滤镜程序构建失败, 入参为空");
            return null;
        }

        // Sends the S3 image, the detected face rectangle, gender, detected age as original_age
        // and ethnicity, with age as the target.
        return this.<String>request(new TorveTecRequestBuilder(context)
                .setClientType(2)
                .setHost(ServerHosts.faccoreHost)
                .setPath("/api/v1/old/bigdata/report/generate")
                .setMethod(BaseHttpRequestBuilder.METHOD.POST)
                .addParam("image", s3Info)
                .addParam("face_rectangle", new FaceRectangle(
                        faceInfoBean.getTop(), faceInfoBean.getLeft(), faceInfoBean.getWidth(), faceInfoBean.getHeight()
                ))
                .addParam("gender", faceInfoBean.getGender())
                .addParam("age", age)
                .addParam("original_age", faceInfoBean.getAge())
                .addParam("ethnicity", faceInfoBean.getEthnicity())
                .addParam("time_limit", false))
                .observeOn(Schedulers.io())
                .map(object -> (String) parseAgeResult(age, s3Info, object));
    }

    /**
     * 算法处理结果
     */
    private Object parseAgeResult(int age, S3InfoBean s3InfoBean, Object object) throws Exception {
        Logger.d("AgeFilter", "变老滤镜程序结果 : " + object);
        if (object != null) {
            // The response is expected to be a JSON string; an exception thrown inside map becomes
            // an error in the stream.
            JsonObject jsonElements = JsonParser.parseString((String) object).getAsJsonObject();
            if (jsonElements != null) {
                JsonObject jsonObject = jsonElements.getAsJsonObject("old_report");
                if (jsonObject != null) {

                    // The URL is cached under the same key format that fetchAgeFilter checks
                    // first.
                    String url = jsonObject.get("old_image_url").getAsString();
                    String key = buildCacheKey(age, s3InfoBean.getKey());
                    synchronized (ageCache) {
                        ageCache.put(key, url);
                    }

                    AnalyticsReporter.report("old_effect_suc_self");
                    return url;
                }
            }
        }
        Logger.e("AgeFilter", "变老滤镜程序错误 : 服务器返回空");
        // Reached when the reply or old_report is absent; AgeFilter.onAgeError reports it as a
        // general processing failure.
        throw new Exception(context.getString(R.string.age_face_detact_fail));
    }

    public String buildCacheKey(int age, String s3InfoKey) {
        return s3InfoKey + "_age" + age;
    }
}
