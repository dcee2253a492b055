/*
 * Shows the US subscription offer: on attach it asks the host activity to select the country "US",
 * and it builds a features list from tag-manager strings. The first loaded plan is bound into the
 * monthly plan view, with its yearly cost placed in the title.
 */
package com.ralretra.finance.store;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.finance.plans.Plan;
import com.ralretra.tagmanager.ContainerValues;

public final class StoreUsPlanFragment extends StoreChoosePlanFragment {
	
	protected TextView planNameView;
    private LinearLayout featuresList;
	
	@Override
    public void onAttach(Activity activity) {
        // The host activity must implement StoreCountryListFragment.CountryPickListener.
        super.onAttach(activity);
        // Let the activity set a country for us
        Log.d("Fetching plans for US");
        ((StoreCountryListFragment.CountryPickListener) getActivity()).onCountrySelected("US");
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.store_choose_american_plan_fragment, container, false);

        unlimitedPlanView = v.findViewById(R.id.store_us_plan_monthly);
        featuresList = (LinearLayout) v.findViewById(R.id.store_us_plan_features_list);
        int count = 0;
        try {
            // Defaults to 3; a non-numeric value leaves count at 0, so no feature rows are added.
            count = Integer.parseInt(ContainerValues.getStringOrDefault("Offers_Us_Count", "3"));
        } catch (NumberFormatException e) {
            Log.e("Offer us count invalid number", e);
        }
        // Reads Offers_Us_Line_1 through Offers_Us_Line_<count>, one inflated row each.
        for (int i = 1; i < count+1; i++) {
            String text = ContainerValues.getString(String.format("Offers_Us_Line_%s", String.valueOf(i)));
            View row = inflater.inflate(R.layout.store_choose_american_plan_fragment_row, null);
            ((TextView) row.findViewById(R.id.store_us_plan_features_list_row_text)).setText(text);
            featuresList.addView(row);
        }
        // Must be found before setUpPlanViews, because bindPlanView writes the title into it.
        planNameView = (TextView) unlimitedPlanView.findViewById(R.id.store_plan_name);
        setUpPlanViews();

        return v;
    }
    
    @Override
    final boolean isBillingEnabled() {
        return true;
    }
    
    @Override
    protected String getScreenName() {
        return "StoreOffersUS";
    }

    @Override
    protected boolean shouldShowDescription() {
        return false;
    }
    
    @Override
    protected void setUpPlanViews() {
        // With no plans loaded yet, the view stays unbound.
        if (plans.size() > 0) {
            bindPlanView(plans.get(0), unlimitedPlanView);
        }
    }

    @Override
    protected void bindPlanView(Plan plan, View planView) {
       super.bindPlanView(plan, planView);
        planNameView.setText(getString(R.string.store_us_plan_title, this.formatPlanCost(plan)));
    }
    
    @Override
    protected String formatPlanCost(Plan plan) {
        // Double.toString gives "9.99" for 9.99 and "10.0" for 10, and that text is inserted into
        // the yearly cost format.
        return String.format(getString(R.string.store_plan_cost_year), Double.toString(plan.periodCost));
    }
}
