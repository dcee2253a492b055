/*
 * Buys calling credit rather than a plan, so it uses the constructor that leaves plan null and
 * keeps a RechargeOffer instead. It replaces submit entirely. It sends the raw receipt strings in
 * an EncryptedPayload to buyMinutes on the shop service. For that reason buildRequestBody and
 * getServiceMethod return null, since only the base submit reads them. A purchase counts as
 * successful only when the HTTP call succeeds and the body's status is "0".
 */
package com.ralretra.finance.store.purchase;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.ralretra.tagmanager.GtmLayerProxy;
import com.ralretra.commons.util.Log;
import com.ralretra.finance.plans.tasks.PlanCallback;
import com.ralretra.finance.recharge.RechargeOffer;
import com.ralretra.networking.BuyMinutesResponse;
import com.ralretra.networking.EncryptedPayload;
import com.ralretra.networking.NetworkClient;
import com.ralretra.networking.PurchaseNetworkingService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class TopupPurchase extends PlanPurchase {

    /**
     * Its amount feeds every tracking value below; it must be non-null before execute.
     */
    RechargeOffer rechargeItem;

    public TopupPurchase(Context c, String signedData, String encryptedData, String contentType, RechargeOffer
                                 rechargeItem) {
        super(c, signedData, encryptedData, contentType);
        this.rechargeItem = rechargeItem;

    }

    @Override
    protected final JSONObject buildRequestBody() {

        // Not called by this class's submit.
        return null;
    }

    @Override
    protected final void trackAnalytics() {

        Log.d(getClass().getSimpleName() + " Sending to Analytics " + this.rechargeItem.amount);

        final GtmLayerProxy tagManager = GtmLayerProxy.getInstance(context);
        // An amount of 10 gives the transaction name "International Calling Credits $10".
        tagManager.pushTransaction("International Calling Credits $" + rechargeItem.amount, "TOPUP",
                                   String.valueOf(rechargeItem.amount));
    }

    @Override
    protected final void trackAppsFlyer() {

        Map eventValue = new HashMap();
        eventValue.put("af_revenue", rechargeItem.amount);
        eventValue.put("af_content_type", contentType);
        // The amount serves both as revenue and as the content id.
        eventValue.put("af_content_id", rechargeItem.amount);
        eventValue.put("af_currency", "USD");
        AppsFlyerLib.getInstance().trackEvent(context, "af_purchase", eventValue);

    }

    @Override
    protected final String getPurchaseEventName() {
        return "TopupPurchased";
    }

    @Override
    protected final String getServiceMethod() {
        return null;
    }

    @Override
    public void submit(final PlanCallback callback) {

        final EncryptedPayload json = new EncryptedPayload();
        Log.d("Minutes Data: Signed data and encrypted data set");
        json.plainData = signedData;
        json.encryptedData = encryptedData;
        // Uses the shop service client, not the createService client used by plan purchases.
        final Call<BuyMinutesResponse> response = NetworkClient.createShopService(
                PurchaseNetworkingService.class).buyMinutes(
                json);

        response.enqueue(new Callback<BuyMinutesResponse>() {
            @Override
            public void onResponse(Call<BuyMinutesResponse> call, Response<BuyMinutesResponse> response) {
                if (response.isSuccessful()) {
                    // A 2xx reply with a null body or a status other than "0" is reported as an
                    // error with the HTTP reason phrase.
                    if (response.body() != null && "0".equals(response.body().status)) {
                        callback.onSuccess(response.message());
                    }
                    else {
                        callback.onError(response.message());
                    }

                }
                else {
                    // The error text is "http" followed by the reason phrase, not the numeric code
                    // as in PlanPurchase.
                    callback.onError("http" + response.message());
                }
            }

            @Override
            public void onFailure(Call<BuyMinutesResponse> call, Throwable t) {
                // The exception's message is forwarded as is and may be null.
                callback.onError(t.getMessage());
            }
        });
    }

}
