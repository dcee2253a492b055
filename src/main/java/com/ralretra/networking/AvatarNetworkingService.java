/*
 * Retrofit endpoints for fetching, checking, deleting and uploading avatars on two handlers.
 * Multipart calls send metadata as named parts, and form calls send login, password and action
 * fields. The group-avatar calls take no Authorization parameter, so they carry that header only
 * if the client's interceptor adds one. A null @Field or @Header argument makes Retrofit leave
 * that field or header out.
 */
package com.ralretra.networking;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.MultipartBody;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

/**
 * Avatar networking service.
 */
public interface AvatarNetworkingService {
    /**
     * Each map key becomes a part name. The "8-bit" encoding sets the Content-Transfer-Encoding
     * header on every part built from the map.
     */
    @Multipart
    @POST("gch.ashx")
    Call<ResponseBody> getGCAvatar(@PartMap(encoding = "8-bit") Map<String, RequestBody> metadata);

    @Multipart
    @POST("avatar.ashx")
    Call<ResponseBody> getAvatar(@Header("Authorization") String authorization, @PartMap(encoding = "8-bit") Map<String, RequestBody> metadata);

    @FormUrlEncoded
    @POST("avatar.ashx")
    Call<List<AvatarStatus>> checkAvatars(@Header("Authorization") String auth, @Field("l") String login, @Field("p") String password, @Field("a") String param, @Field("ts") String timestamp);

    @FormUrlEncoded
    @POST("avatar.ashx")
    Call<String> deleteMyAvatar(@Header("Authorization") String auth, @Field("l") String login, @Field("p") String password, @Field("a") String param);

    @FormUrlEncoded
    @POST("avatar.ashx")
    Call<AvatarStatus> checkAvatarByLogin(@Header("Authorization") String auth, @Field("l") String login, @Field("p") String password, @Field("a") String param, @Field("av") String avatarFlag);

    @Multipart
    @POST("gch.ashx")
    Call<String> sendGCAvatar(@PartMap(encoding = "8-bit") Map<String, RequestBody> metadata, @Part MultipartBody.Part avatar);

    @Multipart
    @POST("avatar.ashx")
    Call<String> sendAvatar(@Header("Authorization") String auth, @PartMap(encoding = "8-bit") Map<String, RequestBody> metadata, @Part MultipartBody.Part avatar);
}
