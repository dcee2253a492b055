package com.ralretra.registration;

import static com.ralretra.mjsip.shadows.ServiceHost.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ralretra.Launch;
import com.ralretra.Main;
import com.ralretra.VippieApplication;
import com.ralretra.connect.R;
import com.ralretra.mjsip.shadows.ServiceHost;
import com.ralretra.registration.fragment.SingleActivityRegistration;
import com.ralretra.settings.AppSettings;
import com.ralretra.ui.tabs.TabsFragmentActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.WebApiServer;

/**
 * Registering by phone number on a fresh install: Begin sends an SMS code (register.ashx step 1), a
 * wrong code is refused, the right one, read from the incoming SMS, (step 2) gives the account, whose
 * credentials are stored; the promotion shows once and the tabs open with SIP registered.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterByNumberTest {

    @Test
    public void aNumberRegistersWithTheSmsCode() throws Exception {
        Launch.contactsProvider();
        Launch.webApi();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("pl");
        AppSettings settings = VippieApplication.getSettings().getAppSettings();
        settings.getSetting("was_intro").setBoolean(true);
        settings.save();
        Robolectric.buildActivity(Main.class).setup();
        ServiceHost.settle();
        BeginActivity begin = (BeginActivity) Launch.openNext();

        ((EditText) begin.findViewById(R.id.registration_phone_number_value)).setText("600 300 400");
        begin.findViewById(R.id.login_id_text).performClick();
        assertEquals("We will send you an SMS to 48 600300400",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.registration_dialog_sms_number)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog2_positive).performClick();
        SingleActivityRegistration registration = (SingleActivityRegistration) Launch.openNext();
        settleUntil(() -> !WebApiServer.smsSent("48600300400").isEmpty()
                && registration.findViewById(R.id.verification_code_value).isShown());

        List<String> sms = WebApiServer.smsSent("48600300400");
        String code = sms.get(0).replaceAll("\\D", "");
        EditText codeInput = (EditText) registration.findViewById(R.id.verification_code_value);
        codeInput.setText("1000".equals(code) ? "1001" : "1000");
        registration.findViewById(R.id.registration_send_code_button).performClick();
        settleUntil(() -> registration.getString(R.string.registration_wrong_authorisation_code).equals(ShadowToast.getTextOfLatestToast()));

        // the operator's SMS reaches the phone: the app's activation receiver puts its code in the field
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("format", "3gpp")
                .putExtra("pdus", new Object[] {deliverPdu(WebApiServer.SMS_SENDER, sms.get(0))}));
        ServiceHost.settle();
        assertEquals(code, codeInput.getText().toString());
        registration.findViewById(R.id.registration_send_code_button).performClick();
        settleUntil(() -> registration.findViewById(R.id.registration_register_button).isShown());
        registration.findViewById(R.id.registration_register_button).performClick();
        ServiceHost.settle();
        assertTrue(registration.isFinishing());
        WebApiServer.Account account = WebApiServer.account(settings.getSetting("settings_key_user_name").value);
        assertEquals("48600300400", account.number);
        assertEquals(account.password, settings.getSetting("settings_key_password").value);

        // the promotion shows the container's texts once; leaving it opens Main, which opens the tabs
        ActivityController<? extends Activity> promotion = openNextController();
        assertEquals(PromotionActivity.class, promotion.get().getClass());
        assertEquals("Your free trial has started", ((TextView) promotion.get().findViewById(R.id.promo_heading)).getText().toString());
        promotion.get().findViewById(R.id.trial_exit).performClick();
        promotion.pause().stop().destroy();
        assertEquals("true", VippieApplication.getSettings().getAppSettings().getSetting("was_promotion").value);
        Activity main = Launch.openNext();
        assertEquals(Main.class, main.getClass());
        TabsFragmentActivity tabs = (TabsFragmentActivity) Launch.openNext();
        settleUntil(() -> VippieApplication.getInstance().sipManager.isRegistered());
        assertNotNull(tabs);
    }

    private static ActivityController<? extends Activity> openNextController() throws Exception {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().visible();
        ServiceHost.settle();
        return controller;
    }

    /** A GSM SMS-DELIVER PDU as the phone receives it, from an alphanumeric sender, in the 7-bit alphabet (ASCII letters, digits, spaces). */
    private static byte[] deliverPdu(String sender, String text) {
        java.io.ByteArrayOutputStream pdu = new java.io.ByteArrayOutputStream();
        pdu.write(0x00); // no service centre
        pdu.write(0x04); // SMS-DELIVER, no more messages
        pdu.write((sender.length() * 7 + 3) / 4); // sender length in semi-octets
        pdu.write(0xD0); // alphanumeric sender
        pdu.writeBytes(septets(sender));
        pdu.write(0x00); // protocol
        pdu.write(0x00); // 7-bit default alphabet
        pdu.writeBytes(new byte[] {0x62, 0x21, 0x61, 0x21, 0x43, 0x65, 0x00}); // time stamp
        pdu.write(text.length());
        pdu.writeBytes(septets(text));
        return pdu.toByteArray();
    }

    private static byte[] septets(String text) {
        byte[] packed = new byte[(text.length() * 7 + 7) / 8];
        for (int i = 0; i < text.length(); i++) {
            int bit = i * 7;
            int c = text.charAt(i) & 0x7f;
            packed[bit / 8] |= (byte) (c << (bit % 8));
            if (bit % 8 > 1) {
                packed[bit / 8 + 1] |= (byte) (c >> (8 - bit % 8));
            }
        }
        return packed;
    }
}
