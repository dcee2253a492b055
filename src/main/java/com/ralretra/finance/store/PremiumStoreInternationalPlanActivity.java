/*
 * Drives buying an international calling plan. The root country list reports a pick, which stores
 * the country code, pushes a plan list and requests that country's plans. The response goes to
 * whatever fragment is current at that moment, and a failure shows a toast and closes the
 * activity. Picking a premium plan pushes a city list for that country and plan. Purchase and
 * balance callbacks push a thank-you screen. Subclasses can replace the root through initFragment
 * and the plan step through showPlanList.
 */
package com.ralretra.finance.store;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.finance.plans.Plan;
import com.ralretra.networking.request.PlansRequest;
import com.ralretra.networking.request.ResultListener;
import com.ralretra.util.ProgressHelper;

import java.util.ArrayList;

import retrofit2.Response;

public class PremiumStoreInternationalPlanActivity extends PremiumStoreActivity
implements StoreChoosePlanFragment.PlanSelectionListener, StoreCountryListFragment.CountryPickListener {

    /**
     * Main UI thread Handler instance.
     */
    private static Handler mainHandler = new Handler();

    /**
     * Country code chosen by the user.
     */
    private String selectedDid;

    ProgressHelper planLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	// Runs before super.onCreate, so currentFragment is already set when createFragment is asked
	// for it.
	initFragment();
	planLoader = new ProgressHelper(this);
	super.onCreate(savedInstanceState);
    }

    /**
     * Initializes the root fragment to be displayed.
     */
    protected void initFragment() {
	StoreCountryListFragment fragment = new StoreCountryListFragment();
	fragment.setCountryPickListener(this);
	currentFragment = fragment;
    }

    @Override
    public final Fragment createFragment() {
	return currentFragment;
    }

    @Override
    public final void onCountrySelected(final String isoCode) {
	selectedDid = isoCode;
	// The plan list is pushed before the request is sent, so it is current when onSuccess calls
	// onPlansLoaded. If the user has moved on by then, the plans go to whichever fragment is
	// current.
	showPlanList();
	PlansRequest plansRequest = new PlansRequest(this);
	plansRequest.countryCode = selectedDid;
	plansRequest.execute(new ResultListener() {
	    @SuppressWarnings("unchecked")
	    @Override
	    public void onSuccess(Response<?> response) {
		currentFragment.onPlansLoaded((ArrayList<Plan>) response.body());
	    }

	    @Override
	    public void onFailure(String errorMessage) {
		Log.d("Retrofit err" + errorMessage);
		// The toast and finish are posted through the shared static handler, so they run on its
		// looper rather than on whatever thread reports the failure.
		handler.post(new Runnable() {
		    @Override
		    public void run() {
			Toast.makeText(PremiumStoreInternationalPlanActivity.this,
				R.string.http_connection_failed, Toast.LENGTH_LONG)
				.show();
			finish();
		    }
		});
	    }
	});
    }

    protected void showPlanList() {
	StoreChoosePlanFragment fragment = new StoreChoosePlanFragment();
	fragment.planSelectionListener = this;
	showFragment(fragment, true);
    }

    @Override
    public void onPlanSelected(Plan plan) {
	// Only premium plans lead to a city pick; selecting any other plan does nothing here.
	if (plan.premium) {
	    StorePlanCityListFragment fragment = new StorePlanCityListFragment();
	    fragment.countryIso = selectedDid;
	    fragment.plan = plan;
	    showFragment(fragment, true);
	}
    }

    @Override
    public void onPurchaseCompleted() {
	super.onPurchaseCompleted();
	showFragment(new ThankYouFragment(), true);
    }

    @Override
    public void onBalanceUpdated(String amount) {
	super.onBalanceUpdated(amount);
	mainHandler.post(new Runnable() {
	    public void run() {
		showFragment(new ThankYouFragment(), true);
	    }
	});
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	currentFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String getTitleText() {
	return getString(R.string.store_international_calls_title);
    }

    public static final class ThankYouFragment extends CreditThankYouFragment {

	@Override
	public final View onCreateView(LayoutInflater inflater,
		ViewGroup container, Bundle savedInstanceState) {
	    // Reuses the credit thank-you layout and replaces its texts once the parent has built the
	    // view. The sub and value lines are hidden.
	    View container2 = super.onCreateView(inflater, container,
		    savedInstanceState);
	    mainText.setText(getString(R.string.store_finalize_int_plan_title));
	    messageText
		    .setText(getString(R.string.store_finalize_int_plan_subtitle));
	    subText.setVisibility(View.GONE);
	    valueText.setVisibility(View.GONE);
	    return container2;
	}

	@Override
	protected final String getScreenName() {
	    return "StoreOffersInternationalThankYou";
	}
    }
}
