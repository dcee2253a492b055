package com.ralretra.sip.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.ralretra.Launch;
import com.ralretra.VippieApplication;
import com.ralretra.mjsip.shadows.ServiceHost;
import com.ralretra.mjsip.shadows.ShadowPJSIPWrapper;
import com.ralretra.settings.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The phone boots with a user who registered before: the boot receiver sets an alarm, and when it
 * goes off the SIP service starts and registers, with no screen of the app opened.
 */
@RunWith(RobolectricTestRunner.class)
public class BootStartTest {

    @Test
    public void sipRegistersAfterBoot() throws Exception {
        Launch.contactsProvider();
        Launch.webApi();
        AppSettings settings = VippieApplication.getSettings().getAppSettings();
        settings.getSetting("settings_key_user_name").value = "alice";
        settings.getSetting("settings_key_password").value = "secret";
        settings.getSetting("settings_key_registered").setBoolean(true);
        settings.getSetting("settings_key_was_registered").setBoolean(true);
        settings.getSetting("settings_key_country_code").value = "48";
        settings.getSetting("settings_key_registration_username").value = "48600100200";
        settings.save();

        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ServiceHost.settle();
        assertTrue(ShadowPJSIPWrapper.accounts().isEmpty());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        alarm.operation.send();
        ServiceHost.settle();

        assertTrue(VippieApplication.getInstance().sipManager.isRegistered());
        assertEquals(200, ShadowPJSIPWrapper.accounts().get(0).regStatus);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
