package com.norvavo.android.dialog;

import com.norvavo.android.inject.DaggerInjector;
import com.norvavo.android.protocol.identify.IdentifyResponse;

/**
 * Picks the login dialog: the quick login list when the server named users for this device, the
 * password form otherwise.
 */
public class LoginDialogWrapper {

	public void show(IdentifyResponse identifyResponse) {
		LoginDialog dialog;
		if (identifyResponse != null && identifyResponse.getUsers() != null && !identifyResponse.getUsers().isEmpty()) {
			dialog = DaggerInjector.get().getQuickLoginDialog();
		} else {
			dialog = DaggerInjector.get().getPasswordLoginDialog();
		}
		dialog.setIdentifyResponse(identifyResponse);
		dialog.show();
	}
}
