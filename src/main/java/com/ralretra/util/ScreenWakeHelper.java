package com.ralretra.util;

import android.app.Activity;
import android.app.KeyguardManager;
import android.os.PowerManager;
import android.view.Window;
import android.view.WindowManager;

/**
 * Helper functions related to locking/unlocking, screen
 * 
 */
public final class ScreenWakeHelper
{

    private Activity activity;

    /**
     * Constructor
     * 
     * @param a
     *            hosting activity
     */
    public ScreenWakeHelper(Activity a)
    {
        activity = a;
    }

    /**
     * Wakes up the phone by turning on the screen and aquiring a short wake
     * lock
     * 
     * @param activity
     *            that's used to query PowerManager service
     */
    public static void wakeUp(Activity activity)
    {
        // The wake lock times out after 500 ms; after that the window flags keep the screen on and
        // show this window over the keyguard for as long as it is shown.
        PowerManager powerManager = (PowerManager) activity
                .getSystemService(Activity.POWER_SERVICE);
        PowerManager.WakeLock screenLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
        screenLock.acquire(500);

        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * @return <code>true</code> if phone is locked
     */
    public final boolean isLocked()
    {
        boolean locked = false;

        // Any failure, including a missing service, yields false.
        try
        {
            KeyguardManager km = (KeyguardManager) activity
                    .getSystemService(Activity.KEYGUARD_SERVICE);
            locked = km.inKeyguardRestrictedInputMode();
        }
        catch (Exception e)
        {
            // treated as not locked
        }

        return locked;
    }

}
