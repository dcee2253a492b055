/*
 * Retrofit callback delivering DidEntry plans to the provider's view through showPlans. HTTP
 * errors call onFailure, and hideProgress follows in both cases; a transport failure calls only
 * onFailure.
 */
package com.ralretra.finance.did;

import com.ralretra.commons.util.Log;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class DidStatesCallback implements Callback<List<DidEntry>> {

    final DidOfferProvider provider;

    public DidStatesCallback(DidOfferProvider provider) {
        this.provider = provider;
    }

    @Override
    public final void onResponse(Call<List<DidEntry>> call, Response<List<DidEntry>> response) {
        // Logs the raw OkHttp response, whose text includes status code and URL, before the body
        // is used.
        Log.d("DidOffer response " + response.raw());
        if (response.isSuccessful()) {
            provider.view.showPlans(response.body());
        } else {
            Log.e("DidOfferProvider Error " + response.code());
            provider.view.onFailure();
        }

        provider.view.hideProgress();

    }

    @Override
    public final void onFailure(Call<List<DidEntry>> call, Throwable t) {
        Log.e("DidofferProvider  transaction failed " + t.getMessage());
        provider.view.onFailure();
    }
}
