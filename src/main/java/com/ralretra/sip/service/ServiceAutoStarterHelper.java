/*
 * Forwards any broadcast it receives to ServiceAutoStarter.registerAfterBoot, ignoring the
 * intent's contents.
 */
package com.ralretra.sip.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ServiceAutoStarterHelper extends BroadcastReceiver
{
    @Override public void onReceive(Context context, Intent intent)
    {
        ServiceAutoStarter.registerAfterBoot();
    }
}
