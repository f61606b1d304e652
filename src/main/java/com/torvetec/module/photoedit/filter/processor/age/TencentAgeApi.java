/*
 * Calls the cloud face-transform service's ChangeAgePic action to age the face in a base64 image.
 * getAgeImageUrl builds a request from the imageBase64 inherited from CloudRequest and asks for a
 * URL reply. callTencentAge configures the SDK client from CloudRequest's host, protocol and
 * region, sets one target age, and returns the result image or URL. It returns null when the SDK
 * call throws.
 */
package com.torvetec.module.photoedit.filter.processor.age;

import com.torvetec.module.framework.util.log.Logger;
import com.torvetec.module.photoedit.filter.processor.model.CloudRequest;
import com.tencentcloudapi.common.Credential;
import com.tencentcloudapi.common.exception.TencentCloudSDKException;
import com.tencentcloudapi.common.profile.ClientProfile;
import com.tencentcloudapi.common.profile.HttpProfile;
import com.tencentcloudapi.ft.v20200304.FtClient;
import com.tencentcloudapi.ft.v20200304.models.AgeInfo;
import com.tencentcloudapi.ft.v20200304.models.ChangeAgePicRequest;
import com.tencentcloudapi.ft.v20200304.models.ChangeAgePicResponse;

/**
 * 变老滤镜调用的API
 */
public class TencentAgeApi extends CloudRequest {

    public TencentAgeApi(String productionHost, String region) {
        // Passes the action name and API version to CloudRequest.
        super("ChangeAgePic", "2020-03-04", productionHost, region);
    }

    /**
     * 调用变老API
     *
     * @param targetAge 目标年龄
     * @param request   接口请求对象
     */
    private String callTencentAge(long targetAge, ChangeAgePicRequest request) {
        // Chooses the response field later: getResultImage when the request carries a Url,
        // getResultUrl otherwise.
        boolean base64Result = request.getUrl() != null;
        // 实例化一个认证对象，入参需要传入腾讯云账户secretId，secretKey
        Credential cred = new Credential("YOUR_SECRET_ID", "YOUR_SECRET_KEY");
        // 实例化一个http选项，可选的，没有特殊需求可以跳过
        HttpProfile httpProfile = new HttpProfile();
        httpProfile.setEndpoint(getHost());
        httpProfile.setProtocol(getProtocol());
        // 实例化一个client选项，可选的，没有特殊需求可以跳过
        ClientProfile clientProfile = new ClientProfile();
        clientProfile.setHttpProfile(httpProfile);
        // 实例化要请求产品的client对象,clientProfile是可选的
        FtClient client = new FtClient(cred, getRegion(), clientProfile);

        // The request holds a single AgeInfo with only the target age set.
        AgeInfo[] imageInfos = new AgeInfo[1];
        AgeInfo person1 = new AgeInfo();
        person1.setAge(targetAge);
        imageInfos[0] = person1;
        request.setAgeInfos(imageInfos);

        ChangeAgePicResponse response;
        try {
            response = client.ChangeAgePic(request);
        } catch (TencentCloudSDKException e) {
            Logger.e("TXAgeApi", "腾讯云API请求失败 --- 年龄：" + targetAge + " 信息：" + e.toString());
            response = null;
        }

        if (response == null) {
            return null;
        }

        if (base64Result) {
            Logger.i("TXAgeApi", "腾讯云API请求成功，返回结果为base64数据 --- 年龄：" + targetAge);
            return response.getResultImage();
        } else {
            Logger.i("TXAgeApi", "腾讯云API请求成功，返回结果为图片url --- 年龄：" + targetAge);
            return response.getResultUrl();
        }
    }

    /**
     * No Url is set on this request, so callTencentAge takes the getResultUrl branch; for example,
     * targetAge 60 returns the response's result URL, or null on failure.
     */
    public String getAgeImageUrl(long targetAge) {
        ChangeAgePicRequest req = new ChangeAgePicRequest();
        req.setImage(imageBase64);
        req.setRspImgType("url");
        return callTencentAge(targetAge, req);
    }
}
