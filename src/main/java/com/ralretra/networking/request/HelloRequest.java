/*
 * Sends a hello call with the platform, app version, OS release, a generated device id, the user
 * name and the session header. The call is built once in the constructor and enqueued by
 * executeRequest.
 */
package com.ralretra.networking.request;

import com.ralretra.VippieApplication;
import com.ralretra.commons.DeviceInfo;
import com.ralretra.registration.DeviceUdid;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class HelloRequest extends BaseRequest {

    /**
     * These initializers run after the base constructor but before this constructor's body, so
     * purchaseService already exists and every value is fixed when the call is built.
     */
    String platform = "and";
    String appVersion = VippieApplication.getVersionName();
    String deviceModel = DeviceInfo.getOsRelease();
    String registrationCode = DeviceUdid.generateUdid();
    String userName = VippieApplication.getSettings().getUserName();
    String sessionToken = VippieApplication.getSettings().getClientAuthorizationHeader();
    Call<ResponseBody> helloCall;

    public HelloRequest() {
        super(null, false);
        // The call is built here, so each instance can be executed only once.
        helloCall = purchaseService.doHello(sessionToken, platform, appVersion, deviceModel,
                        registrationCode, userName);
    }

    @Override
    protected final void executeRequest(final ResultListener resultListener) {
        helloCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public final void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                handleResponse(resultListener, response);
            }

            @Override
            public final void onFailure(Call<ResponseBody> call, Throwable t) {
                handleError(resultListener, t);
            }
        });
    }
}
