package com.ralretra.settings;

import static com.ralretra.mjsip.shadows.ServiceHost.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.ralretra.Launch;
import com.ralretra.VippieApplication;
import com.ralretra.mjsip.shadows.ShadowPJSIPWrapper;
import com.ralretra.registration.WelcomeActivity;
import com.ralretra.ui.tabs.TabsFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.WebApiServer;

/**
 * Log out from settings: the push token is unregistered on the web API, SIP unregisters, the
 * settings are reset and the app starts again from Main, which opens onboarding.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Test
    public void logoutUnregistersAndStartsOver() throws Exception {
        Launch.contactsProvider();
        TabsFragmentActivity tabs = Launch.registeredTabs();
        WebApiServer.account("alice").pushToken = "token-1";
        SettingsActivity settings = SettingsScreen.open(tabs);

        SettingsScreen.click(settings, "settings_logout_account");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settleUntil(() -> settings.isFinishing());

        assertEquals("", WebApiServer.account("alice").pushToken);
        assertEquals("p", WebApiServer.account("alice").pushType);
        assertFalse(VippieApplication.getInstance().sipManager.isRegistered());
        assertTrue(ShadowPJSIPWrapper.accounts().stream().allMatch(account -> account.regStatus == 0));
        assertFalse(VippieApplication.getSettings().isRegistered()); // the registered flag
        assertTrue(Launch.openNext() instanceof com.ralretra.Main);
        assertTrue(Launch.openNext() instanceof WelcomeActivity);
    }
}
