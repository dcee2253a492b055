/*
 * Listens for connectivity, Wi-Fi signal and Bluetooth broadcasts and turns each handled one into
 * a JSON condition that is pushed to the injected client under the NETWORK filter. hook must run
 * before any broadcast can arrive, and unhook detaches the one shared receiver from the Context
 * given to the constructor. A connectivity change produces either a fixed "none" record or a full
 * NetworkingCondition snapshot. A confirmed connection also notifies the client on a separate
 * thread.
 */
package com.norvavo.android.conditions.network;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.norvavo.android.conditions.bluetooth.BluetoothNetworkingCondition;
import com.norvavo.android.inject.DaggerInjector;
import com.norvavo.android.log.LibLog;
import com.norvavo.android.protocol.JsonUtils;
import com.norvavo.android.protocol.model.BootstrapConfiguration;

import org.json.JSONObject;

public class NetworkConditionWatcher {

  private static final String TAG = NetworkConditionWatcher.class.getSimpleName();
  /**
   * One receiver instance serves every filter registered in hook, and onReceive dispatches on the
   * action string.
   */
  private final BroadcastReceiver networkBroadcastReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(final Context context, final Intent intent) {
      JSONObject condition;
      final String action = intent.getAction();
      if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
        condition = new JSONObject();
        // The extra defaults to false when it is absent, so a broadcast without it counts as
        // having connectivity and takes the snapshot path.
        final boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        if (noConnectivity) {
          LibLog.d(TAG, "Detected no connectivity.");
          JSONObject networking = new JSONObject();
          // Produces {"networking":{"active-interface":"none"}} without querying the system,
          // because no interface is up.
          JsonUtils.safePut(networking, "active-interface", "none");
          JsonUtils.safePut(condition, "networking", networking);
        } else {
          final NetworkingCondition networking = new NetworkingCondition();
          // A new NetworkingCondition is created and acquired for each broadcast, so each report
          // reflects the current state and carries no keys from earlier events.
          networking.acquire();
          JsonUtils.safePut(condition, "networking", networking.toJson());
          final NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
          if (networkInfo != null && networkInfo.isConnected()) {
            // onNetworkConnection runs on its own thread, so the receiver callback, which runs on
            // the main thread, returns without waiting for it. It fires only when the broadcast's
            // NetworkInfo says connected, not merely connecting.
            new Thread() {
              @Override
              public void run() {
                DaggerInjector.get().getAbstractClient().onNetworkConnection();
              }
            }.start();
          }
        }
        // Both branches reach this call, so every connectivity broadcast yields exactly one
        // putCondition.
        DaggerInjector.get().getAbstractClient().putCondition(condition, BootstrapConfiguration.Filter.NETWORK);
      } else if (action.equals(WifiManager.RSSI_CHANGED_ACTION)) {
        // Signal strength changes are not reported
      } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
        BluetoothNetworkingCondition bluetoothCondition = new BluetoothNetworkingCondition();
        bluetoothCondition.acquire();
        JSONObject jsonObject = new JSONObject();
        JSONObject interfacesJson = new JSONObject();
        JSONObject bluetooth = new JSONObject();

        JsonUtils.safePut(interfacesJson, "bluetooth", bluetoothCondition.toJson());
        JsonUtils.safePut(jsonObject, "interfaces", interfacesJson);
        // Nests the snapshot as {"networking":{"interfaces":{"bluetooth":...}}}, the same shape
        // NetworkingCondition uses. It carries only the Bluetooth interface, with its full JSON in
        // every mode.
        JsonUtils.safePut(bluetooth, "networking", jsonObject);
        DaggerInjector.get().getAbstractClient().putCondition(bluetooth, BootstrapConfiguration.Filter.NETWORK);
      }
    }

  };

  Context context;

  public NetworkConditionWatcher(Context context) {
    this.context = context;
  }

  public void hook() {
    context.registerReceiver(networkBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    context.registerReceiver(networkBroadcastReceiver, new IntentFilter(WifiManager.RSSI_CHANGED_ACTION));
    context.registerReceiver(networkBroadcastReceiver, new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED));
    context.registerReceiver(networkBroadcastReceiver, new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED));
    context.registerReceiver(networkBroadcastReceiver, new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED));
    context.registerReceiver(networkBroadcastReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    context.registerReceiver(networkBroadcastReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
  }

  public void unhook() {
    // One call is enough because every filter in hook was registered with this same receiver
    // object.
    com.norvavo.android.util.System.unregisterReceiverSafely(context, networkBroadcastReceiver);
  }
}
