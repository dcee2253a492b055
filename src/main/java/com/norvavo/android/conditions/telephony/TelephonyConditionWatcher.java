/*
 * Listens for telephony changes and pushes each update to the injected client as a condition
 * nested under "telephony" with the TELEPHONY filter. hook registers one listener with
 * service-state events, then tries to widen it to signal strength and cell location, logging and
 * carrying on when a permission is missing. Service-state changes are sent every time, while
 * signal strength reports are throttled through the shared lastReportTime. unhook clears every
 * subscription of the listener.
 */
package com.norvavo.android.conditions.telephony;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.norvavo.android.inject.DaggerInjector;
import com.norvavo.android.log.LibLog;
import com.norvavo.android.protocol.JsonUtils;
import com.norvavo.android.protocol.model.BootstrapConfiguration;

import org.json.JSONObject;

public class TelephonyConditionWatcher {

    private static final String TAG = TelephonyConditionWatcher.class.getSimpleName();

    /**
     * Minimum gap between signal-level reports; it is multiplied by 1000 before being compared
     * with millisecond timestamps.
     */
    private static final int SIGNAL_LEVEL_REPORT_INTERVAL = 30; // seconds

    TelephonyManager telephonyManager;

    Context context;

    /**
     * Set at construction, so the first signal report can come no sooner than 30 seconds after the
     * watcher is created.
     */
    private long lastReportTime;

    public TelephonyConditionWatcher(Context context) {
        this.context = context;
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        this.lastReportTime = System.currentTimeMillis();
    }

    /**
     * Hooks up updates of carrier info on connection change.
     */
    @SuppressWarnings("deprecation")
    public void hook() {
        int events = PhoneStateListener.LISTEN_SERVICE_STATE;
        // Service state is registered on its own first, so it stays active even if both wider
        // registrations below throw.
        this.telephonyManager.listen(phoneStateListener, events);

        try {
            // Each listen call for the same listener replaces its event mask, so every attempt
            // passes all events wanted so far.
            telephonyManager.listen(phoneStateListener, events | PhoneStateListener.LISTEN_SIGNAL_STRENGTH);
            // The mask is widened only after the call succeeds, so the cell-location attempt does
            // not re-request a flag that was just denied.
            events |= PhoneStateListener.LISTEN_SIGNAL_STRENGTH;
        } catch (SecurityException e) {
            LibLog.w(TAG, "Permission denied for requesting singnal strength updates (READ_PHONE_STATE)");
        }

        try {
            telephonyManager.listen(phoneStateListener, events | PhoneStateListener.LISTEN_CELL_LOCATION);
        } catch (SecurityException e) {
            LibLog.w(TAG, "Permission denied for requesting cell location updates (ACCESS_COARSE_LOCATION)");
        }
    }

    /**
     * Unhooks tracking of carrier info.
     */
    public void unhook() {
        // LISTEN_NONE drops every event this listener was registered for, whatever mask hook ended
        // with.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    /**
     * The listener is created when the object is created, before hook runs, so hook and unhook
     * always refer to the same instance.
     */
    private final PhoneStateListener phoneStateListener = new PhoneStateListener() {

        /**
         * Carrier and roaming updates
         */
        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            JSONObject json = new JSONObject();
            JsonUtils.safePut(json, "carrier", serviceState.getOperatorAlphaLong());
            JsonUtils.safePut(json, "roaming", serviceState.getRoaming());

            JSONObject container = new JSONObject();
            JsonUtils.safePut(container, "telephony", json);
            // Only carrier and roaming are sent here, wrapped as {"telephony": {...}} like the
            // signal updates.
            DaggerInjector.get().getAbstractClient().putCondition(container, BootstrapConfiguration.Filter.TELEPHONY);
        }

        /**
         * Signal strength updates
         */
        @Override
        public void onSignalStrengthChanged(int asu) {
            long now = System.currentTimeMillis();
            // Throttles reports, for example 29999 ms after the last report nothing is sent, while
            // at 30000 ms a report goes out and the timer resets.
            if (now - lastReportTime >= SIGNAL_LEVEL_REPORT_INTERVAL * 1000) {
                lastReportTime = now;
                JSONObject json = new JSONObject();
                JsonUtils.safePut(json, "signal-level", asu);
                JSONObject container = new JSONObject();
                JsonUtils.safePut(container, "telephony", json);
                DaggerInjector.get().getAbstractClient().putCondition(container, BootstrapConfiguration.Filter.TELEPHONY);
            }
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            // The GSM strength, in ASU units, is routed through the single-value callback so both
            // paths share the throttle.
            int level = signalStrength.getGsmSignalStrength();
            onSignalStrengthChanged(level);
        }
    };
}
