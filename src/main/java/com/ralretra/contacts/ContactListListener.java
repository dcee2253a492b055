/*
 * Callback that receives selected list items along with an offset.
 */
package com.ralretra.contacts;

import java.util.List;

public interface ContactListListener {
    public void onItemsSelected(List<ContactListItem> items, int offset);
}
