/*
 * Builds a JSON snapshot of the device's network interfaces, with Wi-Fi and Bluetooth details
 * under "interfaces" and the active connection type under "active-interface". The constructor's
 * injection supplies configuration and manifestProvider, which every fetch reads, so it must
 * complete before acquire. acquire fills interfacesJson and jsonObject in place, and toJson
 * returns that same object.
 */
package com.norvavo.android.conditions.network;

import android.bluetooth.BluetoothAdapter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.norvavo.android.Applause;
import com.norvavo.android.conditions.ConditionModel;
import com.norvavo.android.conditions.ManifestProvider;
import com.norvavo.android.conditions.bluetooth.BluetoothNetworkingCondition;
import com.norvavo.android.config.Configuration;
import com.norvavo.android.inject.DaggerInjector;
import com.norvavo.android.log.LibLog;
import com.norvavo.android.protocol.JsonUtils;

import org.json.JSONObject;

import java.util.Locale;

public class NetworkingCondition implements ConditionModel {
  private static final String TAG = NetworkingCondition.class.getSimpleName();
  Configuration configuration;
  ConnectivityManager connectivityManager;
  ManifestProvider manifestProvider;
  /**
   * acquire never resets this object. A second acquire overwrites keys but keeps any key it no
   * longer writes, such as an active-interface from an earlier run.
   */
  JSONObject jsonObject = new JSONObject();
  JSONObject interfacesJson = new JSONObject();
  BluetoothAdapter bluetoothAdapter;

  public NetworkingCondition() {
    DaggerInjector.get()
        .inject(this);
    bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
  }

  void fetchWifiInterfaceInfo() {
    // Both permissions are required, and if either is missing no "wifi" key is written at all.
    if (manifestProvider.hasPermission(android.Manifest.permission.ACCESS_WIFI_STATE) && manifestProvider.hasPermission(
        android.Manifest.permission.ACCESS_NETWORK_STATE)) {
      // QA mode reports the full Wi-Fi condition. Any other mode records only true, meaning the
      // Wi-Fi state was readable.
      if (configuration.mode == Applause.Mode.QA) {
        final WifiNetworkingCondition wifiNetworkingCondition = DaggerInjector.get()
            .getWifiNetworkCondition();
        JsonUtils.safePut(interfacesJson, "wifi", wifiNetworkingCondition.toJson());
      } else {
        JsonUtils.safePut(interfacesJson, "wifi", true);
      }
    } else {
      LibLog.w(TAG, "Permission denied for reading network state (ACCESS_WIFI_STATE)");
    }
  }

  void fetchBluetoothInterfaceInfo() {
    if (manifestProvider.hasPermission(android.Manifest.permission.BLUETOOTH) && bluetoothAdapter != null) {
      BluetoothNetworkingCondition bluetoothCondition = new BluetoothNetworkingCondition();
      bluetoothCondition.acquire();
      if (configuration.mode == Applause.Mode.QA) {
        JsonUtils.safePut(interfacesJson, "bluetooth", bluetoothCondition.toJson());
      } else {
        // Outside QA mode only the on/off state is reported, for example "bluetooth": false.
        JsonUtils.safePut(interfacesJson, "bluetooth", bluetoothCondition.isTurnedOn());
      }
    } else {
      LibLog.w(TAG, "Permission denied for reading Bluetooth (BLUETOOTH)");
    }
  }

  void fetchActiveInterface() {
    if (manifestProvider.hasPermission(android.Manifest.permission.ACCESS_NETWORK_STATE)) {
      final NetworkInfo active = DaggerInjector.get()
          .getConnectivityManager()
          .getActiveNetworkInfo();
      if (active != null) {
        // Lowercasing with Locale.ROOT turns a type name like "WIFI" into "wifi" whatever the
        // device locale is. With no active network the key is left out.
        JsonUtils.safePut(jsonObject, "active-interface", active.getTypeName().toLowerCase(Locale.ROOT));
      }
    }
  }

  @Override
  public JSONObject toJson() {
    return jsonObject;
  }

  @Override
  public void acquire() {
    fetchWifiInterfaceInfo();
    fetchBluetoothInterfaceInfo();
    fetchActiveInterface();
    JsonUtils.safePut(jsonObject, "interfaces", interfacesJson);
  }
}
