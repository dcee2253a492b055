package com.norvavo.android.conditions.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.norvavo.android.inject.DaggerInjector;
import com.norvavo.android.protocol.JsonUtils;
import com.norvavo.android.protocol.model.BootstrapConfiguration;

import org.json.JSONObject;

/**
 * While hooked, posts a "system" condition when the locale or time zone changes or storage runs
 * low or recovers.
 */
public class SystemConditionWatcher {

    Context context;

    private final BroadcastReceiver systemReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SystemCondition system = new SystemCondition(context);
            system.acquire();
            JSONObject condition = new JSONObject();
            JsonUtils.safePut(condition, "system", system.toJson());
            DaggerInjector.get().getAbstractClient().putCondition(condition, BootstrapConfiguration.Filter.SYSTEM);
        }
    };

    public SystemConditionWatcher(Context context) {
        this.context = context;
    }

    @SuppressWarnings("deprecation")
    public void hook() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_DEVICE_STORAGE_LOW);
        filter.addAction(Intent.ACTION_DEVICE_STORAGE_OK);
        context.registerReceiver(systemReceiver, filter);
    }

    public void unhook() {
        com.norvavo.android.util.System.unregisterReceiverSafely(context, systemReceiver);
    }
}
