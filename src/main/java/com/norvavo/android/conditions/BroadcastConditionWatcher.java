package com.norvavo.android.conditions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.norvavo.android.inject.DaggerInjector;
import com.norvavo.android.protocol.JsonUtils;
import com.norvavo.android.protocol.model.BootstrapConfiguration;

import org.json.JSONObject;

/**
 * While hooked, posts a fresh condition under its filter's key whenever one of the given
 * broadcasts arrives.
 */
public abstract class BroadcastConditionWatcher {

    protected final Context context;

    private final BootstrapConfiguration.Filter filter;

    private final String[] actions;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConditionModel model = newCondition(context);
            model.acquire();
            JSONObject condition = new JSONObject();
            JsonUtils.safePut(condition, filter.getKey(), model.toJson());
            DaggerInjector.get().getAbstractClient().putCondition(condition, filter);
        }
    };

    protected BroadcastConditionWatcher(Context context, BootstrapConfiguration.Filter filter, String... actions) {
        this.context = context;
        this.filter = filter;
        this.actions = actions;
    }

    protected abstract ConditionModel newCondition(Context context);

    public void hook() {
        IntentFilter intentFilter = new IntentFilter();
        for (String action : actions) {
            intentFilter.addAction(action);
        }
        context.registerReceiver(receiver, intentFilter);
    }

    public void unhook() {
        com.norvavo.android.util.System.unregisterReceiverSafely(context, receiver);
    }
}
