package com.norvavo.android.conditions.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.norvavo.android.conditions.ConditionModel;
import com.norvavo.android.device.BluetoothDeviceClassMapper;
import com.norvavo.android.protocol.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Collects adapter state, scan mode, name, address and paired devices. Name, scan mode and paired
 * devices are stored under "medium"; state and mac are stored at the top level.
 */
public class BluetoothNetworkingCondition implements ConditionModel {

    BluetoothAdapter bluetoothAdapter;

    JSONObject jsonObject = new JSONObject();
    JSONObject mediumJson = new JSONObject();

    public BluetoothNetworkingCondition() {
        // Makes sure the calling thread has a Looper before getDefaultAdapter is called.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // "medium" is attached before any fetch fills it.
        JsonUtils.safePut(jsonObject, "medium", mediumJson);
    }

    public static JSONObject describeBluetoothDeviceJson(BluetoothDevice bluetoothDevice) {
        // Returns NULL instead of an object when the device or its Bluetooth class is missing.
        // Callers may therefore put NULL entries into their arrays.
        if (bluetoothDevice == null || bluetoothDevice.getBluetoothClass() == null) {
            return NULL;
        }
        BluetoothClass bluetoothClass = bluetoothDevice.getBluetoothClass();
        JSONObject jsonObject = new JSONObject();
        JsonUtils.safePut(jsonObject, "state", BluetoothConditionWatcher.bondStateToString(bluetoothDevice.getBondState()));
        JsonUtils.safePut(jsonObject, "name", bluetoothDevice.getName());
        JsonUtils.safePut(jsonObject, "mac", bluetoothDevice.getAddress());
        BluetoothDeviceClassMapper map = new BluetoothDeviceClassMapper(bluetoothClass);
        JSONObject classObj = new JSONObject();
        JsonUtils.safePut(jsonObject, "class", classObj);
        JsonUtils.safePut(classObj, "major", map.getMajorClass());
        JsonUtils.safePut(classObj, "minor", map.getMinorClass());
        return jsonObject;
    }


    /**
     * A NullPointerException from getName is swallowed, so "device-name" is then absent.
     */
    void fetchDeviceName() {
        try {
            JsonUtils.safePut(mediumJson, "device-name", bluetoothAdapter.getName());
        } catch (NullPointerException e) {
        }
    }

    void fetchMacAddress() {
        JsonUtils.safePut(jsonObject, "mac", bluetoothAdapter.getAddress());
    }

    void fetchAdapterState() {
        String state = "unknown";
        // States outside the four listed constants are reported as "unknown".
        switch (bluetoothAdapter.getState()) {
            case BluetoothAdapter.STATE_OFF:
                state = "off";
                break;
            case BluetoothAdapter.STATE_TURNING_OFF:
                state = "turning off";
                break;
            case BluetoothAdapter.STATE_ON:
                state = "on";
                break;
            case BluetoothAdapter.STATE_TURNING_ON:
                state = "turning on";
                break;
        }
        JsonUtils.safePut(jsonObject, "state", state);
    }

    void fetchAvailability() {
        String availability = "unknown";
        // Scan modes outside the three listed constants are reported as "unknown".
        switch (bluetoothAdapter.getScanMode()) {
            case BluetoothAdapter.SCAN_MODE_NONE:
                availability = "none";
                break;
            case BluetoothAdapter.SCAN_MODE_CONNECTABLE:
                availability = "connectable";
                break;
            case BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE:
                availability = "discoverable";
                break;
        }
        JsonUtils.safePut(mediumJson, "availability", availability);
    }

    void fetchPairedDevices() {
        JSONArray pairedDevices = new JSONArray();
        for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
            pairedDevices.put(describeBluetoothDeviceJson(device));
        }
        JsonUtils.safePut(mediumJson, "paired-devices", pairedDevices);
    }

    @Override
    public void acquire() {
        // Without an adapter nothing is fetched, and toJson holds only an empty "medium".
        if (bluetoothAdapter != null) {
            fetchDeviceName();
            fetchMacAddress();
            fetchAdapterState();
            fetchAvailability();
            fetchPairedDevices();
        }
    }

    /**
     * True only after acquire() has recorded STATE_ON; before acquire() it is always false.
     */
    public boolean isTurnedOn() {
        return jsonObject.optString("state", "unknown").equals("on");
    }

    @Override
    public JSONObject toJson() {
        return jsonObject;
    }
}
