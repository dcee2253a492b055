package com.norvavo.android.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.TextView;

import com.norvavo.android.R;

/**
 * The password form for apps on the beta profile; its header says so.
 */
@SuppressLint("ViewConstructor")
public class BetaPasswordLoginDialog extends PasswordLoginDialog {

	public BetaPasswordLoginDialog(Context context) {
		super(context);
	}

	@Override
	public void show() {
		super.show();
		((TextView) findViewById(R.id.applause_login_header)).setText(R.string.applause_login_beta_header);
	}
}
