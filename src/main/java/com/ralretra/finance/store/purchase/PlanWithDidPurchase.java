/*
 * Buys a plan together with a phone number from a chosen area. It extends the base receipt JSON
 * with a "did" object built from the DidArea. It keeps the base submit, so the caller's onSuccess
 * receives the response body text. Tracking uses the "INTPLAN+DID" category and reports the plan's
 * period cost as revenue.
 */
package com.ralretra.finance.store.purchase;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.ralretra.tagmanager.GtmLayerProxy;
import com.ralretra.commons.util.Log;
import com.ralretra.finance.did.DidArea;
import com.ralretra.finance.plans.Plan;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class PlanWithDidPurchase extends PlanPurchase {

    /**
     * Must be non-null: buildRequestBody dereferences it outside the JSONException handling, so
     * null throws NullPointerException.
     */
    private final DidArea didInfo;

    public PlanWithDidPurchase(Context c, Plan plan, String signedData, String encryptedData, String contentType,
            DidArea didInfo) {

        super(c, plan, signedData, encryptedData, contentType);
        this.didInfo = didInfo;

    }

    @Override
    protected final JSONObject buildRequestBody() {

        JSONObject json = null;
        try {

            json = buildPurchaseJson();

            final JSONObject didJSON = new JSONObject();
            // These three entries are fixed values, not taken from didInfo.
            didJSON.put("id", 0);
            didJSON.put("cc", "");
            didJSON.put("co", "");

            // Key mapping: an is areaName, ac is offerId, la is monthlyFee, vg is setupFee.
            didJSON.put("an", this.didInfo.areaName);
            didJSON.put("ac", this.didInfo.offerId);
            didJSON.put("la", this.didInfo.monthlyFee);
            didJSON.put("vg", this.didInfo.setupFee);

            json.put("did", didJSON);
        }
        catch (JSONException e) {
            //Ignore
        }

        return json;
    }

    @Override
    protected final void trackAnalytics() {
        Log.d(getClass().getSimpleName() + " Sending to Analytics " + this.plan);
        final GtmLayerProxy tagManager = GtmLayerProxy.getInstance(context);
        tagManager.pushTransaction(plan.name, "INTPLAN+DID", String.valueOf(plan.periodCost));
    }

    @Override
    protected final void trackAppsFlyer() {
        Map eventValue = new HashMap();
        eventValue.put("af_content_type", contentType);
        if (plan != null) {
            eventValue.put("af_revenue", plan.periodCost);
            eventValue.put("af_content_id", plan.planId);
        }
        eventValue.put("af_currency", "USD");
        AppsFlyerLib.getInstance().trackEvent(context, "af_purchase", eventValue);

    }

    @Override
    protected final String getPurchaseEventName() {
        // Same naming rule as IntPlanPurchase: "Gold Plan 30" gives
        // "GoldPlanPlanWithPhoneNumberPurchased", and a name without a space throws.
        return plan.name.substring(0, plan.name.lastIndexOf(" ")).replaceAll("\\s+", "") +
                "PlanWithPhoneNumberPurchased";
    }

    @Override
    protected final String getServiceMethod() {
        return "buyPlan";
    }

}
