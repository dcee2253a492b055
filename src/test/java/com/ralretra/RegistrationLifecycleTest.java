package com.ralretra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.Preference;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralretra.connect.R;
import com.ralretra.mjsip.shadows.ServiceHost;
import com.ralretra.mjsip.shadows.ShadowPJSIPWrapper;
import com.ralretra.settings.SettingsActivity;
import com.ralretra.ui.tabs.TabsFragmentActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The SIP registration lifecycle, with the account's status in the drawer: a refused registration shows it offline
 * and is retried as the app schedules it; losing the network and its return register again; logging out from the
 * settings unregisters.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationLifecycleTest {

    private static void wait(int seconds) {
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            ServiceHost.settle();
        }
    }

    private static int shown(ImageView icon) {
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private static void network(NetworkInfo info) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("noConnectivity", info == null));
        ServiceHost.settle();
    }

    @Test
    public void refusedRegistrationIsRetriedAndNetworkLossAndReturnReregister() throws Exception {
        Launch.contactsProvider();
        TabsFragmentActivity tabs = Launch.registeredTabs();
        tabs.setMenuOpen(true);
        ServiceHost.settle();
        ImageView icon = (ImageView) tabs.findViewById(R.id.avatar_status_icon);
        assertEquals(R.drawable.ic_online, shown(icon));
        ShadowPJSIPWrapper.Account account = ShadowPJSIPWrapper.accounts().get(0);
        assertEquals(200, account.regStatus);

        // The registrar refuses from now on; the network goes away.
        ShadowPJSIPWrapper.setRegistrationStatus(null, 503);
        NetworkInfo wifi = ((ConnectivityManager) tabs.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        network(null);
        assertEquals(408, account.regStatus); // the stack renews it and can't reach the registrar
        assertFalse(VippieApplication.getInstance().sipManager.isRegistered());
        assertEquals(R.drawable.ic_offline, shown(icon));

        // The network is back: the app registers again after a pause, and the registrar refuses.
        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED));
        wait(6);
        assertEquals(503, account.regStatus);
        assertFalse(VippieApplication.getInstance().sipManager.isRegistered());
        assertEquals(R.drawable.ic_offline, shown(icon));

        // The registrar accepts again; the retry the app scheduled registers.
        ShadowPJSIPWrapper.setRegistrationStatus(null, 200);
        wait(5);
        assertEquals(200, account.regStatus);
        assertTrue(VippieApplication.getInstance().sipManager.isRegistered());
        assertEquals(R.drawable.ic_online, shown(icon));

        tabs.findViewById(R.id.more_settings_click_receiver).performClick();
        SettingsActivity settings = (SettingsActivity) Launch.openNext();
        ListView list = settings.getListView();
        Preference logout = settings.findPreference("settings_logout_account");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == logout) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
            }
        }
        ServiceHost.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 200 && VippieApplication.isAppRunning(); i++) {
            Thread.sleep(25); // the push server hears of the logout first
            ServiceHost.settle();
        }
        assertFalse(VippieApplication.isAppRunning());
        assertFalse(VippieApplication.getInstance().sipManager.isRegistered());
        assertTrue(ShadowPJSIPWrapper.accounts().isEmpty());
    }
}
