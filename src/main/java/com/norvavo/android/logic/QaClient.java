/*
 * Client variant that starts with an identify request instead of a direct login. It reads
 * bootstrap permission and configuration from DaggerInjector rather than from a session. It clears
 * notifications when it finishes and after reporting a crash.
 */
package com.norvavo.android.logic;

import android.Manifest;

import com.norvavo.android.inject.DaggerInjector;
import com.norvavo.android.log.LibLog;
import com.norvavo.android.protocol.model.BootstrapConfiguration;

public class QaClient extends AbstractClient {

    private static final String TAG = QaClient.class.getSimpleName();

    @Override
    public void scheduleLogin() {
        QaIdentifyHandler identifyHandler = DaggerInjector.get().getQaIdentifyHandler();
        // The permission check only writes a log line; identify runs either way, on its own
        // thread.
        if (DaggerInjector.get().getManifestProvider().hasPermission(Manifest.permission.INTERNET)) {
            LibLog.d(TAG, "Application has internet permission");
        } else {
            LibLog.d(TAG, "Application has NO INTERNET PERMISSION");
        }
        identifyHandler.identify();
    }

    @Override
    public void finalizeLogin() {
        if (DaggerInjector.get().getBootstrapPermission().canLog()) {
            for (BootstrapConfiguration.Filter filter : DaggerInjector.get().getBootstrapConfiguration().getConditionFilter()) {
                conditionWatcher.hook(filter);
            }
        }
    }

    @Override
    public synchronized void finish() {
        LibLog.v(TAG, "Finishing work for Applause client");
        // Notifications are cleared before super.finish() runs. In reportCrash they are cleared
        // only after the base class has reported the crash.
        DaggerInjector.get().getNotifier().clearNotifications();
        super.finish();
    }

    @Override
    public void reportCrash(Throwable t) {
        super.reportCrash(t);

        DaggerInjector.get().getNotifier().clearNotifications();
    }
}
