/*
 * Asks the settings service to deactivate the current account with the stored credentials, and
 * shows a progress dialog while the call runs.
 */
package com.ralretra.networking.request;

import android.content.Context;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class DeactivateAccountRequest extends BaseRequest {

    Call<ResponseBody> call;

    /**
     * showDialog is true, so a non-null context makes execute show the please-wait dialog until a
     * callback arrives.
     */
    public DeactivateAccountRequest(Context context) {
        super(context, true);
    }

    @Override
    protected final void executeRequest(final ResultListener resultListener) {
        String authToken = getSettings().getClientAuthorizationHeader();
        // The header, user name and password are read at execute time, not at construction.
        call = settingsService.deactivateAccount(authToken, getSettings().getUserName(), getSettings().getPassword());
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
