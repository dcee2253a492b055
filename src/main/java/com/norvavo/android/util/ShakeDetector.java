package com.norvavo.android.util;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.norvavo.android.Applause;
import com.norvavo.android.config.Configuration;
import com.norvavo.android.log.LibLog;

/**
 * Watches the accelerometer while enabled and reports a shake to its OnDeviceShakenListener. A
 * shake is an acceleration above SHAKE_THRESHOLD_GRAVITY; shakes closer together than
 * SHAKE_SLOP_TIME_MS count once. Only QA mode has the report UI that a shake opens.
 */
public class ShakeDetector implements SensorEventListener {

    public interface OnDeviceShakenListener {
        /**
         * @return true when the shake was consumed
         */
        boolean onDeviceShaken();
    }

    static final String TAG = "APPLAUSE_SHAKE";
    static final float SHAKE_THRESHOLD_GRAVITY = 2.7f;
    static final long SHAKE_SLOP_TIME_MS = 1000;

    final SensorManager sensorManager;
    final Configuration configuration;
    OnDeviceShakenListener listener;
    boolean enabled = false;
    long lastShakeTime = 0;

    public ShakeDetector(SensorManager sensorManager, Configuration configuration) {
        this.sensorManager = sensorManager;
        this.configuration = configuration;
    }

    public synchronized void enable() {
        if (enabled || configuration.mode != Applause.Mode.QA || sensorManager == null) {
            return;
        }
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer == null) {
            LibLog.w(TAG, "No accelerometer: shake to report is off");
            return;
        }
        if (listener == null) {
            listener = new DeviceShakenListener();
        }
        enabled = sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
    }

    public synchronized void disable() {
        if (enabled) {
            sensorManager.unregisterListener(this);
            enabled = false;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
        double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);
        if (gForce > SHAKE_THRESHOLD_GRAVITY) {
            long now = java.lang.System.currentTimeMillis();
            if (now - lastShakeTime < SHAKE_SLOP_TIME_MS) {
                return;
            }
            lastShakeTime = now;
            listener.onDeviceShaken();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
