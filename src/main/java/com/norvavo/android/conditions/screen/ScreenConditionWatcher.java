package com.norvavo.android.conditions.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.norvavo.android.inject.DaggerInjector;
import com.norvavo.android.protocol.JsonUtils;
import com.norvavo.android.protocol.model.BootstrapConfiguration;

import org.json.JSONObject;

/**
 * While hooked, posts a "screen" condition when the screen turns on or off or the configuration
 * (orientation) changes.
 */
public class ScreenConditionWatcher {

    Context context;

    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ScreenCondition screen = new ScreenCondition(context);
            screen.acquire();
            JSONObject condition = new JSONObject();
            JsonUtils.safePut(condition, "screen", screen.toJson());
            DaggerInjector.get().getAbstractClient().putCondition(condition, BootstrapConfiguration.Filter.SCREEN);
        }
    };

    public ScreenConditionWatcher(Context context) {
        this.context = context;
    }

    public void hook() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        context.registerReceiver(screenReceiver, filter);
    }

    public void unhook() {
        com.norvavo.android.util.System.unregisterReceiverSafely(context, screenReceiver);
    }
}
