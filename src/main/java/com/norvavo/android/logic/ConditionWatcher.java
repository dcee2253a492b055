/*
 * Starts, stops and tracks the device-condition watchers, and builds one-off JSON snapshots of the
 * device's condition. The constructor builds one watcher for each condition area and starts with
 * no filters hooked. hook and unhook map a Filter to its watchers and keep the set of hooked
 * filters in step, and unhookAll stops every hooked filter. getFullCondition is static and uses
 * none of that state: it reads each condition fresh when called. In the document, AbstractClient
 * uses a snapshot as the initial condition of a new Session and calls unhookAll from finish.
 */
package com.norvavo.android.logic;

import android.content.Context;

import com.norvavo.android.conditions.BuildCondition;
import com.norvavo.android.conditions.bluetooth.BluetoothConditionWatcher;
import com.norvavo.android.conditions.location.LocationCondition;
import com.norvavo.android.conditions.location.LocationConditionWatcher;
import com.norvavo.android.conditions.network.NetworkConditionWatcher;
import com.norvavo.android.conditions.network.NetworkingCondition;
import com.norvavo.android.conditions.power.PowerCondition;
import com.norvavo.android.conditions.power.PowerConditionWatcher;
import com.norvavo.android.conditions.screen.ScreenCondition;
import com.norvavo.android.conditions.screen.ScreenConditionWatcher;
import com.norvavo.android.conditions.system.SystemCondition;
import com.norvavo.android.conditions.system.SystemConditionWatcher;
import com.norvavo.android.conditions.telephony.TelephonyCondition;
import com.norvavo.android.conditions.telephony.TelephonyConditionWatcher;
import com.norvavo.android.inject.DaggerInjector;
import com.norvavo.android.log.LibLog;
import com.norvavo.android.protocol.JsonUtils;
import com.norvavo.android.protocol.model.BootstrapConfiguration.Filter;

import java.util.EnumSet;

import org.json.JSONObject;

/**
 * Hooks and unhooks the watchers of the various device conditions (screen, power, location, network,
 * telephony, system) and builds snapshots of the full device condition.
 */
public class ConditionWatcher {

    public static final String TAG = ConditionWatcher.class.getSimpleName();

    /**
     * Each watcher is built once in the constructor and is then only hooked or unhooked, never
     * replaced. NETWORK drives two of them: this one and the Bluetooth watcher.
     */
    ScreenConditionWatcher screenConditionWatcher;
    PowerConditionWatcher powerConditionWatcher;
    TelephonyConditionWatcher telephonyConditionWatcher;
    SystemConditionWatcher systemConditionWatcher;
    LocationConditionWatcher locationConditionWatcher;
    NetworkConditionWatcher networkConditionWatcher;
    BluetoothConditionWatcher bluetoothConditionWatcher;

    /**
     * Holds the filters hook has recorded and unhook has not yet removed. It is never null after
     * construction, because the constructor creates it empty.
     */
    private EnumSet<Filter> hooks;

    public boolean isHooked(Filter filter) {
        // EnumSet.contains returns false for null rather than throwing.
        return hooks.contains(filter);
    }

    /**
     * Serializes a snapshot of the device's location, networking, telephony, system, build, screen and power conditions.
     *
     * @return Full snapshot of the current condition of the device.
     */
    public static JSONObject getFullCondition() {
        // Each condition except the build one is created new on every call, and acquire runs
        // before toJson so that each part holds current readings. An example result has the keys
        // location, networking, telephony, system, build, screen and power.
        Context context = DaggerInjector.get().getContext();
        JSONObject fullCondition = new JSONObject();
        LocationCondition locationCondition = new LocationCondition();
        locationCondition.acquire();
        JsonUtils.safePut(fullCondition, "location", locationCondition.toJson());
        NetworkingCondition networkingCondition = new NetworkingCondition();
        networkingCondition.acquire();
        JsonUtils.safePut(fullCondition, "networking", networkingCondition.toJson());
        TelephonyCondition telephonyCondition = new TelephonyCondition(context);
        telephonyCondition.acquire();
        JsonUtils.safePut(fullCondition, "telephony", telephonyCondition.toJson());
        SystemCondition systemCondition = new SystemCondition(context);
        systemCondition.acquire();
        JsonUtils.safePut(fullCondition, "system", systemCondition.toJson());
        // Unlike the other conditions, the build condition comes from the injector, so the same
        // object may be acquired again on later calls.
        BuildCondition buildCondition = DaggerInjector.get().getBuildCondition();
        buildCondition.acquire();
        JsonUtils.safePut(fullCondition, "build", buildCondition.toJson());
        ScreenCondition screenCondition = new ScreenCondition(context);
        screenCondition.acquire();
        JsonUtils.safePut(fullCondition, "screen", screenCondition.toJson());
        PowerCondition powerCondition = new PowerCondition(context);
        powerCondition.acquire();
        JsonUtils.safePut(fullCondition, "power", powerCondition.toJson());
        return fullCondition;
    }

    public ConditionWatcher(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null");
        }

        // An empty set, so isHooked returns false for every filter until hook is called.
        hooks = EnumSet.noneOf(Filter.class);

        screenConditionWatcher = new ScreenConditionWatcher(context);
        powerConditionWatcher = new PowerConditionWatcher(context);
        telephonyConditionWatcher = new TelephonyConditionWatcher(context);
        systemConditionWatcher = new SystemConditionWatcher(context);
        locationConditionWatcher = new LocationConditionWatcher();
        networkConditionWatcher = new NetworkConditionWatcher(context);
        bluetoothConditionWatcher = new BluetoothConditionWatcher();
    }

    /**
     * The activation method for a hook against a particular filter. This hooks the sub-watchers belonging to the filter
     * and keeps track of which filters are currently hooked.
     *
     * @param filter The filter that we are hooking
     */
    public void hook(Filter filter) {
        if (filter == null) {
            throw new IllegalArgumentException("Filter cannot be null");
        }

        // The switch has no default. A filter with no case here starts no watcher but is still
        // added to the set below.
        switch (filter) {
            case SCREEN:
                screenConditionWatcher.hook();
                break;

            case POWER:
                powerConditionWatcher.hook();
                break;

            case LOCATION:
                locationConditionWatcher.hook();
                break;

            case NETWORK:
                networkConditionWatcher.hook();
                // NETWORK covers both network and Bluetooth watchers, and unhook stops both for
                // the same filter.
                bluetoothConditionWatcher.hook();
                break;

            case TELEPHONY:
                telephonyConditionWatcher.hook();
                break;

            case SYSTEM:
                systemConditionWatcher.hook();
                break;
        }

        // The set is added to after the watchers start. Hooking the same filter twice calls its
        // watchers' hook again, while the set still holds one entry.
        hooks.add(filter);
    }

    /**
     * Unhooks a filter, stopping its associated watchers, and updates the book keeping within the ConditionWatcher too.
     *
     * @param filter Filter subsystem to unhook.
     */
    public void unhook(Filter filter) {
        // A filter that is not in the set is logged and skipped, so no watcher's unhook is called
        // for it.
        if (!isHooked(filter)) {
            LibLog.w(TAG, "Attempted to unhook condition filter " + filter.toString() + " when it wasn't hooked");
            return;
        }

        switch (filter) {
            case SCREEN:
                screenConditionWatcher.unhook();
                break;

            case POWER:
                powerConditionWatcher.unhook();
                break;

            case LOCATION:
                locationConditionWatcher.unhook();
                break;

            case NETWORK:
                networkConditionWatcher.unhook();
                bluetoothConditionWatcher.unhook();
                break;

            case TELEPHONY:
                telephonyConditionWatcher.unhook();
                break;

            case SYSTEM:
                systemConditionWatcher.unhook();
                break;
        }

        // Removed only after the watchers stop, so isHooked stays true until they have been told
        // to unhook.
        hooks.remove(filter);
    }

    /**
     * Unhooks all hooked subsystems, which also clears them from the managed EnumSet.
     */
    public void unhookAll() {
        LibLog.v(TAG, "Unhooking all condition watcher subsystems");

        // Goes through the enum's declared values rather than the set itself. This means unhook
        // can remove entries from the set during the loop without disturbing the iteration.
        for (Filter hook : Filter.values()) {
            if (isHooked(hook)) {
                unhook(hook);
            }
        }

        LibLog.d(TAG, "Unhooked all condition watcher subsystems");
    }
}
