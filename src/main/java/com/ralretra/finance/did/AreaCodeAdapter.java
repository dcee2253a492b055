/*
 * Feeds a list of DidArea entries to a Spinner and shows each entry's areaName, using one layout
 * for the closed spinner and another for the drop-down rows. Observers are not recorded, so
 * DidActivity shows a new area list by building a new adapter and setting it on the spinner.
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

public final class AreaCodeAdapter implements SpinnerAdapter {

    private Context context;

    /**
     * Held by reference as passed in, and read directly by getCount and getItem, so a null list
     * fails on the first call.
     */
    private ArrayList<DidArea> offers;

    public AreaCodeAdapter(Context ctx, ArrayList<DidArea> list) {
        context = ctx;
        offers = list;
    }

    @Override
    public int getCount() {
        return offers.size();
    }

    @Override
    public Object getItem(int position) {
        return offers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, which agrees with hasStableIds returning false.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated with no parent. A recycled convertView skips inflation and only has its
            // text reset below.
            view = inflater.inflate(R.layout.did_spiner_droped, null);
        }

        DidArea country = (DidArea) getItem(position);

        // A null entry in the list gives an empty label instead of an exception.
        String name = "";
        if (country != null)
            name = country.areaName;

        TextView dropText = (TextView) view.findViewById(R.id.did_spiner_text);
        dropText.setText(name);

        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Same steps as getDropDownView, but with the layout for the closed spinner.
            view = inflater.inflate(R.layout.did_spiner_closed, null);
        }

        DidArea country = (DidArea) getItem(position);
        String name = "";
        if (country != null)
            name = country.areaName;

        TextView dropText = (TextView) view.findViewById(R.id.did_spiner_text);
        dropText.setText(name);

        return view;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        
    }

}
