package com.ralretra.settings;

import static com.ralretra.mjsip.shadows.ServiceHost.settleUntil;

import com.ralretra.Launch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.WebApiServer;

/** Push notifications switched off in settings take the token off the server; switched on again, it is sent again. */
@RunWith(RobolectricTestRunner.class)
public class PushToggleTest {

    @Test
    public void pushOffClearsTheTokenAndOnSendsItAgain() throws Exception {
        Launch.contactsProvider();
        Launch.pushService();
        SettingsActivity settings = SettingsScreen.open(Launch.registeredTabs());
        settleUntil(() -> !WebApiServer.account("alice").pushToken.isEmpty());

        SettingsScreen.click(settings, "settings_key_push_notifications");
        settleUntil(() -> WebApiServer.account("alice").pushToken.isEmpty());

        SettingsScreen.click(settings, "settings_key_push_notifications");
        settleUntil(() -> !WebApiServer.account("alice").pushToken.isEmpty());
    }
}
