/*
 * Controller for API levels below 8: every method does nothing and isConnected returns false, so
 * callers need no level checks.
 */
package com.jalvatra.media.audio.bluetooth;

public final class NoOpBluetoothController implements BluetoothController {
    @Override
    public void start() { }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public void setConnected(boolean isConnected) { }

    @Override
    public void release() { }
    
    @Override
    public void setListener(BluetoothStateListener listener) { }
}
