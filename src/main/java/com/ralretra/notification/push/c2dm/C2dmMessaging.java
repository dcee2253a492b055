package com.ralretra.notification.push.c2dm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ralretra.commons.util.Log;

/*
 * Requests and forgets the C2DM registration of this application.
 */
public final class C2dmMessaging {

	private C2dmMessaging() {
	}

	/**
	 * Asks the registration service for an id; it answers with the REGISTRATION broadcast.
	 */
	public static void register(Context context, String senderId) {
		Log.d("PUSH: C2DMessaging: register()");
		Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
		registrationIntent.setPackage("com.google.android.gsf");
		registrationIntent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		registrationIntent.putExtra("sender", senderId);
		context.startService(registrationIntent);
	}

	public static void clearRegistrationId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("com.google.android.c2dm", 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove("dm_registration");
		editor.commit();
	}
}
