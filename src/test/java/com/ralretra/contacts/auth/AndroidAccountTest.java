package com.ralretra.contacts.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.ralretra.Launch;
import com.ralretra.connect.R;
import com.ralretra.mjsip.shadows.ServiceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's Android account: after registration it is in the account manager, and adding a second
 * one from the phone's account settings (which call the app's authenticator service, as Android
 * does) is refused with its message.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidAccountTest {

    @Test
    public void theAccountExistsAndASecondOneIsRefused() throws Exception {
        Launch.contactsProvider();
        Launch.registeredTabs();
        Application app = RuntimeEnvironment.getApplication();
        String type = app.getString(R.string.account_type);
        Account[] accounts = AccountManager.get(app).getAccountsByType(type);
        assertEquals(1, accounts.length);
        assertEquals(app.getString(com.ralretra.mjsip.R.string.app_name), accounts[0].name);

        // The phone's settings: "add account" of the app's type binds its authenticator service.
        shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
        Intent bind = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT);
        IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(
                Robolectric.buildService(AccountAuthenticatorService.class, bind).create().get().onBind(bind));
        Bundle[] result = new Bundle[1];
        authenticator.addAccount(new IAccountAuthenticatorResponse.Stub() {
            @Override
            public void onResult(Bundle value) {
                result[0] = value;
            }

            @Override
            public void onRequestContinued() {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        }, type, null, null, new Bundle());
        Intent shown = result[0].getParcelable(AccountManager.KEY_INTENT);
        assertNotNull(shown);
        app.startActivity(shown.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        ServiceHost.settle();
        assertEquals(AccountFailedActivity.class, Launch.openNext().getClass());
        assertEquals(app.getString(R.string.account_sth_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(1, AccountManager.get(app).getAccountsByType(type).length);
    }
}
