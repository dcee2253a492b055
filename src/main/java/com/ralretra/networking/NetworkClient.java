/*
 * Builds Retrofit service proxies for two base URLs that share one lenient Gson converter. Each
 * base URL passes through ServerUrls.resolve when a service is created. Every OkHttp client from
 * buildHttpClient adds authorization, user-agent and device headers to any request that lacks
 * them. Both create methods mutate their static builder and store the result in the shared
 * retrofit field, so each call replaces that builder's client and base URL.
 */
package com.ralretra.networking;

import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ralretra.VippieApplication;
import com.ralretra.networking.http.ClientInfo;
import com.ralretra.registration.DeviceUdid;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class NetworkClient {

    private static Retrofit retrofit;
    private static String connectBaseUrl = "https://api.phone-service.example/";
    private static String shopBaseUrl = "https://web.phone-service.example/OnlineShop/";
    /**
     * Lenient mode accepts JSON that strict parsing rejects, such as unquoted names. Dates are
     * read and written with this seconds-precision pattern, which holds no zone, so the default
     * time zone applies.
     */
    private static Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").setLenient().create();
    private static Retrofit.Builder baseBuilder = new Retrofit.Builder()
            .baseUrl(connectBaseUrl)
            .addConverterFactory(GsonConverterFactory.create(gson));

    private static Retrofit.Builder shopBuilder = new Retrofit.Builder()
            .baseUrl(shopBaseUrl)
            .addConverterFactory(GsonConverterFactory.create(gson));

    private static HttpLoggingInterceptor loggingInterceptor;
    private static OkHttpClient.Builder httpClient;

    static {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor = interceptor;
        // Built once at class load and reused by every createShopService call. The shop services
        // therefore share one client configuration.
        httpClient = buildHttpClient();
    }

    /**
     * A new client builder is made and built on every call, so each service returned here gets its
     * own OkHttp client and connection pool.
     */
    public static <S> S createService(Class<S> serviceClass) {
        baseBuilder.client(buildHttpClient().build());
        baseBuilder.baseUrl(ServerUrls.resolve(connectBaseUrl));
        retrofit = baseBuilder.build();
        return retrofit.create(serviceClass);
    }

    /**
     * Unlike createService, this builds from the one static client builder.
     */
    public static <S> S createShopService(Class<S> serviceClass) {
        shopBuilder.client(httpClient.build());
        shopBuilder.baseUrl(ServerUrls.resolve(shopBaseUrl));
        retrofit = shopBuilder.build();
        return retrofit.create(serviceClass);
    }

    private static OkHttpClient.Builder buildHttpClient() {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // adds the authorization and device headers to every request
        httpClient.addInterceptor(new Interceptor() {
            @Override
            public final Response intercept(Interceptor.Chain chain) throws IOException {
                Request request = chain.request();

                HashMap<String, String> headers = new HashMap<>();
                // The values are read as each request is sent, not when the client is built, so
                // services created earlier pick up the current authorization header.
                headers.put("Authorization", VippieApplication.getSettings().getUserAuthorizationHeader());
                headers.put("User-Agent", ClientInfo.userAgent());
                headers.put("X-VIPPIE-DEVICE-NAME", Build.MODEL);
                headers.put("X-VIPPIE-DEVICE-ID", DeviceUdid.generateUdid());

                Request.Builder builder = request.newBuilder();
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    // HashMap gives no fixed order in which these four headers are applied. A header
                    // that the call sets itself is kept, not sent twice.
                    if (request.header(entry.getKey()) == null) {
                        builder = builder.header(entry.getKey(), entry.getValue());
                    }
                }

                request = builder.build();
                return chain.proceed(request);
            }
        });

        return httpClient;
    }

}
