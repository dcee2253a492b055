/*
 * register stores the activity and, when enabled, registers the inner receiver on it. The receiver
 * finishes whatever activity the field holds when the broadcast arrives. Failures in either call
 * are logged as warnings, not thrown.
 */
package com.ralretra;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralretra.commons.util.Log;

/**
 * Finishes the registered activity when a "com.ralretra.FINISH" broadcast arrives. Call
 * unregister on the same helper after register.
 */
public class FinishRequestHelper {
	Activity activity;

	/**
	 * One receiver per helper, so unregister removes exactly the object that register added.
	 */
	private final FinishReceiver finishReceiver = new FinishReceiver();

	private final class FinishReceiver extends BroadcastReceiver {

		@Override
		public final void onReceive(Context context, Intent intent) {
			activity.finish();
		}
	}

	public final void register(Activity activity) {
		this.activity = activity;

		if (isEnabled()) {
			try {
				IntentFilter filter = new IntentFilter("com.ralretra.FINISH");
				this.activity.registerReceiver(finishReceiver, filter);
			} catch (Exception e) {
				Log.w("Error registering finish request receiver");
			}
		}

	}

	public final void unregister() {
		if (isEnabled()) {
			try {
				activity.unregisterReceiver(finishReceiver);
			} catch (Exception e) {
				Log.w("Error unregistering finish request receiver");
			}
		}
	}

	/**
	 * Gates both register and unregister. A subclass returning false keeps the activity assignment
	 * but skips the receiver entirely.
	 */
	protected boolean isEnabled() {
		return true;
	}
}
