/*
 * Answers device questions from android.os.Build. The SDK level is parsed once when the class
 * loads, while the model checks lowercase Build.MODEL again on every call.
 */
package com.ralretra.commons;

import android.os.Build;

public final class DeviceInfo {
    /**
     * Parsed during class initialization, so a non-numeric SDK string would throw
     * NumberFormatException the first time the class is used.
     */
    private static int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
    private static boolean isSamsung = Build.MANUFACTURER.toLowerCase().equals("samsung");

    public static boolean isSamsungDevice() {
        // True when the lowercased manufacturer equals "samsung", and also for any Nexus S model
        // whatever its manufacturer.
        return isSamsung || isNexusS();
    }

    private static boolean isNexusS() {
        return Build.MODEL.toLowerCase().contains("nexus s") || Build.MODEL.toLowerCase().contains("nexus s 4g");
    }

    public static boolean isNexusFamily() {
        return isNexusS() || Build.MODEL.toLowerCase().contains("nexus 4") || Build.MODEL.toLowerCase().contains("nexus 5");
    }

    public static int getSdkVersion() {
        return sdkVersion;
    }

    public static String getOsRelease() {
        return Build.VERSION.RELEASE;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }
}
