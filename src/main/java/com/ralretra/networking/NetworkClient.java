package com.ralretra.networking;

import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ralretra.VippieApplication;
import com.ralretra.networking.http.ClientInfo;
import com.ralretra.registration.DeviceUdid;

import e.ab;
import e.t;
import e.w;
import e.z;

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
     * Lenient mode accepts relaxed JSON. Dates use a fixed pattern with no time zone or fraction
     * of a second.
     */
    private static Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").setLenient().create();
    private static Retrofit.Builder baseBuilder = new Retrofit.Builder()
            .baseUrl(connectBaseUrl)
            .addConverterFactory(GsonConverterFactory.create(gson));

    private static Retrofit.Builder shopBuilder = new Retrofit.Builder()
            .baseUrl(shopBaseUrl)
            .addConverterFactory(GsonConverterFactory.create(gson));

    private static e.b.a_2 loggingInterceptor;
    private static w.a_2 httpClient;

    static {
        e.b.a_2 interceptor = new e.b.a_2();
        int level = e.b.a_2.a_3.d;
        if (level == 0) {
            throw new NullPointerException("level == null. Use Level.NONE instead.");
        }
        interceptor.a = level;
        loggingInterceptor = interceptor;
        httpClient = buildHttpClient();
    }

    public static <S> S createService(Class<S> serviceClass) {
        // Builds a fresh HTTP client on every call and reassigns the shared retrofit field. Each
        // returned service keeps its own instance.
        baseBuilder.client(buildHttpClient().a());
        retrofit = baseBuilder.build();
        return retrofit.create(serviceClass);
    }

    public static <S> S createShopService(Class<S> serviceClass) {
        // Unlike createService, shop services reuse the client builder created once in the static
        // block.
        shopBuilder.client(httpClient.a());
        retrofit = shopBuilder.build();
        return retrofit.create(serviceClass);
    }

    private static w.a_2 buildHttpClient() {
        w.a_2 httpClient = new w.a_2();
        // adds the authorization and device headers to every request
        httpClient.e_3.add(new t() {
            @Override
            public final ab a(t.a_2 chain) throws IOException {
                z request = chain.a();

                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", VippieApplication.getSettings().getAuthorization());
                headers.put("User-Agent", ClientInfo.userAgent());
                headers.put("X-VIPPIE-DEVICE-NAME", Build.MODEL);
                headers.put("X-VIPPIE-DEVICE-ID", DeviceUdid.generateUdid());

                z.a_2 builder = request.a();
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    // HashMap gives no fixed order in which these four headers are applied.
                    builder = builder.b(entry.getKey(), entry.getValue());
                }

                request = builder.a();
                return chain.a(request);
            }
        });

        return httpClient;
    }

}
