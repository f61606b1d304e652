/*
 * Sends an uploaded image's storage descriptor to the graphics host's face-detect endpoint and
 * turns the JSON reply into one FaceInfoBean. The model is a process-wide singleton: init must run
 * before getInstance, or getInstance throws. When detectFace's Observable succeeds, the result is
 * also stored in faceCache under the image's key, and getFaceInfo later reads that cache
 * synchronously. The key is the one OssModel.uploadFile sets on the S3InfoBean after a successful
 * upload, so the upload has to happen before detection.
 */
package com.torvetec.module.photoedit.filter.processor.model2;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.torvetec.module.common.base.model.remote.net.ServerHosts;
import com.torvetec.module.common.base.model.remote.net.TorveTecRequestBuilder;
import com.torvetec.module.framework.base.model.remote.net.BaseHttpRequestBuilder;
import com.torvetec.module.framework.base.model.remote.net.HttpModel;
import com.torvetec.module.framework.util.log.Logger;
import com.torvetec.module.photoedit.filter.processor.bean.FaceInfoBean;
import com.torvetec.module.photoedit.filter.processor.bean.S3InfoBean;
import com.torvetec.module.photoedit.filter.processor.exception.FaceRecognizeException;
import com.torvetec.module.photoedit.filter.processor.exception.MultipleFaceException;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 人脸识别模型
 */
public class FaceDetectModel extends HttpModel {
    /**
     * Volatile so the double-checked locking in init publishes a fully built instance to other
     * threads.
     */
    private static volatile FaceDetectModel instance;

    /**
     * Detection results keyed by S3InfoBean.getKey(). It is synchronized because parseFaceResult
     * writes it on an io thread while getFaceInfo may read it from another thread. Nothing here
     * removes entries.
     */
    private Map<String, FaceInfoBean> faceCache = Collections.synchronizedMap(new HashMap<>());

    private FaceDetectModel(Context context) {
        super(context);
    }


    public static void init(Context context) {
        if (instance == null) {
            synchronized (FaceDetectModel.class) {
                if (instance == null) {
                    // Only the application context is kept, so a passed Activity is not held for
                    // the singleton's lifetime; later init calls change nothing.
                    instance = new FaceDetectModel(context.getApplicationContext());
                }
            }
        }
    }

    public static FaceDetectModel getInstance() {
        if (instance == null) {
            throw new IllegalStateException("FaceDetectModel : please invoke this method after init()");
        }
        return instance;
    }


    /**
     * 获取人脸识别结果（同步获取）
     */
    public FaceInfoBean getFaceInfo(S3InfoBean input) {
        // Returns null for a null input, an empty key or an uncached key, so null means detection
        // has not yet succeeded for this image.
        if (input != null) {
            String key = input.getKey();
            if (!TextUtils.isEmpty(key)) {
                if (faceCache.containsKey(key)) {
                    return faceCache.get(key);
                }
            }
        }
        return null;
    }


    /**
     * 执行人脸识别程序
     * Input: 待识别图片的OSS信息
     */
    public Observable<FaceInfoBean> detectFace(S3InfoBean input) {
        Logger.debug("FaceDetectModel","执行人脸识别程序");

        // Callers get null here rather than an Observable and must check before subscribing.
        if (input == null) {
            Logger.error("FaceDetectModel", "人脸识别程序构建失败, 入参为空");
            return null;
        }

        BaseHttpRequestBuilder builder = new TorveTecRequestBuilder(context)
                .setClientType(2)
                .setHost(ServerHosts.graphicsHost)
                .setPath("/api/v1/face/detect")
                .setMethod(BaseHttpRequestBuilder.METHOD.POST)
                .addParam("image", input)
                .addParam("time_limit", false);

        // Parsing runs on the io scheduler; an exception thrown by parseFaceResult reaches
        // subscribers as onError, not as an emitted value.
        return request(builder)
                .observeOn(Schedulers.io())
                .map(o -> parseFaceResult(input, o));

    }



    private FaceInfoBean parseFaceResult(S3InfoBean input, Object o) throws Exception {

        Logger.debug("FaceDetectModel","人脸识别程序结果 : " + o);

        if (o == null) {
            Logger.error("FaceDetectModel", "");
            throw new FaceRecognizeException();
        }

        // The response must be a String whose JSON root is an object holding a face_info array.
        JsonObject resp = JsonParser.parseString((String) o).getAsJsonObject();
        if (resp == null) {
            Logger.error("FaceDetectModel", "" + o);
            throw new FaceRecognizeException();
        }

        JsonArray faceInfoStr = resp.getAsJsonArray("face_info");
        if (faceInfoStr == null) {
            Logger.error("FaceDetectModel", "人脸识别程序错误 : 无法解析人脸识别结果 | " + o);
            throw new FaceRecognizeException();
        }

        Type type = new TypeToken<ArrayList<FaceInfoBean>>() {
        }.getType();
        List<FaceInfoBean> faceInfoList = new Gson().fromJson(faceInfoStr.toString(), type);

        // A missing array or an empty list gives FaceRecognizeException; two or more faces give
        // MultipleFaceException, so a reply with faces A and B is rejected rather than one being
        // picked.
        if (faceInfoList == null || faceInfoList.isEmpty()) {
            Logger.error("FaceDetectModel", "" + o);
            throw new FaceRecognizeException();
        }

        if (faceInfoList.size() != 1) {
            Logger.error("FaceDetectModel", "人脸识别程序错误 : 发现多个人脸");
            throw new MultipleFaceException();
        }

        // Reached only with exactly one face, which is cached so a later getFaceInfo call with the
        // same input key finds it.
        FaceInfoBean faceInfo = faceInfoList.get(0);
        // 缓存
        faceCache.put(input.getKey(), faceInfo);
        return faceInfo;
    }
}
