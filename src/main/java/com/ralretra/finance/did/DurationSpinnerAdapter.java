/*
 * Spinner adapter listing the period offers of one country, each shown as months and formatted
 * price. It inherits the name-sorted offer map from CountrySpinnerAdapter but replaces its items
 * with the Country array of the country chosen through setSelectedCountry. Until that call
 * getCount is 0, and a later call switches the list to another country's offers.
 */
package com.ralretra.finance.did;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralretra.VippieApplication;
import com.ralretra.connect.R;
import com.ralretra.finance.balance.BalanceBase;
import com.ralretra.finance.balance.BalanceManager;

import java.util.TreeMap;

public final class DurationSpinnerAdapter extends CountrySpinnerAdapter {

    private String selectedId = "-1";

    private Country[] selectedPlans;
    private BalanceManager balanceManager = VippieApplication.getCommonsManager().getBalanceManager();


    public DurationSpinnerAdapter(Context context, TreeMap<String, Country[]> items) {
        super(context, items);
    }

    /**
     * The lookup goes through the parent's comparator, so the key matches any key with the same
     * localized name; an unknown key leaves selectedPlans null and the list empty.
     */
    public final void setSelectedCountry(String selectedCountry) {
        this.selectedId = selectedCountry;
        this.selectedPlans = countriesByName.get(selectedId);
    }

    @Override
    public final Object getItem(int position) {
        // Positions index the selected country's offers, not the country keys the parent lists.
        return selectedPlans[position];
    }

    @Override
    public final int getCount() {
        return selectedPlans == null ? 0 : selectedPlans.length;
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        return createClosedView(position, convertView);
    }

    @Override
    public final View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = LayoutInflater.from(context)
                                 .inflate(R.layout.did_spiner_droped, null);
        } else {
            view = convertView;
        }

        Country offer = (Country) getItem(position);
        String text = "";
        if (offer != null) {
            // For a 3-month offer the label starts "3 month/" followed by BalanceBase.formatAmount
            // of the price; the unit is never pluralized.
            text = offer.months + " month/" + BalanceBase.formatAmount(offer.price);
        }

        TextView countryName = (TextView) view.findViewById(R.id.did_spiner_text);
        countryName.setText(text);
        return view;


    }

    @Override
    protected final View createClosedView(final int position, final View convertView) {
        View view;
        if (convertView == null) {
            view = LayoutInflater.from(context)
                                 .inflate(R.layout.did_spiner_closed, null);
        } else {
            view = convertView;
        }
        Country offer = (Country) getItem(position);
        String text = "";
        if (offer != null) {
            text = offer.months + " month/" + BalanceBase.formatAmount(offer.price);
        }

        TextView countryName = (TextView) view.findViewById(R.id.did_spiner_text);
        countryName.setText(text);

        return view;
    }
}
