package com.ralretra.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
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

import standin.WebApiServer;

/** A new group chat picks its members on the multiple-contacts picker, and the chat screen gets them back. */
@RunWith(RobolectricTestRunner.class)
public class MultipleContactsPickerTest {

    @Test
    public void pickedContactsReturnToTheGroupChat() throws Exception {
        Launch.contactsProvider();
        Launch.webApi();
        WebApiServer.addAccount("48600100300", "pw", "48", "600100300");
        WebApiServer.addAccount("48600100400", "pw", "48", "600100400");
        ContactsFragmentTest.addPhoneContact("Bob Stone", "+48600100300");
        ContactsFragmentTest.addPhoneContact("Carol Moss", "+48600100400");
        ContactsFragmentTest.addPhoneContact("Dan Roe", "+48600100500");
        TabsFragmentActivity tabs = Launch.registeredTabs();
        tabs.tabStrip.getTabsContainer().getChildAt(TabsFragmentActivity.Tab.TAB_MESSAGES.index).performClick();
        ServiceHost.settle();
        shadowOf(tabs).clickMenuItem(R.id.action_threads_new_group);
        Activity chat = Launch.openNext();

        chat.findViewById(R.id.btn_pick_contact).performClick();
        ServiceHost.settle();
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        Activity picker = Launch.openNext();
        ListView list = ((ContactsList) picker.findViewById(R.id.contacts_list)).getList();
        ServiceHost.settleUntil(() -> list.getAdapter().getCount() == 3); // the contacts load on an AsyncTask's thread
        int rows = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView name = row.findViewById(R.id.contacts_row_name);
            if (name != null) {
                rows++;
                list.performItemClick(row, i, list.getItemIdAtPosition(i));
            }
        }
        assertEquals(2, rows); // the app users only
        picker.findViewById(R.id.contacts_invite_container).performClick();
        ServiceHost.settle();
        assertTrue(picker.isFinishing());
        shadowOf(chat).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ServiceHost.settle();

        assertEquals("Bob Stone, Carol Moss", ((EditText) chat.findViewById(R.id.edt_recipient_number)).getText().toString());
    }
}
