/*
 * Lets the user pick a number area for a plan and then buys that plan's subscription with the
 * chosen area attached. A list click stores the clicked DidArea in selectedArea. The first
 * accepted click also clears selectable and starts a subscription purchase whose product id is
 * built from plan.planId. When the purchase result arrives in onSubscriptionPurchased, the stored
 * plan and selectedArea go to a PlanWithDidPurchase. Its server reply is passed on to the hosting
 * activity. Both click and result paths read the shared plan, selectedArea and selectable fields,
 * so plan must be set before the list is used.
 */
package com.ralretra.finance.store;

import android.view.View;
import android.widget.AdapterView;

import com.appsflyer.AppsFlyerLib;
import com.ralretra.commons.util.Log;
import com.ralretra.finance.did.Country;
import com.ralretra.finance.did.DidArea;
import com.ralretra.finance.plans.Plan;
import com.ralretra.finance.plans.tasks.PlanCallback;
import com.ralretra.finance.store.purchase.PlanPurchase;
import com.ralretra.finance.store.purchase.PlanWithDidPurchase;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public final class StorePlanCityListFragment extends StoreCityListFragment implements
                       AdapterView.OnItemClickListener {

    /**
     * Read without a null check in onItemClick and onSubscriptionPurchased; only
     * showSelectedCountry checks it for null.
     */
    Plan plan;

    @Override
    public final void onItemClick(AdapterView parent, View arg1, int position, long arg3) {

        // Runs on every click, even while selectable is false, and onSubscriptionPurchased reads
        // whatever area was stored last.
        this.selectedArea = (DidArea) this.adapter.getItem(position);

        Log.d("Onlineshop StorePlanCityListFragment onItemClick() product id: "
                                + "com.ralretra.connect.subscriptionplan." + this
                                .plan.planId);
        // The gate is cleared before the purchase starts, so further taps only change
        // selectedArea; nothing in this class sets it back to true.
        if (this.selectable) {
            this.selectable = false;
            // With planId 12 the product id is "com.ralretra.connect.subscriptionplan.12".
            this.buySubscription("com.ralretra.connect.subscriptionplan." + this
                                 .plan.planId);
            // Sending AF Event
            Map eventValue = new HashMap();
            // Recorded when checkout starts, before the purchase result is known.
            eventValue.put("af_param_1", "PLAN_SUBSCRIPTION");
            AppsFlyerLib.getInstance().trackEvent(getActivity(), "af_initiated_checkout", eventValue);
        }
    }

    @Override
    protected final void onSubscriptionPurchased(String purchaseData, String encryptedData) {

        Log.d(this.getClass().getSimpleName() + " onSubscriptionBough PREMIUM"
                                + plan.name);

        // The params object only gathers the values; its fields are passed one by one to the
        // PlanWithDidPurchase constructor below.
        final PlanPurchase.PurchaseParams params = new PlanPurchase.PurchaseParams();
        params.context = getActivity();
        params.contentType = "PLAN_SUBSCRIPTION";
        params.didInfo = selectedArea;
        params.signedData = purchaseData;
        params.encryptedData = encryptedData;
        params.plan = plan;

        // execute sends the tracking events first and then submits asynchronously, so the
        // callbacks below run after this method returns.
        new PlanWithDidPurchase(params.context, params.plan, params.signedData, params.encryptedData,
                params.contentType, params.didInfo)
                .execute(new PlanCallback() {
                    @Override
                    public void onSuccess(final String message) {
                        Log.d("StorePlanCityListFragment onResponseReceived: " + message);

                        ((StoreFragment.PurchaseListener) getActivity()).onBalanceUpdated(message);
                    }

                    @Override
                    public void onError(final String message) {
                        // Failures are only logged here, and selectable stays false.
                        Log.d("StorePlanCityListFragment error: " + message);
                    }
                });
    }

    @Override
    protected final void showSelectedCountry(TreeMap<String, Country[]> countriesMap) {

        // countriesMap is not used; areas are always loaded for the current plan, with null as the
        // second argument.
        if (this.plan != null) {
            didProvider.loadAreasForPlan(this.plan, null);
        }
    }

}
