/*
 * Enqueues a raw-body call that the caller assigns and reports through the base handlers. The
 * session header is captured when the object is created.
 */
package com.ralretra.networking.request;

import com.ralretra.VippieApplication;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class SessionRequest extends BaseRequest {
    /**
     * Must be set before execute.
     */
    public Call<ResponseBody> call;
    /**
     * Read from the application settings at construction, so later changes to the settings do not
     * alter it.
     */
    public String sessionToken = VippieApplication.getSettings().getClientAuthorizationHeader();

    public SessionRequest() {
        super(null, false);
    }

    @Override
    protected final void executeRequest(final ResultListener resultListener) {
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public final void onResponse(Call<ResponseBody> sessionCall, Response<ResponseBody> response) {
                handleResponse(resultListener, response);
            }

            @Override
            public final void onFailure(Call<ResponseBody> sessionCall, Throwable t) {
                handleError(resultListener, t);
            }
        });
    }
}
