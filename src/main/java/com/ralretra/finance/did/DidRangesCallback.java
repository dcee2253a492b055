/*
 * Retrofit callback that hands a loaded list of number ranges to the provider's view. Successful
 * responses go to showRanges and HTTP errors to onFailure, both followed by hideProgress;
 * transport failures only call onFailure.
 */
package com.ralretra.finance.did;

import com.ralretra.commons.util.Log;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class DidRangesCallback implements Callback<List<NpaRange>> {

    /**
     * Used only to reach its public view field.
     */
    final DidOfferProvider provider;

    public DidRangesCallback(DidOfferProvider provider) {
        this.provider = provider;
    }

    @Override
    public final void onResponse(Call<List<NpaRange>> call, Response<List<NpaRange>> response) {
        if (response.isSuccessful()) {
            Log.d("DidofferProvider  transaction is successful!");
            provider.view.showRanges(response.body());
        } else {
            Log.e("DidOfferProvider Error " + response.code());
            provider.view.onFailure();
        }
        provider.view.hideProgress();

    }

    @Override
    public final void onFailure(Call<List<NpaRange>> call, Throwable t) {
        Log.e("DidofferProvider  transaction failed " + t.getMessage());
        provider.view.onFailure();
    }
}
