/*
 * Abstract row model for the contacts list: each item gives a display name, which ContactIndex
 * uses for sectioning, and answers a filter test. It also carries a checked state and an id, and
 * builds its own row view.
 */
package com.ralretra.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public abstract class ContactListItem {

    public abstract String getSubtitle();

    public abstract ContactSelectionListener getSelectionListener();

    public abstract ContactMenuListener getMenuListener();

    public abstract boolean isChecked();

    public abstract void setChecked(boolean value);

    public abstract Long getItemId();

    public abstract View getView(Context context, LayoutInflater inflater, View convertView, boolean selectionMode, int maxVisible, int position);

    public abstract void setSelectionListener(ContactListAdapter.SelectionListener listener);

    public abstract boolean matchesFilter(String pattern, int filterMode);

    public abstract String getDisplayName();
}
