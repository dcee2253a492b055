package com.ralretra.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ralretra.commons.util.Log;

/**
 * Holds at most one pending registration request: scheduling again replaces the pending one, and
 * the listener hears of it on the main thread once the delay has passed.
 */
public final class PostponedRegisterScheduler {
    private static final int MSG_POSTPONED_REGISTER = 1;

    private Listener listener;
    private final Handler handler;

    public PostponedRegisterScheduler(Context context) {
        this.handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Listener current = listener;
                if (msg.what == MSG_POSTPONED_REGISTER && current != null) {
                    current.onRegisterRequest(false);
                }
            }
        };
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void schedule(long delayMs) {
        Log.d("PostponedRegisterScheduler: register in " + delayMs + " ms");
        handler.removeMessages(MSG_POSTPONED_REGISTER);
        handler.sendEmptyMessageDelayed(MSG_POSTPONED_REGISTER, delayMs);
    }

    public void cancel() {
        handler.removeMessages(MSG_POSTPONED_REGISTER);
    }

    public interface Listener {
        void onRegisterRequest(boolean forced);
    }
}
