package com.ralretra.networking.request;

import e.ac;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The caller builds and assigns call before execute.
 */
public final class JsonPostRequest extends BaseRequest {

    public Call<ac> call;
    public JSONObject payload;

    @Override
    protected final void executeRequest(final ResultListener resultListener) {
        call.enqueue(new Callback<ac>() {
            @Override
            public final void onResponse(Call<ac> call, Response<ac> response) {
                handleResponse(resultListener, response);
            }

            @Override
            public final void onFailure(Call<ac> call, Throwable t) {
                handleError(resultListener, t);
            }
        });

    }
}
