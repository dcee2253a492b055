/*
 * Loads the plans for one country. executeRequest builds a JSON object from countryCode and passes
 * it with the "getPlans" action to the purchase service.
 */
package com.ralretra.networking.request;

import android.content.Context;

import com.ralretra.finance.plans.Plan;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class PlansRequest extends BaseRequest {

    public String countryCode;

    /**
     * This constructor leaves showDialog true, so a non-null context shows the please-wait dialog.
     */
    public PlansRequest(Context context) {
        super(context);
    }

    @Override
    protected final void executeRequest(final ResultListener resultListener) {
        Call<List<Plan>> call = purchaseService.getPlanForCountry("getPlans", createCountryParams());
        call.enqueue(new Callback<List<Plan>>() {

            @Override
            public final void onResponse(Call<List<Plan>> call, Response<List<Plan>> response) {
                handleResponse(resultListener, response);
            }

            @Override
            public final void onFailure(Call<List<Plan>> call, Throwable t) {
                handleError(resultListener, t);
            }
        });
    }

    private JSONObject createCountryParams() {
        JSONObject innerO = new JSONObject();
        try {
            // "DE" gives {"co":"DE"}, and a null countryCode removes the key, leaving "{}". On a
            // JSON error the object is returned as it stands.
            innerO.put("co", countryCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return innerO;
    }
}
