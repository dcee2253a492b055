package com.norvavo.android.conditions.power;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.norvavo.android.inject.DaggerInjector;
import com.norvavo.android.protocol.JsonUtils;
import com.norvavo.android.protocol.model.BootstrapConfiguration;

import org.json.JSONObject;

/**
 * While hooked, posts a "power" condition when the charger is connected or removed and when the
 * battery gets low or recovers.
 */
public class PowerConditionWatcher {

    Context context;

    private final BroadcastReceiver powerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PowerCondition power = new PowerCondition(context);
            power.acquire();
            JSONObject condition = new JSONObject();
            JsonUtils.safePut(condition, "power", power.toJson());
            DaggerInjector.get().getAbstractClient().putCondition(condition, BootstrapConfiguration.Filter.POWER);
        }
    };

    public PowerConditionWatcher(Context context) {
        this.context = context;
    }

    public void hook() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        filter.addAction(Intent.ACTION_BATTERY_LOW);
        filter.addAction(Intent.ACTION_BATTERY_OKAY);
        context.registerReceiver(powerReceiver, filter);
    }

    public void unhook() {
        com.norvavo.android.util.System.unregisterReceiverSafely(context, powerReceiver);
    }
}
