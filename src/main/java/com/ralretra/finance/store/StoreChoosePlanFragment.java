/*
 * Shows up to two subscription plans, one premium and one unlimited, in two fixed views, and
 * starts a store subscription purchase for the unlimited one. Plans arrive through onPlansLoaded,
 * which binds the views and then marks plans whose owned purchase records are auto-renewing.
 * onSubscriptionsOwned supplies those records and marks again, so either order of arrival ends
 * with the same buttons marked. A buy click disables both buttons and records the plan in
 * selectedPlan; onSubscriptionPurchased later reads that plan to send the signed receipt through
 * IntPlanPurchase. onResume turns the buttons back on.
 */
package com.ralretra.finance.store;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.finance.plans.Plan;
import com.ralretra.finance.plans.tasks.PlanCallback;
import com.ralretra.finance.store.purchase.IntPlanPurchase;
import com.ralretra.finance.store.purchase.PlanPurchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class StoreChoosePlanFragment extends StoreFragment {

    /**
     * Starts empty, so the setUpPlanViews call in onCreateView binds nothing until plans load.
     */
    protected List<Plan> plans = new ArrayList<>();
    protected View premiumPlanView;
    protected View unlimitedPlanView;

    /**
     * Written by selectPlan when a buy button is tapped, and read in onSubscriptionPurchased to
     * know which plan the receipt belongs to.
     */
    private Plan selectedPlan;
    // purchase JSON strings of the user's owned subscriptions
    private ArrayList<String> purchases = new ArrayList<>();

    /**
     * Optional; when null, selecting a plan only records it locally.
     */
    PlanSelectionListener planSelectionListener;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.store_choose_plan_fragment, container, false);
        premiumPlanView = v.findViewById(R.id.store_choose_plan_premium);
        unlimitedPlanView = v.findViewById(R.id.store_choose_plan_unlimited);
        setUpPlanViews();
        return v;
    }

    /**
     * Non-premium plans go to the unlimited view and premium ones to the premium view, when it
     * exists. The loop stops after the second plan, so a third plan is never bound, and a second
     * plan of the same kind overwrites the first plan's binding.
     */
    protected void setUpPlanViews() {
        int count = 0;
        for (Plan plan : plans) {
            if (!plan.premium) {
                bindPlanView(plan, unlimitedPlanView);
            } else if (plan.premium && premiumPlanView != null) {
                bindPlanView(plan, premiumPlanView);
            }
            if (++count > 1) {
                break;
            }
        }
    }

    /**
     * Both views must exist; if either is missing, neither button changes.
     */
    protected final void setPurchaseButtonsClickable(final boolean on) {
        if (premiumPlanView != null && unlimitedPlanView != null) {
            View unlimitedBuy = unlimitedPlanView.findViewById(R.id.store_plan_buy);
            unlimitedBuy.setClickable(on);
            View premiumBuy = premiumPlanView.findViewById(R.id.store_plan_buy);
            premiumBuy.setClickable(on);
        }
    }

    @Override
    protected String getScreenName() {
        return "StoreOffersPlan";
    }

    @Override
    boolean isBillingEnabled() {
        return true;
    }

    @Override
    public final void onPlansLoaded(final List<Plan> plansList) {
        super.onPlansLoaded(plansList);
        // The new list replaces the old one before rebinding. Marking runs after binding because
        // setOnClickListener in bindPlanView makes a button clickable again, which would undo the
        // marking.
        plans = plansList;
        setUpPlanViews();
        markActivePlans();
    }

    /**
     * Subclasses override this to skip the description; when false, the description view keeps
     * whatever visibility the layout gives it.
     */
    protected boolean shouldShowDescription() {
        return true;
    }

    protected void bindPlanView(final Plan plan, final View parent) {
        TextView planNameView = (TextView) parent.findViewById(R.id.store_plan_name);
        planNameView.setText(plan.name);

        TextView planPriceView = (TextView) parent.findViewById(R.id.store_plan_cost);
        planPriceView.setText(formatPlanCost(plan));

        TextView buyView = (TextView) parent.findViewById(R.id.store_plan_buy);
        View.OnClickListener clickListener = null;
        // Premium clicks only disable the buttons and select the plan, with no store request here.
        // Unlimited clicks also log a checkout event and start the store subscription.
        if (plan.premium) {
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Disabling both buttons first keeps a second tap from starting another
                    // purchase while this one is in progress.
                    setPurchaseButtonsClickable(false);
                    selectPlan(plan);
                    Log.d("StoreChoosePlanFragment buy premium plan");
                }
            };
        } else {
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    Log.d("Onlineshop  clickListener = new View.OnClickListener() {");
                    setPurchaseButtonsClickable(false);
                    Map<String, Object> map = new HashMap<>();
                    map.put(AFInAppEventParameterName.CONTENT_TYPE, "subscriptionplan");
                    map.put(AFInAppEventParameterName.CONTENT_ID, plan.planId);

                    AppsFlyerLib.getInstance().trackEvent(getActivity(), AFInAppEventType.INITIATED_CHECKOUT, map);
                    selectPlan(plan);
                    // The product id is the fixed prefix plus the plan id; planId 7 gives
                    // "com.ralretra.connect.subscriptionplan.7", the same string markActivePlans
                    // compares against.
                    buySubscription("com.ralretra.connect.subscriptionplan." + plan.planId);
                    Log.d("StoreChoosePlanFragment buy unlimited plan");
                }
            };
        }
        buyView.setOnClickListener(clickListener);

        if (shouldShowDescription()) {
            TextView descriptionView = (TextView) parent.findViewById(R.id.store_plan_description);
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(plan.description);
        }

        Log.d("setUpPlanContainer() plan: " + plan.description + " isActive: " + plan.active);

        // A plan the server already flags as active gets the purchased look. This must come after
        // setOnClickListener, which makes the view clickable.
        if (plan.active && buyView != null) {
            buyView.setText(R.string.store_plan_purchased);
            buyView.setFocusable(false);
            buyView.setClickable(false);
            buyView.setBackgroundColor(getResources().getColor(R.color.mj_green));
        }
    }

    /**
     * Double.toString gives 9.99 as "9.99" and 10 as "10.0"; that text is inserted into the
     * store_plan_cost format.
     */
    protected String formatPlanCost(final Plan plan) {
        String foo = Double.toString(plan.periodCost);
        String rawCost = String.format(getString(R.string.store_plan_cost), foo);
        return rawCost;
    }

    public interface PlanSelectionListener {

        public void onPlanSelected(Plan plan);
    }

    @Override
    protected final void onSubscriptionPurchased(final String signedData,
            final String signature) {

        super.onSubscriptionPurchased(signedData, signature);
        Log.d("StoreChoosePlanFragment[International Unlimited] onSubscriptionBought "
                + selectedPlan.name);

        // The params object only gathers values that are then passed one by one to the
        // IntPlanPurchase constructor; the store signature travels as encryptedData.
        PlanPurchase.PurchaseParams purchaseParams = new PlanPurchase.PurchaseParams();
        purchaseParams.context = getActivity();
        purchaseParams.plan = selectedPlan;
        purchaseParams.signedData = signedData;
        purchaseParams.contentType = "subscriptionplan";
        purchaseParams.encryptedData = signature;

        IntPlanPurchase planPurchase =
                new IntPlanPurchase(purchaseParams.context, purchaseParams.plan,
                        purchaseParams.signedData, purchaseParams.encryptedData,
                        purchaseParams.contentType);
        // On success, the activity is cast to PurchaseListener without a check, so the host must
        // implement it. Errors are only logged, and the buttons stay disabled until the next
        // onResume.
        planPurchase.execute(new PlanCallback() {
            @Override
            public void onSuccess(final String response) {
                Log.d(getClass().getSimpleName() + " onResponseReceived response: " + response);
                ((PurchaseListener) getActivity()).onPurchaseCompleted();
            }

            @Override
            public void onError(final String errorMessage) {
                Log.d(getClass().getSimpleName() + " onResponseError response: " + errorMessage);
            }
        });
    }

    protected final void selectPlan(final Plan plan) {
        selectedPlan = plan;
        if (planSelectionListener != null) {
            planSelectionListener.onPlanSelected(plan);
        }

    }

    @Override
    protected final void onSubscriptionsOwned(final ArrayList<String> ownedSubs,
            final ArrayList<String> signedData) {

        // Replaces earlier records rather than merging with them; onPlansLoaded marks again later,
        // so records that arrive before the plans still take effect.
        purchases = ownedSubs;
        markActivePlans();
    }

    /**
     * Each record is parsed as JSON. A plan matches when productId equals the prefix plus its plan
     * id and autoRenewing is true, so a record with autoRenewing false or missing is not marked.
     * Any exception ends the whole scan and is only logged, so records after a malformed one are
     * skipped.
     */
    private void markActivePlans() {
        try {
            for (String purchaseString : purchases) {
                JSONObject purchase = new JSONObject(purchaseString);
                for (Plan plan : plans) {
                    if (("com.ralretra.connect.subscriptionplan." + plan.planId).equals(
                            purchase.optString("productId")) && purchase.optBoolean(
                            "autoRenewing")) {
                        TextView buyButton;
                        Log.d("StoreChoosePlanFragment onPlanActive: "
                                + "com.ralretra.connect.subscriptionplan." + plan.planId);
                        if (plan.premium) {
                            buyButton = (TextView) premiumPlanView.findViewById(R.id.store_plan_buy);

                        } else {
                            buyButton =
                                    (TextView) unlimitedPlanView.findViewById(R.id.store_plan_buy);
                        }

                        buyButton.setText(R.string.store_plan_purchased);
                        buyButton.setBackgroundColor(getResources().getColor(R.color.mj_green));
                        buyButton.setFocusable(false);
                        buyButton.setClickable(false);
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(ex);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Undoes the disabling done on a buy click once the user returns to this screen.
        setPurchaseButtonsClickable(true);
    }

}
