package com.ralretra.sip;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.ralretra.commons.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Serial executor of an {@link AbstractSipCallsManager}: one worker thread runs every posted task
 * in order, so the manager's calls and active call are only changed from here. DTMF (message 6,
 * Object[]{call, digits}) and transfers (message 7, Object[]{call, uri}) go to a thread kept per
 * remote URI.
 */
final class CallExecutor {

    private final AbstractSipCallsManager manager;
    private HandlerThread worker;
    private Handler handler;
    private final Map<SipUri, CallThread> callThreads = new HashMap<SipUri, CallThread>();

    CallExecutor(final AbstractSipCallsManager manager) {
        this.manager = manager;
        startWorker();
    }

    private synchronized void startWorker() {
        if (worker == null) {
            worker = new HandlerThread("CallExecutor");
            worker.start();
            handler = new Handler(worker.getLooper());
        }
    }

    final synchronized void post(final Runnable task) {
        startWorker();
        handler.post(task);
    }

    final void start(final SipCall2 call) {
        post(new Runnable() {
            @Override
            public final void run() {
                manager.handleMakeCall(call);
            }
        });
    }

    final void acceptCall(final SipCall2 call, final boolean video) {
        post(new Runnable() {
            @Override
            public final void run() {
                manager.handleAcceptCall(call, video);
            }
        });
    }

    final void endCall(final SipCall2 call) {
        post(new Runnable() {
            @Override
            public final void run() {
                manager.handleEndCall(call);
            }
        });
    }

    final void setHold(final SipCall2 call, final boolean hold) {
        post(new Runnable() {
            @Override
            public final void run() {
                manager.handleSetCallHold(call, hold);
            }
        });
    }

    final void toggleVideo(final SipCall2 call) {
        post(new Runnable() {
            @Override
            public final void run() {
                manager.handleSetCallVideo(call);
            }
        });
    }

    final synchronized CallThread getCallThread(final SipUri uri) {
        CallThread thread = callThreads.get(uri);
        if (thread == null) {
            thread = new CallThread(String.valueOf(uri));
            callThreads.put(uri, thread);
        }
        return thread;
    }

    /**
     * Drops the tasks not yet run and the per-call threads; the worker keeps running.
     */
    final synchronized void reset() {
        startWorker();
        handler.removeCallbacksAndMessages(null);
        quitCallThreads();
    }

    final synchronized void stop() {
        quitCallThreads();
        if (worker != null) {
            worker.quit();
            worker = null;
            handler = null;
        }
    }

    private void quitCallThreads() {
        for (final CallThread thread : callThreads.values()) {
            thread.quit();
        }
        callThreads.clear();
    }

    final void trace(final String operation) {
        Log.v("CallExecutor " + operation + " on " + Thread.currentThread().getName());
    }

    final class CallThread extends HandlerThread {
        private final Handler callHandler;

        CallThread(final String name) {
            super("CallThread " + name);
            start();
            callHandler = new Handler(getLooper()) {
                @Override
                public final void handleMessage(final Message msg) {
                    final Object[] args = (Object[]) msg.obj;
                    switch (msg.what) {
                        case 6:
                            manager.handleSendDTMF((SipCall2) args[0], (String) args[1]);
                            break;
                        case 7:
                            manager.handleTransferCall((SipCall2) args[0], (SipUri) args[1]);
                            break;
                        default:
                            break;
                    }
                }
            };
        }

        final Handler getHandler() {
            return callHandler;
        }
    }
}
