package com.ralretra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;

import com.ralretra.mjsip.shadows.ServiceHost;
import com.ralretra.registration.BeginActivity;
import com.ralretra.registration.WelcomeActivity;
import com.ralretra.settings.AppSettings;
import com.ralretra.ui.tabs.TabsFragmentActivity;

import standin.ContactsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start job: each launch of Main routes by the stored settings, and the screen it routes to opens. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    private static Activity launch(Intent intent) throws Exception {
        Activity main = Robolectric.buildActivity(Main.class, intent).setup().get();
        ServiceHost.settle();
        assertTrue(main.isFinishing());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        Activity opened = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        ServiceHost.settle();
        return opened;
    }

    @Test
    public void mainRoutesByTheStoredSettings() throws Exception {
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        assertEquals(WelcomeActivity.class, launch(new Intent()).getClass());
        assertNull(launch(new Intent().putExtra("key_extra", 1)));

        AppSettings settings = VippieApplication.getSettings().getDeviceInfo();
        settings.getSetting("was_intro").setBoolean(true);
        settings.save();
        assertEquals(BeginActivity.class, launch(new Intent()).getClass());

        settings.getSetting("settings_key_user_name").value = "alice";
        settings.getSetting("settings_key_password").value = "secret";
        settings.getSetting("settings_key_registered").setBoolean(true);
        // The SIP server comes from the balancing web API, which has no stand-in yet: set it as that answer would.
        settings.getSetting("settings_key_sip_server").value = "localhost";
        settings.save();
        TabsFragmentActivity tabs = (TabsFragmentActivity) launch(new Intent());
        assertEquals(3, tabs.viewPager.getAdapter().getCount());
        assertTrue(VippieApplication.getInstance().sipManager.isRegistered());
    }
}
