package com.ralretra.voicemail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralretra.Launch;
import com.ralretra.VippieApplication;
import com.ralretra.connect.R;
import com.ralretra.mjsip.shadows.ServiceHost;
import com.ralretra.mjsip.shadows.ShadowPJSIPWrapper;
import com.ralretra.notification.push.PushNotificationActivity;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.WebApiServer;

/**
 * The voicemail box arrives over SIP; a voicemail push opens the voicemail screen with its counts,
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
        VippieApplication.getSettings().getDeviceInfo().getSetting("settings_key_push_notifications").setBoolean(true);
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
    }

    private static <V extends View> V layout(V view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        return view;
    }

    private static void settleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ServiceHost.settle();
        }
        assertTrue(condition.getAsBoolean());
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
