/*
 * Feeds a list of DidEntry objects to an Android Spinner, showing each entry's name in one text
 * view for both the closed spinner and its drop-down rows. The constructor keeps the given list by
 * reference, so getCount and getItem read its current contents. The observer methods keep no
 * observers, so this adapter has no way to notify the Spinner of changes.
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

public final class DidSpinnerAdapter
    implements SpinnerAdapter
{
    private Context context;
    private ArrayList<DidEntry> items;

    public DidSpinnerAdapter(Context context, ArrayList<DidEntry> dids)
    {
        this.context = context;
        items = dids;
    }

    public final int getCount()
    {
        return items.size();
    }

    /**
     * Reuses the passed-in row when there is one and otherwise inflates the drop-down layout; a
     * null entry gets empty text instead of a name.
     */
    public final View getDropDownView(int i, View view, ViewGroup viewgroup)
    {
        DidEntry entry;
        if (view == null)
            view = LayoutInflater.from(context).inflate(R.layout.did_spiner_droped, null);
        entry = (DidEntry)getItem(i);
        if(entry != null)
        {
            String s = entry.name;
            ((TextView)view.findViewById(R.id.did_spiner_text)).setText(s);
        }
        else    
        ((TextView)view.findViewById(R.id.did_spiner_text)).setText("");

        return view;
    }

    public final Object getItem(int i)
    {
        return items.get(i);
    }

    /**
     * Every item reports id 0, which matches hasStableIds returning false.
     */
    public final long getItemId(int i)
    {
        return 0L;
    }

    public final int getItemViewType(int i)
    {
        return 0;
    }

    /**
     * Works like getDropDownView but inflates the closed layout; both layouts must contain a view
     * with the did_spiner_text id, or the cast and setText fail.
     */
    public final View getView(int i, View view, ViewGroup viewgroup)
    {
        DidEntry entry;
        if (view == null)
            view = LayoutInflater.from(context).inflate(R.layout.did_spiner_closed, null);
        entry = (DidEntry)getItem(i);
        if(entry != null)
        {
            String s = entry.name;
            ((TextView)view.findViewById(R.id.did_spiner_text)).setText(s);
        }
        else    
        	((TextView)view.findViewById(R.id.did_spiner_text)).setText("");

        return view;
    }

    public final int getViewTypeCount()
    {
        return 1;
    }

    public final boolean hasStableIds()
    {
        return false;
    }

    public final boolean isEmpty()
    {
        return getCount() == 0;
    }

    public final void registerDataSetObserver(DataSetObserver datasetobserver)
    {
    }

    public final void unregisterDataSetObserver(DataSetObserver datasetobserver)
    {
    }
}
