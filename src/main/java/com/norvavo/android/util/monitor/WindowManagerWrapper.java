package com.norvavo.android.util.monitor;

import android.view.WindowManager;

import com.norvavo.android.log.LibLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Counts the host's running activities from the window manager: every shown activity holds one
 * window of type TYPE_BASE_APPLICATION. The window list is read from the process-wide window
 * manager by reflection, since there is no public query for it; when that fails the count is 0.
 */
public class WindowManagerWrapper {

    static final String TAG = "APPLAUSE_WINDOWS";

    final WindowManager windowManager;

    public WindowManagerWrapper(WindowManager windowManager) {
        this.windowManager = windowManager;
    }

    public int getRunningActivities() {
        int count = 0;
        try {
            Class<?> globalClass = Class.forName("android.view.WindowManagerGlobal");
            Method getInstance = globalClass.getMethod("getInstance");
            Object global = getInstance.invoke(null);
            Field paramsField = globalClass.getDeclaredField("mParams");
            paramsField.setAccessible(true);
            Object params = paramsField.get(global);
            if (params instanceof List) {
                for (Object param : ((List<?>) params).toArray()) {
                    if (param instanceof WindowManager.LayoutParams
                            && ((WindowManager.LayoutParams) param).type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION) {
                        count++;
                    }
                }
            }
        } catch (Exception e) {
            LibLog.d(TAG, "Can't count windows: " + e);
        }
        return count;
    }
}
