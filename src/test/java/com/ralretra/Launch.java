package com.ralretra;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;

import com.ralretra.mjsip.shadows.ServiceHost;
import com.ralretra.settings.AppSettings;
import com.ralretra.ui.tabs.TabsFragmentActivity;

import com.ralretra.util.WebApiServersProvider;

import standin.ContactsProvider;
import standin.WebApiServer;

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

    /** Opens the activity the app asked for last (resolving an implicit intent), shown with window focus as a device gives it. */
    public static Activity openNext() throws Exception {
        // the app may ask for it on an answer that comes on another thread
        ServiceHost.settleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        String name = next.getComponent() != null ? next.getComponent().getClassName()
                : RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0).activityInfo.name;
        Activity opened = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), next).setup()
                .visible().windowFocusChanged(true).get();
        ServiceHost.settle();
        return opened;
    }

    /** The phone's contacts provider, empty, as a test puts it in place before the app starts. */
    public static void contactsProvider() {
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
    }

    /**
     * The web API stand-in, started before the app makes its first call, with the operator's SIP server
     * (balancing hands it out for Polish numbers and for calls out, "int...") and the account of the
     * registered user, alice.
     */
    public static void webApi() throws Exception {
        if (WebApiServer.account("alice") == null) {
            WebApiServer.start();
            ((WebApiServersProvider) VippieApplication.getNameResolver()).reset();
            WebApiServer.addSipServer("48", "localhost");
            WebApiServer.addSipServer("int", "localhost");
            WebApiServer.addAccount("alice", "secret", "48", "600100200");
        }
    }

    /** A registered user (as registration leaves the settings) launches Main: the tabs open and SIP registers. */
    public static TabsFragmentActivity registeredTabs() throws Exception {
        TabsFragmentActivity tabs = registeredTabs(new Intent(RuntimeEnvironment.getApplication(), Main.class));
        assertTrue(VippieApplication.getInstance().sipManager.isRegistered());
        // the SIP servers that calls go to (balancing.ashx) come on a thread of the app's own
        ServiceHost.settleUntil(() -> !com.ralretra.sip.SipServersManager.servers.isEmpty());
        return tabs;
    }

    /** As registeredTabs, with Main started by the given intent, as another app (the phone's dialer, a link) starts it. */
    public static TabsFragmentActivity registeredTabs(Intent start) throws Exception {
        webApi();
        AppSettings settings = VippieApplication.getSettings().getAppSettings();
        settings.getSetting("was_intro").setBoolean(true);
        settings.getSetting("settings_key_user_name").value = "alice";
        settings.getSetting("settings_key_password").value = "secret";
        settings.getSetting("settings_key_registered").setBoolean(true);
        settings.getSetting("settings_key_country_code").value = "48";
        settings.getSetting("settings_key_country_iso").value = "PL";
        settings.getSetting("settings_key_registration_username").value = "48600100200";
        settings.save();
        Robolectric.buildActivity(Main.class, start).setup();
        ServiceHost.settle();
        return (TabsFragmentActivity) openNext();
    }

    /** The phone has Google's services framework: the push registration service (its stand-in) answers REGISTER and UNREGISTER. */
    public static void pushService() throws Exception {
        android.content.ComponentName gsf = new android.content.ComponentName("com.google.android.gsf",
                com.google.android.gsf.C2dmRegistrationService.class.getName());
        org.robolectric.shadows.ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addServiceIfNotPresent(gsf);
        android.content.IntentFilter filter = new android.content.IntentFilter(com.google.android.gsf.C2dmRegistrationService.REGISTER);
        filter.addAction(com.google.android.gsf.C2dmRegistrationService.UNREGISTER);
        packages.addIntentFilterForService(gsf, filter);
    }
}
