/*
 * Extends the country spinner adapter so it can show rate items. When items is set, the count
 * comes from that list and the labels come from its entries. Otherwise both fall back to the base
 * adapter. The closed view shows the label without its country name and binds a flag from the full
 * label.
 */
package com.ralretra.finance.recharge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.registration.CountrySpinnerAdapter;

import java.util.ArrayList;

public final class RateSpinnerAdapter extends CountrySpinnerAdapter {

    ArrayList<RateItem> items;

    public RateSpinnerAdapter(Context context) {
        super(context);
    }

    @Override
    public final View getClosedView(int position, View convertView) {

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.registration_spinner_item_recharge, null);
        }
        // The cast assumes that both this getItem and the base one return strings.
        String label = (String) getItem(position);
        TextView tv = (TextView) convertView.findViewById(R.id.label);
        tv.setText(stripCountryName(label));
        bindFlag(convertView, label);

        Log.e("Rate Spinner: " + tv.getText());

        return convertView;
    }

    @Override
    public final Object getItem(int position) {

        // An empty, non-null list falls through to the base item, but getCount then reports zero.
        if (items != null && items.size() > 0) {
            return items.get(position).label;
        }

        return super.getItem(position);
    }

    @Override
    public final int getCount() {
        if (items != null) {
            return items.size();
        }

        return super.getCount();
    }

    public final class RateItem {
        public String label;
    }
}
