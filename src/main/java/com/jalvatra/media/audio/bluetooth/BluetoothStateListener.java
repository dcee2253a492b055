/*
 * Callback that receives the new Bluetooth SCO connection state when a controller reports a
 * change.
 */
package com.jalvatra.media.audio.bluetooth;

public interface BluetoothStateListener {
    public void onConnectionChanged(boolean isConnected);
}
