package com.ralretra.contacts;

import static com.ralretra.mjsip.shadows.ServiceHost.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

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

import standin.WebApiServer;

/**
 * A contact starred on its screen shows under the contacts tab's favourites filter; a phone contact's screen has
 * no found-user panels (e-mail/country, create/add to contact); a number abroad shows its call rate and has its SMS rate.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactInfoActivityTest {

    @Test
    public void contactMarkedFavouriteShowsUnderFavourites() throws Exception {
        Launch.contactsProvider();
        ContactsFragmentTest.addPhoneContact("Ann Lee", "+15551234567");
        ContactsFragmentTest.addPhoneContact("Ken Sato", "+81 90 1234 5678");
        WebApiServer.addRate("8190", "Japan mobile", 0.17, 0.11);
        TabsFragmentActivity tabs = Launch.registeredTabs();
        assertEquals(0, ContactsFragmentTest.clickFilter(tabs, R.id.contacts_filter_favorites).getAdapter().getCount());

        ContactInfoActivity info = ContactsFragmentTest.openRow(
                ContactsFragmentTest.clickFilter(tabs, R.id.contacts_filter_all), 1);
        assertNotEquals(View.VISIBLE, info.findViewById(R.id.contact_info_found_user_section).getVisibility());
        assertNotEquals(View.VISIBLE, info.findViewById(R.id.panel_found_user_save).getVisibility());
        info.findViewById(R.id.contact_info_favorite).performClick();
        info.finish();
        ServiceHost.settle();

        ListView favourites = ContactsFragmentTest.clickFilter(tabs, R.id.contacts_filter_favorites);
        settleUntil(() -> favourites.getAdapter().getCount() == 2); // reloaded on an AsyncTask's thread
        assertEquals(2, favourites.getAdapter().getCount());
        assertEquals("Ann Lee", ContactsFragmentTest.rowName(favourites, 1));

        // A number abroad: its row shows the operator's call rate for it, and has its SMS rate.
        info = ContactsFragmentTest.openRow(ContactsFragmentTest.clickFilter(tabs, R.id.contacts_filter_all), 2);
        View numbers = info.findViewById(R.id.contact_numbers_list_native);
        TextView callRate = numbers.findViewById(R.id.call_rate);
        settleUntil(() -> callRate.isShown());
        assertTrue(callRate.getText().toString(), callRate.getText().toString().contains("0.17"));
        TextView smsRate = numbers.findViewById(R.id.sms_rate); // its paid SMS button shows for "1..." numbers only
        assertTrue(smsRate.getText().toString(), smsRate.getText().toString().contains("0.11"));
    }
}
