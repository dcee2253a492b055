/*
 * Lets the user pick a US phone number for a subscription plan through four chained spinners
 * (state, area-code group, area code, city), then buy the plan or attach an owned subscription to
 * the chosen number. onAttach registers view callbacks on the offer provider and requests the
 * states. Each spinner selection clears the spinners below it, stores its choice in selectedState,
 * selectedArea or selectedCity, and starts the next load. The results are posted through mHandler,
 * which builds the next adapter. A new purchase is forwarded with those selections through
 * UsPlanPurchase, while a stored renewing subscription for an inactive plan is sent through
 * PurchaseTask when a city is chosen.
 */
package com.ralretra.finance.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.finance.did.AreaCodeAdapter;
import com.ralretra.finance.did.Country;
import com.ralretra.finance.did.DidArea;
import com.ralretra.finance.did.DidEntry;
import com.ralretra.finance.did.DidNumber;
import com.ralretra.finance.did.DidOfferProvider;
import com.ralretra.finance.did.DidOfferView;
import com.ralretra.finance.did.DidRangesCallback;
import com.ralretra.finance.did.DidSpinnerAdapter;
import com.ralretra.finance.did.DidStatesCallback;
import com.ralretra.finance.did.NpaRange;
import com.ralretra.finance.did.RangeSpinnerAdapter;
import com.ralretra.finance.plans.Plan;
import com.ralretra.finance.plans.tasks.BuyPlanTask;
import com.ralretra.finance.plans.tasks.PlanCallback;
import com.ralretra.finance.store.purchase.PlanPurchase;
import com.ralretra.finance.store.purchase.UsPlanPurchase;
import com.ralretra.networking.NetworkClient;
import com.ralretra.networking.PurchaseNetworkingService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class StoreUsNumberFragment extends StoreFragment implements PlanCallback {
    /**
     * Bound to the looper of the thread that constructs the fragment; every offer-view callback
     * below posts through it before touching spinners or adapters.
     */
    Handler mHandler = new Handler();

    Plan plan;
    /**
     * Areas keyed by their offerId and rebuilt whenever showAreas delivers a state's areas; the
     * group spinner lists the keys and the area-code spinner shows the list for the chosen key.
     */
    Map<String, ArrayList<DidArea>> areaCodeGroups;
    /**
     * The three selections are read by the range request, onSubscriptionPurchased and
     * PurchaseTask.buildRequestJson; spinner resets clear adapters but leave these fields holding
     * the previous choice.
     */
    DidEntry selectedState;
    DidArea selectedArea;
    NpaRange selectedCity;

    DidOfferProvider offerProvider;
    Spinner stateSpinner;
    Spinner areaCodeGroupSpinner;
    Spinner citySpinner;
    Spinner areaCodeSpinner;
    TextView buyPlanButton;
    AreaCodeAdapter areaCodeAdapter;
    AreaGroupAdapter areaCodeGroupAdapter;
    RangeSpinnerAdapter cityAdapter;
    DidSpinnerAdapter stateAdapter;
    /**
     * Parallel lists from onSubscriptionsOwned: the signature at index i belongs to the JSON at
     * index i.
     */
    private ArrayList<String> purchaseJsons = new ArrayList<String>();
    private ArrayList<String> purchaseSignatures = new ArrayList<String>();
    String purchasedJson;
    String purchasedSignature;
    /**
     * Set only by markPlanPurchasedIfRenewing for an inactive plan; once true, choosing a city
     * sends purchasedJson and purchasedSignature through PurchaseTask.
     */
    boolean planPurchased = false;

    @Override
    final boolean isBillingEnabled() {
        return true;
    }

    @Override
    protected String getScreenName() {
        return "StoreOffersUSNumber";
    }

    @Override
    final protected void onSubscriptionPurchased(String signedData, String signature) {
        Log.d("StoreChooseAmericanNumberFragment onSubscriptionBought " + plan.name);

        Log.d(getClass().getSimpleName() + " informing API server");
        // The params object only gathers values that are then passed one by one to the
        // UsPlanPurchase constructor; encryptedData carries the billing signature and the three
        // DID fields carry the current spinner choices.
        PlanPurchase.PurchaseParams params = new PlanPurchase.PurchaseParams();
        params.context = getActivity();
        params.contentType = "US_PLAN";
        params.encryptedData = signature;
        params.signedData = signedData;
        params.plan = plan;
        params.didInfo = selectedArea;
        params.didRegion = selectedCity;
        params.didSearch = selectedState;
        // On success the server response is handed to the activity as the new balance, so the host
        // must be a PremiumStoreAmericanPlanActivity; errors are only logged.
        new UsPlanPurchase(params.context, params.plan, params.signedData, params.encryptedData,
                params.contentType, params.didInfo, params.didRegion, params.didSearch)
                .execute(new PlanCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d("StoreChooseAmericanNumberFragment onResponseReceived response: " + response);
                ((PremiumStoreAmericanPlanActivity) getActivity()).onBalanceUpdated(response);
            }

            @Override
            public void onError(String response) {
                Log.d("StoreChooseAmericanNumberFragment onResponseError response: " + response);
            }
        });
    }


    @Override
    protected void onSubscriptionsOwned(ArrayList<String> purchaseJsons, ArrayList<String> purchaseSignatures) {
        // Each call replaces both lists and rescans them, so a later owned-purchase report
        // overrides the stored purchase.
        this.purchaseJsons = purchaseJsons;
        this.purchaseSignatures = purchaseSignatures;
        markPlanPurchasedIfRenewing();
    }

    /**
     * Finds an auto-renewing subscription whose product id is the prefix plus plan.planId, the
     * same id buySubscription uses. Such a purchase always marks the button as purchased. If the
     * plan is not yet active, the purchase and its signature are also kept, so that picking a city
     * sends them through PurchaseTask.
     */
    void markPlanPurchasedIfRenewing() {
        try {
            for (String purchaseJson : this.purchaseJsons) {
                JSONObject purchase = new JSONObject(purchaseJson);
                // For planId 7 the expected id is "com.ralretra.connect.subscriptionplan.7";
                // optString and optBoolean return "" and false for missing keys, so incomplete
                // entries never match.
                if (("com.ralretra.connect.subscriptionplan." + plan.planId).equals(purchase.optString("productId"))
                        && purchase.optBoolean("autoRenewing")) {
                    showPlanPurchased();
                    if (!plan.active) {
                        planPurchased = true;
                        purchasedJson = purchaseJson;
                        // indexOf returns the first equal string, so with JSONs [A, B] and
                        // signatures [sA, sB] a match on B picks index 1, sB; duplicate JSON
                        // strings would all map to the first signature.
                        purchasedSignature = purchaseSignatures.get(this.purchaseJsons.indexOf(purchaseJson));
                    }
                }
            }
        } catch (Exception e) {
            // A malformed entry ends the scan there, but matches already found stay applied.
            Log.e(e);
        }
    }

    private void showPlanPurchased() {
        // Before onCreateView the button is null, so an early call changes no UI while
        // markPlanPurchasedIfRenewing still records the purchase.
        if (buyPlanButton != null) {
            buyPlanButton.setText(R.string.store_plan_purchased);
            buyPlanButton.setFocusable(false);
            buyPlanButton.setClickable(false);
            buyPlanButton.setBackgroundColor(getResources().getColor(R.color.mj_green));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The provider and its callbacks are recreated on every attach; the posted runnables use
        // the spinners assigned in onCreateView.
        offerProvider = new DidOfferProvider(getActivity(), new DidOfferView() {
            @Override
            public void showAreas(final ArrayList<DidArea> areaList) {
                Log.d("StoreChooseAmericanNumberFragment onAreaList() size: " + areaList.size());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, ArrayList<DidArea>> groups = new HashMap<String, ArrayList<DidArea>>();
                        // Groups areas by offerId: areas a1(X), a2(Y), a3(X) give {X: [a1, a3], Y:
                        // [a2]}; re-putting an existing list just stores the same list again.
                        for (DidArea area : areaList) {
                            String groupName = area.offerId;
                            ArrayList<DidArea> areasForName = groups.get(groupName);
                            if (areasForName == null) {
                                areasForName = new ArrayList<DidArea>();
                            }
                            areasForName.add(area);
                            groups.put(groupName, areasForName);
                        }
                        areaCodeGroups = groups;
                        areaCodeGroupAdapter = new AreaGroupAdapter(getActivity(), areaCodeGroups);
                        // A fresh adapter per response, because AreaGroupAdapter ignores data-set
                        // observers and cannot be refreshed in place.
                        areaCodeGroupSpinner.setAdapter(areaCodeGroupAdapter);
                    }
                });
            }

            @Override
            public void onBuyError(String errorString) {

            }

            @Override
            public void onNumberBought(DidNumber did) {

            }

            @Override
            public void showProgress() {

            }

            @Override
            public void hideProgress() {

            }

            @Override
            public void onFailure() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // After detach getActivity is null and getString would fail, so the
                        // runnable does nothing.
                        if (!isAdded()) {
                            return;
                        }
                        Toast toast = Toast.makeText(getActivity(),
                                getString(R.string.did_communication_error), Toast.LENGTH_SHORT);
                        // The progress dialog opened by a selection is closed before the fragment
                        // is popped, which requires the host to be a PremiumStoreActivity.
                        progressDialog.cancel();
                        toast.show();

                        ((PremiumStoreActivity) getActivity()).popFragment();
                    }
                });
            }

            @Override
            public void showNumbers(ArrayList<DidNumber> numbers) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }

            @Override
            public void showRanges(final List<NpaRange> ranges) {

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The cast requires the provider to hand over an ArrayList.
                        cityAdapter = new RangeSpinnerAdapter(getActivity(), (ArrayList<NpaRange>) ranges);
                        citySpinner.setAdapter(cityAdapter);
                        // The ranges response closes the dialog opened by the state, group or area
                        // selection; area and state responses leave it open.
                        progressDialog.cancel();
                    }
                });
            }

            @Override
            public void showCountries(TreeMap<String, Country[]> groups) {
            }

            @Override
            public void showPlans(final List<DidEntry> entries) {
                Log.d("StoreChooseAmericanNumberFragment onStatesList() size: " + entries.size());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        stateAdapter = new DidSpinnerAdapter(getActivity(), (ArrayList<DidEntry>) entries);
                        stateSpinner.setAdapter(stateAdapter);
                    }
                });
            }

            @Override
            public void onNumberCancelled() {

            }

        });

        // With no plan at attach time no states are requested and the state spinner stays empty.
        if (plan != null) {
            // Request the list of states for the plan
            offerProvider.view.showProgress();
            try {
                // The request is {pidKey: planId}; DidStatesCallback passes its result to
                // offerProvider.
                JSONObject request = new JSONObject().put(DidEntry.pidKey, plan.planId);
                NetworkClient.createService(PurchaseNetworkingService.class).getStates("getStates", request)
                        .enqueue(new DidStatesCallback(offerProvider));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.store_choose_american_number_fragment, container, false);

        stateSpinner = (Spinner) view.findViewById(R.id.store_us_number_state);
        areaCodeGroupSpinner = (Spinner) view.findViewById(R.id.store_us_number_area_code_group);
        citySpinner = (Spinner) view.findViewById(R.id.store_us_number_city);
        areaCodeSpinner = (Spinner) view.findViewById(R.id.store_us_number_area_code);
        buyPlanButton = (TextView) view.findViewById(R.id.store_us_buy_plan);

        // Setting a non-empty adapter makes a Spinner report position 0 as selected, so each newly
        // loaded list triggers the next level without a tap.
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                DidEntry state = (DidEntry) stateAdapter.getItem(i);
                if (state != null) {
                    progressDialog.show();
                    Log.d("StoreChooseAmericanNumberFragment StatesSpiner state selected: " + state.name + " code: " + state.code);
                    // Lower spinners are emptied first so areas or cities from the previous state
                    // cannot be picked while the new ones load.
                    areaCodeSpinner.setAdapter(null);
                    areaCodeGroupSpinner.setAdapter(null);
                    citySpinner.setAdapter(null);

                    selectedState = state;
                    if (plan != null)
                        offerProvider.loadAreasForPlan(plan, selectedState);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        areaCodeGroupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Opens the dialog although nothing is fetched here; it closes only when ranges
                // arrive after an area code is selected.
                progressDialog.show();
                areaCodeSpinner.setAdapter(null);
                citySpinner.setAdapter(null);
                String areaGroup = (String) areaCodeGroupAdapter.getItem(i);
                areaCodeAdapter = new AreaCodeAdapter(getActivity(), areaCodeGroups.get(areaGroup));
                areaCodeSpinner.setAdapter(areaCodeAdapter);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        areaCodeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                progressDialog.show();
                citySpinner.setAdapter(null);
                DidArea area = (DidArea) areaCodeAdapter.getItem(i);

                if (area != null) {
                    selectedArea = area;
                    // Request the number ranges for the selected area
                    offerProvider.view.showProgress();
                    try {
                        // Needs plan and selectedState to be non-null; the area's name, offerId,
                        // fees and offerType are echoed back so the server can locate the ranges.
                        JSONObject request = new JSONObject().put(DidEntry.pidKey, plan.planId)
                                .put(DidArea.planTypeAn, selectedArea.areaName)
                                .put(DidArea.planTypeAc, selectedArea.offerId)
                                .put(DidArea.planTypeLa, selectedArea.monthlyFee)
                                .put(DidEntry.scKey, selectedState.code)
                                .put(DidArea.planTypeVg, selectedArea.setupFee)
                                .put(DidArea.planTypeWw, selectedArea.offerType);
                        NetworkClient.createService(PurchaseNetworkingService.class)
                                .getRangeNumbers("getRangeNumbers", request)
                                .enqueue(new DidRangesCallback(offerProvider));
                    } catch (JSONException e) {
                        // A JSON build error goes to onFailure, which shows a toast and pops the
                        // fragment.
                        Log.e("DidOfferProvider: error getting ranges ", e);
                        offerProvider.view.onFailure();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                NpaRange city = (NpaRange) cityAdapter.getItem(i);
                if (city != null) {
                    selectedCity = city;
                    // Every city selection, including the automatic first one, starts a new
                    // PurchaseTask with this fragment as its callback.
                    if (planPurchased) {
                        PurchaseTask task = new PurchaseTask(StoreUsNumberFragment.this, getActivity(), purchasedJson, purchasedSignature);
                        task.execute();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        buyPlanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("Onlineshop  mBuyPlan.setOnClickListener");
                // Buying needs a plan, an area and a city; the button is disabled against repeated
                // taps until onResume enables it again.
                if (plan != null && selectedArea != null && selectedCity != null) {
                    buyPlanButton.setClickable(false);
                    Map<String, Object> purchaseContentValues = new HashMap<String, Object>();
                    purchaseContentValues.put("af_content_type", "US_PLAN");
                    AppsFlyerLib.getInstance().trackEvent(getActivity(), "af_initiated_checkout", purchaseContentValues);
                    // Uses the same product-id prefix that markPlanPurchasedIfRenewing matches
                    // owned subscriptions against.
                    buySubscription("com.ralretra.connect.subscriptionplan." + plan.planId);
                }
            }
        });

        initProgressDialog();
        // The dialog stays up from view creation until a ranges response or a failure cancels it.
        progressDialog.show();

        return view;
    }

    /**
     * Callback for PurchaseTask; like the UsPlanPurchase callback, it requires the host to be a
     * PremiumStoreAmericanPlanActivity.
     */
    @Override
    public void onSuccess(String response) {
        Log.d("StoreChooseAmericanNumberFragment onResponseReceived response: " + response);
        ((PremiumStoreAmericanPlanActivity) getActivity()).onBalanceUpdated(response);
    }

    @Override
    public void onError(String response) {
        Log.d("StoreChooseAmericanNumberFragment onResponseError response: " + response);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 1001 marks the button as purchased.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            showPlanPurchased();
        }
    }

    @Override
    public void onResume() {
        // Undoes the setClickable(false) from the buy click when the fragment comes back; relies
        // on the button assigned in onCreateView.
        buyPlanButton.setClickable(true);
        super.onResume();
    }

    /**
     * Sends a stored Play purchase together with the selected DID to the plan endpoint. The
     * constructor reads plan.planId, so plan must not be null.
     */
    final class PurchaseTask extends BuyPlanTask {
        private String purchaseJson;
        private String extraData;
        /**
         * False when no stored purchase JSON was given; performRequest then returns "" without
         * calling the superclass.
         */
        private boolean ready;


        public PurchaseTask(PlanCallback callback, Context context, String purchaseJson, String extraData) {
            super(callback, plan.planId, context);
            this.purchaseJson = purchaseJson;
            this.extraData = extraData;
            // ready once there is a stored purchase to send
            this.ready = purchaseJson != null;
        }

        @Override
        protected String performRequest() {
            return ready ? super.performRequest() : "";
        }

        /**
         * Builds {"id": planId, "gp": {pn, sid, pd, ed}, "did": {an, ac, sc, npa, nxx, gr, la, vg,
         * ww}}, taking selectedArea, selectedState and selectedCity at the moment it runs.
         */
        @Override
        public JSONObject buildRequestJson() {
            JSONObject request = null;
            try {
                request = new JSONObject();
                request.put("id", plan.planId);

                JSONObject gp = new JSONObject();
                JSONObject purchase = new JSONObject(purchaseJson);
                // gp
                gp.put("pn", purchase.get("packageName"));
                gp.put("sid", purchase.get("productId"));
                gp.put("pd", purchaseJson);
                // extraData is the purchase signature passed in by the city listener.
                gp.put("ed", extraData);
                // did
                JSONObject did = new JSONObject();
                did.put("an", selectedArea.areaName);
                did.put("ac", selectedArea.offerId);
                did.put("sc", selectedState.code);
                did.put("npa", selectedCity.areaCode);
                did.put("nxx", selectedCity.exchange);
                did.put("gr", selectedCity.description);
                did.put("la", selectedArea.monthlyFee);
                did.put("vg", selectedArea.setupFee);
                did.put("ww", selectedArea.offerType);

                request.put("gp", gp);
                request.put("did", did);

            } catch (JSONException e) {
                // The object exists before any put, so on a JSON error a partly filled request is
                // returned rather than null.
                Log.e(e);
            }

            return request;
        }
    }

    /**
     * Adapter over the group keys only; getItem returns a key string, which the group listener
     * uses to look up its areas.
     */
    final class AreaGroupAdapter implements SpinnerAdapter {
        private Context context;
        private List<String> areaCodeGroupKeys;

        public AreaGroupAdapter(Context c, Map<String, ArrayList<DidArea>> areaCodeGroups) {
            context = c;
            areaCodeGroupKeys = new ArrayList<String>(areaCodeGroups.keySet());
            // String natural order is case-sensitive, so "B" sorts before "a".
            Collections.sort(areaCodeGroupKeys); // sort alphabetically
        }

        @Override
        public View getDropDownView(int pos, View view, ViewGroup group) {
            // Inflates only when no recycled view is supplied; both layouts must contain
            // did_spiner_text.
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(this.context);
                view = inflater.inflate(R.layout.did_spiner_droped, null);
            }
            String groupName = (String) getItem(pos);
            TextView text = (TextView) view.findViewById(R.id.did_spiner_text);
            text.setText(groupName);

            return view;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public int getCount() {
            return areaCodeGroupKeys.size();
        }

        @Override
        public Object getItem(int pos) {
            return areaCodeGroupKeys.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getView(int pos, View view, ViewGroup group) {
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(R.layout.did_spiner_closed, null);
            }
            String groupName = (String) getItem(pos);
            TextView text = (TextView) view.findViewById(R.id.did_spiner_text);
            text.setText(groupName);

            return view;
        }

        @Override
        public int getItemViewType(int pos) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean isEmpty() {
            // Always reports non-empty, even with zero keys.
            return false;
        }
    }
}
