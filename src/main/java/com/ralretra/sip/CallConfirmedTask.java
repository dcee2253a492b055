/*
 * Posted by the manager's onCallConfirmed, it reports the call to each listener as connected,
 * stops ringing, vibration and dialing tone, and then holds the other top-level entries around the
 * manager's active call.
 */
package com.ralretra.sip;

import com.ralretra.commons.util.Log;

final class CallConfirmedTask implements Runnable {
    private final AbstractSipCallsManager manager;
    private final AbstractSipCall call;

    CallConfirmedTask(final AbstractSipCallsManager manager,
            final AbstractSipCall call) {
        this.manager = manager;
        this.call = call;
    }

    @Override
    public final void run() {
        for (final CallManager.CallListener observer : manager.listeners) {
            observer.onCallConnected(call);
        }

        try {
            final CallControls cc = manager.getSipManager().getMediaManager();
            cc.stopRinging();
            cc.stopVibrating();
            cc.stopDialing();
        } catch (final Exception e) {
            Log.w("AbstractSipCallsManager onCallConfirmed: SipManager is null", e);
        }

        // Uses the manager's active entry rather than this call, so nothing is held unless that
        // entry is confirmed.
        manager.holdOtherCalls(manager.activeCall);
    }
}
