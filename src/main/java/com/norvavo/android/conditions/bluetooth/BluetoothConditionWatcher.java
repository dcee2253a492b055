package com.norvavo.android.conditions.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.norvavo.android.inject.DaggerInjector;
import com.norvavo.android.protocol.JsonUtils;
import com.norvavo.android.protocol.model.BootstrapConfiguration;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reports a change in Bluetooth pairing as a networking condition. It listens only for
 * ACTION_BOND_STATE_CHANGED once hook() has registered it.
 */
public class BluetoothConditionWatcher extends BroadcastReceiver {

    Context context;
    BluetoothAdapter bluetoothAdapter;

    public BluetoothConditionWatcher() {
        // Injection sets context, which hook() and unhook() need, so it must happen before either
        // is called.
        DaggerInjector.get().inject(this);
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Returns an empty set when the device has no Bluetooth adapter, so callers can always
     * iterate.
     */
    Set<BluetoothDevice> getBondedDevices() {
        return bluetoothAdapter == null ? new HashSet<BluetoothDevice>() : bluetoothAdapter.getBondedDevices();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())) {
            BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            JSONArray devices = new JSONArray();
            for (BluetoothDevice device2 : getBondedDevices()) {
                // The changed device is left out here and added once below, with the states taken
                // from the intent.
                if (!device2.equals(device)) {
                    devices.put(BluetoothNetworkingCondition.describeBluetoothDeviceJson(device2));
                }
            }
            // A missing extra falls back to -1, which bondStateToString reports as "unknown".
            int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
            int previousState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, -1);
            JSONObject deviceJson = BluetoothNetworkingCondition.describeBluetoothDeviceJson(device);
            JsonUtils.safePut(deviceJson, "previous-state", bondStateToString(previousState));
            JsonUtils.safePut(deviceJson, "state", bondStateToString(state));
            devices.put(deviceJson);
            // The result nests as
            // conditions.networking.interfaces.bluetooth.medium.paired-devices.
            JSONObject medium = new JSONObject();
            JsonUtils.safePut(medium, "paired-devices", devices);
            JSONObject bluetooth = new JSONObject();
            JsonUtils.safePut(bluetooth, "medium", medium);
            JSONObject interfaces = new JSONObject();
            JsonUtils.safePut(interfaces, "bluetooth", bluetooth);
            JSONObject networking = new JSONObject();
            JsonUtils.safePut(networking, "interfaces", interfaces);
            JSONObject conditions = new JSONObject();
            JsonUtils.safePut(conditions, "networking", networking);
            DaggerInjector.get().getAbstractClient().putCondition(conditions, BootstrapConfiguration.Filter.NETWORK);
        }
    }

    public void hook() {
        context.registerReceiver(this, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
    }

    public void unhook() {
        com.norvavo.android.util.System.unregisterReceiverSafely(context, this);
    }

    /**
     * Any value other than the three bond constants, including -1, maps to "unknown".
     */
    public static String bondStateToString(int state) {
        String bondState = "unknown";
        switch (state) {
            case BluetoothDevice.BOND_NONE:
                return "none";
            case BluetoothDevice.BOND_BONDING:
                return "bonding";
            case BluetoothDevice.BOND_BONDED:
                return "bonded";
            default:
                return bondState;
            }
    }

}
