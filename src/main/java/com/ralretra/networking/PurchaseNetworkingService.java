/*
 * Retrofit endpoints for recharge offers, DID numbers, plans, balance, profile, rates, push
 * registration, SIP server lists and in-app purchase steps. Form calls select an operation with a
 * method field ("sm", "dm" or "m") and pass arguments in "pm" or named fields. The purchase start
 * and finalize calls use GET or a JSON body instead of a form. Several calls pass login and
 * password as form fields next to an explicit Authorization header.
 */
package com.ralretra.networking;

import com.ralretra.accounts.profile.UserProfile;
import com.ralretra.finance.did.Country;
import com.ralretra.finance.did.DidEntry;
import com.ralretra.finance.did.DidNumber;
import com.ralretra.finance.did.NpaRange;
import com.ralretra.finance.plans.Plan;
import com.ralretra.finance.rates.RatesResponse;
import com.ralretra.finance.recharge.RechargeOffer;
import com.ralretra.networking.model.BalanceInfo;
import com.ralretra.networking.model.SipServerEntry;

import okhttp3.ResponseBody;

import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface PurchaseNetworkingService {
    @FormUrlEncoded
    @POST("store.ashx")
    Call<List<RechargeOffer>> getAmounts(@Field("sm") String method);

    @FormUrlEncoded
    @POST("did.ashx")
    Call<List<Country>> getRestOfWorldCountries(@Field("dm") String method);

    @FormUrlEncoded
    @POST("did.ashx")
    Call<List<NpaRange>> getRangeNumbers(@Field("dm") String method, @Field("pm") JSONObject payload);

    @FormUrlEncoded
    @POST("did.ashx")
    Call<List<DidEntry>> getStates(@Field("dm") String method, @Field("pm") JSONObject payload);

    @FormUrlEncoded
    @POST("did.ashx")
    Call<List<AccountInfo>> getAreas(@Field("dm") String method, @Field("pm") JSONObject payload);

    @FormUrlEncoded
    @POST("did.ashx")
    Call<ResponseBody> removeNumber(@Field("dm") String method, @Field("pm") JSONObject payload);

    @FormUrlEncoded
    @POST("did.ashx")
    Call<DidNumber> buyDidNumber(@Field("dm") String method, @Field("pm") JSONObject payload);

    @FormUrlEncoded
    @POST("did.ashx")
    Call<List<DidNumber>> getDidNumbers(@Field("dm") String method);

    /**
     * Plain GET with no parameters. Its reply supplies the nonce and status in GoogleTransaction.
     */
    @GET("android.start")
    Call<GoogleTransaction> getGoogleTransactionId();

    /**
     * The converter serializes the EncryptedPayload as a JSON request body under its encryptedData
     * and plainData keys.
     */
    @POST("android.finalize")
    Call<BuyMinutesResponse> buyMinutes(@Body EncryptedPayload body);

    @FormUrlEncoded
    @POST("pn.ashx")
    Call<ResponseBody> registerForPush(@Header("Authorization") String auth, @Field("l") String login, @Field("p") String password, @Field("dt") String deviceType, @Field("t") String pushToken);

    /**
     * A leading slash makes Retrofit resolve the path against the host root instead of appending
     * it to the base URL's path. With a base path of only "/", the result is the same.
     */
    @FormUrlEncoded
    @POST("/balance.ashx")
    Call<BalanceInfo> getBalance(@Header("Authorization") String auth, @Field("l") String login, @Field("p") String password);

    @FormUrlEncoded
    @POST("profile.ashx")
    Call<UserProfile> getProfile(@Header("Authorization") String auth, @Field("l") String login, @Field("p") String password);

    @FormUrlEncoded
    @POST("rates.ashx")
    Call<RatesResponse> getRates(@Header("Authorization") String auth, @Field("cc") String code, @Field("l") String login, @Field("p") String password);

    /**
     * The int fields are sent as their decimal string, so a timeZone of -5 goes out as "-5". Null
     * string fields are omitted from the form.
     */
    @FormUrlEncoded
    @POST("pd.ashx")
    Call<ResponseBody> setProfile(@Header("Authorization") String auth, @Field("l") String login, @Field("p") String password,
                        @Field("fn") String firstName, @Field("ln") String lastName, @Field("em") String email,
                        @Field("co") String country, @Field("ci") String city, @Field("sx") String sex,
                        @Field("tz") int timeZone, @Field("bd") String birthDate, @Field("sp") int promo);

    @FormUrlEncoded
    @POST("hello.ashx")
    Call<ResponseBody> doHello(@Header("Authorization") String auth, @Field("os") String os, @Field("dv") String device, @Field("osVersion") String osVersion, @Field("deviceId") String deviceId, @Field("phone") String phone);

    @FormUrlEncoded
    @POST("pl.ashx")
    Call<ResponseBody> buyPlan(@Field("m") String method, @Field("pm") JSONObject payload);

    @FormUrlEncoded
    @POST("pl.ashx")
    Call<List<Plan>> getPlanForCountry(@Field("m") String method, @Field("pm") JSONObject payload);

    @POST("balancing.ashx")
    Call<List<SipServerEntry>> getSipServers();

    /**
     * The converter sends AuthRequest as a JSON body with keys "l" and "p".
     */
    @POST("config")
    Call<InternationalPlansResponse> getInternationalPlanCountries(@Body AuthRequest authRequest);
}
