/*
 * Drives buying a number. A country list is the root, and picking a country pushes that country's
 * city list. A balance update pushes a thank-you screen showing the new number. Each push records
 * the previous fragment as its parent, which back navigation follows.
 */
package com.ralretra.finance.store;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.ralretra.connect.R;

public class PremiumStoreDidActivity extends PremiumStoreActivity implements
		StoreCountryListFragment.CountryPickListener {

	/**
	 * Main UI thread Handler instance.
	 */
	private static Handler mainHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// currentFragment is assigned before super.onCreate, so createFragment, which only returns
		// it, never hands back null.
		StoreDidCountryListFragment fragment = new StoreDidCountryListFragment();
		fragment.setCountryPickListener(this);
		currentFragment = fragment;
		super.onCreate(savedInstanceState);
	}

	@Override
	public final Fragment createFragment() {
		return currentFragment;
	}

	@Override
	public final void onCountrySelected(final String isoCode) {
		StoreCityListFragment fragment = new StoreCityListFragment();
		fragment.countryIso = isoCode;
		showFragment(fragment, true);
	}

	@Override
	public final void onBalanceUpdated(String phoneNumber) {
		super.onBalanceUpdated(phoneNumber);
		final String newNumber = phoneNumber;
		// Posted to the static handler, so the fragment swap runs on that handler's looper
		// whichever thread delivers the callback.
		mainHandler.post(new Runnable() {
			public void run() {
				showFragment(new StoreDidThankYouFragment(newNumber), true);
			}
		});

	}

	@Override
	public final String getTitleText() {
		return getString(R.string.store_international_number_title);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		currentFragment.onActivityResult(requestCode, resultCode, data);
	}
}
