/*
 * Static helpers: the current Unix time in whole seconds, and a wait on a CountDownLatch that
 * interrupts cannot end.
 */
package com.norvavo.android.util;

import java.util.concurrent.CountDownLatch;

/**
 * Common utilities class
 */
public final class Common {

    private Common() { }

    public static long getCurrentTimestamp() {
        // Dividing by 1000D and then casting truncates, so 1234567 ms becomes 1234 s.
        return (long) (java.lang.System.currentTimeMillis() / 1000D);
    }

    public static void waitOnLatch(CountDownLatch countDownLatch) {
        if (countDownLatch == null) {
            throw new IllegalArgumentException("Countdown latch must not be null");
        }
        do {
            try {
                countDownLatch.await();
                // Only a normal return from await leaves the loop.
                break;
            } catch (InterruptedException e) {
                /* keep waiting until the latch is released */
            }
        } while (true);
    }
}
