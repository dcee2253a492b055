package com.norvavo.android.conditions.system;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.norvavo.android.Applause;
import com.norvavo.android.conditions.ConditionModel;
import com.norvavo.android.config.Configuration;
import com.norvavo.android.inject.DaggerInjector;
import com.norvavo.android.protocol.JsonUtils;
import com.norvavo.android.ui.util.PreferencesStore;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * System snapshot: OS version, locale, time zone, free memory and storage. The device id is added
 * only in QA mode.
 */
public class SystemCondition implements ConditionModel {

    Configuration configuration;

    PreferencesStore preferencesStore;

    Context context;

    JSONObject jsonObject = new JSONObject();

    public SystemCondition(Context context) {
        this.context = context;
        DaggerInjector.get().inject(this);
    }

    @Override
    public void acquire() {
        JsonUtils.safePut(jsonObject, "os", "android");
        JsonUtils.safePut(jsonObject, "os-version", Build.VERSION.RELEASE);
        JsonUtils.safePut(jsonObject, "api-level", Build.VERSION.SDK_INT);
        JsonUtils.safePut(jsonObject, "locale", Locale.getDefault().toString());
        JsonUtils.safePut(jsonObject, "timezone", TimeZone.getDefault().getID());
        if (configuration.mode == Applause.Mode.QA) {
            JsonUtils.safePut(jsonObject, "device-id", preferencesStore.getDeviceId());
        }

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            JsonUtils.safePut(jsonObject, "free-memory", memoryInfo.availMem);
            JsonUtils.safePut(jsonObject, "low-memory", memoryInfo.lowMemory);
        }

        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        JsonUtils.safePut(jsonObject, "free-storage", statFs.getAvailableBytes());
    }

    @Override
    public JSONObject toJson() {
        return jsonObject;
    }
}
