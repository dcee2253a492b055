package com.norvavo.android.common;

import android.content.Context;

/**
 * The SDK's own version, sent as library_version with identify and login.
 */
public class SdkProperties {

    static final int VERSION_NUMBER = 1;
    static final String RAW_VERSION = "1.0.0";

    final Context context;

    public SdkProperties(Context context) {
        this.context = context;
    }

    public int getVersionNumber() {
        return VERSION_NUMBER;
    }

    /**
     * The version as the server sees it: the raw version tagged with the platform.
     */
    public String getVersionName() {
        return "android-" + RAW_VERSION;
    }

    public String getRawVersion() {
        return RAW_VERSION;
    }
}
