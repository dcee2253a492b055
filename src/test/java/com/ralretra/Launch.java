package com.ralretra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;

import com.ralretra.mjsip.shadows.ServiceHost;
import com.ralretra.settings.AppSettings;
import com.ralretra.ui.tabs.TabsFragmentActivity;

import standin.ContactsProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app for the tests as a person would: Main, for a user already registered, opens the tabs.
 * The app keeps process-wide singletons, so each test class that uses it holds one test (surefire runs
 * each class in its own JVM).
 */
public final class Launch {

    private Launch() {
    }

    /** The activity the app started last, built and shown. */
    public static Activity openNext() throws Exception {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity opened = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        ServiceHost.settle();
        return opened;
    }

    /** The phone's contacts provider, empty, as a test puts it in place before the app starts. */
    public static void contactsProvider() {
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
    }

    /** Main launched for a registered user. */
    public static TabsFragmentActivity registeredTabs() throws Exception {
        AppSettings settings = VippieApplication.getSettings().getDeviceInfo();
        settings.getSetting("was_intro").setBoolean(true);
        settings.getSetting("settings_key_user_name").value = "alice";
        settings.getSetting("settings_key_password").value = "secret";
        settings.getSetting("settings_key_registered").setBoolean(true);
        // The SIP server comes from the balancing web API, which has no stand-in yet.
        settings.getSetting("settings_key_sip_server").value = "localhost";
        settings.save();
        Robolectric.buildActivity(Main.class).setup();
        ServiceHost.settle();
        return (TabsFragmentActivity) openNext();
    }
}
