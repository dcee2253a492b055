/*
 * Foreground Android service that brings up and tears down the SIP stack, audio routing and Wi-Fi
 * locks on a dedicated HandlerThread. A start command either replaces the foreground notification
 * or queues INIT (message 1). A broadcast of the private deinit action queues DEINIT (2), which
 * tears everything down and then queues FINISH (3) to stop the service. The schedule methods
 * coordinate these three messages: a new INIT cancels a queued FINISH and waits behind a queued
 * DEINIT through the initPending flag, and FINISH is not queued while an INIT is waiting. Whether
 * the stack is initialized is read from PjsipManager rather than kept here.
 */
package com.ralretra.sip.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.mjsip.R;
import com.ralretra.mjsip.pjsipwrapper.PJSIPWrapper;
import com.ralretra.sip.service.impl.PjsipException;
import com.ralretra.sip.service.impl.PjsipManager;
import com.ralretra.sip.service.impl.SipServiceStub;
import com.ralretra.ui.tabs.TabsFragmentActivity;
import com.ralretra.util.ServiceNotifier;
import com.jalvatra.media.audio.AudioController;

import java.util.concurrent.Executors;

public class SipService extends Service
{
	private static final String deinitAction  = SipService.class.getName() + ".SERVICE_DEINIT";
	private static final String showNotificationAction  = SipService.class.getName() + ".SHOW_NOTIFICATION";
	private ServiceNotifier notification;
	private final SipServiceStub binder = new SipServiceStub();
	private HandlerThread handlerThread = null;
	private ServiceHandler handler;
	private BroadcastReceiver deinitReceiver;
	private boolean initPending;
	private AudioController audioController;
	/**
	 * These fields are static, so the locks outlive one service instance, and a later instance
	 * reuses any lock still stored instead of creating another.
	 */
	private static WifiManager.WifiLock wifiLock;
	private static WifiManager.WifiLock highPerfWifiLock;

	/**
	 * DeinitReceiver turns this broadcast into a DEINIT one second later. The receiver is
	 * registered only during INIT and is unregistered in deinit.
	 */
	public static Intent createDeinitIntent() {
		Intent intent = new Intent(deinitAction);
		intent.putExtra("delay", 1000);
		return intent;
	}

	/**
	 * Sends the request through startService so that onStartCommand replaces the notification
	 * instead of queuing INIT. Null strings are left out as extras. With a null activity,
	 * Class.forName fails in handleShowNotification, and the error is logged with the notification
	 * unchanged.
	 */
	public static void showNotification(Context context, int iconResId, String title, String text, String activity, Bundle extra) {
		Intent intent = new Intent(context, SipService.class);
		intent.setAction(showNotificationAction);
		intent.putExtra("icon_res_id", iconResId);
		if (title != null) {
			intent.putExtra("title", title);
		}
		if (text != null) {
			intent.putExtra("text", text);
		}
		if (activity != null) {
			intent.putExtra("activity", activity);
		}
		intent.putExtra("activity_flags", Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("activity_extras", extra);
		context.startService(intent);
	}

	@Override
	public synchronized void onCreate() {
		Log.i("SipService: onCreate pid: " + Process.myPid());
		super.onCreate();
		notification = new ServiceNotifier(this);
		String defTitle = this.getString(R.string.app_name);
		String defSubtext = "";
		Class<?> defActivity = TabsFragmentActivity.class;

		// A default notification with the inactive icon, the app name and the tabs activity is
		// shown at creation, before any INIT is queued.
		notification.startForegroundNotification(com.ralretra.connect.R.drawable.icon_inactive, defTitle, defSubtext, null, defActivity, 0, null);

		Thread.UncaughtExceptionHandler defHandler = Thread.getDefaultUncaughtExceptionHandler();
		// Chains to the previous default handler so that normal crash handling still runs after
		// the stack frames are logged.
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionLogger(defHandler));

		if(handlerThread == null)
		{
			handlerThread = new HandlerThread("SipServiceThread", Process.THREAD_PRIORITY_DEFAULT);
			handlerThread.start();
		}
		// INIT, DEINIT and FINISH all run serially on this background looper, not on the main
		// thread.
		handler = new ServiceHandler(handlerThread.getLooper());
	}

	private synchronized void scheduleInit() {
		// A queued FINISH would stop the service right after this start request, so it is removed.
		if (handler.hasMessages(3)) {
			Log.d("SipService removed FINISH requests");
			handler.removeMessages(3);
		}
		// While DEINIT is queued, INIT is deferred. For example, a start during the one-second
		// deinit delay sets the flag, teardown runs, and deinit then calls scheduleInit again.
		if (handler.hasMessages(2)) {
			initPending = true;
			Log.d("SipService INIT will be scheduled after pending DEINIT will be finished");
		} else {
			handler.sendEmptyMessage(1);
		}
	}

	private synchronized void scheduleDeinit(int delay) {
		Log.d("SipService scheduling DEINIT - delay:" + delay);
		// An explicit deinit request overrides any start request that was waiting on an earlier
		// DEINIT.
		initPending = false;
		if (!handler.hasMessages(2)) {
			handler.sendEmptyMessageDelayed(2, delay);
			Log.d("SipService scheduled DEINIT");
		} else {
			Log.e("SipService DEINIT already scheduled");
		}
	}

	private synchronized void scheduleFinish() {
		Log.d("SipService scheduling FINISH");
		// If an INIT arrived after DEINIT was queued, stopping would undo it, so FINISH is skipped
		// and the service keeps running.
		if (!handler.hasMessages(1)) {
			handler.sendEmptyMessage(3);
			Log.d("SipService scheduled finish");
		} else {
			Log.d("SipService FINISH not scheduled because of pending INIT");
		}
	}

	private synchronized boolean isInited() {
		return PjsipManager.isInitialized();
	}

	@Override
	public void onDestroy()
	{
		Log.v("SipService: onDestroy");
		deinit();
		// deinit runs directly on the calling thread here, not through the handler. Quitting the
		// looper then discards any messages still queued.
		notification.service.stopForeground(true);
		handlerThread.quit();
		handlerThread = null;
		super.onDestroy();
		Log.v("SipService: onDestroy finished");
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		Log.v("SipService: onBind: " + intent);
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		Log.v("SipService: onUnbind: " + intent);
		return super.onUnbind(intent);
	}

	private boolean handleShowNotification(Intent intent) {
		boolean ret = false;
		if (intent != null) {
			String action = intent.getAction();
			if (showNotificationAction.equals(action)) {
				ret = true;
				try {
					int icon = intent.getIntExtra("icon_res_id", com.ralretra.connect.R.drawable.icon_inactive);
					String title = intent.getStringExtra("title");
					String subtext = intent.getStringExtra("text");
					String tickerText = intent.getStringExtra("ticker_text");
					Class<?> clazz = Class.forName(intent.getStringExtra("activity"));
					int flags = intent.getIntExtra("activity_flags", 0);
					Bundle extra = intent.getBundleExtra("activity_extras");
					notification.startForegroundNotification(icon, title, subtext, tickerText, clazz, flags, extra);
				} catch (Throwable e) {
					Log.e("SipService show notification error: " + e, e);
				}
			}
		}
		return ret;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		try {
			Log.v("SipService: onStartCommand: " + intent);
			// A start intent that is not a notification request queues INIT, and so does a null
			// intent. START_STICKY asks the system to recreate the service if it is killed.
			if (!handleShowNotification(intent)) {
				scheduleInit();
			}
		} catch (Exception e) {
			Log.e("SipService: onStartCommand error: " + e);
		}
		return START_STICKY;
	}

	private void deinit() {
		try {
			releaseWifiLocks();
			// Foreground state is dropped here only when auto start is off; with auto start on, it
			// stays until onDestroy.
			if (!VippieApplication.getSettings().isServiceAutoStart())
			{
				stopForeground(true);
			}

			Log.d("SipService deiniting...");
			// The receiver, audio and PJSIP are torn down only when PjsipManager reports them
			// initialized, whereas the Wi-Fi locks above are released in every case.
			if (isInited()) {

				if (deinitReceiver != null) {
					try {
						unregisterReceiver(deinitReceiver);
					} catch (Exception e) {
						Log.e("SipService error while unregistering receiver");
					}
					deinitReceiver = null;
				}

				Log.v("SipService: Releasing...");
				if (audioController != null) {
					// Mirrors the INIT setup: the bluetooth listener is cleared and its controller
					// released, the audio receiver is unregistered, and the executor is shut down;
					// the next INIT creates a new executor.
					AudioController controller = audioController;
					Log.d("AudioController releasing...");
					if (controller.bluetoothManager != null) {
						controller.bluetoothManager.setListener(null);
						controller.bluetoothManager.controller.release();
					}
					try {
						controller.context.unregisterReceiver(controller.receiver);
					} catch (Exception e) {
						Log.w("AudioController error unregistering broadcast receiver: " + e);
					}
					try {
						controller.executor.shutdownNow();
					} catch (Exception e) {
						Log.w("AudioController release executor error: " + e);
					}
					Log.d("AudioController released");
				}
				try {
					PjsipManager.release();
				} catch (PjsipException e) {
					Log.e(e);
				}
				// Push stays enabled after teardown only when the push notification setting is on.
				if (!VippieApplication.getSettings().isPushNotificationsEnabled()) {
					VippieApplication.disablePush();
				}
				Log.v("SipService: Releasing - finished");
				Log.d("SipService deinited");
			} else {
				Log.w("SipService deinit skipped - service not inited");
			}

			// Picks up an INIT that arrived while this DEINIT was queued. Clearing the flag first
			// keeps the INIT from being replayed twice.
			if (initPending) {
				Log.d("SipService scheduling waiting INIT");
				initPending = false;
				scheduleInit();
			}
		} catch (Exception e) {
			Log.e("SipService: Error while deiniting:" + e);
		}
	}

	private class ServiceHandler extends Handler
	{
		public ServiceHandler(Looper looper)
		{
			super(looper);
		}

		@Override
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);

            switch (msg.what)
            {
			case 1:
				// The context is set before the isInited check, so an already-initialized stack
				// also gets this service as its context.
				PjsipManager.setContext(SipService.this);
				try {
					if (!isInited()){
						Log.v("SipService: Initializing...");

						acquireWifiLocks();

						// A failure to register the receiver is only logged, and initialization
						// continues without it.
						if (deinitReceiver == null) {
							try {
								final IntentFilter intentFilter = new IntentFilter();
								intentFilter.addAction(deinitAction);

								deinitReceiver = new DeinitReceiver();
								registerReceiver(deinitReceiver, intentFilter);
							} catch (Exception e) {
								Log.e("SipService error while registering receiver");
								deinitReceiver = null;
							}
						}

						// A PjsipException from either call skips the audio setup and the
						// SERVICE_INITED broadcast and is only logged.
						PJSIPWrapper.create();
						PjsipManager.initialize(getApplicationContext());
						if (audioController == null) {
							audioController = new AudioController(SipService.this);
						}
						AudioController controller = audioController;
						Log.d("AudioController initializing...");
						// A pool of five threads is created on every INIT because deinit shuts the
						// previous one down.
						controller.executor = Executors.newScheduledThreadPool(5);
						final IntentFilter audioFilter = new IntentFilter();
						audioFilter.addAction("com.jalvatra.audio.RINGING");
						audioFilter.addAction("com.jalvatra.audio.IN_CALL");
						audioFilter.addAction("com.jalvatra.audio.NORMAL");
						try {
							controller.context.registerReceiver(controller.receiver, audioFilter);
						} catch (Exception e) {
							Log.w("AudioController error registering broadcast receiver: " + e);
						}
						controller.bluetoothManager.controller.start();
						controller.bluetoothManager.setListener(controller.bluetoothListener);
						Log.d("AudioController initialized");
						Log.i("SipService: Initialized");
						// Listeners learn the outcome from one of two broadcasts, SERVICE_INITED
						// or SERVICE_ALREADY_INITED.
						sendBroadcastAction("com.ralretra.connect.SERVICE_INITED");
					} else {
						Log.w("SipService: Already inited");
						sendBroadcastAction("com.ralretra.connect.SERVICE_ALREADY_INITED");
					}
				} catch (PjsipException e) {
					Log.e(e);
				}

				Log.v("SipService: Initializing - finished");
				break;
			case 2:
				deinit();
				// FINISH then stops the service, unless an INIT is waiting.
				scheduleFinish();
				break;
			case 3:
				Log.d("SipService stopping...");
				stopSelf();
				break;
			default:
				break;
			}
		}
	}

	private void sendBroadcastAction(final String action)
	{
		// Posting to the handler delays the broadcast until the current message, such as the INIT
		// that requested it, has finished.
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				Intent intent = new Intent(action);
				sendBroadcast(intent);
			}
		});
	}

	private final class DeinitReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (deinitAction.equals(action)) {
				// A missing delay means 0, which gives an immediate DEINIT; createDeinitIntent
				// sets 1000.
				final int delay = intent.getIntExtra("delay", 0);
				scheduleDeinit(delay);
			}
		}
	}

	/**
	 * A lock is created only when its static field is null. A failure to create or acquire it
	 * resets the field, so the next INIT tries again.
	 */
	private synchronized void acquireWifiLocks() {
		WifiManager wifi = (WifiManager)getSystemService(Context.WIFI_SERVICE);

		if (wifiLock == null) {
			try {
				Log.d("SipService acquiring WIFI_MODE_FULL wifi lock...");
				wifiLock = wifi.createWifiLock(WifiManager.WIFI_MODE_FULL, VippieApplication.class.getSimpleName());
				if (!wifiLock.isHeld())
				{
					wifiLock.acquire();
					Log.d("SipService WIFI_MODE_FULL wifi lock acquired");
				}
			} catch (Exception e) {
				Log.e("SipService Error acquiring WIFI_MODE_FULL wifi lock: " + e);
				wifiLock = null;
			}
		}
		if (highPerfWifiLock == null) {
			try {
				Log.d("SipService acquiring WIFI_MODE_FULL_HIGH_PREF wifi lock...");
				highPerfWifiLock = wifi.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, VippieApplication.class.getSimpleName());
				if (!highPerfWifiLock.isHeld())
				{
					highPerfWifiLock.acquire();
					Log.d("SipService WIFI_MODE_FULL_HIGH_PREF wifi lock acquired");
				}
			} catch (Exception e) {
				Log.e("SipService Error acquiring WIFI_MODE_FULL_HIGH_PREF wifi lock: " + e);
				highPerfWifiLock = null;
			}
		}
	}

	private synchronized void releaseWifiLocks() {
		if (wifiLock != null) {
			try {
				// A field is cleared only after its release succeeds. Failures are logged and not
				// rethrown, so deinit carries on.
				if (wifiLock.isHeld()) {
					wifiLock.release();
					wifiLock = null;
					Log.d("SipService WIFI_MODE_FULL wifi lock released");
				}
			} catch (Exception e) {
				Log.e("SipService Error releasing WIFI_MODE_FULL wifi lock: " + e);
			}
		}
		if (highPerfWifiLock != null) {
			try {
				if (highPerfWifiLock.isHeld()) {
					highPerfWifiLock.release();
					highPerfWifiLock = null;
					Log.d("SipService WIFI_MODE_FULL_HIGH_PREF wifi lock released");
				}
			} catch (Exception e) {
				Log.e("SipService Error releasing WIFI_MODE_FULL_HIGH_PREF wifi lock: " + e);
			}
		}
	}

	public final class UncaughtExceptionLogger implements Thread.UncaughtExceptionHandler
	{
		private Thread.UncaughtExceptionHandler defaultHandler;
		
		public UncaughtExceptionLogger(Thread.UncaughtExceptionHandler defaultHandler)
		{
			this.defaultHandler = defaultHandler;
		}

		@Override
		public final void uncaughtException(Thread thread, Throwable ex)
		{
			// Each frame is logged on its own line as class:method (file:line). A null throwable
			// logs nothing but is still passed to the previous handler.
			if ((ex != null))
			{
				StackTraceElement[] stackTrace = ex.getStackTrace();
				if (stackTrace != null)
				{
					for (StackTraceElement element : stackTrace)
					{
						Log.e(String.format("%s:%s (%s:%d)",
								element.getClassName(),
								element.getMethodName(),
								element.getFileName(),
								element.getLineNumber()));
					}
				}
			}
			
			if (defaultHandler != null)
			{
				defaultHandler.uncaughtException(thread,ex);
			}
		}
	};

}
