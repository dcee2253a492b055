/*
 * Base for the dialer screen. It inflates the dialer layout, listens to SIP manager events for the
 * activity's whole lifetime and to presence updates only while resumed, and forwards both to empty
 * hooks for subclasses. An ACTION_GET_NUMBER intent switches it into get-number mode, in which
 * dial hands the number back to NewCallingActivity instead of setting it as the SIP default URI.
 * Emergency numbers skip both paths and go to the PhoneCaller.
 */
package com.ralretra.dialer;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.ralretra.BaseActivity;
import com.ralretra.PhoneCaller;
import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.contacts.ContactsRepository;
import com.ralretra.settings.SettingsManagerImpl;
import com.ralretra.sip.PresenceManager;
import com.ralretra.sip.SipContactsSyncManager;
import com.ralretra.sip.SipManager2;
import com.ralretra.sip.SipUri;

public class BaseDialerActivity extends BaseActivity {

	SipManager2 sipClient;
	PhoneCaller dialer;
	protected ContactsRepository contacts;

	boolean getNumberMode;

	/**
	 * Each SIP manager callback either does nothing or forwards to one of the hooks below.
	 */
	private SipManager2.SipManagerListener sipListener = new SipManager2.SipManagerListener() {
		@Override
		public final void onManagerChanged(SipManager2 manager) {
		}

		@Override
		public final void onRegistrationStatusChanged(int newStatus, int previousStatus, String reason) {
			BaseDialerActivity.this.onSipError(newStatus, previousStatus, reason);
		}

		@Override
		public final void onConnected() {
			BaseDialerActivity.this.onSipDisconnected();
		}

		@Override
		public final void onDisconnected() {
		}

		@Override
		public final void onRegistered() {
		}

		@Override
		public final void onUnregistered() {
			BaseDialerActivity.this.onSipConnected();
		}
	};

	/**
	 * Only onUpdate is forwarded, to onRegistrationChanged; the listener is added in onResume and
	 * removed in onPause.
	 */
	private PresenceManager.PresenceUpdateListener registrationListener = new PresenceManager.PresenceUpdateListener() {

		@Override
		public final void onUpdate() {
			BaseDialerActivity.this.onRegistrationChanged();
		}

		@Override
		public final void onOnline() {
		}

		@Override
		public final void onOffline() {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		VippieApplication.getInstance().components.inject(this);
        
		setContentView(R.layout.dialer);

		sipClient.addListener(sipListener);
		
		handleIntent(getIntent());
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		sipClient.getPresenceManager().addListener(registrationListener);
	}

	@Override
	protected void onPause() {
		super.onPause();
		sipClient.getPresenceManager().removeListener(registrationListener);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		sipClient.removeListener(sipListener);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// MENU is consumed on key down so the superclass never sees it; the menu opens on key up
		// instead.
		boolean caught = consumesKey(keyCode);

		return caught ? true : super.onKeyDown(keyCode, event);
	}

	/**
	 * Opens the options menu when MENU is released and reports the key handled; every other key
	 * goes to the superclass.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean proceed = true;

		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			openOptionsMenu();
			proceed=false;
			break;
		}

		return proceed ? super.onKeyUp(keyCode, event) : true;
	}

	protected boolean consumesKey(int keycode) {
		boolean catches = false;
		switch (keycode) {
		case KeyEvent.KEYCODE_MENU:
			catches = true;
			break;
		}
		return catches;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	/**
	 * Only intents with an action change the mode. Any action resets it and ACTION_GET_NUMBER sets
	 * it again, so an intent without an action keeps the current mode.
	 */
	private void handleIntent(Intent intent) {
		if (intent.getAction() != null) {
			getNumberMode=false;
			if (intent.getAction().equals("ACTION_GET_NUMBER")) {
				Log.i("Dialer.onNewIntent: GetNumberMode = true");
				getNumberMode=true;
			}
		}
	}

	/**
	 * Example: in normal mode the number is normalized by SipContactsSyncManager and prefixed with
	 * int, and a SipUri built from that string and the raw number becomes sipClient's default URI.
	 * In get-number mode the number goes to returnNumber instead.
	 */
	protected final void dial(String number) {
		if (EmergencyNumbers.isEmergencyNumber(number))
		{
			dialer.call(number);
		}
		else {
			SettingsManagerImpl.getInstance();
			Log.d("Call thru state: " + false);
			if (!getNumberMode) {
				SettingsManagerImpl.getInstance();
				SipUri.isPhoneNumber(number);

				String displayName = SipContactsSyncManager.normalizeNumber(number);
				String remoteSipAddress = "int" + displayName;

				SipUri address = SipUri.obtain(remoteSipAddress, "",
						number, "");
				sipClient.setDefaultUri(address);
			} else {
				SettingsManagerImpl.getInstance();
				returnNumber(number);
			}

		}
	}

	// Callbacks for subclasses

	protected void onSipConnected() {
	
	}

	protected void onSipDisconnected() {
	
	}

	protected void onSipError(int module, int errorCode, String descr) {
	
	}

	protected void onRegistrationChanged() {
	
	}

	// utils

	final void returnNumber(String number) {
		// Leaves get-number mode and sends the number back as an ACTION_GET_NUMBER intent with a
		// NUMBER extra, the pair that BaseCallingActivity.handleTransferIntent reads. A null or
		// empty number is sent without the extra. REORDER_TO_FRONT brings an existing
		// NewCallingActivity forward instead of creating another one.
		Log.i("DialerActivity: returnNumber: " + number);
		getNumberMode = false;

		Intent intent = new Intent(this, NewCallingActivity.class);
		intent.setAction("ACTION_GET_NUMBER");
		if (number != null && number.length() > 0) {
			intent.putExtra("NUMBER", number);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		startActivity(intent);
	}

	public void nop(View v) {
	}

}
