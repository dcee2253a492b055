package com.norvavo.android.conditions.screen;

import android.content.Context;
import android.content.res.Configuration;
import android.os.PowerManager;
import android.util.DisplayMetrics;

import com.norvavo.android.conditions.ConditionModel;
import com.norvavo.android.protocol.JsonUtils;

import org.json.JSONObject;

/**
 * Screen snapshot: size in pixels, density, orientation and whether the screen is on.
 */
public class ScreenCondition implements ConditionModel {

    Context context;

    JSONObject jsonObject = new JSONObject();

    public ScreenCondition(Context context) {
        this.context = context;
    }

    @Override
    public void acquire() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        JsonUtils.safePut(jsonObject, "width", metrics.widthPixels);
        JsonUtils.safePut(jsonObject, "height", metrics.heightPixels);
        JsonUtils.safePut(jsonObject, "dpi", metrics.densityDpi);
        int orientation = context.getResources().getConfiguration().orientation;
        JsonUtils.safePut(jsonObject, "orientation",
                orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait");
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            JsonUtils.safePut(jsonObject, "on", powerManager.isInteractive());
        }
    }

    @Override
    public JSONObject toJson() {
        return jsonObject;
    }
}
