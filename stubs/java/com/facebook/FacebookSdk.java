// Stand-in for the Facebook SDK's FacebookSdk, which can't reach Facebook from here: it only keeps
// the application context it is initialized with.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /** Stand-in only: whether sdkInitialize has run. */
    public static synchronized boolean isInitialized() {
        return applicationContext != null;
    }
}
