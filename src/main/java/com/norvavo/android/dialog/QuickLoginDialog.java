package com.norvavo.android.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.norvavo.android.R;
import com.norvavo.android.common.User;
import com.norvavo.android.config.Configuration;
import com.norvavo.android.inject.DaggerInjector;
import com.norvavo.android.ui.UserListAdapterRow;
import com.norvavo.android.ui.util.LocalAsyncImageLoader;

/**
 * Lists the users the server named for this device; a tap logs that user in. "Other account"
 * switches to the password form.
 */
@SuppressLint("ViewConstructor")
public class QuickLoginDialog extends LoginDialog {

	Configuration configuration;

	LocalAsyncImageLoader localAsyncImageLoader;

	public QuickLoginDialog(Context context) {
		super(context, R.layout.applause_login_quick);
		DaggerInjector.get().inject(this);
	}

	@Override
	public void show() {
		super.show();
		LinearLayout usersContainer = (LinearLayout) findViewById(R.id.applause_login_users_container);
		usersContainer.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(context);
		if (identifyResponse != null && identifyResponse.getUsers() != null) {
			for (final User user : identifyResponse.getUsers()) {
				UserListAdapterRow row = (UserListAdapterRow) inflater.inflate(R.layout.applause_user_row, usersContainer, false);
				row.setUser(user);
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						performQuickLogin(user);
					}
				});
				usersContainer.addView(row);
			}
		}
		findViewById(R.id.applause_login_other_account).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPasswordLogin();
			}
		});
	}

	void showPasswordLogin() {
		// Only one SDK dialog shows at a time, so this one goes before the form is shown.
		dismiss();
		localAsyncImageLoader.cancel();
		PasswordLoginDialog passwordLoginDialog = DaggerInjector.get().getPasswordLoginDialog();
		passwordLoginDialog.setIdentifyResponse(identifyResponse);
		passwordLoginDialog.show();
	}
}
