/*
 * Picks a Bluetooth controller by API level when constructed and forwards connection queries,
 * requests and listener registration to it. Level 8 and above get the SCO-broadcast controller;
 * lower levels get one that does nothing and reports disconnected. start and release are reached
 * through the public controller field.
 */
package com.jalvatra.media.audio.bluetooth;

import android.content.Context;
import android.os.Build;

import com.ralretra.commons.util.Log;

public final class BluetoothManager {
    // Dynamic
    public BluetoothController controller; 
    
    public BluetoothManager(Context context) {
        // Build.VERSION.SDK is a string, parsed into the level: "8" selects
        // BluetoothApi8Controller, "7" the no-op one.
        controller = (Integer.parseInt(Build.VERSION.SDK) >= 8 ? new BluetoothApi8Controller(context) : new NoOpBluetoothController());
    }
    
    /**
     * Uses the same level test as the constructor.
     */
    public synchronized static boolean isSupported() {
        Log.v("Bluetooth checking if bluetooth is supported...");
        boolean levelSupported = Integer.parseInt(Build.VERSION.SDK) >= 8 ? true : false;
        if (!levelSupported) {
            Log.v("Bluetooth not supported in current api level");
        } else {
            Log.v("Bluetooth is supported");
            return true;
        }
        return false;
    }

    /** Public **/
    public boolean isConnected() {
        return controller.isConnected();
    }

    public void setConnected(boolean isConnected) {
        controller.setConnected(isConnected);
    }
    
    public void setListener(BluetoothStateListener listener) {
        controller.setListener(listener);
    }
}
