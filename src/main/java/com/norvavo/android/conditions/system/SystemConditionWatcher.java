package com.norvavo.android.conditions.system;

import android.content.Context;
import android.content.Intent;

import com.norvavo.android.conditions.BroadcastConditionWatcher;
import com.norvavo.android.conditions.ConditionModel;
import com.norvavo.android.protocol.model.BootstrapConfiguration;

/**
 * While hooked, posts a "system" condition when the locale or time zone changes or storage runs
 * low or recovers.
 */
public class SystemConditionWatcher extends BroadcastConditionWatcher {

    @SuppressWarnings("deprecation")
    public SystemConditionWatcher(Context context) {
        super(context, BootstrapConfiguration.Filter.SYSTEM,
                Intent.ACTION_LOCALE_CHANGED,
                Intent.ACTION_TIMEZONE_CHANGED,
                Intent.ACTION_DEVICE_STORAGE_LOW,
                Intent.ACTION_DEVICE_STORAGE_OK);
    }

    @Override
    protected ConditionModel newCondition(Context context) {
        return new SystemCondition(context);
    }
}
