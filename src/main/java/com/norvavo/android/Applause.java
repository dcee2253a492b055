package com.norvavo.android;

import android.content.Context;
import android.os.Looper;

import com.norvavo.android.config.Configuration;
import com.norvavo.android.exception.ApplauseUncaughtExceptionHandler;
import com.norvavo.android.inject.DaggerInjector;
import com.norvavo.android.inject.DaggerModule;
import com.norvavo.android.logic.AbstractClient;
import com.norvavo.android.util.ApplauseThreadFactory;

/**
 * This is the main class of the Applause SDK
 * <p/>
 * Use {@link Applause#startNewSession} to start new session
 */
public class Applause {

    public enum Mode {
        QA, MARKET
    }

    static boolean started = false;

    protected Applause() {
    }

    /**
     * Start a new Applause SDK session with the given API key.
     */
    public static boolean startNewSession(Context context, String apiKey) {
        return startNewSession(context, new Configuration.Builder(context).withAPIKey(apiKey).build());
    }

    /**
     * Start a new Applause SDK session. Only the first call starts a session.
     */
    public static synchronized boolean startNewSession(final Context context, final Configuration configuration) {
        // started is set before init runs, so every later call returns false, even when the first
        // init rejected its input and returned false.
        if (started) {
            return false;
        }
        started = true;
        return init(context, configuration);
    }

    /**
     * Runs on the SDK executor thread. The injector must be started first, because every later
     * DaggerInjector.get() call depends on it. The crash handler is installed before login is
     * scheduled.
     */
    static void initImpl(Context context, Configuration configuration) {
        DaggerInjector.start(new DaggerModule(context, configuration));

        DaggerInjector.get().getNavigationCenter().start(context);

        final AbstractClient abstractClient = DaggerInjector.get().getAbstractClient();

        Thread.setDefaultUncaughtExceptionHandler(new ApplauseUncaughtExceptionHandler());

        // Lets the host open the feedback screen with a "<package>/feedback" broadcast.
        DaggerInjector.get().getContextualFeedbackReceiver().register();

        abstractClient.scheduleLogin();
    }

    static boolean init(final Context context, final Configuration configuration) {
        if (!configuration.isValid()) {
            Log.d("APPLAUSE", "SDK can't start. Configuration is not valid");
            return false;
        }

        if (context == null) {
            Log.d("APPLAUSE", "SDK can't start. Configuration is null");
            return false;
        }

        // Initialization is asynchronous. A true result only means the input passed validation and
        // the work was queued.
        ApplauseThreadFactory.applauseExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // Looper.prepare() throws if the thread already has a Looper, and executor threads
                // can be reused, so prepare only when none is present.
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }
                Applause.initImpl(context, configuration);
            }
        });
        return true;
    }
}
