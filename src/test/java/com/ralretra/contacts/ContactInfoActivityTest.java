package com.ralretra.contacts;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.ralretra.Launch;
import com.ralretra.connect.R;
import com.ralretra.mjsip.shadows.ServiceHost;
import com.ralretra.ui.tabs.TabsFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A contact starred on its screen shows under the contacts tab's favourites filter. */
@RunWith(RobolectricTestRunner.class)
public class ContactInfoActivityTest {

    @Test
    public void contactMarkedFavouriteShowsUnderFavourites() throws Exception {
        Launch.contactsProvider();
        ContactsFragmentTest.addPhoneContact("Ann Lee", "+15551234567");
        TabsFragmentActivity tabs = Launch.registeredTabs();
        assertEquals(0, ContactsFragmentTest.clickFilter(tabs, R.id.contacts_filter_favorites).getAdapter().getCount());

        ContactInfoActivity info = ContactsFragmentTest.openRow(
                ContactsFragmentTest.clickFilter(tabs, R.id.contacts_filter_all), 1);
        info.findViewById(R.id.contact_info_favorite).performClick();
        info.finish();
        ServiceHost.settle();

        ListView favourites = ContactsFragmentTest.clickFilter(tabs, R.id.contacts_filter_favorites);
        ServiceHost.settleUntil(() -> favourites.getAdapter().getCount() == 2); // reloaded on an AsyncTask's thread
        assertEquals(2, favourites.getAdapter().getCount());
        assertEquals("Ann Lee", ContactsFragmentTest.rowName(favourites, 1));
    }
}
