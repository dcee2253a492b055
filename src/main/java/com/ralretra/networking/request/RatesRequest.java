/*
 * Fetches rates for countryCode by passing the header, the country code, then the user name and
 * password to getRates.
 */
package com.ralretra.networking.request;

import android.content.Context;

import com.ralretra.finance.rates.RatesResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class RatesRequest extends BaseRequest {

    /**
     * Set this before execute; it is read only when the call is built.
     */
    public String countryCode;

    /**
     * Leaves showDialog true, so a non-null context shows the please-wait dialog until a callback
     * hides it.
     */
    public RatesRequest(Context context) {
        super(context);
    }

    @Override
    protected final void executeRequest(final ResultListener resultListener) {
        String authToken = getSettings().getClientAuthorizationHeader();
        Call<RatesResponse> call = purchaseService.getRates(authToken, countryCode,
                getSettings().getUserName(), getSettings().getPassword());
        call.enqueue(new Callback<RatesResponse>() {
            @Override
            public final void onResponse(Call<RatesResponse> call, Response<RatesResponse> response) {
                handleResponse(resultListener, response);
            }

            @Override
            public final void onFailure(Call<RatesResponse> call, Throwable t) {
                handleError(resultListener, t);
            }
        });
    }
}
