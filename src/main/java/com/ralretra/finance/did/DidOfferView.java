/*
 * Screen contract for the number purchase flow: DidOfferProvider and its callbacks call these to
 * show loaded data, toggle progress and report load, purchase or cancel errors.
 */
package com.ralretra.finance.did;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public interface DidOfferView {
    void showPlans(List<DidEntry> plans);

    void showNumbers(ArrayList<DidNumber> numbers);

    void showCountries(TreeMap<String, Country[]> response);

    void showAreas(ArrayList<DidArea> response);

    void showRanges(List<NpaRange> body);

    void onFailure();

    void showProgress();

    void hideProgress();

    void onBuyError(String s);

    void onNumberBought(DidNumber response);

    void onNumberCancelled();
}
