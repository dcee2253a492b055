/*
 * Runs a password change off the calling thread. run posts the old and new password through
 * PasswordManager.sendRequest, then maps the response body to one PasswordCallback method, between
 * showProgress and hideProgress. The callback belongs to the shared PasswordManager, and run
 * executes on this worker thread after start, so every callback method is invoked on this worker
 * thread.
 */
package com.ralretra.accounts.profile;

import com.ralretra.commons.util.Log;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class ChangePasswordThread extends Thread {
    final PasswordManager manager;
    final String oldPassword;
    final String newPassword;

    public ChangePasswordThread(PasswordManager passwordManager, String in_oldPassword, String in_newPassword) {
        super();
        manager = passwordManager;
        oldPassword = in_oldPassword;
        newPassword = in_newPassword;
    }

    @Override
    public final void run() {
        manager.callback.showProgress();

        ArrayList<NameValuePair> pairList = new ArrayList<NameValuePair>(2);

        try {
            // The request keys are "op" for the old password and "np" for the new one, and the
            // list is sized for exactly these two.
            pairList.add(new BasicNameValuePair("op", oldPassword));
            pairList.add(new BasicNameValuePair("np", newPassword));

            String status = PasswordManager.sendRequest(pairList);
            // "200" means success, "440" means the old password was rejected and "439" means the
            // new one was. Any other body and any exception go to onPasswordChangeFailed.
            if ("200".equals(status)) {
                manager.callback.onPasswordChanged();
            } else if ("440".equals(status)) {
                manager.callback.onWrongOldPassword();
            } else if ("439".equals(status)) {
                manager.callback.onNewPasswordEqualsOld();
            } else {// unexpected response code
                manager.callback.onPasswordChangeFailed();
            }

        } catch (Exception e) {
            Log.e("DidOfferProvider: error getting numbers array ", e);
            manager.callback.onPasswordChangeFailed();
        }

        // Reached after any status branch and after a caught exception, so hideProgress follows
        // the showProgress above on both the normal and the failing path.
        manager.callback.hideProgress();
    }
}
