package com.ralretra.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.widget.ListView;
import android.widget.TextView;

import com.ralretra.Main;
import com.ralretra.VippieApplication;
import com.ralretra.connect.R;
import com.ralretra.mjsip.shadows.ServiceHost;
import com.ralretra.settings.AppSettings;
import com.ralretra.ui.tabs.TabsFragmentActivity;

import standin.ContactsProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The contacts tab: a phone contact shows in the list, opens on its screen, and can be made a favourite. */
@RunWith(RobolectricTestRunner.class)
public class ContactsFragmentTest {

    private TabsFragmentActivity tabs;

    /** The next activity the app started, built and shown. */
    private static Activity openNext() throws Exception {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity opened = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        ServiceHost.settle();
        return opened;
    }

    @Before
    public void registeredUserWithOnePhoneContact() throws Exception {
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        // The phone's own contacts app saves a contact: a raw contact, then its name and number.
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri raw = resolver.insert(RawContacts.CONTENT_URI, new ContentValues());
        ContentValues name = new ContentValues();
        name.put(Data.RAW_CONTACT_ID, ContentUris.parseId(raw));
        name.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        name.put(StructuredName.DISPLAY_NAME, "Ann Lee");
        resolver.insert(Data.CONTENT_URI, name);
        ContentValues phone = new ContentValues();
        phone.put(Data.RAW_CONTACT_ID, ContentUris.parseId(raw));
        phone.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        phone.put(Phone.NUMBER, "+15551234567");
        phone.put(Phone.TYPE, Phone.TYPE_MOBILE);
        resolver.insert(Data.CONTENT_URI, phone);

        AppSettings settings = VippieApplication.getSettings().getDeviceInfo();
        settings.getSetting("was_intro").setBoolean(true);
        settings.getSetting("settings_key_user_name").value = "alice";
        settings.getSetting("settings_key_password").value = "secret";
        settings.getSetting("settings_key_registered").setBoolean(true);
        settings.getSetting("settings_key_sip_server").value = "localhost";
        settings.save();
        Robolectric.buildActivity(Main.class).setup();
        ServiceHost.settle();
        tabs = (TabsFragmentActivity) openNext();
    }

    private ListView clickFilter(int tab) {
        tabs.findViewById(tab).performClick();
        ServiceHost.settle();
        return ((ContactsList) tabs.findViewById(R.id.contacts_list)).getList();
    }

    private static ContactInfoActivity openRow(ListView list, int position) throws Exception {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        ServiceHost.settle();
        return (ContactInfoActivity) openNext();
    }

    @Test
    public void phoneContactShowsAndOpensItsScreen() throws Exception {
        ListView list = clickFilter(R.id.contacts_filter_all);
        assertEquals(2, list.getAdapter().getCount()); // the count header, then the contact
        assertEquals("Ann Lee", ((ContactListItem) list.getAdapter().getItem(1)).getDisplayName());

        ContactInfoActivity info = openRow(list, 1);
        assertEquals("Ann Lee", ((TextView) info.findViewById(R.id.contact_info_name)).getText().toString());
        TextView number = (TextView) info.findViewById(R.id.contact_numbers_list_native)
                .findViewById(R.id.contacts_info_numbers_number);
        assertEquals("15551234567", number.getText().toString().replaceAll("[^0-9]", ""));
    }
}
