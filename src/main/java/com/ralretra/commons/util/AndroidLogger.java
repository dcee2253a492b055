/*
 * Implements Logger2 by sending each level's message, throwable or both to android.util.Log under
 * one fixed tag. Output happens only while the public enabled flag is true, and a new instance
 * starts with it false, so nothing is written until a caller sets it. After the optional write,
 * the throwable overloads always call one of two static helpers, whatever the flag.
 */
package com.ralretra.commons.util;

import com.ralretra.commons.sink.NullSink;
import com.ralretra.commons.sink.Sink;

public final class AndroidLogger implements Logger2 {
    private Sink sink = new NullSink();
    /**
     * Checked on every call, so changing it switches output for all later calls.
     */
    public boolean enabled;

    /**
     * Reached only through the public no-argument constructor; the byte argument is ignored.
     */
    private AndroidLogger(byte b) {
        this.sink = new NullSink();
        this.enabled = false;
    }

    public AndroidLogger() {
        this((byte) 0);
    }

    @Override
    public final void verbose(String msg) {
        if (this.enabled) {
            android.util.Log.v("Vippie", msg);
        }
        System.currentTimeMillis();
    }

    @Override
    public final void verbose(Throwable th) {
        if (this.enabled) {
            android.util.Log.v("Vippie", th.getMessage(), th);
        }
        // th must be non-null here: recordThrowable calls toString on it even when logging is
        // disabled, and the enabled branch calls getMessage on it first.
        recordThrowable(th);
    }

    @Override
    public final void verbose(String msg, Throwable th) {
        if (this.enabled) {
            android.util.Log.v("Vippie", msg, th);
        }
        recordMessageThrowable(msg, th);
    }

    @Override
    public final void debug(String msg) {
        if (this.enabled) {
            android.util.Log.d("Vippie", msg);
        }
        System.currentTimeMillis();
    }

    @Override
    public final void debug(Throwable th) {
        if (this.enabled) {
            android.util.Log.d("Vippie", th.getMessage(), th);
        }
        recordThrowable(th);
    }

    @Override
    public final void debug(String msg, Throwable th) {
        if (this.enabled) {
            android.util.Log.d("Vippie", msg, th);
        }
        recordMessageThrowable(msg, th);
    }

    @Override
    public final void info(String msg) {
        if (this.enabled) {
            android.util.Log.i("Vippie", msg);
        }
        System.currentTimeMillis();
    }

    @Override
    public final void info(Throwable th) {
        if (this.enabled) {
            android.util.Log.i("Vippie", th.getMessage(), th);
        }
        recordThrowable(th);
    }

    @Override
    public final void info(String msg, Throwable th) {
        if (this.enabled) {
            android.util.Log.i("Vippie", msg, th);
        }
        recordMessageThrowable(msg, th);
    }

    @Override
    public final void warn(String msg) {
        if (this.enabled) {
            android.util.Log.w("Vippie", msg);
        }
        System.currentTimeMillis();
    }

    @Override
    public final void warn(Throwable th) {
        if (this.enabled) {
            android.util.Log.w("Vippie", th.getMessage(), th);
        }
        recordThrowable(th);
    }

    @Override
    public final void warn(String msg, Throwable th) {
        if (this.enabled) {
            android.util.Log.w("Vippie", msg, th);
        }
        recordMessageThrowable(msg, th);
    }

    @Override
    public final void error(String msg) {
        if (this.enabled) {
            android.util.Log.e("Vippie", msg);
        }
        System.currentTimeMillis();
    }

    @Override
    public final void error(Throwable th) {
        if (this.enabled) {
            android.util.Log.e("Vippie", th.getMessage(), th);
        }
        recordThrowable(th);
    }

    @Override
    public final void error(String msg, Throwable th) {
        if (this.enabled) {
            android.util.Log.e("Vippie", msg, th);
        }
        recordMessageThrowable(msg, th);
    }

    /**
     * Runs whatever the enabled flag is, so a null throwable throws NullPointerException at
     * toString.
     */
    private static void recordThrowable(Throwable th) {
        System.currentTimeMillis();
        th.toString();
    }

    /**
     * String.format accepts null for msg or th and prints each as "null", so this helper does not
     * fail on null input.
     */
    private static void recordMessageThrowable(String msg, Throwable th) {
        System.currentTimeMillis();
        String.format("%s e: %s", new Object[]{msg, th});
    }
}
