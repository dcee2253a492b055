/*
 * Spinner adapter over a list of NpaRange entries, showing each range's description in both the
 * closed and the drop-down rows. It holds the caller's list itself, not a copy, and tracks no
 * observers, so each getCount and getView reads whatever the list holds at that moment.
 */
package com.ralretra.finance.did;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.ralretra.connect.R;

import java.util.ArrayList;

public final class RangeSpinnerAdapter implements SpinnerAdapter {
    private Context              context;
    /**
     * The list passed in, used directly; getCount reads its size on each call.
     */
    private ArrayList<NpaRange> ranges;

    public RangeSpinnerAdapter(Context contex, ArrayList<NpaRange> items) {
        this.context = contex;
        this.ranges = items;
    }

    @Override
    public final int getCount() {
        return ranges.size();
    }

    @Override
    public final Object getItem(int position) {
        return ranges.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Every id is 0 and hasStableIds is false, so the spinner cannot track items by id.
        return 0;
    }

    @Override
    public final int getItemViewType(int position) {
        return 0;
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

        NpaRange range = (NpaRange) getItem(position);
        // A null entry shows the ranges hint in the drop-down, while the closed view shows an
        // empty string for it.
        String text = context.getString(R.string.did_adapter_ranges_hint);
        if (range != null) {
            text = range.description;
        }
        TextView countryName = (TextView) view.findViewById(R.id.did_spiner_text);
        countryName.setText(text);
        return view;
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = LayoutInflater.from(context)
                                 .inflate(R.layout.did_spiner_closed, null);
        } else {
            view = convertView;
        }
        // Same text source as the drop-down, but on the closed layout and with no hint fallback.
        NpaRange range = (NpaRange) getItem(position);
        String text = "";
        if (range != null) {
            text = range.description;
        }
        TextView countryName = (TextView) view.findViewById(R.id.did_spiner_text);
        countryName.setText(text);
        return view;
    }

    @Override
    public final int getViewTypeCount() {
        return 1;
    }

    @Override
    public final boolean hasStableIds() {
        return false;
    }

    @Override
    public final boolean isEmpty() {
        return getCount() == 0;
    }

    @Override
    public final void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public final void unregisterDataSetObserver(DataSetObserver observer) {

    }
}
