package com.ralretra.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.Preference;
import android.widget.ListView;

import com.ralretra.Launch;
import com.ralretra.VippieApplication;
import com.ralretra.connect.R;
import com.ralretra.mjsip.shadows.ServiceHost;
import com.ralretra.ui.tabs.TabsFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings screen, opened from the drawer menu: a changed preference is kept in the app's settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void changedPreferenceIsStoredInTheAppSettings() throws Exception {
        Launch.contactsProvider();
        TabsFragmentActivity tabs = Launch.registeredTabs();
        tabs.setMenuOpen(true);
        tabs.findViewById(R.id.more_settings_click_receiver).performClick();
        SettingsActivity settings = (SettingsActivity) Launch.openNext();
        assertFalse(VippieApplication.getSettings().isEnabled()); // read as the Bluetooth setting

        ListView list = settings.getListView();
        Preference bluetooth = settings.findPreference("settings_key_bluetooth");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == bluetooth) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
            }
        }
        settings.onBackPressed();
        ServiceHost.settle();

        assertTrue(VippieApplication.getSettings().isEnabled());
        assertTrue(Boolean.parseBoolean(new AppSettings(settings, "vippie_settings").getSetting("settings_key_bluetooth").value));
    }
}
