/*
 * Buys the US calling plan with a specific number. The "did" object combines the chosen area, the
 * search code and the NPA/NXX range. It keeps the base submit and its body-text success result.
 * Tracking uses a fixed transaction name and the "USPLAN" category, with the plan's period cost as
 * the value.
 */
package com.ralretra.finance.store.purchase;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.ralretra.tagmanager.GtmLayerProxy;
import com.ralretra.commons.util.Log;
import com.ralretra.finance.did.DidArea;
import com.ralretra.finance.did.DidEntry;
import com.ralretra.finance.did.NpaRange;
import com.ralretra.finance.plans.Plan;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class UsPlanPurchase extends PlanPurchase {

    /**
     * All three DID fields must be non-null; each is dereferenced while building the body, and a
     * NullPointerException is not caught there.
     */
    private DidArea didInfo;
    private NpaRange didRegion;
    private DidEntry didSearch;

    public UsPlanPurchase(Context c, Plan plan, String signedData, String encryptedData, String contentType,
            DidArea didInfo,
            NpaRange region, DidEntry search) {

        super(c, plan, signedData, encryptedData, contentType);
        this.didInfo = didInfo;
        this.didRegion = region;
        this.didSearch = search;

    }

    @Override
    protected final JSONObject buildRequestBody() {

        JSONObject json = null;
        try {
            json = buildPurchaseJson();
            final JSONObject didJSON = new JSONObject();

            // Key mapping: an is areaName, ac is offerId, sc is the search code, npa and nxx are
            // the region's area code and exchange, gr is its description, la and vg are the
            // monthly and setup fees, ww is offerType.
            didJSON.put("an", didInfo.areaName);
            didJSON.put("ac", didInfo.offerId);
            didJSON.put("sc", didSearch.code);
            didJSON.put("npa", didRegion.areaCode);
            didJSON.put("nxx", didRegion.exchange);
            didJSON.put("gr", didRegion.description);
            didJSON.put("la", didInfo.monthlyFee);
            didJSON.put("vg", didInfo.setupFee);
            didJSON.put("ww", didInfo.offerType);

            json.put("did", didJSON);
        }
        catch (JSONException e) {
            Log.e(e);
        }

        return json;
    }

    @Override
    protected final void trackAnalytics() {
        // plan.name is dereferenced here, so plan must be set before execute.
        Log.d(getClass().getSimpleName() + " Sending To crashlytics Purchase Event " + this.plan.name);

        final GtmLayerProxy tagManager = GtmLayerProxy.getInstance(context);
        // The transaction name is fixed and does not depend on plan.name.
        tagManager.pushTransaction("Unlimited U.S. Calling Plan", "USPLAN", String.valueOf(plan.periodCost));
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
        return "USPlanPurchased";
    }

    @Override
    protected final String getServiceMethod() {
        return "buyPlan";
    }
}
