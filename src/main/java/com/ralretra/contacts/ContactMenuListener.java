/*
 * Callbacks for a contact list item's context menu: one builds the menu for a view, and the other
 * handles the chosen menu item.
 */
package com.ralretra.contacts;

import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

public interface ContactMenuListener {
    public void onCreateContextMenu2(ContactListItem item, ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo);

    public boolean onContextItemSelected2(ContactListItem item, MenuItem menuItem);
}
