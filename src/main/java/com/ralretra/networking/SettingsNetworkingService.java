/*
 * Retrofit endpoints for account deactivation and for reading and writing voicemail settings. Each
 * call posts login and password as form fields along with an explicit Authorization header.
 */
package com.ralretra.networking;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * REST API used in the Settings section (voicemail settings, deactivate account etc)
 */
public interface SettingsNetworkingService {
    @FormUrlEncoded
    @POST("remove.ashx")
    Call<ResponseBody> deactivateAccount(@Header("Authorization") String auth, @Field("l") String login, @Field("p") String password);

    @FormUrlEncoded
    @POST("vm.ashx")
    Call<VoicemailSettings> getVoicemailSettings(@Header("Authorization") String auth, @Field("l") String login, @Field("p") String password);

    /**
     * vmStatus is form-encoded as its decimal string. A null email leaves the "em" field out of
     * the request entirely.
     */
    @FormUrlEncoded
    @POST("vm.ashx")
    Call<ResponseBody> setVoicemailSettings(@Header("Authorization") String auth, @Field("l") String login, @Field("p") String password, @Field("vm") int vmStatus, @Field("em") String email);
}
