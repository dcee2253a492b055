/*
 * Handles two boot-time steps. onReceive schedules a delayed broadcast of a dialer-start action.
 * registerAfterBoot starts SIP registration only when the stored settings and the application
 * checks allow it.
 */
package com.ralretra.sip.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;

public class ServiceAutoStarter extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context,Intent intent)
	{
		Intent dialerIntent = new Intent("com.ralretra.connect.startDialer");

		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,dialerIntent,0);
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP with 10 * 300 = 3000 ms delivers the broadcast three seconds from now and
		// wakes the device if it is asleep.
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+(10 * 300), pendingIntent);
	}

	public static void registerAfterBoot()
	{
		Log.i("ServiceAutoStarter.onReceive()");

		// All three conditions must hold; otherwise only a log line is written.
		if (VippieApplication.getSettings().wasRegistered() && VippieApplication.isRegisterPossible() && VippieApplication.isAutoRegisterPossible())
		{
			Log.i("Register triggered after phone boot");
			VippieApplication.setAppRunning(true);
			VippieApplication.startSipRegistration();

		}
		else
		{
			Log.i("ServiceAutoStarter - Service service start skipped");
		}
	}
}
