package com.ralretra.networking.request;

import e.ac;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Runs any prebuilt Call that the caller has set. It must be non-null.
 */
public final class SimpleRequest extends BaseRequest {
    public Call<ac> call;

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
