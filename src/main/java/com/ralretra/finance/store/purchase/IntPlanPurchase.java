/*
 * Buys an international plan that has no phone number attached, so the request body is the base
 * receipt JSON alone. Its own submit posts to "buyPlan" and, unlike the base class, reports the
 * HTTP reason phrase on success instead of the body text. Tracking uses the "INTPLAN" transaction
 * category, and the AppsFlyer event reports the plan's start-up cost as revenue.
 */
package com.ralretra.finance.store.purchase;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.ralretra.tagmanager.GtmLayerProxy;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.finance.plans.Plan;
import com.ralretra.finance.plans.tasks.PlanCallback;
import com.ralretra.networking.NetworkClient;
import com.ralretra.networking.PurchaseNetworkingService;

import okhttp3.ResponseBody;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class IntPlanPurchase extends PlanPurchase {

    public IntPlanPurchase(Context c, Plan plan, String signedData, String encryptedData, String contentType) {
        super(c, plan, signedData, encryptedData, contentType);
    }

    @Override
    public final void submit(final PlanCallback callback) {

        final JSONObject json = buildRequestBody();

        // The method name is written out here rather than taken from getServiceMethod(), though
        // both give "buyPlan".
        final Call<ResponseBody> response = NetworkClient.createService(PurchaseNetworkingService.class).buyPlan
                ("buyPlan", json);

        response.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    // response.message() is the HTTP status reason phrase (for example "OK"), not
                    // the response body.
                    callback.onSuccess(response.message());
                }
                else {
                    Log.d("DidOfferProvider " + response.errorBody());
                    // A 500 reply becomes "http500".
                    callback.onError("http" + response.code());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // The Throwable is dropped, and the caller gets only the generic localized error
                // text.
                callback.onError(context.getString(R.string.did_error_general));
            }
        });

    }

    @Override
    protected final JSONObject buildRequestBody() {
        // If buildPurchaseJson throws (signedData is not JSON, or it lacks packageName or
        // productId), null is returned and sent as the body.
        JSONObject json = null;
        try {
            json = buildPurchaseJson();
        }
        catch (JSONException e) {
            Log.e(e);
        }
        return json;
    }

    @Override
    protected final String getServiceMethod() {
        return "buyPlan";
    }

    @Override
    public final void trackAnalytics() {
        Log.d(getClass().getSimpleName() + " Sending to Analytics(Unlimited) " + this.plan);
        final GtmLayerProxy tagManager = GtmLayerProxy.getInstance(context);
        // The transaction value is the period cost as a string, even though AppsFlyer revenue
        // below uses startUpCost.
        tagManager.pushTransaction(plan.name, "INTPLAN", String.valueOf(plan.periodCost));
    }

    @Override
    public final void trackAppsFlyer() {

        // plan.planId is dereferenced here, before the null check below, so a null plan throws at
        // this line.
        Log.d("Sending To AppsFlyer Purchase Event " + this.plan.planId);

        Map eventValue = new HashMap();
        eventValue.put("af_content_type", contentType);
        if (plan != null) {
            eventValue.put("af_revenue", plan.startUpCost);
            eventValue.put("af_content_id", plan.planId);
        }
        eventValue.put("af_currency", "USD");
        AppsFlyerLib.getInstance().trackEvent(context, "af_purchase", eventValue);

    }

    @Override
    protected final String getPurchaseEventName() {
        // For the name "Gold Plan 30": text before the last space gives "Gold Plan", removing
        // whitespace gives "GoldPlan", and the result is "GoldPlanPlanWithPhoneNumberPurchased". A
        // name without a space makes lastIndexOf return -1, and substring throws.
        return plan.name.substring(0, plan.name.lastIndexOf(" ")).replaceAll("\\s+", "") +
                "PlanWithPhoneNumberPurchased";
    }

}
