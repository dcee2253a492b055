/*
 * Posted by the manager's onCallDTFM, it passes the received digits and their call to each
 * listener through onCallInfo.
 */
package com.ralretra.sip;

final class DtmfTask implements Runnable {
    private final AbstractSipCallsManager manager;
    private final AbstractSipCall call;
    private final String digits;

    DtmfTask(final AbstractSipCallsManager manager,
            final AbstractSipCall call, final String digits) {
        this.manager = manager;
        this.call = call;
        this.digits = digits;
    }

    @Override
    public final void run() {
        for (final CallManager.CallListener observer : manager.listeners) {
            observer.onCallInfo(call, digits);
        }
    }
}
