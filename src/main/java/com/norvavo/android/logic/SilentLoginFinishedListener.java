/*
 * Decides where navigation goes after a login made with stored credentials. It keeps the identify
 * response passed at construction because the login dialog needs it.
 */
package com.norvavo.android.logic;

import com.norvavo.android.inject.DaggerInjector;
import com.norvavo.android.navigation.NavigationCenter;
import com.norvavo.android.protocol.identify.IdentifyResponse;
import com.norvavo.android.protocol.login.LoginResponse;
import com.norvavo.android.session.QaLoginHandler;

/**
 * Handles the result of a silent login; falls back to the login dialog when it fails.
 */
public class SilentLoginFinishedListener implements QaLoginHandler.OnLoginFinishedListener {
    NavigationCenter navigationCenter;

    private IdentifyResponse identifyResponse;

    public SilentLoginFinishedListener(IdentifyResponse response) {
        DaggerInjector.get().inject(this);
        identifyResponse = response;
    }

    @Override
    public void onLoginFinished(LoginResponse loginResponse) {
        // Any status other than OK falls back to the dialog with the stored identify response;
        // only OK reaches onLoginFinished.
        if (loginResponse.status != LoginResponse.Status.OK) {
            navigationCenter.showLoginDialog(identifyResponse);
        } else {
            navigationCenter.onLoginFinished(loginResponse);
        }
    }
}
