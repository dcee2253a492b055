package com.norvavo.android.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Names the SDK's start-up thread, on which Applause.initImpl runs.
 */
public class ApplauseThreadFactory implements ThreadFactory {

    public static final ExecutorService applauseExecutor =
            Executors.newSingleThreadExecutor(new ApplauseThreadFactory("ApplauseSDK"));

    final String name;

    public ApplauseThreadFactory(String name) {
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, name);
        thread.setDaemon(true);
        return thread;
    }
}
