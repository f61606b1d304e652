/*
 * Declares one Retrofit endpoint per HTTP verb. Each endpoint takes a relative path from the
 * caller and returns an RxJava Observable. The path is inserted with encoded = true, so slashes
 * and escapes pass through unchanged and one method can reach any route under the base URL. Query
 * maps, form field maps, a prebuilt body and per-call headers carry everything else. HEAD yields
 * Response<Void>, because Retrofit requires Void for a bodyless HEAD reply; the other verbs yield
 * the raw ResponseBody and leave parsing to the caller.
 */
package com.torvetec.module.framework.base.model.remote.net.retrofit;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;

import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HEAD;
import retrofit2.http.HTTP;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/**
 * Desc:网络请求Api
 */
public interface HttpApi {
    /**
     * Get请求
     *
     * @param path       请求path
     */
    @GET(value = "{path}")
    Observable<ResponseBody>  get(
            @Path(value = "path", encoded = true) String path,
            @QueryMap(encoded = true) Map<String, Object> queryParam,
            @HeaderMap Map<String, String> headers);

    /**
     * 执行一个Put请求
     */
    @FormUrlEncoded
    @PUT(value = "{path}")
    Observable<ResponseBody> put(
            @Path(value = "path", encoded = true) String path,
            @QueryMap Map<String, Object> queryParam,
            @FieldMap Map<String, Object> fieldParam,
            @HeaderMap Map<String, String> headers);

    /**
     * 执行一个Post请求
     */
    @POST(value = "{path}")
    Observable<ResponseBody> post(
            @Path(value = "path", encoded = true) String path,
            @Body RequestBody json,
            @HeaderMap Map<String, String> headers);

    /**
     * Form-encoded POST: each map entry becomes a field of an application/x-www-form-urlencoded
     * body, whereas post sends an already built RequestBody as it is.
     */
    @FormUrlEncoded
    @POST(value = "{path}")
    Observable<ResponseBody> postForm(
            @Path(value = "path", encoded = true) String path,
            @FieldMap Map<String, Object> json,
            @HeaderMap Map<String, String> headers);

    /**
     * 执行一个Head请求
     */
    @HEAD(value = "{path}")
    Observable<Response<Void>> head(
            @Path(value = "path", encoded = true) String path,
            @QueryMap Map<String, Object> queryParam,
            @HeaderMap Map<String, String> headers);

    /**
     * 执行一个Delete请求
     */
    @FormUrlEncoded
    @HTTP(method = "DELETE", path = "{path}", hasBody = true)
    Observable<ResponseBody> delete(
            @Path(value = "path", encoded = true) String path,
            @QueryMap Map<String, Object> queryParam,
            @FieldMap Map<String, Object> fieldParam,
            @HeaderMap Map<String, String> headers);


}
