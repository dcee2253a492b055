/*
 * Builds a user-agent string from the reseller dialer name in settings, then ";and;", then the app
 * version name.
 */
package com.ralretra.networking.http;

import com.ralretra.VippieApplication;

public final class ClientInfo {

    public static String userAgent() {
        return VippieApplication.getSettings().getResellerDialerName() + ";and;" + VippieApplication.getVersionName();
    }
}
