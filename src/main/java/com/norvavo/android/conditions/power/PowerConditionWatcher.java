package com.norvavo.android.conditions.power;

import android.content.Context;
import android.content.Intent;

import com.norvavo.android.conditions.BroadcastConditionWatcher;
import com.norvavo.android.conditions.ConditionModel;
import com.norvavo.android.protocol.model.BootstrapConfiguration;

/**
 * While hooked, posts a "power" condition when the charger is connected or removed and when the
 * battery gets low or recovers.
 */
public class PowerConditionWatcher extends BroadcastConditionWatcher {

    public PowerConditionWatcher(Context context) {
        super(context, BootstrapConfiguration.Filter.POWER,
                Intent.ACTION_POWER_CONNECTED,
                Intent.ACTION_POWER_DISCONNECTED,
                Intent.ACTION_BATTERY_LOW,
                Intent.ACTION_BATTERY_OKAY);
    }

    @Override
    protected ConditionModel newCondition(Context context) {
        return new PowerCondition(context);
    }
}
