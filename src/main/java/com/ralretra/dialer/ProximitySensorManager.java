/*
 * Switches proximity handling on and off through one of three strategies, chosen once in the
 * constructor. The reflective strategy is used when PowerManager exposes both hidden proximity
 * flags and WakeLock.release(int). Otherwise API 21 and above get a plain wake lock created with
 * flag 32, and older devices get a no-op. setProximityActive(true) acquires and
 * setProximityActive(false) releases; repeating the same value changes nothing. The wake locks
 * live in static fields, so all instances of a strategy class share them.
 */
package com.ralretra.dialer;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

import com.ralretra.commons.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class ProximitySensorManager {
    private Context context;
    private ProximityStrategy strategy;

    private interface ProximityStrategy {
        void applyState(boolean z);
    }

    private static final class NoOpProximityStrategy implements ProximityStrategy {
        private NoOpProximityStrategy() {
        }

        public void applyState(boolean proximityState) {
        }
    }

    // Uses hidden PowerManager flags and WakeLock.release(int), looked up by reflection
    private static final class ReflectiveProximityStrategy implements ProximityStrategy {
        /**
         * Static, so each new reflective strategy overwrites the flags, the method and the wake
         * lock set by any earlier one.
         */
        private static int screenOffWakeLockFlag;
        private static PowerManager.WakeLock proximityWakeLock;
        private static Method releaseMethod;
        private static int waitForProximityNegativeFlag;
        private Context context;

        public ReflectiveProximityStrategy(Context context) {
            this.context = context;

            Field flagField = findScreenOffWakeLockField();
            if (flagField != null) {
                try {
                    // The argument is ignored because the field is static. If reading fails, the
                    // flag keeps its previous value, which starts as 0.
                    screenOffWakeLockFlag = flagField.getInt(PowerManager.class);
                    Log.v(String.format("PROXIMITY_SCREEN_OFF_WAKE_LOCK = %d", Integer.valueOf(screenOffWakeLockFlag)));
                } catch (Exception e) {
                    Log.w("Error while reading flag value: " + e);
                }
            }

            Field field = findWaitForProximityNegativeField();
            if (field != null) {
                try {
                    waitForProximityNegativeFlag = field.getInt(PowerManager.class);
                    Log.v(String.format("WAIT_FOR_PROXIMITY_NEGATIVE = %d", Integer.valueOf(waitForProximityNegativeFlag)));
                } catch (Exception e2) {
                    Log.w("Error while reading flag value: " + e2);
                }
            }

            releaseMethod = findReleaseMethod();
            PowerManager powerManager = (PowerManager) this.context.getSystemService("power");
            // The lock is created with whatever flag was read, and is held only between
            // applyState(true) and applyState(false).
            proximityWakeLock = powerManager.newWakeLock(screenOffWakeLockFlag, "Vippie");
        }

        public void applyState(boolean proximityState) {
            if (proximityState) {
                // Wake locks are reference counted by default, so acquiring only when not held
                // keeps a single release enough.
                if (!proximityWakeLock.isHeld()) {
                    proximityWakeLock.acquire();
                }
            } else if (proximityWakeLock.isHeld()) {
                try {
                    // Released through the reflected release(int) with the
                    // WAIT_FOR_PROXIMITY_NEGATIVE value; any error is only logged.
                    releaseMethod.invoke(proximityWakeLock, Integer.valueOf(waitForProximityNegativeFlag));
                } catch (Exception e) {
                    Log.e("Error while releasing proximity wakelock: " + e);
                }
            }
        }

        /**
         * Returns null, after logging, when the field is absent; the manager's constructor treats
         * that as unsupported.
         */
        static Field findScreenOffWakeLockField() {
            Field field = null;
            try {
                return PowerManager.class.getDeclaredField("PROXIMITY_SCREEN_OFF_WAKE_LOCK");
            } catch (Exception e) {
                Log.w("PROXIMITY_SCREEN_OFF_WAKE_LOCK obtain error: " + e);
                return field;
            }
        }

        static Field findWaitForProximityNegativeField() {
            Field field = null;
            try {
                return PowerManager.class.getDeclaredField("WAIT_FOR_PROXIMITY_NEGATIVE");
            } catch (Exception e) {
                Log.w("WAIT_FOR_PROXIMITY_NEGATIVE obtain error: " + e);
                return field;
            }
        }

        /**
         * Looks up the public release(int) overload; returns null when it does not exist.
         */
        static Method findReleaseMethod() {
            Method method = null;
            try {
                return PowerManager.WakeLock.class.getMethod("release", new Class[]{Integer.TYPE});
            } catch (Exception e) {
                Log.w("release method obtain error: " + e);
                return method;
            }
        }

    }


    private static final class WakeLockProximityStrategy implements ProximityStrategy {
        private static PowerManager.WakeLock wakeLock;
        private Context context;

        public WakeLockProximityStrategy(Context context) {
            this.context = context;
        }

        public void applyState(boolean proximityState) {
            PowerManager powerManager = (PowerManager) context.getSystemService("power");
            if (proximityState) {
                if (wakeLock == null) {
                    // Created on first activation and cleared after release, so each activation
                    // after a release makes a new lock.
                    wakeLock = powerManager.newWakeLock(32, "Vippie");
                }
                if (!wakeLock.isHeld()) {
                    wakeLock.acquire();
                    Log.v("Partial wakelock acquired");
                }
            } else if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
                wakeLock = null;
            }

        }

    }

    public ProximitySensorManager(Context context) {
        this.context = context;

        boolean isReflexProximitySensorSupported = true;

        Field screenOffWakeLockFlag = ReflectiveProximityStrategy.findScreenOffWakeLockField();
        Field waitForProximityNegativeFlag = ReflectiveProximityStrategy.findWaitForProximityNegativeField();
        Method releaseMethod = ReflectiveProximityStrategy.findReleaseMethod();

        // All three lookups must succeed; one missing member rules out the reflective strategy.
        if (screenOffWakeLockFlag == null || waitForProximityNegativeFlag == null || releaseMethod == null) {
            isReflexProximitySensorSupported = false;
        }

        if (isReflexProximitySensorSupported) {
            Log.d("Using undocumented strategy for proximity sensor");
            strategy = new ReflectiveProximityStrategy(context);
        } else if (Build.VERSION.SDK_INT >= 21) {
            Log.d("Using manual screen control strategy for proximity sensor");
            strategy = new WakeLockProximityStrategy(context);
        } else {
            strategy = new NoOpProximityStrategy();
        }
    }

    public void setProximityActive(boolean proximityState) {
        strategy.applyState(proximityState);
    }

}
