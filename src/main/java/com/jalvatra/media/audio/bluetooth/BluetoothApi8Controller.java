/*
 * Controls Bluetooth SCO audio routing through AudioManager and tracks whether the SCO link is
 * connected. start must run first: it fetches the AudioManager and registers a receiver for SCO
 * audio state broadcasts, while setConnected uses that AudioManager and release unregisters the
 * receiver. The connected flag is changed both by setConnected requests and by broadcasts, always
 * under this object's lock. Broadcasts also notify the listener.
 */
package com.jalvatra.media.audio.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.ralretra.commons.util.Log;

public final class BluetoothApi8Controller implements BluetoothController {
    private Context context;
    /**
     * Written without the lock; the receiver copies it to a local, so the null check and the call
     * see the same reference.
     */
    BluetoothStateListener listener;

    private boolean connected;
    
    AudioManager audioManager;
    
    public BluetoothApi8Controller(Context context) {
        this.context = context;
    }

    /**
     * Registers a broadcast receiver for SCO audio state changes.
     */
    @Override
    public synchronized void start() {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        
        IntentFilter filter = new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED);
        try {
            context.registerReceiver(scoReceiver, filter);
            Log.d("Bluetooth broadcast receiver registered");
        } catch (Exception e) {
            Log.w("Bluetooth could not register broadcast receiver: " + e);
        }
    }

    private BroadcastReceiver scoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any state other than CONNECTED, including the -1 used when the extra is missing,
            // counts as disconnected.
            boolean connected = false;

            if (AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED.equals(intent.getAction())) {
                int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
                switch (state) {
                    case AudioManager.SCO_AUDIO_STATE_CONNECTED:
                        connected = true;
                        Log.i("Bluetooth state changed : CONNECTED");
                        break;
                    case AudioManager.SCO_AUDIO_STATE_DISCONNECTED:
                        Log.e("Bluetooth state changed : DISCONNECTED");
                        break;
                    default:
                        Log.i("Bluetooth state changed : UNKNOWN");
                        break;
                }
                // The flag update and the SCO stop hold the controller lock, so they cannot
                // interleave with setConnected.
                synchronized (BluetoothApi8Controller.this) {
                    updateConnected(connected);
                    if (!connected) {
                        audioManager.stopBluetoothSco();
                    }
                }
                
                BluetoothStateListener listener = BluetoothApi8Controller.this.listener;
                if (listener != null) {
                    // The listener is called outside the lock.
                    listener.onConnectionChanged(connected);
                }
            }
        }
    };

    @Override
    public synchronized boolean isConnected() {
        return connected;
    }


    @Override
    public synchronized void setConnected(boolean b) {
        Log.d("APILevel8BlueTooth isConnected: " + b);
        try {
            // Connect turns SCO routing on and then starts SCO; disconnect stops SCO first and
            // then turns routing off. The flag takes the requested value at once, and a later
            // broadcast can override it.
            if (b) {
                Log.d("Bluetooth connecting...");
                audioManager.setBluetoothScoOn(true);
                audioManager.startBluetoothSco();
            } else {
                Log.d("Bluetooth disconnecting...");
                audioManager.stopBluetoothSco();
                audioManager.setBluetoothScoOn(false);
            }
            updateConnected(b);
        } catch (Exception e) {
            // Any exception, including one from calling before start has set audioManager, is only
            // logged and leaves the flag unchanged.
            Log.w("Bluetooth connect failed: " + e);
        }
    }

    @Override
    public synchronized void release() {
        Log.d("Bluetooth releasing...");
        try {
            // Fails if start did not register the receiver, and the failure is only logged.
            context.unregisterReceiver(scoReceiver);
            Log.d("Bluetooth broadcast receiver unregistered");
        } catch (Exception e) {
            Log.w("Bluetooth could not unregister broadcast receiver: " + e);
        }
        Log.d("Bluetooth released");
    }

    @Override
    public void setListener(BluetoothStateListener listener) {
        this.listener = listener;
    }

    synchronized void updateConnected(boolean isConnected) {
        connected = isConnected;
        Log.d("Bluetooth connected:" + isConnected);
    }
}
