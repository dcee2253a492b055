package com.ralretra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;

import com.ralretra.connect.R;
import com.ralretra.mjsip.shadows.ServiceHost;
import com.ralretra.registration.BeginActivity;
import com.ralretra.registration.WelcomeActivity;
import com.ralretra.settings.AppSettings;
import com.ralretra.ui.tabs.TabsFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The start job: each launch of Main routes by the stored settings, and the screen it routes to opens. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    private static Activity launch(Intent intent) throws Exception {
        Activity main = Robolectric.buildActivity(Main.class, intent).setup().get();
        ServiceHost.settle();
        assertTrue(main.isFinishing());
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null ? null : Launch.openNext();
    }

    @Test
    public void mainRoutesByTheStoredSettings() throws Exception {
        Launch.contactsProvider();
        Launch.webApi();
        assertEquals(WelcomeActivity.class, launch(new Intent()).getClass());
        assertNull(launch(new Intent().putExtra("key_extra", 1)));

        AppSettings settings = VippieApplication.getSettings().getAppSettings();
        settings.getSetting("was_intro").setBoolean(true);
        settings.save();
        assertEquals(BeginActivity.class, launch(new Intent()).getClass());

        // registered: the tabs open with their three tabs, and SIP registers through the stand-in
        TabsFragmentActivity tabs = Launch.registeredTabs();
        assertEquals(3, tabs.viewPager.getAdapter().getCount());

        // the drawer the tabs opened with is closed, and the phone is turned: the drawer stays closed
        DrawerLayout drawer = (DrawerLayout) tabs.findViewById(R.id.drawer_layout);
        assertTrue(drawer.isDrawerOpen(tabs.findViewById(R.id.left_drawer)));
        tabs.onBackPressed();
        ServiceHost.settle();
        ActivityController<?> screen = ReflectionHelpers.getField(shadowOf(tabs), "controller");
        RuntimeEnvironment.setQualifiers("+land");
        screen.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        ServiceHost.settle();
        TabsFragmentActivity turned = (TabsFragmentActivity) screen.get();
        assertTrue(turned != tabs);
        drawer = (DrawerLayout) turned.findViewById(R.id.drawer_layout);
        assertFalse(drawer.isDrawerOpen(turned.findViewById(R.id.left_drawer)));
    }
}
