/*
 * Keeps per-class queues of recycled contact list items, filing each item under its runtime class.
 * createItem builds a new ContactListAdapter for the contact on every call and does not draw from
 * the queues.
 */
package com.ralretra.contacts;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

public final class RecycledItemPool {
    private final HashMap<Class<? extends ContactListItem>, Queue<ContactListItem>> pools = new HashMap<>();

    public final synchronized ContactListItem createItem(Contact contact, ContactActionsListener activity) {
        return new ContactListAdapter(contact, activity);
    }

    public final synchronized void recycle(ContactListItem[] labels) {
        // A null array is ignored, and a class's queue is created when its first item is recycled.
        if (labels != null) {
            for (ContactListItem label : labels) {
                Queue<ContactListItem> pool = pools.get(label.getClass());
                if (pool == null) {
                    pool = new LinkedList<>();
                    pools.put(label.getClass(), pool);
                }
                pool.offer(label);
            }
        }
    }
}
