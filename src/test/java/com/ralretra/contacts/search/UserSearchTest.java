package com.ralretra.contacts.search;

import static com.ralretra.mjsip.shadows.ServiceHost.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralretra.Launch;
import com.ralretra.connect.R;
import com.ralretra.contacts.ContactInfoActivity;
import com.ralretra.messages.MessagesFragmentActivity;
import com.ralretra.mjsip.shadows.ServiceHost;
import com.ralretra.mjsip.shadows.ShadowPJSIPWrapper;
import com.ralretra.ui.tabs.TabsFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.WebApiServer;

/**
 * Searching app users from the drawer: a name lists the accounts, an e-mail shows the one found (called
 * and messaged for free), a number opens its contact screen, a number nobody has offers the paid call; two letters
 * are not sent.
 */
@RunWith(RobolectricTestRunner.class)
public class UserSearchTest {

    @Test
    public void nameEmailAndNumberFindTheServersAccounts() throws Exception {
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

        search("bo", search);
        assertFalse(String.join(" ", WebApiServer.requests()).contains("search.ashx"));

        search("stone", search);
        ListView results = search.findViewById(R.id.search_results_list);
        settleUntil(() -> results.getAdapter().getCount() == 1);
        assertEquals("48600100300", ((FoundUser) results.getAdapter().getItem(0)).login);

        search("Bob@Example.com", search);
        settleUntil(() -> "Bob".equals(((EditText) search.findViewById(R.id.first_name_val)).getText().toString()));
        assertEquals("Stone", ((EditText) search.findViewById(R.id.last_name_val)).getText().toString());
        search.findViewById(R.id.vippie_freecall).performClick();
        settleUntil(() -> !ShadowPJSIPWrapper.calls().isEmpty());
        assertTrue(ShadowPJSIPWrapper.calls().get(0).remote, ShadowPJSIPWrapper.calls().get(0).remote.startsWith("sip:48600100300@"));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        search.findViewById(R.id.vippie_freesms).performClick();
        ServiceHost.settle();
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MessagesFragmentActivity.class.getName(), chat.getComponent().getClassName());
        assertTrue(String.valueOf(chat.getExtras()), String.valueOf(chat.getExtras()).contains("48600100300"));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        search("600100300", search);
        ContactInfoActivity info = (ContactInfoActivity) Launch.openNext();
        assertEquals("48600100300", ((FoundUser) info.getIntent().getParcelableExtra("EXTRA_FOUND_USER")).login);
        assertTrue(info.findViewById(R.id.panel_found_user_save).isShown());

        WebApiServer.addRate("48", "Poland", 0.02, 0.05);
        search("600999999", search);
        settleUntil(() -> search.findViewById(R.id.add_user_paid_actions).isShown());
        settleUntil(() -> "Poland".equals(((TextView) search.findViewById(R.id.provider_name)).getText().toString()));
        assertEquals(4, WebApiServer.requests().stream().filter(r -> r.endsWith("search.ashx")).count());

        // Creating a contact then takes the number searched, not the user found before it.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        search.findViewById(R.id.create).performClick();
        ServiceHost.settle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // a new contact
        ServiceHost.settle();
        Intent insert = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(insert);
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertTrue(String.valueOf(insert.getExtras()), String.valueOf(insert.getExtras()).contains("600999999"));
    }

    private static void search(String query, Activity search) {
        ((EditText) search.findViewById(R.id.search_text)).setText(query);
        search.findViewById(R.id.search_btn).performClick();
        ServiceHost.settle();
    }
}
