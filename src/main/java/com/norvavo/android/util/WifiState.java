package com.norvavo.android.util;

/**
 * Wi-Fi state as DaggerModule.provideWifiState reads it; UNKNOWN without ACCESS_NETWORK_STATE.
 */
public enum WifiState {
    UNKNOWN,
    CONNECTING_OR_CONNECTED,
    DISCONNECTED
}
