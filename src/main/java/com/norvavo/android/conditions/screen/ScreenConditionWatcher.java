package com.norvavo.android.conditions.screen;

import android.content.Context;
import android.content.Intent;

import com.norvavo.android.conditions.BroadcastConditionWatcher;
import com.norvavo.android.conditions.ConditionModel;
import com.norvavo.android.protocol.model.BootstrapConfiguration;

/**
 * While hooked, posts a "screen" condition when the screen turns on or off or the configuration
 * (orientation) changes.
 */
public class ScreenConditionWatcher extends BroadcastConditionWatcher {

    public ScreenConditionWatcher(Context context) {
        super(context, BootstrapConfiguration.Filter.SCREEN,
                Intent.ACTION_SCREEN_ON,
                Intent.ACTION_SCREEN_OFF,
                Intent.ACTION_CONFIGURATION_CHANGED);
    }

    @Override
    protected ConditionModel newCondition(Context context) {
        return new ScreenCondition(context);
    }
}
