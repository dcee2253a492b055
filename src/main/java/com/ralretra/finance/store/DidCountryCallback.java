/*
 * Receives results from a DID offer provider on behalf of a country list fragment, acting on only
 * three callbacks and ignoring the rest. When the country map arrives, it drops the US entry and
 * copies the remaining ISO keys, in the map's sorted key order, into the fragment's countryIsos.
 * It then posts them to the fragment's handler3 as message 1, which draws the list on the
 * handler's thread. Hiding progress cancels the fragment's dialog, and a failure shows the
 * fragment's connection error.
 */
package com.ralretra.finance.store;

import com.ralretra.commons.util.Log;
import com.ralretra.finance.did.Country;
import com.ralretra.finance.did.DidArea;
import com.ralretra.finance.did.DidEntry;
import com.ralretra.finance.did.DidNumber;
import com.ralretra.finance.did.DidOfferView;
import com.ralretra.finance.did.NpaRange;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

final class DidCountryCallback implements DidOfferView {
    final StoreDidCountryListFragment fragment;

    DidCountryCallback(final StoreDidCountryListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void showNumbers(final ArrayList<DidNumber> numberList) {
    }

    @Override
    public final void onNumberBought(final DidNumber buyResponse) {
    }

    @Override
    public final void showCountries(final TreeMap<String, Country[]> countryListResponse) {
        Log.d("StoreDIDCountryListFragment onCountryList() size: " + countryListResponse.size
                () + " Plans ISO list size: " + fragment.countryIsos.length);
        // US is removed before the array is sized, so the length equals the keys copied; a map
        // with DE, FR and US yields ["DE", "FR"].
        StoreDidCountryListFragment.removeUnitedStates(countryListResponse);
        fragment.countryIsos = new String[countryListResponse.size()];
        int i = 0;
        for (String iso : countryListResponse.keySet()) {
            fragment.countryIsos[i++] = iso;
        }
        // When detached, the codes are still stored but no list is drawn, so nothing touches a
        // fragment without a view.
        if (fragment.isAdded()) {
            fragment.handler3.sendMessage(fragment.handler3.obtainMessage(1, fragment.countryIsos));
        }
    }

    @Override
    public final void showAreas(final ArrayList<DidArea> areaList) {
    }

    @Override
    public final void showProgress() {
    }

    @Override
    public final void hideProgress() {
        fragment.progressDialog.cancel();
    }

    @Override
    public final void showRanges(final List<NpaRange> rangeList) {
    }

    @Override
    public final void onNumberCancelled() {
    }

    @Override
    public final void onBuyError(final String errorString) {
    }

    @Override
    public final void onFailure() {
        fragment.showConnectionError();
    }

    @Override
    public final void showPlans(final List<DidEntry> plans) {
    }
}
