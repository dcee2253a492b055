package com.norvavo.android.exception;

import com.norvavo.android.executors.DatabaseExecutor;
import com.norvavo.android.inject.DaggerInjector;
import com.norvavo.android.log.LibLog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Default handler for uncaught exceptions: the crash is stored in the session (it is sent with the
 * next packet, normally on the next start), then the handler that was installed before takes over,
 * so the process still dies as it would have.
 */
public class ApplauseUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    static final String TAG = "APPLAUSE_CRASH";
    /**
     * How long the crashing thread waits for the crash to be written.
     */
    static final long WRITE_TIMEOUT_MS = 3000;

    final Thread.UncaughtExceptionHandler previousHandler;

    public ApplauseUncaughtExceptionHandler() {
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            DaggerInjector.getExceptionInterface().reportCrash(throwable);
            waitForDatabaseWrites();
        } catch (Throwable reportFailure) {
            LibLog.e(TAG, "Can't report the crash: " + reportFailure);
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }

    /**
     * The database executor runs its tasks in order, so once a task queued after the crash has
     * run, the crash is stored. A crash on the database thread itself waits out the timeout.
     */
    void waitForDatabaseWrites() throws InterruptedException {
        final CountDownLatch written = new CountDownLatch(1);
        DatabaseExecutor.DEFAULT.execute(new Runnable() {
            @Override
            public void run() {
                written.countDown();
            }
        });
        if (!written.await(WRITE_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
            LibLog.w(TAG, "Crash was not written in time");
        }
    }
}
