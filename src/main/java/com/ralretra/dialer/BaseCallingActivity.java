/*
 * Base for the in-call screens. It wakes the device and shows over the lock screen, subscribes to
 * the SIP call manager on the first window focus, and keeps a main-thread copy of the call list
 * and the active call. CallManager events reach callsListener, which forwards them to protected
 * hooks that subclasses override. Call-list updates are posted to uiHandler, which runs
 * onCallsChanged for the first list and onCallsUpdated for every list. Leaving the screen with a
 * call in progress starts ServiceCallFloatingWidget, and resuming, ending a call or destroying
 * stops it. Transfers pair the static pendingTransferCall with an ACTION_GET_NUMBER intent that
 * carries a NUMBER extra.
 */
package com.ralretra.dialer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;

import com.ralretra.BaseActivity;
import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.finance.balance.BalanceManager;
import com.ralretra.sip.CallControls;
import com.ralretra.sip.CallManager;
import com.ralretra.sip.Conference;
import com.ralretra.sip.SipCall2;
import com.ralretra.sip.SipManager2;
import com.ralretra.sip.SipUri;
import com.ralretra.ui.tabs.TabsFragmentActivity;
import com.ralretra.util.ScreenWakeHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class BaseCallingActivity extends BaseActivity {

	/**
	 * Call waiting to be transferred, shared by every instance because it is static;
	 * handleTransferIntent transfers it and clears it, and onDestroy also clears it.
	 */
	protected static SipCall2 pendingTransferCall;

	/**
	 * Set true in onCreate and false in onDestroy, so isRunning tells whether a calling screen has
	 * been created and not yet destroyed.
	 */
	private static boolean running = false;
	/**
	 * Static flag, set false in onResume and true in onPause.
	 */
	private static boolean paused = true;

	/**
	 * When set, onDestroy releases and nulls it; a failure to release is logged, not thrown.
	 */
	PowerManager.WakeLock wakeLock;
	
	protected ScreenWakeHelper screenWakeHelper;
	/**
	 * Whether the keyguard was locked at creation, read before ScreenWakeHelper.wakeUp runs.
	 */
	protected boolean startedInScreenLock;
	
    /**
     * Active proximity sensor manager.
     */
    private ProximitySensorManager screenLock;

	SipManager2 sipClient;
	CallManager callsManager;
	CallControls callControls;
	/**
	 * True from requestCalls until the first call list arrives, so onCallsChanged runs only for
	 * that first list.
	 */
	boolean waitingForCalls;
	/**
	 * Makes onWindowFocusChanged call requestCalls only on the first focus.
	 */
	private boolean needsInit;

	/**
	 * Each callback forwards to one of the activity's overridable hooks; only onCallListChanged
	 * does work of its own.
	 */
	private CallManager.CallListener callsListener = new CallManager.CallListener() {
		
		@Override
		public final void onCallStarted(SipCall2 call) {
			BaseCallingActivity.this.onOutgoingCall(call);
		}
		
		@Override
		public final void onCallEnded(SipCall2 call) {
			BaseCallingActivity.this.onIncomingCall(call);
		}
		
		@Override
		public final void onCallRinging(SipCall2 call) {
			BaseCallingActivity.this.onCallRinging(call);
		}
		
		@Override
		public final void onCallConnected(SipCall2 call) {
			BaseCallingActivity.this.onCallConfirmed(call);
		}
		
		@Override
		public final void onCallHeld(SipCall2 call) {
			BaseCallingActivity.this.onCallEnded(call);
		}

		@Override
		public final void onCallInfo(SipCall2 call, String dtmf) {
			BaseCallingActivity.this.onCallDTMF(call, dtmf);
		}

		@Override
		public final void onCallStateChanged(SipCall2 call, int videoMediaState) {
			BaseCallingActivity.this.onCallVideoMediaStateChanged(call, videoMediaState);
		}
		
		@Override
		public final void onCallResumed(SipCall2 call) {
			BaseCallingActivity.this.onCallRemoteVideoOffer(call);
		}
		
		@Override
		public final void onCallFailed(SipCall2 call) {
			BaseCallingActivity.this.onActiveCallChanged(call);
		}

		@Override
		public final void onCallRedirected(SipCall2 call, SipUri to) {
			BaseCallingActivity.this.onCallTransfer(call, to);
		}

		
		@Override
		public final void onCallReplaced(SipCall2 callFrom, SipCall2 to) {
			BaseCallingActivity.this.onCallTransfer(callFrom, to);
		}
		
		@Override
		public final void onConferenceAdded(Conference conf) {
			BaseCallingActivity.this.onConferenceStart(conf);
		}
		
		@Override
		public final void onConferenceRemoved(Conference conf) {
			BaseCallingActivity.this.onConferenceEnd(conf);
		}
		
		@Override
		public final void onCallListChanged(final SipCall2[] sipCalls,	final SipCall2 active) {
			// The update is posted to the main thread, where the lifecycle methods and key
			// handling also read calls and activeCall.
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					Log.v(String.format("SipCallsManagerListener.onCalls: %s active:%s", Arrays.toString(sipCalls), active));

					// The list is replaced each time, not merged; e.g. a list of two calls after a
					// list of three leaves getCallCount at 2.
					calls.clear();

					for (SipCall2 call : sipCalls)
						calls.add(call);

					activeCall = active;

					// Example: after requestCalls, a first list of one call runs onCallsChanged
					// and then onCallsUpdated; later lists run only onCallsUpdated.
					if (waitingForCalls) {
						waitingForCalls = false;
						onCallsChanged(sipCalls, active);
					}
					
					onCallsUpdated(sipCalls, active);

				}
			});
		}
	};
	/**
	 * Created while the activity is built on the main thread, so anything posted to it runs there.
	 */
	Handler uiHandler = new Handler();

	List<SipCall2> calls = new ArrayList<SipCall2>();
	// current active call or null
	SipCall2 activeCall = null;
	protected boolean resumed = true;

	/**
	 * Used by onCallsChanged to run the restore step after the current callback has returned.
	 */
	Handler mainHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v("Calling.onCreate()");
		
		VippieApplication.getInstance().components.inject(this);
		
		running = true;

		super.onCreate(savedInstanceState);
		
		screenWakeHelper = new ScreenWakeHelper(this);
		startedInScreenLock = screenWakeHelper.isLocked();
		
		// Wakeup and show over lock screen.
		ScreenWakeHelper.wakeUp(this);

		// Calls are requested on the first window focus, not here.
		needsInit = true;
		Log.v("BaseCallingActivity mStartedInScreenLock: " + startedInScreenLock);

		resumed = true;
		
		// Create proximity sensor manager.
		screenLock = new ProximitySensorManager(this);
	}

	/**
	 * Registers callsListener before asking for a snapshot, so changes after the snapshot also
	 * arrive. waitingForCalls is set first so that the snapshot's list runs onCallsChanged. If the
	 * request throws, the activity finishes, but callControls is still fetched.
	 */
	protected void requestCalls() {
		callsManager = sipClient.getCallManager();
		callsManager.addListener(callsListener);
		
		waitingForCalls = true;

		try {
			callsManager.requestCallsSnapshot(callsListener);
		} catch (CallManager.CallManagerException e) {
			Log.w("BaseCallingActivity requestCalls error: "+e);
			finish();
		}
		callControls = sipClient.getMediaManager();
	}

	/**
	 * Requests the calls on the first focus and keeps proximity screen
	 * locking active while the window has focus.
	 */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) 
    {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus)
        {
            if (needsInit)
            {
                needsInit = false;
                requestCalls();
            }

            // Proximity handling is on only while the window has focus; losing focus turns it off.
            acquireScreenLock();
        }
        else
        {
            releaseScreenLock();
        }
    }

    /**
     * acquire lock
     */
    protected final void acquireScreenLock()
    {
        screenLock.setProximityActive(true);
    }

    /**
     * release lock
     */
    protected final void releaseScreenLock()
    {
        screenLock.setProximityActive(false);
    }
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		paused = false;
		resumed = true;
		super.onResume();
		
		// The screen is visible again, so the floating call widget that onPause started is
		// stopped.
		stopService(new Intent(this, ServiceCallFloatingWidget.class));
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		resumed = false;
		paused = true;
		
		// The floating widget starts only when there is an active call and a non-empty list; the
		// remote display name goes in the contact_name extra.
		if (activeCall!=null && getCallCount()>0) {
			// activity moved to back
			String name = activeCall.getRemoteUri().displayName;
			Intent i = new Intent(this, ServiceCallFloatingWidget.class);
			i.putExtra("android.intent.extra.contact_name", name);
			startService(i);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Tears down in this order: wake lock, listener removal, static state, balance reset, then
	 * super.onDestroy. Afterwards it may exit the whole application if the screen came from a
	 * push, and it stops the floating widget every time.
	 */
	@Override
	protected void onDestroy() {
		Log.v("Calling.onDestroy()");

		if (wakeLock != null) {
			Log.d("Calling: Releasing WakeLock");
			try {
				wakeLock.release();
				Log.i("Calling: Released WakeLock");
			} catch (Exception ex) {
				Log.w("Calling: error releasing WakeLock: ", ex);
			}
			wakeLock = null;
		}

		if (callsManager != null) {
			// The listener is removed before the fields are nulled, so the manager keeps no
			// reference to this destroyed activity.
			callsManager.removeListener(callsListener);
		}
		callsListener = null;
		callsManager = null;
		callControls = null;
		pendingTransferCall = null;
		running = false;

		try {
			BalanceManager balanceManager = VippieApplication
					.getCommonsManager().getBalanceManager();
			if (balanceManager != null) {
				// Balance errors are caught and logged, so they cannot stop the rest of
				// destruction.
				balanceManager.performAction(BalanceManager.BalanceAction.RESET);
			}
		} catch (Exception e) {
			Log.e("BaseCallingActivity error refresh balance: " + e);
		}

		super.onDestroy();

		Log.e("BaseCallingActivity calls count: " + getCallCount());

		boolean isAppRunning = VippieApplication.isAppRunning();
		// sipClient must be non-null here; unlike callsManager it is not null-checked.
		boolean startedFromPush = sipClient.isStartedFromPush();
		boolean pushCallEnded = sipClient.isPushCallEnded();

		Log.d(String.format("CallingActivity: isAppRunning:%b startedFromPush:%b", isAppRunning, startedFromPush));

		// The whole app exits only when it started from a push, the app is not otherwise running, and
		// the pushed call has not ended.
		if (startedFromPush && !isAppRunning && !pushCallEnded) {
			VippieApplication.getInstance().exit(true);
		}

		stopService(new Intent(this, ServiceCallFloatingWidget.class));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.v("Calling.onNewIntent()");
		handleTransferIntent(intent);
		super.onNewIntent(intent);
	}

	/**
	 * Acts only on ACTION_GET_NUMBER. It parses NUMBER, formats it through sipClient and transfers
	 * pendingTransferCall to it, logging a CallManagerException instead of throwing it.
	 * pendingTransferCall is cleared even when NUMBER is missing, so each pending transfer gets
	 * one attempt. Other actions leave it untouched.
	 */
	private void handleTransferIntent(Intent intent) {
		if (intent.getAction() != null
				&& intent.getAction().equals("ACTION_GET_NUMBER")) {
			String numberString = intent
					.getStringExtra("NUMBER");
			Log.v("Calling.onNewIntent() Transfering Call to number: "
					+ numberString);
			if (numberString != null) {
				SipUri to = SipUri.parse(numberString);
				SipUri toUri = sipClient.formatUri(to);
				SipCall2 call = pendingTransferCall;

				Log.i("Calling.transferCall: " + call + " to " + toUri);
				try {
					callsManager.transferTo(call, toUri);
				} catch (CallManager.CallManagerException cme) {
					Log.e(cme);
				}
			}
			pendingTransferCall = null;
		}
	}

	/**
	 * With no calls the screen closes. With calls the task goes to the background, and the onPause
	 * that follows shows the floating widget.
	 */
	@Override
	public void onBackPressed() {
		if (getCallCount()<=0) {
			finish();
		}
		else
			moveTaskToBack(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys are reported as handled even when callControls is null.
		boolean rv = true;
		SipCall2 currentActiveCall = activeCall;
		// Volume keys adjust call volume once the active call is confirmed or when it is outgoing.
		// Otherwise (an incoming call still ringing) they adjust the ring volume.
		if (currentActiveCall != null && (currentActiveCall.isConfirmed() || currentActiveCall
						.isOutgoingCall())) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				if (callControls != null) {
					callControls.increaseVoiceVolume();
				}
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				if (callControls != null) {
					callControls.decreaseVoiceVolume();
				}
				break;
			default:
				rv = handleMenuKey(keyCode, event);
				break;
			}
		} else {
			switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				if (callControls != null) {
					callControls.increaseRingVolume();
				}
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				if (callControls != null) {
					callControls.decreaseRingVolume();
				}
				break;
			default:
				rv = handleMenuKey(keyCode, event);
				break;
			}
		}

		return rv;
	}

	/**
	 * Consumes MENU so no options menu opens during a call; any other key goes to the superclass.
	 */
	private boolean handleMenuKey(int keyCode, KeyEvent event) {
		boolean caught = false;
		switch (keyCode) {
		// Prevent menu key
		case KeyEvent.KEYCODE_MENU:
			caught = true;
			break;
		}
		return caught ? true : super.onKeyDown(keyCode, event);
	}

	/**
	 * @return actual calls count
	 */
	protected final int getCallCount() {
		return calls.size();
	}

	/**
	 * These hooks only log by default; subclasses override the ones they need.
	 */
	protected void onOutgoingCall(SipCall2 call) {
		Log.i("SipCallsManagerListener.onOutgoingCall: " + call);
	}

	protected void onIncomingCall(SipCall2 call) {
		Log.i("SipCallsManagerListener.onIncomingCall: " + call);
	}

	protected void onCallRinging(SipCall2 call) {
		Log.i("SipCallsManagerListener.onCallRinging: " + call);
	}

	protected void onCallConfirmed(SipCall2 call) {
		Log.i("SipCallsManagerListener.onCallConfirmed: " + call);
	}

	protected void onCallEnded(SipCall2 call) {
		Log.i("SipCallsManagerListener.onCallEnded: " + call);

		// Ending a call also stops the floating widget.
		stopService(new Intent(this, ServiceCallFloatingWidget.class));
	}

	protected void onCallVideoMediaStateChanged(SipCall2 call, int videoMediaState) {
		Log.i("SipCallsManagerListener.onCallVideoMediaStateChanged: " + call
				+ " videoMediaState=" + videoMediaState);
	}

	protected void onCallDTMF(SipCall2 call, String dtmf) {
		Log.i("SipCallsManagerListener.onCallDTMF: " + call + " digits=" + dtmf);
	}

	protected void onCallRemoteVideoOffer(SipCall2 call) {
		Log.i("SipCallsManagerListener.onCallRemoteVideoOffer: " + call);
	}

	protected void onActiveCallChanged(SipCall2 call) {
		Log.v("SipCallsManagerListener.onActiveCallChanged: " + call);
	}

	protected void onCallTransfer(SipCall2 call, SipUri to) {
		Log.v("SipCallsManagerListener.onCallTransfer: " + call + " to " + to);
	}

	protected void onCallTransfer(SipCall2 call, SipCall2 to) {
		Log.v("SipCallsManagerListener.onCallTransfer: " + call + " and " + to);
	}

	protected void onConferenceStart(Conference conf) {
		Log.v("SipCallsManagerListener.onConferenceStart: " + conf);
	}

	protected void onConferenceEnd(Conference conf) {
		Log.v("SipCallsManagerListener.onConferenceEnd: " + conf);
	}

	/**
	 * Runs only for the first call list after requestCalls. It first handles the launch intent for
	 * a transfer. With an empty list it finishes, and if the app was started from a push it posts
	 * a task that restarts registration and opens TabsFragmentActivity with ACTION_RESTORE in a
	 * new task.
	 */
	protected void onCallsChanged(SipCall2[] calls, SipCall2 active) {
		handleTransferIntent(getIntent());

		// finish if no calls
		if (getCallCount() == 0) {
			finish();

			if (sipClient.isStartedFromPush()) {
				// Posting runs the restore after this callback returns; the push flag is checked
				// again when the task runs.
				mainHandler.post(new Runnable() {
					
					@Override
					public void run() {
						// restart registration
						if (sipClient.isStartedFromPush()) {
							VippieApplication.restartRegistration();
						}
						
						Intent restore = new Intent(BaseCallingActivity.this, TabsFragmentActivity.class);
						restore.setAction("ACTION_RESTORE").addFlags(
								Intent.FLAG_ACTIVITY_NEW_TASK);
						
						startActivity(restore);
					}
				});
			}
		}
	}

	/**
	 * Called for every call-list update, after onCallsChanged when both run; empty by default.
	 */
	protected void onCallsUpdated(SipCall2[] sipCalls, SipCall2 active) {

	}

	public static final boolean isRunning() {
		return running;
	}

	/**
	 * Empty handler that takes a View, the signature an onClick attribute in a layout needs.
	 */
	public final void nop(View v) {
	}

}
