/*
 * Shows the login screen from the login_activity layout with the action bar's home and up
 * navigation turned off, and supplies no title text.
 */
package com.ralretra.registration.id;

import android.os.Bundle;

import com.ralretra.BaseActionBarActivity;
import com.ralretra.connect.R;

public class LoginActivity extends BaseActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);
		setContentView(R.layout.login_activity);
	}
	
	@Override
	public final String getTitleText() {
		return null;
	}
}
