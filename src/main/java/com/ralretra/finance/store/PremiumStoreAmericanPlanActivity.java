/*
 * Runs the US calling-plan purchase flow on top of the international plan activity. initFragment
 * makes the US plan list the root, and picking a plan pushes a number fragment for it. A completed
 * purchase or a balance update then pushes a thank-you screen. Every push passes true to
 * showFragment, so back and home walk back along the same chain.
 */
package com.ralretra.finance.store;

import android.os.Bundle;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.finance.plans.Plan;
import com.ralretra.settings.AppSettings;

import org.json.JSONObject;

public class PremiumStoreAmericanPlanActivity extends PremiumStoreInternationalPlanActivity implements StoreChoosePlanFragment.PlanSelectionListener {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    }
    
    @Override
    protected final void initFragment() {
	// The root is the plan list itself, and showPlanList is a no-op here, so this is the only plan
	// list the flow ever shows.
	StoreChoosePlanFragment fragment = new StoreUsPlanFragment();
	fragment.planSelectionListener = this;
	currentFragment = fragment;
    }
    
    @Override
    public final String getTitleText() {
	return getString(R.string.store_us_calls_title);
    }
    
    @Override
    public final void onPlanSelected(Plan plan) {
	Log.d("PremiumStoreAmericanPlanActivity onPlanSelected");
	StoreUsNumberFragment fragment = new StoreUsNumberFragment();
	fragment.plan = plan;
	fragment.markPlanPurchasedIfRenewing();
	showFragment(fragment, true);
    }
    
    @Override
    public final void onPurchaseCompleted() {
	super.onPurchaseCompleted();
	showFragment(new ThankYouFragment(), true);
    }
    
    @Override
    public final void onBalanceUpdated(String amount) {
	
	
	Log.d("PremiumStoreAmericanPlanActivity Params diagnostic " + amount);
	final StringBuilder builder = new StringBuilder("+");
	try {
	    // Here amount carries a JSON object: for {"did":"15551230000"} the screen shows
	    // +15551230000. A missing did gives an empty string. A parse failure jumps to the catch,
	    // so the thank-you screen then shows just "+".
	    JSONObject obj = new JSONObject(amount);
	    String did = obj.optString("did");
	    builder.append(did);
	    
	    // The number is stored as a setting, and the SIP accounts are reapplied so that the new
	    // number gets registered.
	    AppSettings appSettings = VippieApplication.getSettings().getAppSettings();
	    appSettings.getSetting("settings_key_display_name_us").value = did;
	    appSettings.save();
	    
	    Log.d("PremiumStoreAmericanPlanActivity new US DID -  reregistering");
	    VippieApplication.getInstance().sipManager.applyAccounts();
	    
	    
	} catch (Exception e) {
	    Log.e(e);
	}
	
	// Shown directly on the calling thread, unlike the posted thank-you screens in the parent
	// class.
	StoreDidThankYouFragment fragment = new StoreDidThankYouFragment(builder.toString());
	showFragment(fragment, true);
    }
    
    @Override
    protected final void showPlanList() {
	// nothing to do here
    }
    
    
}
