/*
 * Turns a list of RateItem into rows, each showing a country name and a rate. The caller assigns
 * the list directly to the public items field and must then call notifyDataSetChanged. getCount
 * treats a null list as empty, so a fresh adapter shows no rows.
 */
package com.ralretra.finance.rates;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralretra.connect.R;

import java.util.ArrayList;

public final class RatesAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    public ArrayList<RateItem> items;

    public RatesAdapter(Context c) {
        inflater = LayoutInflater.from(c);
    }
    public final int getCount() {
        return items != null ? items.size() : 0;
    }
    public final Object getItem(int position) {
        // Like getView, this uses items directly, so it relies on being called only for positions
        // below getCount.
        return items.get(position);
    }
    public final long getItemId(int position) {
        // Every row has id 0, so ids cannot tell rows apart.
        return 0;
    }
    public final View getView(int position, View convertView, ViewGroup parent) {

        // convertView is ignored, so every call inflates a new row.
        convertView = inflater.inflate(R.layout.rates_list_row, null);

        TextView countryName = (TextView) convertView.findViewById(R.id.rate_row_country);
        TextView callRate = (TextView) convertView.findViewById(R.id.rate_row_rate);
        countryName.setText(items.get(position).countryName);
        callRate.setText(items.get(position).rate);

        return convertView;
    }
}
