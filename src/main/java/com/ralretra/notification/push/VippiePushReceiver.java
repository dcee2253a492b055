/*
 * Receives C2DM broadcasts and dispatches them by action: registration results, incoming messages,
 * retry alarms and a logout request. Each incoming message becomes an intent for
 * PushNotificationActivity, which is handed to the application while SIP registration is started.
 * A registration id is sent to a web service only when it differs from the id the service last
 * accepted, and that accepted id is saved in app settings. Unregistering and logout send senderId2
 * in place of a real id. The sipManager field must be injected before onMessage2 runs, which
 * onReceive does first.
 */
package com.ralretra.notification.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.networking.request.ResultListener;
import com.ralretra.networking.request.SessionRequest;
import com.ralretra.notification.push.c2dm.C2dmBaseReceiver;
import com.ralretra.notification.push.c2dm.C2dmMessaging;
import com.ralretra.settings.AppSettings;
import com.ralretra.sip.SipManager2;

import okhttp3.ResponseBody;

import java.io.IOException;

import retrofit2.Response;

/**
 * Class to handle the push message from push server
 * 
 */
public class VippiePushReceiver extends C2dmBaseReceiver {
	/**
	 * Set through VippiePushReceiverInjector and read only in onMessage2.
	 */
	SipManager2 sipManager;
	/**
	 * Sent to the server as the registration id on unregister and on logout. If the server accepts
	 * it, it also becomes the saved id, so a later real id counts as changed and is sent again.
	 */
	public static String senderId2 = "NULL";

	public VippiePushReceiver() {
		// Becomes senderId, which the RETRY action registers with; refreshRegistrationState
		// registers with the same literal.
		super("YOUR_SENDER_ID");
		Log.d("PUSH: VippiePushReceiver(YOUR_SENDER_ID)");
	}

	@Override
	public final void onError() {
		Log.d("PUSH: VippiePushReceiver: onError");
	}

	@Override
	public void onReceive(Context context, Intent mIntent) {
		// injected here, not when built: a host may build manifest receivers before the application starts
		VippieApplication.getInstance().components.inject(this);
		String action;
		Log.d("PUSH: VippiePushReceiver: onReceive");
		action = mIntent.getAction();
		Log.d("PUSH: C2DMBaseReceiver: intent.getAction(): " + action);
		if (action.equals("com.google.android.c2dm.intent.REGISTRATION")) {
			String registrationId = mIntent.getStringExtra("registration_id");
			String err = mIntent.getStringExtra("error");
			String removed = mIntent.getStringExtra("unregistered");
			Log.d("PUSH: dmControl: registrationId = " + registrationId + ", error = " + err + ", removed = " + removed);
			// An unregistered extra takes precedence over an error: the saved C2DM id is cleared
			// and the rest of this branch is skipped.
			if (removed != null) {
				C2dmMessaging.clearRegistrationId(context);
				onUnregistered2(context);
				return;
			}
			if (err != null) {
				C2dmMessaging.clearRegistrationId(context);
				Log.e("PUSH: Registration error " + err);
				onError();
				// Only this error schedules a retry; any other error just clears the id and logs
				// it.
				if ("SERVICE_NOT_AVAILABLE".equals(err)) {
					SharedPreferences prefs = context.getSharedPreferences("com.google.android.c2dm", 0);
					// The delay in milliseconds starts at 30000 when none is stored. Each
					// SERVICE_NOT_AVAILABLE doubles the stored value for the next attempt, for
					// example 30000, then 60000, then 120000.
					long backoff = prefs.getLong("backoff", 30000);
					Log.d("PUSH: Scheduling registration retry, backoff = " + backoff);
					Intent retryIntent = new Intent("com.google.android.c2dm.intent.RETRY");
					// When the alarm fires it broadcasts the RETRY action, which onReceive answers
					// by registering again with senderId.
					PendingIntent retryPIntent = PendingIntent.getBroadcast(context, 0, retryIntent, 0);
					AlarmManager am = (AlarmManager) context.getSystemService("alarm");
					// the trigger time is measured from boot, so the backoff is added to the current elapsed time
					am.set(3, SystemClock.elapsedRealtime() + backoff, retryPIntent);
					backoff *= 2;
					prefs = context.getSharedPreferences("com.google.android.c2dm", 0);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putLong("backoff", backoff);
					editor.commit();
				}
			}
			else {
				try {
					// The id is saved under dm_registration only after onRegistered2 returns
					// without an IOException.
					onRegistered2(context, registrationId);
					SharedPreferences prefs = context.getSharedPreferences("com.google.android.c2dm", 0);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("dm_registration", registrationId);
					editor.commit();
				}
				catch (IOException ex) {
					Log.e("PUSH: Registration error " + ex.getMessage());
				}
			}
		}
		else if (action.equals("com.google.android.c2dm.intent.RECEIVE")) {
			onMessage2(mIntent);
		}
		else if (action.equals("com.google.android.c2dm.intent.RETRY")) {
			C2dmMessaging.register(context, senderId);
		}
		else if (action.equals("com.google.android.c2dm.intent.LOGOUT_vps")) {
			onLogoutUnregistered2(context);
		}
	}

	@Override
	protected final void onMessage2(Intent mIntent) {
		Log.d("PUSH: VippiePushReceiver: onMessage()");
		StringBuilder pushParms = new StringBuilder();
		pushParms.append("PUSH: ").append(buildExtrasString(mIntent));
		Log.i(pushParms.toString());
		try {
			// NEW_TASK is needed because the intent starts an activity from a context that is not
			// an activity.
			Intent pushIntent = new Intent(VippieApplication.getAppContext(), PushNotificationActivity.class);
			pushIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			pushIntent.setAction("ACTION_PUSH_NOTIFICATION_INTENT");

			// Without a key the message cannot be typed, so the exception jumps straight to the
			// catch and nothing is forwarded.
			final String key = mIntent.getStringExtra("key");
			if (null == key) {
				throw new Exception("Problem parsing push message" + buildExtrasString(mIntent));
			}
			// The key becomes a numeric type, for example "cj" gives 3 and an unknown key gives 1;
			// the raw key is also copied below.
			pushIntent.putExtra("push_notification_type", PushTypes.pushTypeOf(key));
			// Extras missing from the incoming intent are copied as null.
			pushIntent.putExtra("key", mIntent.getStringExtra("key"));
			pushIntent.putExtra("caller", mIntent.getStringExtra("caller"));
			pushIntent.putExtra("cl", mIntent.getStringExtra("cl"));
			pushIntent.putExtra("cdn", mIntent.getStringExtra("cdn"));
			pushIntent.putExtra("ci", mIntent.getStringExtra("ci"));
			pushIntent.putExtra("ct", mIntent.getStringExtra("ct"));
			pushIntent.putExtra("message", mIntent.getStringExtra("message"));
			pushIntent.putExtra("id", mIntent.getStringExtra("id"));
			pushIntent.putExtra("type", mIntent.getStringExtra("type"));
			pushIntent.putExtra("os", mIntent.getStringExtra("os"));
			pushIntent.putExtra("gid", mIntent.getStringExtra("gid"));
			pushIntent.putExtra("m", mIntent.getStringExtra("m"));
			/*
			 * Check if SipManager is registered or registering
			 */
			boolean isRegisteredOrRegistering = sipManager.isRegistered();
			// With push turned off in settings, the prepared intent is dropped.
			if (!VippieApplication.getSettings().isPushNotificationsEnabled()) {
				VippieApplication.disablePush();
			}
			else {
				Log.d("VippiePushReciever calling register");
				VippieApplication.registerNow();
				// The intent is stored with the application before sipManager is asked to check
				// for pending push messages.
				VippieApplication.setPendingIntent(pushIntent);
				sipManager.checkForPendingPushMessages();
				// The registration state was read before registerNow was called, so it shows the
				// state before this push; it only affects logging.
				if (isRegisteredOrRegistering) {
					Log.e("VippiePushReceiver: push should be dissmissed, reason: registered or registering");
				}
			}
		}
		catch (Exception ex) {
			// Any failure, including a missing key, ends here and is only logged.
			Log.e("VippiePushReceiver: problem handling push message", ex);
		}
	}

	private static String buildExtrasString(final Intent mIntent) {
		final StringBuilder intentString = new StringBuilder(200);
		// Bundle lookups return null for a value that is not a string, so such extras print as
		// null.
		for (final String key : mIntent.getExtras().keySet()) {
			intentString.append(key).append(":").append(mIntent.getStringExtra(key)).append("\n");
		}
		return intentString.toString();
	}

	@Override
	public final void onRegistered2(Context context, String regId) throws IOException {
		Log.i("PUSH: VippiePushReceiver: onRegistered()");
		super.onRegistered2(context, regId);
		Log.i("PUSH: RegistrationID: " + regId);
		// The saved id is the one the server last answered "200" for, as set in
		// registerWithServer; an equal id skips the request.
		String registeredPushId = VippieApplication.getSettings().getAppSettings().getSetting("settings_key_push_reg_id").value;
		String regIdFromServer = registeredPushId;
		if (!regIdFromServer.equals(regId)) {
			Log.i("PUSH: RegistrationID: changed, sending to ws");
			sendRegistrationId(regId);
		}
		else {
			Log.i("PUSH: RegistrationID: id not chanaged don't send to ws");
		}
	}

	private void sendRegistrationId(final String regId) {
		// The result is ignored; success shows only through the saved setting.
		registerWithServer(regId, new RegistrationCallback() {
			@Override
			public void onResult(final boolean result) {
			}
		});
	}

	private void registerWithServer(final String regId, final RegistrationCallback callback) {
		SessionRequest pushRequest = new SessionRequest();
		// A local holder lets the anonymous listener record the outcome, because captured locals
		// must be effectively final.
		class PushResult {
			boolean registered = false;
		}
		final PushResult result = new PushResult();
		// The request is only built here; it is sent when execute is called below.
		pushRequest.call = pushRequest.purchaseService.registerForPush(pushRequest.sessionToken, pushRequest.getSettings().getUserName(), pushRequest.getSettings().getPassword(), "p", regId);
		pushRequest.execute(new ResultListener() {
			@Override
			public void onSuccess(Response<?> response) {
				String responseString = "";
				try {
					ResponseBody responseBody = (ResponseBody) response.body();
					// If reading the body fails, responseString stays empty and the outcome counts
					// as a failure.
					responseString = responseBody.string();
					Log.d("PUSH response " + responseString);
				}
				catch (IOException e) {
					Log.e("PUSH: Error parsing push response: " + response);
				}
				// Only a body of exactly "200" counts as success. The id is then saved, so
				// onRegistered2 will not resend the same id.
				if (responseString.equals("200")) {
					AppSettings appSettings = VippieApplication.getSettings().getAppSettings();
					appSettings.getSetting("settings_key_push_reg_id").value = regId;
					appSettings.save();
					result.registered = true;
				}
				else {
					Log.e("PUSH: Error registering for push: " + responseString);
				}
				// Each path calls the callback once, passing false unless the id was saved.
				callback.onResult(result.registered);
			}

			@Override
			public void onFailure(String error) {
				Log.e("PUSH: Error registering for push: " + error);
				callback.onResult(result.registered);
			}
		});
	}

	@Override
	public final void onUnregistered2(Context context) {
		Log.d("PUSH: VippiePushReceiver: onUnregistered()");
		// Reports senderId2 to the server in place of a real id, before the base hook runs.
		sendRegistrationId(senderId2);
		super.onUnregistered2(context);
	}

	@Override
	public final void onLogoutUnregistered2(final Context context) {
		Log.d("PUSH: VippiePushReceiver: onLogoutUnregistered()");
		registerWithServer(senderId2, new RegistrationCallback() {
			@Override
			public void onResult(final boolean result) {
				// The broadcast carries true in logout_state only when the server answered "200"
				// and senderId2 was saved.
				Intent randomIntent2 = new Intent("com.google.android.c2dm.intent.LOGOUT_CALLBACK_vps");
				randomIntent2.putExtra("logout_state", result);
				context.sendBroadcast(randomIntent2);
			}
		});
		super.onLogoutUnregistered2(context);
	}

	public static void refreshRegistrationState(Context context, boolean enabled) {
		Log.d("PUSH: VippiePushReceiver: refreshAppC2DMRegistrationState()");
		// On API levels below 8 the method does nothing.
		if (android.os.Build.VERSION.SDK_INT >= 8) {
			if (enabled) {
				SharedPreferences prefs = context.getSharedPreferences("com.google.android.c2dm", 0);
				// The stored id is read only for logging; registration starts again either way.
				String registration = prefs.getString("dm_registration", "");
				Log.d("PUSH: " + registration);
				C2dmMessaging.register(context, "YOUR_SENDER_ID");
			}
			else {
				Log.d("PUSH: C2DMessaging: unregister()");
				Intent localIntent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
				localIntent.setPackage("com.google.android.gsf");
				// The app extra carries a PendingIntent that identifies this package to the C2DM
				// service, as the C2DM protocol requires.
				localIntent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
				context.startService(localIntent);
			}
		}
	}

	/**
	 * Lets registerWithServer report whether the id was saved.
	 */
	private interface RegistrationCallback {
		void onResult(boolean result);
	}
}
