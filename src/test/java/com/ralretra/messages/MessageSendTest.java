package com.ralretra.messages;

import static com.ralretra.messages.MessageReceiveTest.openFirstThread;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.ralretra.Launch;
import com.ralretra.VippieApplication;
import com.ralretra.connect.R;
import com.ralretra.mjsip.shadows.ServiceHost;
import com.ralretra.mjsip.shadows.ShadowPJSIPWrapper;
import com.ralretra.ui.tabs.TabsFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sending a one-to-one message: typed and sent from the chat with a number, it goes out over SIP and its 200 marks it sent. */
@RunWith(RobolectricTestRunner.class)
public class MessageSendTest {

    @Test
    public void typedMessageGoesOutAndIsMarkedSent() throws Exception {
        Launch.contactsProvider();
        TabsFragmentActivity tabs = Launch.registeredTabs();
        // Bob writes first; his thread in the messages tab opens the chat with him.
        ShadowPJSIPWrapper.incomingMessage("\"4915550100\" <sip:bob@localhost>", "text/plain", "Hi Alice");
        ServiceHost.settle();
        Activity chat = openFirstThread(tabs);

        ((EditText) chat.findViewById(R.id.edt_message_content)).setText("Hi Bob");
        chat.findViewById(R.id.btn_message_send).performClick();
        ServiceHost.settle();

        ShadowPJSIPWrapper.Message sent = ShadowPJSIPWrapper.sent().get(0);
        assertTrue(sent.to, sent.to.contains("bob@localhost"));
        assertTrue(sent.body, sent.body.matches("~\\[ID:\\w+\\]Hi Bob\\s*"));
        Message2 stored = VippieApplication.getMessagesManager().loadThreads(0).get(0).getLastMessage();
        assertEquals("Hi Bob", stored.body);
        assertTrue(stored.isSent()); // the 200 from the stack: sent

        // Bob's phone confirms the ~[ID:] tag: delivered.
        String id = sent.body.substring("~[ID:".length(), sent.body.indexOf(']'));
        ShadowPJSIPWrapper.incomingMessage("\"4915550100\" <sip:bob@localhost>", "text/plain", "~[CONF:" + id + "]");
        ServiceHost.settle();
        stored = VippieApplication.getMessagesManager().loadThreads(0).get(0).getLastMessage();
        assertEquals(0xc, stored.status & 0xc);
    }
}
