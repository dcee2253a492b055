/*
 * Shown when adding an account is refused: it displays a long failure toast and finishes at once,
 * so no screen stays open.
 */
package com.ralretra.contacts.auth;

import android.accounts.AccountAuthenticatorActivity;
import android.os.Bundle;
import android.widget.Toast;

import com.ralretra.connect.R;

public class AccountFailedActivity extends AccountAuthenticatorActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Toast.makeText(this, getString(R.string.account_sth_failed), Toast.LENGTH_LONG)
                .show();

        finish();
    }

}
