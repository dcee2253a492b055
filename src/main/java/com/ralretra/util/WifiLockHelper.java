/*
 * Keeps two process-wide Wi-Fi locks, a full one and a high-performance one, held from acquire
 * until release. Both methods synchronize on the class, so the two static fields change under one
 * monitor.
 */
package com.ralretra.util;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;

public final class WifiLockHelper {

	private static WifiManager.WifiLock fullLock;
	private static WifiManager.WifiLock highPerfLock;
	
	public synchronized static void acquire(Context context) {
		final WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // A second acquire does nothing while a lock is stored; if creating or acquiring fails,
        // the field is reset to null so a later call tries again.
        if (fullLock == null) {
        	try {
        		Log.d("WifiLockHelper acquiring WIFI_MODE_FULL wifi lock...");
				fullLock = wifiMgr.createWifiLock(WifiManager.WIFI_MODE_FULL, VippieApplication.class.getSimpleName());
				if (!fullLock.isHeld()) {
					fullLock.acquire();
					Log.d("WifiLockHelper WIFI_MODE_FULL wifi lock acquired");
				}
			} catch (Exception e) {
				Log.e("WifiLockHelper Error acquiring WIFI_MODE_FULL wifi lock: " + e);
				fullLock = null;
			}
        }
        if (highPerfLock == null) {
        	try {
        		Log.d("WifiLockHelper acquiring WIFI_MODE_FULL_HIGH_PREF wifi lock...");
    			highPerfLock = wifiMgr.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, VippieApplication.class.getSimpleName());
    			if (!highPerfLock.isHeld()) {
    				highPerfLock.acquire();
    				Log.d("WifiLockHelper WIFI_MODE_FULL_HIGH_PREF wifi lock acquired");
    			}
			} catch (Exception e) {
				Log.e("WifiLockHelper Error acquiring WIFI_MODE_FULL_HIGH_PREF wifi lock: " + e);
				highPerfLock = null;
			}
        }
	}
	
	public synchronized static void release() {
		// Each lock is released in its own try block, so a failure on the first does not stop the
		// second.
		if (fullLock != null) {
			try {
				// A lock that is stored but not held is kept, so the next acquire will not create
				// a new one.
				if (fullLock.isHeld()) {
					fullLock.release();
					fullLock = null;
					Log.d("WifiLockHelper WIFI_MODE_FULL wifi lock released");
				}
			} catch (Exception e) {
				Log.e("WifiLockHelper Error releasing WIFI_MODE_FULL wifi lock: " + e);
			}
		}
		if (highPerfLock != null) {
			try {
				if (highPerfLock.isHeld()) {
					highPerfLock.release();
					highPerfLock = null;
					Log.d("WifiLockHelper WIFI_MODE_FULL_HIGH_PREF wifi lock released");
				}
			} catch (Exception e) {
				Log.e("WifiLockHelper Error releasing WIFI_MODE_FULL_HIGH_PREF wifi lock: " + e);
			}
		}
	}
}
