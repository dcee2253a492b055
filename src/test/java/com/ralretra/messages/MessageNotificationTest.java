package com.ralretra.messages;

import static com.ralretra.mjsip.shadows.ServiceHost.settleUntil;
import static com.ralretra.messages.MessageReceiveTest.layout;
import static com.ralretra.messages.MessageReceiveTest.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.EditText;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ralretra.Launch;
import com.ralretra.VippieApplication;
import com.ralretra.connect.R;
import com.ralretra.mjsip.shadows.ServiceHost;
import com.ralretra.mjsip.shadows.ShadowPJSIPWrapper;
import com.ralretra.ui.tabs.TabsFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A message arriving in the background posts a notification; tapping it opens the chat, and the user can reply. */
@RunWith(RobolectricTestRunner.class)
public class MessageNotificationTest {

    @Test
    public void tappedNotificationOpensTheChatAndTheReplyGoesOut() throws Exception {
        Launch.contactsProvider();
        TabsFragmentActivity tabs = Launch.registeredTabs();
        // The user leaves the app.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(tabs);
        instrumentation.callActivityOnStop(tabs);
        ServiceHost.settle();

        ShadowPJSIPWrapper.incomingMessage("\"4915550100\" <sip:bob@localhost>", "text/plain", "Hello from Bob");
        ServiceHost.settle();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(2);
        // The system opens what the notification carries when it is tapped.
        notification.contentIntent.send();

        Activity chat = Launch.openNext();
        assertEquals(MessagesFragmentActivity.class, chat.getClass());
        ListView messages = (ListView) chat.findViewById(android.R.id.list);
        settleUntil(() -> texts(layout(messages)).contains("Hello from Bob"));
        // Opened from the notification, the chat restarts SIP registration: it comes back.
        settleUntil(() -> VippieApplication.getInstance().sipManager.isRegistered());

        ((EditText) chat.findViewById(R.id.edt_message_content)).setText("Hi Bob");
        chat.findViewById(R.id.btn_message_send).performClick();
        settleUntil(() -> ShadowPJSIPWrapper.sent().stream().anyMatch(m -> m.body.contains("Hi Bob")));
    }
}
