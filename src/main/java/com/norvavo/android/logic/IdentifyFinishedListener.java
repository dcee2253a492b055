/*
 * Reacts to the outcome of the QA identify call. It caches the response and notifies navigation,
 * then disables the app, shows the login dialog or logs in silently with stored credentials. The
 * constructor requests injection through DaggerInjector, so the fields are set before either
 * callback runs.
 */
package com.norvavo.android.logic;

import android.text.TextUtils;

import com.norvavo.android.auth.AuthStorage;
import com.norvavo.android.inject.DaggerInjector;
import com.norvavo.android.navigation.NavigationCenter;
import com.norvavo.android.protocol.ApiResponseCache;
import com.norvavo.android.protocol.identify.IdentifyResponse;
import com.norvavo.android.protocol.model.Permission;
import com.norvavo.android.session.QaLoginHandler;

public class IdentifyFinishedListener implements QaIdentifyHandler.OnIdentifyFinishedListener {

    NavigationCenter navigationCenter;
    ApiResponseCache apiResponseCache;
    AuthStorage authStorage;
    QaLoginHandler qaLoginHandler;

    public IdentifyFinishedListener() {
        DaggerInjector.get().inject(this);
    }

    @Override
    public void onIdentifyFailed(IdentifyResponse response) {
        apiResponseCache.setIdentifyResponse(response);
        navigationCenter.onIdentifyFailed();
    }

    @Override
    public void onIdentifyFinished(IdentifyResponse response) {
        apiResponseCache.setIdentifyResponse(response);
        navigationCenter.onIdentifyFinished();

        // Only OK and OFFLINE go on. WRONG_APPLICATION, WRONG_MODE and WRONG_LIBRARY show the
        // disabled dialog and stop before any login.
        if (response.getResult() != IdentifyResult.OK && response.getResult() != IdentifyResult.OFFLINE) {
            navigationCenter.showAppDisabledDialog();
            return;
        }

        if (response.getBootstrap().permission == Permission.NONE) {
            navigationCenter.showAppDisabledDialog();
            return;
        }

        String userName = authStorage.getUsername();
        // A null or empty stored username means there are no saved credentials, so the dialog asks
        // for them. Otherwise the listener is registered before login so the result has a
        // receiver, and it keeps the response in case the dialog is needed after all.
        if (TextUtils.isEmpty(userName)) {
            navigationCenter.showLoginDialog(response);
        } else {
            qaLoginHandler.setOnLoginFinishedListener(new SilentLoginFinishedListener(response));
            qaLoginHandler.login(userName, authStorage.getPassword());
        }
    }
}
