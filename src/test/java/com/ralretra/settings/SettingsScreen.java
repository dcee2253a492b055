package com.ralretra.settings;

import static org.junit.Assert.fail;

import android.app.Dialog;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import com.ralretra.Launch;
import com.ralretra.connect.R;
import com.ralretra.mjsip.shadows.ServiceHost;
import com.ralretra.ui.tabs.TabsFragmentActivity;

/** The settings screen as a person uses it: opened from the drawer menu, rows tapped on the screen or a sub-screen. */
public final class SettingsScreen {

    private SettingsScreen() {
    }

    public static SettingsActivity open(TabsFragmentActivity tabs) throws Exception {
        tabs.setMenuOpen(true);
        tabs.findViewById(R.id.more_settings_click_receiver).performClick();
        return (SettingsActivity) Launch.openNext();
    }

    /** Taps the row of the preference with this key, on the top list or on the sub-screen that is open. */
    public static void click(SettingsActivity settings, String key) {
        Preference preference = settings.findPreference(key);
        if (clickIn(settings.getListView(), preference)) {
            return;
        }
        PreferenceScreen root = settings.getPreferenceScreen();
        for (int i = 0; i < root.getPreferenceCount(); i++) {
            Dialog open = root.getPreference(i) instanceof PreferenceScreen ? ((PreferenceScreen) root.getPreference(i)).getDialog() : null;
            if (open != null && open.isShowing() && clickIn((ListView) open.findViewById(android.R.id.list), preference)) {
                return;
            }
        }
        fail("no row shown for " + key);
    }

    private static boolean clickIn(ListView list, Preference preference) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
                ServiceHost.settle();
                return true;
            }
        }
        return false;
    }

    /** Taps the back arrow of the settings screen's toolbar. */
    public static void close(SettingsActivity settings) {
        Toolbar toolbar = find(settings.getWindow().getDecorView(), Toolbar.class);
        find(toolbar, ImageButton.class).performClick();
        ServiceHost.settle();
    }

    private static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            V found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
