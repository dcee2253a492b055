package com.ralretra.settings;

import static org.junit.Assert.assertEquals;

import com.ralretra.Launch;
import com.ralretra.VippieApplication;
import com.ralretra.connect.R;
import com.ralretra.mjsip.shadows.ServiceHost;
import com.ralretra.mjsip.shadows.ShadowPJSIPWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Clearing the message history from settings (privacy) empties the message threads. */
@RunWith(RobolectricTestRunner.class)
public class ClearMessageHistoryTest {

    @Test
    public void clearingEmptiesTheThreads() throws Exception {
        Launch.contactsProvider();
        SettingsActivity settings = SettingsScreen.open(Launch.registeredTabs());
        ShadowPJSIPWrapper.incomingMessage("\"4915550100\" <sip:bob@localhost>", "text/plain", "Hello from Bob");
        ServiceHost.settle();
        assertEquals(1, VippieApplication.getMessagesManager().loadThreads(0).size());

        SettingsScreen.click(settings, "settings_screen_privacy");
        SettingsScreen.click(settings, "settings_screen_clear_message_history");
        assertEquals(0, VippieApplication.getMessagesManager().loadThreads(0).size());
        assertEquals(settings.getString(R.string.settings_screen_clear_message_history_cleared), ShadowToast.getTextOfLatestToast());
    }
}
