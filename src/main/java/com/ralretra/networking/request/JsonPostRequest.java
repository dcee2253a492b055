/*
 * Enqueues a caller-supplied call that returns a raw body and routes both outcomes through the
 * base handlers. Only the no-argument constructor exists, so no dialog is shown.
 */
package com.ralretra.networking.request;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class JsonPostRequest extends BaseRequest {

    /**
     * Must be assigned before execute, and can be enqueued only once.
     */
    public Call<ResponseBody> call;
    public JSONObject payload;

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
