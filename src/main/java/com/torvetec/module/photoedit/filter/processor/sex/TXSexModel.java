/*
 * Sends a bitmap to the cloud SDK's SwapGenderPic action and returns the URL of the result image.
 * One lazily built instance reads its endpoint from the "face.host" system property or falls back
 * to the default endpoint, and CloudRequest splits that endpoint into host and protocol. Each call
 * encodes the image into the inherited imageBase64 field and builds a new FtClient from the host,
 * protocol and region.
 */
package com.torvetec.module.photoedit.filter.processor.sex;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencentcloudapi.common.Credential;
import com.tencentcloudapi.common.exception.TencentCloudSDKException;
import com.tencentcloudapi.common.profile.ClientProfile;
import com.tencentcloudapi.common.profile.HttpProfile;
import com.tencentcloudapi.ft.v20200304.FtClient;
import com.tencentcloudapi.ft.v20200304.models.GenderInfo;
import com.tencentcloudapi.ft.v20200304.models.SwapGenderPicRequest;
import com.tencentcloudapi.ft.v20200304.models.SwapGenderPicResponse;
import com.torvetec.module.framework.util.log.Logger;
import com.torvetec.module.photoedit.filter.processor.model.CloudRequest;

/**
 * 性别转换: 腾讯云人脸性别转换
 */
public class TXSexModel extends CloudRequest {
    private static volatile TXSexModel instance;

    private TXSexModel(String host, String region) {
        super("SwapGenderPic", "2020-03-04", host, region);
    }

    public static TXSexModel getInstance(Context context) {
        if (instance == null) {
            synchronized (TXSexModel.class) {
                if (instance == null) {
                    // The property is read only when the first instance is built, so "face.host"
                    // must be set before the first getInstance call to take effect.
                    instance = new TXSexModel(System.getProperty("face.host", "https://ft.tencentcloudapi.com"), "ap-guangzhou");
                }
            }
        }
        return instance;
    }

    /**
     * @param gender 0:转为女性 1:转为男性
     * @return 结果图片的url, 失败为null
     */
    public synchronized String swapGender(Bitmap source, int gender) {
        // The method is synchronized because setImage writes the shared imageBase64 field that the
        // request then reads, and without the lock one call could send another call's image.
        setImage(source);
        HttpProfile httpProfile = new HttpProfile();
        httpProfile.setEndpoint(getHost());
        httpProfile.setProtocol(getProtocol());
        ClientProfile clientProfile = new ClientProfile();
        clientProfile.setHttpProfile(httpProfile);
        FtClient client = new FtClient(new Credential("YOUR_SECRET_ID", "YOUR_SECRET_KEY"), getRegion(), clientProfile);
        GenderInfo info = new GenderInfo();
        info.setGender((long) gender);
        SwapGenderPicRequest request = new SwapGenderPicRequest();
        request.setImage(imageBase64);
        request.setGenderInfos(new GenderInfo[]{info});
        request.setRspImgType("url");
        try {
            SwapGenderPicResponse response = client.SwapGenderPic(request);
            return response.getResultUrl();
        } catch (TencentCloudSDKException e) {
            Logger.e("TXSexModel", "腾讯云API请求失败 : " + e);
            return null;
        }
    }
}
