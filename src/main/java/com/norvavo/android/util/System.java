package com.norvavo.android.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.norvavo.android.log.LibLog;
import com.norvavo.android.protocol.model.Version;

/**
 * Facts about the host application and system calls that must not throw. Inside this package the
 * name shadows java.lang.System, so code here spells java.lang.System out.
 */
public final class System {

    static final String TAG = "APPLAUSE_SYSTEM";

    private System() { }

    /**
     * The host's versionCode and versionName; Version.getDefault() when the package can't be read.
     */
    @SuppressWarnings("deprecation")
    public static Version getApplicationVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return new Version(info.versionCode, info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            LibLog.w(TAG, "Can't read the application version: " + e.getMessage());
            return Version.getDefault();
        }
    }

    /**
     * The label of the given package, or the package name itself when it has none.
     */
    public static String getApplicationName(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            CharSequence label = packageManager.getApplicationLabel(info);
            return label != null ? label.toString() : packageName;
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    /**
     * Unregisters the receiver; a receiver that was never registered is ignored.
     */
    public static void unregisterReceiverSafely(Context context, BroadcastReceiver receiver) {
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            LibLog.d(TAG, "Receiver was not registered");
        }
    }
}
