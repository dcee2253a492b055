package com.ralretra.util;

import android.os.Looper;

/**
 * A utility class that holds Looper instance that runs in a separate thread,
 * created on first getLooper request.
 * 
 */
public final class LooperHolder
{
    // TODO: can replace this with HandlerThread

    public static final class LooperThread extends Thread
    {
        Looper looper;

        private LooperThread()
        {
        }

        @Override
        public final void run()
        {
            // prepare must run on this thread before myLooper returns a looper.
            Looper.prepare();
            // Publishes the looper and wakes awaitLooper callers under the thread's monitor;
            // loop() stays outside the block, because it never returns while the looper runs.
            synchronized (this) {
                looper = Looper.myLooper();
                notifyAll();
            }
            Looper.loop();
        }

        public final synchronized Looper awaitLooper()
        {
            // The loop guards against spurious wakeups; interrupts are swallowed, so a caller
            // keeps waiting.
            while (looper == null)
            {
                try
                {
                    wait();
                }
                catch (InterruptedException e)
                {
                    // keep waiting
                }
            }
            return looper;
        }
    }

    public LooperThread thread;

    /**
     * Synchronized so concurrent first calls start one thread only; the thread is never quit.
     */
    public final synchronized Looper getLooper()
    {
        if (thread == null)
        {
            thread = new LooperThread();
            thread.start();
        }
        return thread.awaitLooper();
    }
}
