/*
 * Matches hold on the manager's active entry to the phone state: the entry is held while
 * isGsmCallInProgress is true, and otherwise an unhold is requested.
 */
package com.ralretra.sip;

import com.ralretra.commons.util.Log;

final class PhoneStateTask implements Runnable {
    private final AbstractSipCallsManager manager;

    PhoneStateTask(final AbstractSipCallsManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        SipCall2 call;
        boolean shouldAutohold;
        manager.executor.trace("getActiveCall");
        call = manager.activeCall;
        // Nothing is done when there is no active entry; handleSetCallHold logs SIP errors itself.
        if (call != null) {
            shouldAutohold = manager.isGsmCallInProgress();
            Log.w(String.format(
                    "SipCallsManager - phone state changed - gsm call in progress: %b",
                    shouldAutohold));
            try {
                manager.handleSetCallHold(call, shouldAutohold);
            } catch (final Exception e) {
                Log.w("AbstractSipCallsManager error while setCallHold: " + call);
            }
        }
    }
}
