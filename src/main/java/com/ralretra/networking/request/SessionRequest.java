package com.ralretra.networking.request;

import com.ralretra.VippieApplication;

import e.ac;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The caller must assign call before execute.
 */
public final class SessionRequest extends BaseRequest {
    public Call<ac> call;
    /**
     * Read once at construction. Later settings changes do not update it.
     */
    public String sessionToken = VippieApplication.getSettings().getCertificatePath();

    public SessionRequest() {
        super(null, false);
    }

    @Override
    protected final void executeRequest(final ResultListener resultListener) {
        call.enqueue(new Callback<ac>() {
            @Override
            public final void onResponse(Call<ac> sessionCall, Response<ac> response) {
                handleResponse(resultListener, response);
            }

            @Override
            public final void onFailure(Call<ac> sessionCall, Throwable t) {
                handleError(resultListener, t);
            }
        });
    }
}
