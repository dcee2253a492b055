/*
 * Asks the server whether a password is already set, on a worker thread, and reports the answer
 * through the PasswordManager's callback between showProgress and hideProgress.
 */
package com.ralretra.accounts.profile;

import com.ralretra.commons.util.Log;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

final class NumberCheckThread extends Thread {
    final PasswordManager manager;

    NumberCheckThread(PasswordManager passwordManager) {
        manager = passwordManager;
    }

    @Override
    public final void run() {
        manager.callback.showProgress();

        try {
            // No parameters are built, and null is handed to sendRequest, whose documentation
            // allows it.
            ArrayList<NameValuePair> pairList = null;
            String status = PasswordManager.sendRequest(pairList);

            // "438" reports false and "437" reports true. Any other body, including an empty one,
            // goes to onPasswordSetFailed.
            if ("438".equals(status)) {
                manager.callback.onPasswordChecked(false);
            } else if ("437".equals(status)) {
                manager.callback.onPasswordChecked(true);
            } else {// unexpected response code
                // Failures here reuse onPasswordSetFailed, because the callback has no separate
                // check-failed method.
                manager.callback.onPasswordSetFailed();
            }

        } catch (Exception e) {
            Log.e("DidOfferProvider: error getting numbers array ", e);
            manager.callback.onPasswordSetFailed();
        }

        manager.callback.hideProgress();
    }
}
