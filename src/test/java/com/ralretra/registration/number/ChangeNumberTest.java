package com.ralretra.registration.number;

import static com.ralretra.mjsip.shadows.ServiceHost.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralretra.Launch;
import com.ralretra.VippieApplication;
import com.ralretra.accounts.profile.MyProfileActivity;
import com.ralretra.connect.R;
import com.ralretra.mjsip.shadows.ServiceHost;
import com.ralretra.ui.tabs.TabsFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.WebApiServer;

/**
 * Changing the number from My profile: the new number gets an SMS code (spn.ashx, authenticated),
 * the code moves the account to it, the settings keep it and SIP registers again.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangeNumberTest {

    @Test
    public void theNumberChangesWithTheSmsCode() throws Exception {
        Launch.contactsProvider();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("pl");
        TabsFragmentActivity tabs = Launch.registeredTabs();
        tabs.setMenuOpen(true);
        tabs.findViewById(R.id.more_top_up_click_receiver).performClick();
        MyProfileActivity profile = (MyProfileActivity) Launch.openNext();
        profile.findViewById(R.id.profile_your_number_click).performClick();
        ServiceHost.settle();

        ChangeNumberFragment dialog = (ChangeNumberFragment) profile.getSupportFragmentManager().findFragmentByTag("ChangeNumberFragment");
        View view = dialog.getView();
        ((EditText) view.findViewById(R.id.registration_phone_number_value)).setText("600700800");
        view.findViewById(R.id.registration_register_button).performClick();
        settleUntil(() -> !WebApiServer.smsSent("48600700800").isEmpty()
                && view.findViewById(R.id.verification_code_value).isShown());

        String code = WebApiServer.smsSent("48600700800").get(0).replaceAll("\\D", "");
        ((EditText) view.findViewById(R.id.verification_code_value)).setText(code);
        view.findViewById(R.id.registration_send_code_button).performClick();
        settleUntil(() -> view.findViewById(R.id.registration_register_button).isShown());
        view.findViewById(R.id.registration_register_button).performClick();
        ServiceHost.settle();

        assertEquals("48600700800", WebApiServer.account("alice").number);
        assertEquals("48600700800", VippieApplication.getSettings().getAppSettings().getSetting("settings_key_registration_username").value);
        assertNull(profile.getSupportFragmentManager().findFragmentByTag("ChangeNumberFragment"));
        assertTrue(((TextView) profile.findViewById(R.id.profile_your_number_val)).getText().toString().replaceAll("\\D", "").endsWith("600700800"));
        settleUntil(() -> VippieApplication.getInstance().sipManager.isRegistered());
    }
}
