package com.ralretra.notification.push.registration;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ralretra.commons.util.Log;

/*
 * Switches push on or off: either way the registration retries start again from the first
 * backoff, and switching off drops a retry that is still scheduled, so it can't register again.
 */
public final class PushRegistrar {

	private PushRegistrar() {
	}

	public static void setEnabled(Context context, boolean enabled) {
		Log.d("PUSH: PushRegistrar: setEnabled(" + enabled + ")");
		SharedPreferences prefs = context.getSharedPreferences("com.google.android.c2dm", 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove("backoff");
		editor.commit();
		if (!enabled) {
			Intent retryIntent = new Intent("com.google.android.c2dm.intent.RETRY");
			PendingIntent retryPIntent = PendingIntent.getBroadcast(context, 0, retryIntent, 0);
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			am.cancel(retryPIntent);
		}
	}
}
