package com.ralretra.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;

import com.ralretra.Launch;
import com.ralretra.connect.R;
import com.ralretra.mjsip.shadows.ServiceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The welcome tour, shown again from settings (feedback and support): skipping it goes back to settings. */
@RunWith(RobolectricTestRunner.class)
public class AppTourTest {

    @Test
    public void theTourOpensFromSettingsAndSkipsBack() throws Exception {
        Launch.contactsProvider();
        SettingsActivity settings = SettingsScreen.open(Launch.registeredTabs());
        SettingsScreen.click(settings, "settings_screen_feedback_and_support");
        SettingsScreen.click(settings, "settings_screen_app_tour");

        WelcomeActivitySettings tour = (WelcomeActivitySettings) Launch.openNext();
        assertEquals(3, ((ViewPager) tour.findViewById(R.id.welcome_pager)).getAdapter().getCount());
        tour.findViewById(R.id.welcome_skip).performClick();
        ServiceHost.settle();
        assertTrue(ReflectionHelpers.<Boolean>getField(tour, "mFinished")); // Android's own finished flag
        assertTrue(tour.isFinishing()); // and the screen says so
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()); // no Begin: back to settings
    }
}
