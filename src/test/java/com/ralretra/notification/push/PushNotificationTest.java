package com.ralretra.notification.push;

import static com.ralretra.mjsip.shadows.ServiceHost.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralretra.Launch;
import com.ralretra.VippieApplication;
import com.ralretra.connect.R;
import com.ralretra.messages.MessagesFragmentActivity;
import com.ralretra.mjsip.shadows.ServiceHost;
import com.ralretra.mjsip.shadows.ShadowPJSIPWrapper;
import com.ralretra.settings.SettingsActivity;
import com.ralretra.settings.SettingsScreen;
import com.ralretra.sip.CallManager;
import com.ralretra.sip.SipCall2;
import com.ralretra.sip.SipCallListenerAdapter;
import com.ralretra.ui.tabs.TabsFragmentActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.WebApiServer;

/**
 * Push: while on (as from the start), the app registers with the push service and sends its token
 * (pn.ashx); with pop-ups turned on in settings, pushes of a message (with its reply), a missed call
 * and a contact who joined each open the push screen with their content, and its actions lead to the
 * conversation; a missed-call push ends that caller's call still ringing here.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    @Test
    public void enabledPushRegistersTheTokenAndEachKindOpensItsContent() throws Exception {
        Launch.contactsProvider();
        Launch.pushService();
        TabsFragmentActivity tabs = Launch.registeredTabs();
        // Push is on from the start: the token reaches the server.
        settleUntil(() -> !WebApiServer.account("alice").pushToken.isEmpty());
        assertEquals("p", WebApiServer.account("alice").pushType);
        // Pop-ups are off from the start; the person turns them on in settings.
        SettingsActivity settings = SettingsScreen.open(tabs);
        SettingsScreen.click(settings, "settings_key_pop_up_notifications");
        SettingsScreen.close(settings);

        // A message push, shown with its reply, which goes to the sender.
        assertTrue(WebApiServer.sendPush("alice",
                Map.of("key", "tm", "cl", "4915550100", "cdn", "4915550100", "message", "Are you free?", "id", "7")));
        ServiceHost.settle();
        Activity message = Launch.openNext();
        assertEquals(PushNotificationActivity.class, message.getClass());
        assertTrue(message.findViewById(R.id.push_notification_dialog_container).isShown());
        assertTrue(texts(message.getWindow().getDecorView()).contains("Are you free?"));
        ((EditText) message.findViewById(R.id.push_message_notification_reply_msg_text)).setText("Yes, at five");
        message.findViewById(R.id.push_message_notification_reply_btn).performClick();
        settleUntil(() -> ShadowPJSIPWrapper.sent().stream().anyMatch(m -> m.body.contains("Yes, at five")
                && m.to.contains("4915550100")));

        // Again, opened in the conversation.
        assertTrue(WebApiServer.sendPush("alice",
                Map.of("key", "tm", "cl", "4915550100", "cdn", "4915550100", "message", "Or at six?", "id", "8")));
        ServiceHost.settle();
        message = Launch.openNext();
        message.findViewById(R.id.push_message_notification_message_body).performClick();
        assertEquals(MessagesFragmentActivity.class.getName(), nextActivity().getComponent().getClassName());

        // A missed call: its caller, and a free message to them.
        assertTrue(WebApiServer.sendPush("alice", Map.of("key", "mc", "cl", "4915550177", "cdn", "4915550177")));
        ServiceHost.settle();
        Activity missed = Launch.openNext();
        assertEquals(View.VISIBLE, missed.findViewById(R.id.push_missied_call_info_actions).getVisibility());
        assertTrue(texts(missed.findViewById(R.id.push_call_info_display_name)).contains("4915550177"));
        missed.findViewById(R.id.push_missied_call_vippie_freesms).performClick();
        assertEquals(MessagesFragmentActivity.class.getName(), nextActivity().getComponent().getClassName());

        // A contact joined: shown with a free message to them.
        assertTrue(WebApiServer.sendPush("alice", Map.of("key", "cj", "cl", "4915550199", "cdn", "4915550199", "os", "f")));
        ServiceHost.settle();
        Activity joined = Launch.openNext();
        assertTrue(texts(joined.getWindow().getDecorView()).contains("4915550199"));
        joined.findViewById(R.id.push_social_vippie_freesms).performClick();
        assertEquals(MessagesFragmentActivity.class.getName(), nextActivity().getComponent().getClassName());

        // A missed-call push while that caller's call still rings here ends the ringing call.
        ShadowPJSIPWrapper.incomingCall("<sip:4915550188@" + VippieApplication.getSettings().getSipServer() + ">", false);
        Launch.openNext();
        // As the push receiver hands it on, once the SIP manager it opens is up.
        VippieApplication.setPendingIntent(new Intent(RuntimeEnvironment.getApplication(), PushNotificationActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("key", "mc").putExtra("cl", "4915550188")
                .putExtra("cdn", "4915550188"));
        VippieApplication.getInstance().sipManager.checkForPendingPushMessages();
        settleUntil(() -> openCallCount() == 0);
    }

    /** How many calls the app holds, as its calls manager reports them; -1 before it reports. */
    private static int openCallCount() {
        SipCall2[][] calls = {null};
        try {
            VippieApplication.getInstance().sipManager.getCallManager().requestCallsSnapshot(new SipCallListenerAdapter() {
                @Override
                public void onCallListChanged(SipCall2[] current, SipCall2 activeCall) {
                    calls[0] = current;
                }
            });
        } catch (CallManager.CallManagerException e) {
            throw new IllegalStateException(e);
        }
        ServiceHost.settle();
        return calls[0] == null ? -1 : calls[0].length;
    }

    private static Intent nextActivity() {
        ServiceHost.settle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }
}
