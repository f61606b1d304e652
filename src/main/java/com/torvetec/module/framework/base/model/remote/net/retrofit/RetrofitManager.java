/*
 * Caches one Retrofit instance per base URL and builds it lazily the first time that URL is asked
 * for. Each instance gets its own OkHttpClient with timeouts from a fresh RequestConfig, a logging
 * interceptor, hostname checks handed to the platform default verifier, and connection specs that
 * allow TLS 1.0 to 1.2 or cleartext. Below Android 5.0 a custom TLS socket factory is installed
 * before the client is built.
 */
package com.torvetec.module.framework.base.model.remote.net.retrofit;

import android.os.Build;

import com.torvetec.module.framework.base.model.remote.net.RequestConfig;
import com.torvetec.module.framework.base.model.remote.net.TlsSocketFactory;
import com.torvetec.module.framework.base.model.remote.net.interceptor.LoggingInterceptor;

import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Desc:放各个域名对应请求的Retrofit
 */
public class RetrofitManager {
    /**
     * Keyed by the exact string passed to get, so two URLs that differ only by a trailing slash
     * get separate instances. Every access goes through the synchronized get.
     */
    private static Map<String, Retrofit> retrofits = new HashMap<>();

    public synchronized static Retrofit get(String hostName) {
        if (retrofits.get(hostName) == null) {
            // Runs under the class lock, so two threads asking for the same new host build it only
            // once.
            createRetrofit(hostName);
        }
        return retrofits.get(hostName);
    }

    private static void createRetrofit(String hostName) {
        ConnectionSpec connectionSpecWithTls = new ConnectionSpec.Builder(ConnectionSpec.COMPATIBLE_TLS)
                .tlsVersions(TlsVersion.TLS_1_2, TlsVersion.TLS_1_1, TlsVersion.TLS_1_0)
                .allEnabledCipherSuites()
                .build();
        ConnectionSpec connectionSpecWithoutTls = new ConnectionSpec.Builder(ConnectionSpec.CLEARTEXT).build();

        RequestConfig requestConfig = new RequestConfig();
        OkHttpClient.Builder builder =new  OkHttpClient.Builder()
                .connectTimeout(requestConfig.getConnectTimeout(), TimeUnit.MILLISECONDS)
                .writeTimeout(requestConfig.getWriteTimeout(), TimeUnit.MILLISECONDS)
                .readTimeout(requestConfig.getReadTimeout(), TimeUnit.MILLISECONDS)
                .hostnameVerifier((hostname, session) -> verifyHostname(hostname, session))
                .addInterceptor(new LoggingInterceptor(""))
                .connectionSpecs(Arrays.asList(connectionSpecWithTls, connectionSpecWithoutTls));

        /**
         * Android 5.0以下使用自定义的SSLSocketFactory
         */
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Must run before builder.build(), because the built client keeps the socket factory
            // it had at that moment.
            installTlsSocketFactory(builder);
        }
        OkHttpClient okHttpClient = builder.build();
        // Retrofit rejects a base URL whose path does not end in '/', so such a host fails here
        // with an exception out of get.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(hostName)
                .client(okHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        retrofits.put(hostName, retrofit);
    }


    private static synchronized void installTlsSocketFactory(OkHttpClient.Builder builder) {
        try {
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trusted certificates.
            trustManagerFactory.init((KeyStore) null);
            X509TrustManager trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];

            builder.sslSocketFactory(new TlsSocketFactory(trustManager), trustManager);
        } catch (Exception e) {
            // Any setup failure is rethrown unchecked and leaves get before put, so nothing is
            // cached for that host.
            throw new RuntimeException(e);
        }
    }

    private static boolean verifyHostname(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }


}
