/*
 * Opens the contact info screen for one call-log entry. The constructor keeps the entry and
 * context and creates a DisplayNameProvider for lookups. launch() then resolves the entry's number
 * to a contact and starts ContactInfoActivity. The Intent it sends carries the contact id, the
 * looked-up recent name, the entry's name and number, and every grouped call id.
 */
package com.ralretra.recents;

import android.content.Context;
import android.content.Intent;

import com.ralretra.contacts.ContactDisplayProvider;
import com.ralretra.contacts.ContactInfoActivity;
import com.ralretra.contacts.Contact;
import com.ralretra.contacts.DisplayNameProvider;

import java.util.ArrayList;

public final class CallLogContactLauncher {

    CallsLogEntry2 entry;
    Context context;

    ContactDisplayProvider contactLookup;

    public CallLogContactLauncher(CallsLogEntry2 entry, Context context) {
        this.entry = entry;
        this.context = context;
        this.contactLookup = new DisplayNameProvider();
    }

    public void launch() {

        Contact contact = contactLookup.findContact(entry.getNumber());
        Intent in = new Intent(context, ContactInfoActivity.class);
        in.putExtra("EXTRA_CONTACT_ID", contact.getId());
        in.putExtra("extra_show_call_log", true);
        in.putExtra("EXTRA_NOT_A_CONTACT_NUMBER", contactLookup.getRecentName(entry));
        in.putExtra("extra_call_log_login", entry.getName());
        in.putExtra("extra_call_log_displayname", entry.getNumber());
        // Intent extras take primitive arrays, so the boxed Long list of grouped call ids is
        // unboxed first.
        in.putExtra("extra_call_log_ids", toPrimitiveArray(entry.getIds()));
        context.startActivity(in);
    }

    /**
     * Copies the values in list order. An empty list gives an empty array, and a null element
     * fails while it is unboxed.
     */
    private static long[] toPrimitiveArray(ArrayList<Long> list) {
        long[] re = new long[list.size()];
        for (int i = 0; i < list.size(); i++) {
            re[i] = list.get(i);
        }
        return re;
    }

}
