package com.ralretra.messages;

import static com.ralretra.mjsip.shadows.ServiceHost.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.ralretra.Launch;
import com.ralretra.VippieApplication;
import com.ralretra.connect.R;
import com.ralretra.contacts.ContactsFragmentTest;
import com.ralretra.contacts.ContactsList;
import com.ralretra.mjsip.shadows.ServiceHost;
import com.ralretra.mjsip.shadows.ShadowPJSIPWrapper;
import com.ralretra.ui.tabs.TabsFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.WebApiServer;

/** A new message from the messages tab's menu: the chat opens with no one, the contact picked for it gets the message. */
@RunWith(RobolectricTestRunner.class)
public class NewMessageTest {

    @Test
    public void newMessageGoesToThePickedContact() throws Exception {
        Launch.contactsProvider();
        WebApiServer.addAccount("48600100300", "pw", "48", "600100300");
        ContactsFragmentTest.addPhoneContact("Bob Stone", "+48600100300");
        TabsFragmentActivity tabs = Launch.registeredTabs();
        tabs.tabStrip.getTabsContainer().getChildAt(TabsFragmentActivity.Tab.TAB_MESSAGES.index).performClick();
        ServiceHost.settle();
        shadowOf(tabs).clickMenuItem(R.id.action_threads_new_message);
        Activity chat = Launch.openNext();

        chat.findViewById(R.id.btn_pick_contact).performClick();
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        Activity picker = Launch.openNext();
        settleUntil(() -> ((ContactsList) picker.findViewById(R.id.contacts_list)).getList().getCount() > 1);
        GroupChatTest.tapRows(picker, "Bob Stone");
        ServiceHost.settle();
        shadowOf(chat).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ServiceHost.settle();
        ((EditText) chat.findViewById(R.id.edt_message_content)).setText("Hi Bob");
        chat.findViewById(R.id.btn_message_send).performClick();
        ServiceHost.settle();

        ShadowPJSIPWrapper.Message sent = ShadowPJSIPWrapper.sent().get(0);
        assertTrue(sent.to, sent.to.startsWith("sip:48600100300@"));
        assertTrue(sent.body, sent.body.matches("~\\[ID:\\w+\\]Hi Bob\\s*"));
        assertEquals("48600100300", VippieApplication.getMessagesManager().loadThreads(0).get(0).address);
    }
}
