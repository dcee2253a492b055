package com.norvavo.android.dialog;

import android.content.Context;
import android.view.View;

import com.norvavo.android.R;

/**
 * This class is a dialog shown when the app tries to run a disabled build
 */
public class DisableAppDialog extends AlertDialog implements View.OnClickListener {

	/**
	 * Both cancelling and the positive button end the process, so no path leaves the app running
	 * past this dialog.
	 */
	public DisableAppDialog(Context context) {
		super(context);
		setTitleText(R.string.applause_disabled_build_title);
		setBodyText(R.string.applause_disabled_build_body);
		setPositiveButton(R.string.applause_disabled_build_kill_button, this);
	}
	
	/**
	 * Closes the app on cancelling
	 */
	
	@Override
	public void onCancelled() {
		killApp();
	}

	/**
	 * Closes the app on button click
	 */
	
	@Override
	public void onClick(View v) {
		killApp();
	}
	
	/**
	 * Shuts down the app
	 */
	
	void killApp() {
		// Kills this app's own process. No code after this call runs.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

}
