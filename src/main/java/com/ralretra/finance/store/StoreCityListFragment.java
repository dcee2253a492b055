/*
 * Lists the areas of one country, chosen by countryIso, and buys a DID number in the tapped area
 * through a store subscription. Loading takes three steps: the provider returns its country map,
 * showSelectedCountry takes that country's first entry and requests its areas, and the areas go to
 * handler3 as message 1. The inherited dispatch then cancels the progress dialog and calls the
 * overridden showCountries to fill the list. A tap starts a subscription for the country. Once the
 * store reports it bought, onSubscriptionPurchased sends the receipt and area to the provider, and
 * onNumberBought passes the new number to the activity's onBalanceUpdated.
 */
package com.ralretra.finance.store;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.finance.did.Country;
import com.ralretra.finance.did.DidArea;
import com.ralretra.finance.did.DidEntry;
import com.ralretra.finance.did.DidNumber;
import com.ralretra.finance.did.DidOfferProvider;
import com.ralretra.finance.did.DidOfferView;
import com.ralretra.finance.did.NpaRange;
import com.ralretra.finance.plans.Plan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class StoreCityListFragment extends StoreDidCountryListFragment
        implements AdapterView.OnItemClickListener {

    /**
     * Must hold a key of the provider's country map before the fragment attaches, since
     * showSelectedCountry reads the countries stored under it.
     */
    String countryIso = "";
    protected DidArea selectedArea = null;
    protected Country _selectedCountry;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        headerView.setText(R.string.store_area_select);
        return view;
    }

    /**
     * The message carries DidArea objects, not ISO codes, so countryIsos is not consulted and an
     * empty area list gives an empty list rather than a connection error.
     */
    @Override
    protected final void showCountries(final Message msg) {
        final List<DidArea> areas = (ArrayList<DidArea>) msg.obj;
        adapter = new AreaListAdapter(getActivity(), areas);
        countryListView.setAdapter(adapter);
        // The fragment itself takes over taps, replacing the listener set in onCreateView.
        countryListView.setOnItemClickListener(this);
    }

    @Override
    protected final AdapterView.OnItemClickListener createItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, final View view,
                    final int position, final long id) {
                if (countryPickListener != null) {
                    StoreCityListFragment.this.adapter.getItem(position);
                }
            }
        };
    }

    @Override
    final boolean isBillingEnabled() {
        return true;
    }

    @Override
    public final void onPlansLoaded(final List<Plan> plans) {
        this.plans = plans;
        Log.d("StoreCountryListFragment onPlans() plans size: " + this.plans.size());
    }

    @Override
    protected final void loadCountries() {
        didProvider = new DidOfferProvider(getActivity(), new DidOfferView() {

            @Override
            public void showNumbers(final ArrayList<DidNumber> list) {
            }

            @Override
            public void onNumberBought(final DidNumber params) {
                Log.d("StoreCityListFragment OnbuyResponse: " + params.phoneNumber);
                ((PurchaseListener) getActivity()).onBalanceUpdated(params.phoneNumber);
            }

            @Override
            public void showCountries(final TreeMap<String, Country[]> countryListResponse) {
                Log.d("StoreCityListFragment onCountryList() size: "
                        + countryListResponse.size());
                // Posted to handler3 so the area request is started from the handler's thread
                // rather than the provider callback.
                handler3.post(new Runnable() {
                    public void run() {
                        showSelectedCountry(countryListResponse);
                    }
                });
            }

            @Override
            public void showAreas(final ArrayList<DidArea> areaList) {
                Log.d("StoreCityListFragment onAreaList() size: " + areaList.size());
                // Areas are delivered only while attached, because the handler ends up touching
                // the list view.
                if (isAdded()) {
                    handler3.sendMessage(handler3.obtainMessage(1, areaList));
                }
            }

            @Override
            public void showPlans(final List<DidEntry> plans) {
            }

            @Override
            public void showProgress() {
                Log.d("StoreCityListFragment onRequestStart()");
            }

            @Override
            public void hideProgress() {
                Log.d("StoreCityListFragment onRequestEnd()");
            }

            @Override
            public void showRanges(final List<NpaRange> rangeList) {

            }

            @Override
            public void onNumberCancelled() {

            }

            // Buy errors are shown through showHttpError on the handler's thread.
            @Override
            public void onBuyError(final String errorString) {
                handler3.post(new Runnable() {
                    public void run() {
                        showHttpError(errorString);
                    }
                });
            }

            @Override
            public void onFailure() {

                // If still attached, any failure closes the progress dialog, shows a short toast
                // and pops this fragment from the host. The host is cast to PremiumStoreActivity.
                handler3.post(new Runnable() {
                    public void run() {
                        if (!isAdded()) {
                            return;
                        }
                        final Toast toast = Toast.makeText(getActivity(),
                                getString(R.string.did_communication_error),
                                Toast.LENGTH_SHORT);
                        progressDialog.cancel();
                        toast.show();
                        ((PremiumStoreActivity) getActivity()).popFragment();
                    }
                });
            }

        });

        didProvider.loadCountries();
    }

    /**
     * Only the first Country under countryIso is used; an entry "DE" mapped to [c1, c2] loads
     * areas for c1 only, and the later purchase uses c1's id.
     */
    protected void showSelectedCountry(final TreeMap<String, Country[]> countryListResponse) {
        final Country[] selectedCountry = countryListResponse.get(countryIso);
        _selectedCountry = selectedCountry[0];
        didProvider.loadAreas(_selectedCountry);

    }

    @Override
    public void onItemClick(final AdapterView<?> adapterView, final View view, final int i,
            final long l) {
        // selectable blocks further taps until onResume, inherited from
        // StoreDidCountryListFragment, sets it back. The product id is the fixed prefix plus the
        // country id; id 49 gives "com.ralretra.connect.intldid.49".
        if (selectable) {
            selectable = false;
            selectedArea = (DidArea) adapter.getItem(i);
            buySubscription("com.ralretra.connect.intldid." + _selectedCountry.id);
            Map<String, Object> map = new HashMap<>();
            map.put(AFInAppEventParameterName.PARAM_1, "DID_SUBSCRIPTION");
            AppsFlyerLib.getInstance().trackEvent(getActivity(), AFInAppEventType.INITIATED_CHECKOUT, map);
        }
    }

    /**
     * Uses the country and area recorded before the store flow. Any exception while building or
     * sending the buy request is only logged.
     */
    @Override
    protected void onSubscriptionPurchased(final String signedData, final String signature) {

        Log.d("StoreCityListFragment onSubscriptionBoughtcountry "
                + _selectedCountry.countryCode + "country iso"
                + _selectedCountry.countryName);
        DidOfferProvider provider = this.didProvider;
        Country country = _selectedCountry;

        DidArea selectedArea = this.selectedArea;
        Log.d("country" + country.countryCode + "country iso" + country.countryName);
        provider.logCountrySelected(country);
        // Need to buy the selected number/area
        try {
            Log.d("DidOfferProvider: buy number");
            provider.buyDid(DidOfferProvider.buildBuyJson(country, selectedArea, signedData,
                    signature));
        } catch (Exception ex) {
            Log.e("DidOfferProvider: error buying number ", ex);
        }

    }

    /**
     * Reuses the country row layout but backs it with DidArea objects. The parent constructor gets
     * null codes and calls filterCountries, which is why that method is overridden to do nothing.
     */
    private final class AreaListAdapter extends CountryListAdapter {

        private List<DidArea> areas;

        public AreaListAdapter(final Context context, final List<DidArea> areas) {
            super(context, null);
            this.areas = areas;
        }

        @Override
        protected final void filterCountries(final Context context) {
            // areas are supplied directly, nothing to filter
        }

        @Override
        public final int getCount() {
            return areas.size();
        }

        @Override
        public final Object getItem(final int position) {
            return areas.get(position);
        }

        @Override
        public final long getItemId(final int position) {
            // Every row reports id 0, so item ids cannot tell rows apart.
            return 0;
        }

        @Override
        public final View getView(final int position, final View convertView,
                final ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.store_country_list_row, null);
            }

            final DidArea rowObject = (DidArea) getItem(position);
            final TextView rowText = (TextView) view.findViewById(R.id.label);
            rowText.setText(rowObject.areaName);
            // This second setText replaces the first, so the row shows the city format filled with
            // the area name and offer id.
            rowText.setText(getString(R.string.did_adapter_city_format, rowObject.areaName,
                    rowObject.offerId));

            loadFlag(view, null);

            return view;
        }

        /**
         * Areas carry no country code, so the flag view is hidden instead of loaded.
         */
        @Override
        protected final void loadFlag(final View parentView, final String countryPrefix) {
            final View flagView = parentView.findViewById(R.id.flag);

            flagView.setVisibility(View.GONE);

        }
    }

}
