/*
 * Sets a first password on a worker thread. run posts it under the "np" key through
 * PasswordManager.sendRequest and reports success or failure to the manager's callback. Progress
 * is shown before the request and hidden after the outcome callback.
 */
package com.ralretra.accounts.profile;

import com.ralretra.commons.util.Log;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class SetPasswordThread extends Thread {
    final PasswordManager manager;
    final String password;

    public SetPasswordThread(PasswordManager passwordManager, String in_password) {
        super();
        manager = passwordManager;
        password = in_password;
    }

    @Override
    public final void run() {
        manager.callback.showProgress();
        manager.callback.showProgress();

        // Sized for the single "np" pair. Unlike the change request, there is no "op" entry for an
        // old password.
        ArrayList<NameValuePair> pairList = new ArrayList<NameValuePair>(1);

        try {
            pairList.add(new BasicNameValuePair("np", password));

            String status = PasswordManager.sendRequest(pairList);
            // Only "200" counts as success. There are no specific rejection codes here, so every
            // other body and exceptions go to onPasswordSetFailed.
            if ("200".equals(status)) {
                manager.callback.onPasswordSet();
            } else {// unexpected response code
                manager.callback.onPasswordSetFailed();
            }

        } catch (Exception e) {
            Log.e("DidOfferProvider: error getting numbers array ", e);
            manager.callback.onPasswordSetFailed();
        }

        // Runs after the success, failure and exception paths alike.
        manager.callback.hideProgress();
    }
}
