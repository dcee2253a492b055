/*
 * Merges several list adapters into one by collecting every item of each, sorting them all with
 * the comparator and remembering which adapter owns each item. Views, view types and per-adapter
 * positions are all resolved through that owner map, so items act as map keys. rebuild has to run
 * again whenever any sub-adapter changes.
 */
package com.ralretra.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Composite adapter - operates with sub-adapters as if they were one of them
 * (can be used to display sections).
 * 
 * All the results from adapters will be combined the way to have one adapter
 * 
 * @param <T> item type compared by the comparator
 */
public final class CompositeAdapter<T> extends BaseAdapter
{
    private List items;
    private Map<Object, BaseAdapter> itemOwners;
    private List<BaseAdapter> adapters;
    private Comparator<T> comparator;

    public CompositeAdapter(Comparator<T> comparator, BaseAdapter... adapters)
    {
        this.adapters = new ArrayList<BaseAdapter>(Arrays.asList(adapters));
        this.comparator = comparator;
        rebuild();
    }

    private void rebuild()
    {
        items = new ArrayList<Object>();
        itemOwners = new HashMap<Object, BaseAdapter>(items.size());
        for (BaseAdapter a : adapters)
        {
            for (int i = 0; i < a.getCount(); i++)
            {
                Object item = a.getItem(i);
                items.add(item);
                // An item equal to one from an earlier adapter overwrites its owner, so both then
                // resolve to the later adapter.
                itemOwners.put(item, a);
            }
        }
        Collections.sort(items, comparator);
    }

    public final BaseAdapter adapterAt(int position)
    {
        return itemOwners.get(getItem(position));
    }

    @Override
    public final int getCount()
    {
        return items.size();
    }

    @Override
    public final Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position)
    {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        return adapterAt(position).getView(subPosition(position), convertView,
                parent);
    }

    /**
     * Finds the item's position inside its own adapter, which must implement ObjectIndexer or the
     * cast throws.
     */
    public final int subPosition(int position)
    {
        return ((ObjectIndexer) adapterAt(position)).indexOf(items
                .get(position));
    }

    /**
     * Sub-adapters are notified first so that rebuild reads their fresh counts and items before
     * observers are told.
     */
    @Override
    public final void notifyDataSetChanged()
    {
        for (BaseAdapter a : adapters)
        {
            a.notifyDataSetChanged();
        }
        rebuild();
        super.notifyDataSetChanged();
    }

    @Override
    public final int getViewTypeCount()
    {
        // There is one view type per sub-adapter; getItemViewType returns the owner's index in the
        // list, for example 1 for an item from the second adapter.
        return adapters.size();
    }

    @Override
    public final int getItemViewType(int position)
    {
        return adapters.indexOf(adapterAt(position));
    }
}
