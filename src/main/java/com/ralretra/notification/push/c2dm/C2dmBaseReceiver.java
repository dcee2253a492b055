/*
 * Abstract broadcast receiver that fixes a sender id at construction and declares the callbacks
 * subclasses implement. The registration hooks do nothing by default, while message and error
 * handling must be supplied.
 */
package com.ralretra.notification.push.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;

/*
 * Base class for C2D message receiver.
 */
public abstract class C2dmBaseReceiver extends BroadcastReceiver {
	public final String senderId;

	public C2dmBaseReceiver(String senderId) {
		this.senderId = senderId;
	}

	protected abstract void onMessage2(Intent paramIntent);

	public void onRegistered2(Context context, String registrationId) throws IOException {
	}

	public void onUnregistered2(Context context) {
	}

	public void onLogoutUnregistered2(Context context) {
	}

	public abstract void onError();
}
