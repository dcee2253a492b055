package com.norvavo.android.executors;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Wraps an {@link java.util.concurrent.ExecutorService} for running image operations asynchronously
 */
public interface ImageExecutor {
    /**
     * Executor to run the runnables
     */
    ExecutorService EXECUTOR =
            Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    // One worker thread, so image tasks run one at a time in submission order; the
                    // name marks it in thread dumps.
                    return new Thread(r, "ImageExecutor");
                }
            });
    /**
     * Default implementation for {@link ImageExecutor}
     */
    ImageExecutor DEFAULT = new ImageExecutor() {
        @Override
        public void execute(Runnable command) {
            // Every caller of DEFAULT shares this static executor, so a slow decode delays all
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
