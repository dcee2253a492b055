package com.ralretra.contacts.phonebook;

import static com.ralretra.mjsip.shadows.ServiceHost.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.Data;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralretra.Launch;
import com.ralretra.connect.R;
import com.ralretra.contacts.ContactsList;
import com.ralretra.contacts.search.UserAddActivity;
import com.ralretra.mjsip.shadows.ServiceHost;
import com.ralretra.ui.tabs.TabsFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.WebApiServer;

/** A user found by the search is added to the phone book as a new contact, on the phone, and shows in the contacts tab. */
@RunWith(RobolectricTestRunner.class)
public class PhoneBookAddTest {

    @Test
    public void foundUserLandsInThePhoneBookAndTheContactsTab() throws Exception {
        Launch.contactsProvider();
        Launch.webApi();
        WebApiServer.Account bob = WebApiServer.addAccount("48600100300", "pw", "48", "600100300");
        bob.appId = "bobby";
        bob.firstName = "Bob";
        bob.lastName = "Stone";
        bob.email = "bob@example.com";
        TabsFragmentActivity tabs = Launch.registeredTabs();
        tabs.setMenuOpen(true);
        tabs.findViewById(R.id.more_search_click_receiver).performClick();
        UserAddActivity search = (UserAddActivity) Launch.openNext();
        ((EditText) search.findViewById(R.id.search_text)).setText("bob@example.com");
        search.findViewById(R.id.search_btn).performClick();
        settleUntil(() -> "Bob".equals(((EditText) search.findViewById(R.id.first_name_val)).getText().toString()));

        search.findViewById(R.id.create).performClick();
        ServiceHost.settle();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(search.getString(R.string.menu_create_new_contact), choice.getListView().getAdapter().getItem(0));
        shadowOf(choice).clickOnItem(0);
        ServiceHost.settle();
        AlertDialog accounts = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, accounts.getListView().getAdapter().getCount()); // no Google account: the phone alone
        shadowOf(accounts).clickOnItem(0);
        ServiceHost.settle();
        assertTrue(search.isFinishing());

        Cursor im = RuntimeEnvironment.getApplication().getContentResolver().query(Data.CONTENT_URI,
                new String[] {Im.DATA, "display_name"}, Data.MIMETYPE + " = ?", new String[] {Im.CONTENT_ITEM_TYPE}, null);
        assertTrue(im.moveToFirst());
        assertEquals("bobby", im.getString(0));
        assertEquals("Bob Stone", im.getString(1));
        im.close();
        tabs.findViewById(R.id.contacts_filter_all).performClick();
        ServiceHost.settle();
        ListView list = ((ContactsList) tabs.findViewById(R.id.contacts_list)).getList();
        settleUntil(() -> list.getAdapter().getCount() == 2); // the contacts load on an AsyncTask's thread
        assertEquals(2, list.getAdapter().getCount()); // the count header, then the contact
        TextView name = list.getAdapter().getView(1, null, list).findViewById(R.id.contacts_row_name);
        assertEquals("Bob Stone", name.getText().toString());
    }
}
