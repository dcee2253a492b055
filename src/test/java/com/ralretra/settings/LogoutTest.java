package com.ralretra.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.preference.Preference;
import android.widget.ListView;

import com.ralretra.Launch;
import com.ralretra.VippieApplication;
import com.ralretra.connect.R;
import com.ralretra.mjsip.shadows.ServiceHost;
import com.ralretra.mjsip.shadows.ShadowPJSIPWrapper;
import com.ralretra.registration.WelcomeActivity;
import com.ralretra.ui.tabs.TabsFragmentActivity;

import java.util.function.BooleanSupplier;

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
        SettingsActivity settings = openSettings(tabs);

        click(settings, "settings_logout_account");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settleUntil(() -> settings.isFinishing());

        assertEquals("", WebApiServer.account("alice").pushToken);
        assertEquals("p", WebApiServer.account("alice").pushType);
        assertFalse(VippieApplication.getInstance().sipManager.isRegistered());
        assertEquals(0, ShadowPJSIPWrapper.accounts().isEmpty() ? 0 : ShadowPJSIPWrapper.accounts().get(0).regStatus);
        assertFalse(VippieApplication.getSettings().isSrtpEnabled()); // the registered flag
        assertTrue(Launch.openNext() instanceof com.ralretra.Main);
        assertTrue(Launch.openNext() instanceof WelcomeActivity);
    }

    /** Opens the settings screen from the drawer menu of the tabs. */
    static SettingsActivity openSettings(TabsFragmentActivity tabs) throws Exception {
        tabs.setMenuOpen(true);
        tabs.findViewById(R.id.more_settings_click_receiver).performClick();
        return (SettingsActivity) Launch.openNext();
    }

    /** Clicks a row of the settings screen's top list, as a person taps it. */
    static void click(SettingsActivity settings, String key) {
        ListView list = settings.getListView();
        Preference preference = settings.findPreference(key);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
            }
        }
        ServiceHost.settle();
    }

    /** The web API answers on threads of its own: settles until the condition holds, for up to 10 s. */
    static void settleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ServiceHost.settle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
