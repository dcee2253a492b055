/*
 * Contract for Bluetooth audio controllers: start, query or request the connection, release, and
 * register a state listener.
 */
package com.jalvatra.media.audio.bluetooth;

public interface BluetoothController {
    public void start();
    public boolean isConnected();
    public void setConnected(boolean isConnected);
    public void release();
    public void setListener(BluetoothStateListener listener);
}
