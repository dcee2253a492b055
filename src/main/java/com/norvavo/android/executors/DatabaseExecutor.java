package com.norvavo.android.executors;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Wraps an {@link java.util.concurrent.ExecutorService} for running database operations asynchronously
 */
public interface DatabaseExecutor {
    /**
     * Executor to run the runnables
     */
    ExecutorService EXECUTOR =
            Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    // One worker thread, so database tasks run one at a time in submission order;
                    // the name marks it in thread dumps.
                    return new Thread(r, "DatabaseExecutor");
                }
            });
    /**
     * Default implementation for {@link DatabaseExecutor}
     */
    DatabaseExecutor DEFAULT = new DatabaseExecutor() {
        @Override
        public void execute(Runnable command) {
            // Every caller of DEFAULT shares this static executor, so a slow task delays all later
            // ones.
            EXECUTOR.execute(command);
        }
    };

    /**
     * Execute the specified runnable
     * @param command the runnable to execute
     */
    void execute(Runnable command);
}
