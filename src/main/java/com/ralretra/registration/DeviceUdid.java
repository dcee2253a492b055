/*
 * Produces device identifiers for registration. getDeviceIdentifier tries the telephony device id,
 * then Build.SERIAL, Build.ID and the Android ID, and finally a random hex value kept in shared
 * preferences so later calls see the same value. generateUdid prefers the Android ID and falls
 * back to that chain, appends the app region, MD5-hashes the result and formats the digest in
 * UUID-style groups.
 */
package com.ralretra.registration;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.util.StringUtils;

import java.math.BigInteger;
import java.security.SecureRandom;

public final class DeviceUdid {
    public static String generateUdid() {
        String deviceId;
        Context appCtx = VippieApplication.getAppContext();
        String androidId = getAndroidId(appCtx);
        if (isInvalidId(androidId)) {
            deviceId = getDeviceIdentifier(appCtx);
        } else {
            deviceId = androidId;
        }
        // The region is appended before hashing, so the same device yields a different result per
        // region.
        deviceId = StringUtils.md5(deviceId + VippieApplication.getSettings().getRegion());
        // Format the hash in UUID style groups
        StringBuilder s = new StringBuilder(deviceId);
        // For a 32-character hex digest, the inserts at 8, 13, 18 and 23 (each counting dashes
        // already added) give groups of 8, 4, 4, 4 and 12 characters.
        s.insert(8, "-");
        s.insert(13, "-");
        s.insert(18, "-");
        s.insert(23, "-");
        return s.toString();
    }

    private static String getAndroidId(Context ctx) {
        return Settings.Secure.getString(ctx.getContentResolver(), "android_id");
    }

    public static String getDeviceIdentifier(Context ctx) {
        String idStr = ((TelephonyManager) ctx.getSystemService("phone")).getDeviceId();
        // The telephony id is only checked for null; any non-null value is returned without the
        // isInvalidId test.
        if (idStr == null) {
            // On API levels below 9 idStr stays null here, so the next check moves on to Build.ID.
            if (android.os.Build.VERSION.SDK_INT >= 9) {
                idStr = Build.SERIAL;
            }
            if (isInvalidId(idStr)) {
                idStr = Build.ID;
                if (isInvalidId(idStr)) {
                    idStr = getAndroidId(ctx);
                    if (isInvalidId(idStr)) {
                        // Kept in its own preference file under a fixed key, so a later call reads
                        // back the stored value instead of generating a new one.
                        SharedPreferences preferences = ctx.getSharedPreferences("pref.udid.random", 0);
                        idStr = preferences.getString("random_udid", "");
                        if (StringUtils.isNull(idStr)) {
                            SharedPreferences.Editor edit = preferences.edit();
                            // 64 random bits in hex give at most 16 characters; leading zeros are
                            // dropped, so it can be shorter.
                            idStr = new BigInteger(64, new SecureRandom()).toString(16);
                            edit.putString("random_udid", idStr);
                            edit.commit();
                            Log.e("DeviceId : random udid " + idStr);
                        }
                    }
                }
            }
        }
        return idStr;
    }

    // Rejects missing, known placeholder or too short identifiers
    private static boolean isInvalidId(String str) {
        return str == null || str.equals("9774d56d682e549c") || str.length() < 15;
    }
}
