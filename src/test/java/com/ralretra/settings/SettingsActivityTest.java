package com.ralretra.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.Preference;
import android.widget.ListView;

import com.ralretra.Launch;
import com.ralretra.VippieApplication;
import com.ralretra.connect.R;
import com.ralretra.mjsip.shadows.ServiceHost;
import com.ralretra.mjsip.shadows.ShadowPJSIPWrapper;
import com.ralretra.ui.tabs.TabsFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The settings screen, opened from the drawer menu: a changed preference is kept in the app's settings; a
 * ringtone tapped in its list and then cancelled is neither shown nor kept; leaving gives the SIP stack the codecs
 * as the stored settings enable them.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void changedPreferenceIsStoredInTheAppSettings() throws Exception {
        Launch.contactsProvider();
        TabsFragmentActivity tabs = Launch.registeredTabs();
        tabs.setMenuOpen(true);
        tabs.findViewById(R.id.more_settings_click_receiver).performClick();
        SettingsActivity settings = (SettingsActivity) Launch.openNext();
        assertFalse(VippieApplication.getSettings().isBluetoothEnabled()); // read as the Bluetooth setting

        ListView list = settings.getListView();
        Preference bluetooth = settings.findPreference("settings_key_bluetooth");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == bluetooth) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
            }
        }
        // Audio, Ringtone: "Soft ring" tapped, then Cancel; the list opened again and OK.
        Preference ringtone = settings.findPreference("settings_key_ringtone");
        String ringtoneUri = new AppSettings(settings, "vippie_settings").getSetting("settings_key_ringtone").value;
        SettingsScreen.click(settings, "settings_screen_audio");
        SettingsScreen.click(settings, "settings_key_ringtone");
        AlertDialog choice = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        choice.getListView().performItemClick(null, 1, 1);
        choice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ServiceHost.settle();
        assertEquals("Classic ring", String.valueOf(ringtone.getSummary()));
        SettingsScreen.click(settings, "settings_key_ringtone");
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ServiceHost.settle();
        assertEquals("Classic ring", String.valueOf(ringtone.getSummary()));

        settings.onBackPressed();
        ServiceHost.settle();

        assertEquals(ringtoneUri, new AppSettings(settings, "vippie_settings").getSetting("settings_key_ringtone").value);
        assertTrue(VippieApplication.getSettings().isBluetoothEnabled());
        assertTrue(Boolean.parseBoolean(new AppSettings(settings, "vippie_settings").getSetting("settings_key_bluetooth").value));

        // A codec turned off in the stored settings: closing the screen gives it to the SIP stack switched off.
        settings.getPreferenceScreen().getSharedPreferences().edit().putBoolean("settings_key_G729", false).commit();
        settings.finish();
        ServiceHost.settle();
        assertEquals(0, ShadowPJSIPWrapper.setting("codec:G729"));
        assertEquals(8, ShadowPJSIPWrapper.setting("codec:PCMU/8000"));
    }
}
