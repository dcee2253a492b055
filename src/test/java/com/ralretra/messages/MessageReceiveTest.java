package com.ralretra.messages;

import static com.ralretra.mjsip.shadows.ServiceHost.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralretra.Launch;
import com.ralretra.VippieApplication;
import com.ralretra.mjsip.shadows.ServiceHost;
import com.ralretra.mjsip.shadows.ShadowPJSIPWrapper;
import com.ralretra.ui.tabs.TabsFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Receiving a one-to-one message over SIP: it is stored, listed in the messages tab, and shown when opened. */
@RunWith(RobolectricTestRunner.class)
public class MessageReceiveTest {

    @Test
    public void incomingMessageIsListedAndShown() throws Exception {
        Launch.contactsProvider();
        TabsFragmentActivity tabs = Launch.registeredTabs();

        ShadowPJSIPWrapper.incomingMessage("\"4915550100\" <sip:bob@localhost>", "text/plain", "~[ID:1a2b3c]Hello from Bob");
        ServiceHost.settle();
        assertEquals(1, VippieApplication.getMessagesManager().loadThreads(0).size());
        // The sender asked for a receipt: the app answers it through the stack.
        assertEquals("~[CONF:1a2b3c]", ShadowPJSIPWrapper.sent().get(0).body.trim());

        tabs.tabStrip.getTabsContainer().getChildAt(TabsFragmentActivity.Tab.TAB_MESSAGES.index).performClick();
        ServiceHost.settle();
        ListView threads = (ListView) tabs.findViewById(com.ralretra.connect.R.id.messages_threads_list);
        settleUntil(() -> layout(threads).getChildCount() > 1);
        assertEquals(2, threads.getChildCount()); // the counter header and bob's thread
        assertTrue(texts(threads.getChildAt(1)).contains("Hello from Bob"));
        threads.performItemClick(threads.getChildAt(1), 1, threads.getItemIdAtPosition(1));

        Activity chat = Launch.openNext();
        assertEquals(MessagesFragmentActivity.class, chat.getClass());
        ListView messages = (ListView) chat.findViewById(android.R.id.list);
        settleUntil(() -> texts(layout(messages)).contains("Hello from Bob"));
        // Shown to the user, it is read: the sender gets a read receipt.
        settleUntil(() -> ShadowPJSIPWrapper.sent().size() > 1);
        assertEquals("~[READ:1a2b3c]", ShadowPJSIPWrapper.sent().get(1).body.trim());

        // A message kept while the user was offline comes from the siplink service: it is stored too.
        ShadowPJSIPWrapper.incomingMessage("<sip:jalvatra@localhost>", "text/plain", "SIPLINK_COMMAND : SMS messages : "
                + "<sms_messages><sms_message><from_number>carol</from_number><display_name>4915550101</display_name>"
                + "<id_sms>7</id_sms><to_number>alice</to_number><delivery_time>2024-05-01 10:00:00</delivery_time>"
                + "<sms_text>Hello from Carol</sms_text></sms_message></sms_messages>");
        ServiceHost.settle();
        assertEquals(2, VippieApplication.getMessagesManager().loadThreads(0).size());
    }

    /** Opens the messages tab and, in it, the first thread (under the counter header): its chat. */
    static Activity openFirstThread(TabsFragmentActivity tabs) throws Exception {
        tabs.tabStrip.getTabsContainer().getChildAt(TabsFragmentActivity.Tab.TAB_MESSAGES.index).performClick();
        ListView threads = (ListView) tabs.findViewById(com.ralretra.connect.R.id.messages_threads_list);
        settleUntil(() -> layout(threads).getChildCount() > 1);
        threads.performItemClick(threads.getChildAt(1), 1, threads.getItemIdAtPosition(1));
        return Launch.openNext();
    }

    static <V extends View> V layout(V view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        return view;
    }

    public static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
