package com.norvavo.android.util;

import android.os.Build;

/**
 * Platform version checks, kept in one injectable place.
 */
public class VersionProvider {

    public boolean isAtLeastLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
