package com.ralretra.settings;

import static com.ralretra.mjsip.shadows.ServiceHost.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ralretra.Launch;
import com.ralretra.VippieApplication;
import com.ralretra.accounts.profile.UserDidNumberActivity;
import com.ralretra.connect.R;
import com.ralretra.mjsip.shadows.ShadowPJSIPWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.WebApiServer;

/**
 * The number shown to others, chosen in settings among the account's DID numbers, takes effect when
 * settings close: SIP registers again with it as the display name.
 */
@RunWith(RobolectricTestRunner.class)
public class DisplayNumberTest {

    @Test
    public void theChosenNumberReachesTheSipAccount() throws Exception {
        Launch.contactsProvider();
        Launch.webApi();
        WebApiServer.account("alice").dids.add(new String[] {"15557654321", "US", "2027-01-01", "a"});
        SettingsActivity settings = SettingsScreen.open(Launch.registeredTabs());
        SettingsScreen.click(settings, "settings_screen_display_name_chooser");
        Intent asked = shadowOf(settings).peekNextStartedActivityForResult().intent;
        UserDidNumberActivity chooser = (UserDidNumberActivity) Launch.openNext();
        ViewGroup holder = (ViewGroup) chooser.findViewById(R.id.radiogroup_holder);
        RadioGroup numbers = (RadioGroup) holder.getChildAt(0);
        settleUntil(() -> numbers.getChildCount() > 1); // the registration number, then the DID
        RadioButton did = (RadioButton) numbers.getChildAt(numbers.getChildCount() - 1);
        assertTrue(did.getText().toString(), did.getText().toString().contains("15557654321"));
        did.performClick();
        chooser.finish();
        shadowOf(settings).receiveResult(asked, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());

        SettingsScreen.close(settings);
        settleUntil(() -> ShadowPJSIPWrapper.accounts().stream()
                .anyMatch(account -> account.isDefault && account.uri.contains("15557654321") && account.regStatus == 200));
        assertTrue(VippieApplication.getInstance().sipManager.isRegistered());
    }
}
