/*
 * Runs a presence-status call that the caller builds and assigns beforehand, and reports the
 * outcome through the base class's shared response and error handling.
 */
package com.ralretra.networking.request;

import org.json.JSONObject;

import com.ralretra.accounts.presence2.PresenceStatus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class AccountCallRequest extends BaseRequest {

    /**
     * Must be set before execute; a Retrofit Call can be enqueued only once, so each instance can
     * run only once.
     */
    public Call<PresenceStatus> call;
    public JSONObject payload;

    @Override
    protected final void executeRequest(final ResultListener resultListener) {

        call.enqueue(new Callback<PresenceStatus>() {
            @Override
            public final void onResponse(Call<PresenceStatus> call, Response<PresenceStatus> response) {
                handleResponse(resultListener, response);
            }

            @Override
            public final void onFailure(Call<PresenceStatus> call, Throwable t) {
                handleError(resultListener, t);
            }
        });
    }


}
