package com.norvavo.android.executors;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Wraps an {@link java.util.concurrent.ExecutorService} for running network operations asynchronously
 */
public interface NetworkExecutor {
    /**
     * Executor to run the runnables
     */
    ExecutorService EXECUTOR =
            Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    // One worker thread, so network tasks run one at a time in submission order;
                    // the name marks it in thread dumps.
                    return new Thread(r, "NetworkExecutor");
                }
            });
    /**
     * Default implementation for {@link NetworkExecutor}
     */
    NetworkExecutor DEFAULT = new NetworkExecutor() {
        @Override
        public void execute(Runnable command) {
            // Every caller of DEFAULT shares this static executor, so a slow request delays all
            // later ones.
            EXECUTOR.execute(command);
        }
    };

    /**
     * Execute the specified runnable
     * @param command the runnable to execute
     */
    void execute(Runnable command);
}
