/*
 * Fetches the account balance with the user name, password and authorization header from the
 * settings, and shows no progress dialog.
 */
package com.ralretra.networking.request;

import com.ralretra.networking.model.BalanceInfo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class BalanceRequest extends BaseRequest {

    Call<BalanceInfo> call;

    /**
     * A null context and false mean showProgress never creates a dialog, so this request can run
     * without any screen.
     */
    public BalanceRequest() {
        super(null, false);
    }

    @Override
    protected final void executeRequest(final ResultListener resultListener) {

        // The header is read at execute time rather than at construction.
        String authToken = getSettings().getClientAuthorizationHeader();
        call = purchaseService.getBalance(authToken, getSettings().getUserName(),
                getSettings().getPassword());
        call.enqueue(new Callback<BalanceInfo>() {

            @Override
            public final void onResponse(Call<BalanceInfo> call, Response<BalanceInfo> response) {
                handleResponse(resultListener, response);
            }

            @Override
            public final void onFailure(Call<BalanceInfo> call, Throwable t) {
                handleError(resultListener, t);
            }
        });
    }

}
