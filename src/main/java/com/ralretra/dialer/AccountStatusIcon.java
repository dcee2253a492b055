/*
 * Shows a SIP account's registration state as an online or offline image on a given ImageView. The
 * constructor fills the SIP manager through the application's injection component. refreshStatus
 * reads registration and activity from that manager, and showStatusIcon maps the chosen string id
 * to a drawable. A listener, attached with addListener and detached with removeListener, reposts
 * registration callbacks to the Handler so that image changes run on the thread that built the
 * object.
 */
package com.ralretra.dialer;

import android.os.Handler;
import android.widget.ImageView;

import com.ralretra.VippieApplication;
import com.ralretra.connect.R;
import com.ralretra.sip.SipManager2;

public final class AccountStatusIcon {
	/**
	 * The Handler binds to the Looper of the constructing thread, so the object must be built on a
	 * Looper thread such as the main thread.
	 */
	Handler handler = new Handler();
	SipManager2 sipService;
	ImageView statusIcon;

	public AccountStatusIcon(ImageView statusIcon) {
		// Injection must run before anything else, since refreshStatus and addListener dereference
		// sipService.
		VippieApplication.getInstance().components.inject(this);
		this.statusIcon = statusIcon;
	}

	public final void refreshStatus() {
		final int status;
		if (sipService.isRegistered()) {
			status = R.string.account_registered;
		} else if (sipService.isActive()) {
			status = R.string.account_trying_register;
		} else {
			status = R.string.account_not_registered;
		}
		showStatusIcon(status);
	}

	public final void showStatusIcon(final int status) {
		switch (status) {
			case R.string.account_registered:
				statusIcon.setImageResource(R.drawable.ic_online);
				break;
			case R.string.account_not_registered:
				statusIcon.setImageResource(R.drawable.ic_offline);
				break;
			// Trying to register uses the same offline image as not registered.
			case R.string.account_trying_register:
				statusIcon.setImageResource(R.drawable.ic_offline);
				break;
			default:
				break;
		}
	}

	SipManager2.SipManagerListener registrationListener = new SipManager2.SipManagerListener() {

		@Override
		public void onRegistrationStatusChanged(int newStatus, int previousStatus, final String reason) {
			if (statusIcon != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						refreshStatus();
					}
				});
			}
		}


		@Override
		public void onConnected() {
			if (statusIcon != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						refreshStatus();
					}
				});
			}
		}

		@Override
		public void onDisconnected() {
		}

		@Override
		public void onManagerChanged(SipManager2 sipManager) {
		}

		@Override
		public void onRegistered() {
		}

		@Override
		public void onUnregistered() {
			if (statusIcon != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						showStatusIcon(R.string.account_not_registered);
					}
				});
			}
		}

	};

	public final void addListener() {
		sipService.addListener(registrationListener);
	}

	public final void removeListener() {
		sipService.removeListener(registrationListener);
	}
}
