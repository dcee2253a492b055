/*
 * Loads recharge offers from the shop-built purchase service with the "amounts" action. The call
 * is built once, in the constructor.
 */
package com.ralretra.networking.request;

import android.content.Context;

import java.util.List;

import com.ralretra.finance.recharge.RechargeOffer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class RechargeAmountsRequest extends BaseRequest {

    Call<List<RechargeOffer>> call;

    public RechargeAmountsRequest(Context context) {
        super(context);
        // The base constructor has already created purchaseServiceAlt, so it is ready here;
        // because the call is fixed now, each instance can run only once.
        call = purchaseServiceAlt.getAmounts("amounts");
    }

    @Override
    public final void executeRequest(final ResultListener resultListener) {

        call.enqueue(new Callback<List<RechargeOffer>>() {
            @Override
            public final void onResponse(Call<List<RechargeOffer>> call, Response<List<RechargeOffer>> response) {
                hideProgress();
                handleResponse(resultListener, response);
            }

            @Override
            public final void onFailure(Call<List<RechargeOffer>> call, Throwable t) {
                // Hides any dialog and then passes the exception message on, the same outcome
                // handleError gives.
                hideProgress();
                resultListener.onFailure(t.getMessage());
            }
        });
    }

}
