/*
 * Replaces the base sender's fixed credentials with the user name and password read from app
 * settings at each send.
 */
package com.ralretra.networking.http;

import android.util.Base64;

import com.ralretra.VippieApplication;
import com.ralretra.settings.SipSettings;

public class AuthenticatedFastPostHttp extends FastPostHttp {

    @Override
    protected final void addAuthorizationHeader() {
        final SipSettings settings = VippieApplication.getSettings();

        // Basic auth joins them with a colon before Base64; NO_WRAP keeps the header on one line.
        String auth = String.format("%s:%s", settings.getUserName(), settings.getPassword());

        request.setHeader("Authorization", "Basic " + Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP));
    }
}
