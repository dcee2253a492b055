package com.ralretra.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import com.ralretra.Main;
import com.ralretra.VippieApplication;
import com.ralretra.mjsip.shadows.ServiceHost;
import com.ralretra.mjsip.shadows.ShadowPJSIPWrapper;
import com.ralretra.settings.AppSettings;
import com.ralretra.ui.tabs.TabsFragmentActivity;

import standin.ContactsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Receiving a one-to-one message over SIP: it is stored, listed in the messages tab, and shown when opened. */
@RunWith(RobolectricTestRunner.class)
public class MessageReceiveTest {

    @Test
    public void incomingMessageIsListedAndShown() throws Exception {
        TabsFragmentActivity tabs = (TabsFragmentActivity) startRegistered();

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

        Activity chat = open();
        assertEquals(MessagesFragmentActivity.class, chat.getClass());
        ListView messages = (ListView) chat.findViewById(android.R.id.list);
        settleUntil(() -> texts(layout(messages)).contains("Hello from Bob"));
        // Shown to the user, it is read: the sender gets a read receipt.
        settleUntil(() -> ShadowPJSIPWrapper.sent().size() > 1);
        assertEquals("~[READ:1a2b3c]", ShadowPJSIPWrapper.sent().get(1).body.trim());
    }

    static Activity startRegistered() throws Exception {
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        AppSettings settings = VippieApplication.getSettings().getDeviceInfo();
        settings.getSetting("was_intro").setBoolean(true);
        settings.getSetting("settings_key_user_name").value = "alice";
        settings.getSetting("settings_key_password").value = "secret";
        settings.getSetting("settings_key_registered").setBoolean(true);
        // The SIP server comes from the balancing web API, which has no stand-in yet: set it as that answer would.
        settings.getSetting("settings_key_sip_server").value = "localhost";
        settings.save();
        Robolectric.buildActivity(Main.class).setup();
        ServiceHost.settle();
        return open();
    }

    /** Opens the activity that the app started last, as the system would. */
    static Activity open() throws Exception {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity opened = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().visible().get();
        ServiceHost.settle();
        return opened;
    }

    static <V extends View> V layout(V view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        return view;
    }

    /** The app loads and sends on threads of its own: settles until the condition holds, for up to 5 s. */
    static void settleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ServiceHost.settle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static String texts(View view) {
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
