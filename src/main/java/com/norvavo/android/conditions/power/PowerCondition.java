package com.norvavo.android.conditions.power;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.norvavo.android.conditions.ConditionModel;
import com.norvavo.android.protocol.JsonUtils;

import org.json.JSONObject;

/**
 * Battery snapshot from the sticky battery broadcast: level in percent, charging state and power
 * source.
 */
public class PowerCondition implements ConditionModel {

    Context context;

    JSONObject jsonObject = new JSONObject();

    public PowerCondition(Context context) {
        this.context = context;
    }

    @Override
    public void acquire() {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (level >= 0 && scale > 0) {
            JsonUtils.safePut(jsonObject, "battery-level", level * 100 / scale);
        }
        int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        JsonUtils.safePut(jsonObject, "charging", status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL);
        String source;
        switch (battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)) {
            case BatteryManager.BATTERY_PLUGGED_AC:
                source = "ac";
                break;
            case BatteryManager.BATTERY_PLUGGED_USB:
                source = "usb";
                break;
            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                source = "wireless";
                break;
            default:
                source = "battery";
        }
        JsonUtils.safePut(jsonObject, "source", source);
    }

    @Override
    public JSONObject toJson() {
        return jsonObject;
    }
}
