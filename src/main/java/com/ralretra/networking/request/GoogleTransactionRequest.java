/*
 * Requests a transaction id from the shop-built purchase service. No credentials or header are
 * sent, and no dialog is shown.
 */
package com.ralretra.networking.request;

import android.content.Context;

import com.ralretra.networking.GoogleTransaction;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class GoogleTransactionRequest extends BaseRequest {

    public GoogleTransactionRequest(Context context) {
        // The context is kept, but showDialog is false, so showProgress creates nothing.
        super(context, false);
    }

    @Override
    protected final void executeRequest(final ResultListener resultListener) {
        // A fresh Call is built on each execute from the service that createShopService returned.
        Call<GoogleTransaction> call = purchaseServiceAlt.getGoogleTransactionId();
        call.enqueue(new Callback<GoogleTransaction>() {
            @Override
            public final void onResponse(Call<GoogleTransaction> call, Response<GoogleTransaction> response) {
                handleResponse(resultListener, response);
            }

            @Override
            public final void onFailure(Call<GoogleTransaction> call, Throwable t) {
                handleError(resultListener, t);
            }
        });


    }
}
