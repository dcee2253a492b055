/*
 * Retrofit endpoints that all post to the one presence handler. The "m" form field selects the
 * operation, and where one is needed, "pm" carries its argument as a string.
 */
package com.ralretra.networking;

import com.ralretra.accounts.presence2.PresenceStatus;
import com.ralretra.networking.model.VersionInfo;

import okhttp3.ResponseBody;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface PresenceNetworkingService {
    /**
     * The etag argument is sent as the If-Modified-Since header. A null value makes Retrofit leave
     * the header out.
     */
    @FormUrlEncoded
    @POST("presence")
    Call<List<VersionInfo>> getBuddyStatus(@Header("If-Modified-Since") String etag, @Field("m") String method);

    @FormUrlEncoded
    @POST("presence")
    Call<ResponseBody> setTextStatus(@Field("m") String method, @Field("pm") String payload);

    @FormUrlEncoded
    @POST("presence")
    Call<PresenceStatus> getLastActive(@Field("m") String method, @Field("pm") String payload);

    @FormUrlEncoded
    @POST("presence")
    Call<ResponseBody> setLastActive(@Field("m") String method);
}
