/*
 * Enqueues a raw-body call that the caller assigns and forwards success or failure to the
 * listener. There is no context, so no dialog is shown.
 */
package com.ralretra.networking.request;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class SimpleRequest extends BaseRequest {
    /**
     * Must be set before execute; a Retrofit Call can be enqueued only once.
     */
    public Call<ResponseBody> call;

    @Override
    protected final void executeRequest(final ResultListener resultListener) {
        call.enqueue(new Callback<ResponseBody>() {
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
