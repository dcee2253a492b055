/*
 * Turns the base country list into a DID country list whose codes come from the DID offer provider
 * instead of the plan response. When the base fetch succeeds, onCountriesLoaded stores the codes
 * and posts message 2 without drawing anything. dispatchMessage answers message 2 by creating a
 * provider with a DidCountryCallback and loading its countries. The callback then posts message 1
 * with the provider's codes, which the inherited dispatch draws. selectable gates purchase taps
 * and is reset on every resume.
 */
package com.ralretra.finance.store;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralretra.connect.R;
import com.ralretra.finance.did.Country;
import com.ralretra.finance.did.DidOfferProvider;

import java.util.TreeMap;

public class StoreDidCountryListFragment extends StoreCountryListFragment {

    protected DidOfferProvider didProvider;
    protected boolean selectable = true;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        headerView.setText(R.string.store_did_country_select);
        return view;
    }

    @Override
    protected final String getScreenName() {
        return "StoreOffersInternational";
    }

    @Override
    boolean isBillingEnabled() {
        return false;
    }

    /**
     * Changes the given map in place by dropping the "US" key.
     */
    protected static void removeUnitedStates(final TreeMap<String, Country[]> countries) {
        countries.remove("US");

    }

    @Override
    protected final void onCountriesLoaded(final String[] countryIsos) {

        this.countryIsos = countryIsos;
        handler3.sendMessage(handler3.obtainMessage(2, countryIsos));
    }

    @Override
    protected final void dispatchMessage(final Message msg) {
        super.dispatchMessage(msg);

        switch (msg.what) {
        case 2:
            didProvider = new DidOfferProvider(getActivity(), new DidCountryCallback(this));
            didProvider.loadCountries();
            break;
        }
    }

    @Override
    public void onResume() {
        selectable = true;
        super.onResume();
    }

}
