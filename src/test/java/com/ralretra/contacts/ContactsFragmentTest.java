package com.ralretra.contacts;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralretra.Launch;
import com.ralretra.connect.R;
import com.ralretra.mjsip.shadows.ServiceHost;
import com.ralretra.ui.tabs.TabsFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The contacts tab: a contact of the phone's address book shows in the list and opens on its screen. */
@RunWith(RobolectricTestRunner.class)
public class ContactsFragmentTest {

    /** Saves a contact the way the phone's own contacts app does: a raw contact, then its name and number. */
    public static void addPhoneContact(String displayName, String number) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        long raw = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, new ContentValues()));
        ContentValues name = new ContentValues();
        name.put(Data.RAW_CONTACT_ID, raw);
        name.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        name.put(StructuredName.DISPLAY_NAME, displayName);
        resolver.insert(Data.CONTENT_URI, name);
        ContentValues phone = new ContentValues();
        phone.put(Data.RAW_CONTACT_ID, raw);
        phone.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        phone.put(Phone.NUMBER, number);
        phone.put(Phone.TYPE, Phone.TYPE_MOBILE);
        resolver.insert(Data.CONTENT_URI, phone);
    }

    /** Clicks a filter tab of the contacts tab and answers its list. */
    static ListView clickFilter(TabsFragmentActivity tabs, int tab) {
        tabs.findViewById(tab).performClick();
        ServiceHost.settle();
        return ((ContactsList) tabs.findViewById(R.id.contacts_list)).getList();
    }

    /** The name that a row of the list shows. */
    static String rowName(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.contacts_row_name)).getText().toString();
    }

    /** Clicks a row of the list and answers the contact screen it opens. */
    static ContactInfoActivity openRow(ListView list, int position) throws Exception {
        ServiceHost.settleUntil(() -> list.getAdapter().getCount() > position); // the contacts load on an AsyncTask's thread
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        ServiceHost.settle();
        return (ContactInfoActivity) Launch.openNext();
    }

    @Test
    public void phoneContactShowsAndOpensItsScreen() throws Exception {
        Launch.contactsProvider();
        addPhoneContact("Ann Lee", "+15551234567");
        ListView list = clickFilter(Launch.registeredTabs(), R.id.contacts_filter_all);
        ServiceHost.settleUntil(() -> list.getAdapter().getCount() == 2); // the contacts load on an AsyncTask's thread
        assertEquals(2, list.getAdapter().getCount()); // the count header, then the contact
        assertEquals("Ann Lee", rowName(list, 1));

        ContactInfoActivity info = openRow(list, 1);
        assertEquals("Ann Lee", ((TextView) info.findViewById(R.id.contact_info_name)).getText().toString());
        TextView number = (TextView) info.findViewById(R.id.contact_numbers_list_native)
                .findViewById(R.id.contacts_info_numbers_number);
        assertEquals("15551234567", number.getText().toString().replaceAll("[^0-9]", ""));
    }
}
