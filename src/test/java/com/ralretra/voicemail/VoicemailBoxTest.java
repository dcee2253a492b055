package com.ralretra.voicemail;

import static com.ralretra.mjsip.shadows.ServiceHost.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralretra.Launch;
import com.ralretra.VippieApplication;
import com.ralretra.connect.R;
import com.ralretra.mjsip.shadows.ServiceHost;
import com.ralretra.mjsip.shadows.ShadowPJSIPWrapper;
import com.ralretra.notification.push.PushNotificationActivity;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.WebApiServer;

/**
 * The voicemail box arrives over SIP; a voicemail push opens the voicemail screen with its counts;
 * a message is played (950msg<id>) and one deleted from its list, the greeting dials 750, and
 * the settings come from vm.ashx and changed ones are saved on the way out.
 */
@RunWith(RobolectricTestRunner.class)
public class VoicemailBoxTest {

    @Test
    public void voicemailPushOpensTheBoxWithCountsAndSavesSettings() throws Exception {
        Launch.contactsProvider();
        Launch.pushService();
        Launch.webApi();
        WebApiServer.account("alice").voicemailEmail = "alice@example.com";
        VippieApplication.getSettings().getAppSettings().getSetting("settings_key_push_notifications").setBoolean(true);
        ShadowPJSIPWrapper.addVoicemail(17, "4915550100", "Bob", 0, "2026-12-16 10:00:00", 12);
        ShadowPJSIPWrapper.addVoicemail(18, "4915550177", "Carol", 0, "2026-12-16 11:00:00", 30);
        ShadowPJSIPWrapper.addVoicemail(9, "4915550199", "Dave", 2, "2026-12-15 09:00:00", 5);
        Launch.registeredTabs();
        settleUntil(() -> !WebApiServer.account("alice").pushToken.isEmpty());
        // Registered, the server tells the account state: the app asks for the voicemail box, which
        // arrives over SIP; its new messages are marked unheard on the server.
        ShadowPJSIPWrapper.incomingMessage("<sip:jalvatra@localhost>", "text/plain", "SIPLINK_COMMAND : Account state : active");
        settleUntil(() -> VippieApplication.getVoicemailManager().voicemails.size() == 3);
        assertEquals("1", ShadowPJSIPWrapper.voicemails().get(0)[3]);

        // The voicemail push opens its notice; listening opens the voicemail screen.
        assertTrue(WebApiServer.sendPush("alice", Map.of("key", "vn", "cl", "bob", "cdn", "4915550100")));
        ServiceHost.settle();
        Activity push = Launch.openNext();
        assertEquals(PushNotificationActivity.class, push.getClass());
        assertTrue(texts(push.getWindow().getDecorView()).contains("4915550100"));
        push.findViewById(R.id.push_voicemail_listen_btn).performClick();
        Activity box = Launch.openNext();
        assertEquals(MainVoicemailActivity.class, box.getClass());
        assertEquals("0/2", ((TextView) box.findViewById(R.id.voicemail_text_new_unheard_count)).getText().toString());
        assertEquals("1", ((TextView) box.findViewById(R.id.voicemail_text_old_count)).getText().toString());

        // The new and unheard list, newest first: playing a message dials 950msg<id>; in edit mode a row is deleted.
        box.findViewById(R.id.voicemail_new_unheard_row).performClick();
        Activity list = Launch.openNext();
        assertEquals(VoicemailListFragmentActivity.class, list.getClass());
        ServiceHost.settle();
        ListView rows = layout((ListView) list.findViewById(android.R.id.list));
        rows.getChildAt(0).findViewById(R.id.voicemail_call).performClick();
        settleUntil(() -> !ShadowPJSIPWrapper.calls().isEmpty());
        ShadowPJSIPWrapper.Call play = ShadowPJSIPWrapper.calls().get(0);
        assertTrue(play.remote, play.remote.contains("950msg18"));
        Launch.openNext();
        ShadowPJSIPWrapper.remoteHangup(play.id);
        ServiceHost.settle();
        // The call screen closed; the app restarts its registration, which takes it a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ServiceHost.settle();
        shadowOf(list).clickMenuItem(R.id.action_voicemail_edit);
        layout(rows).getChildAt(0).findViewById(R.id.voicemail_remove).performClick();
        settleUntil(() -> ShadowPJSIPWrapper.voicemails().size() == 2);
        assertEquals(2, VippieApplication.getVoicemailManager().voicemails.size());
        list.onBackPressed();
        ServiceHost.settle();

        // The greeting dials 750.
        box.findViewById(R.id.voicemail_record_greeting).performClick();
        settleUntil(() -> ShadowPJSIPWrapper.calls().stream().anyMatch(call -> call.remote.startsWith("sip:750@")));

        // The settings load from vm.ashx (on, the e-mail); switched off with a new e-mail, leaving saves both.
        ToggleButton enabled = (ToggleButton) box.findViewById(R.id.voicemail_toggle_btn);
        EditText email = (EditText) box.findViewById(R.id.voicemail_send_mail);
        settleUntil(() -> enabled.isChecked());
        assertEquals("alice@example.com", email.getText().toString());
        email.setText("bob@example.com");
        enabled.performClick();
        box.onBackPressed();
        settleUntil(() -> WebApiServer.account("alice").voicemail == -1);
        assertEquals("bob@example.com", WebApiServer.account("alice").voicemailEmail);
        assertTrue(box.isFinishing());

        // An indented box that opens with its list adds its one new message, once.
        ShadowPJSIPWrapper.incomingMessage("sip:voicemail@localhost", "application/xml", "<voicemail_messages>\n"
                + "  <voicemail_message><id>21</id><caller_ani>4915550100</caller_ani><message_type>1</message_type></voicemail_message>\n"
                + "</voicemail_messages>");
        ServiceHost.settle();
        assertEquals(3, VippieApplication.getVoicemailManager().voicemails.size());
    }

    private static <V extends View> V layout(V view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        return view;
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
