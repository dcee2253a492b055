/*
 * Posted by the manager's onCallRemoteVideoOffer, it reports the call to each listener through
 * onCallResumed.
 */
package com.ralretra.sip;

final class RemoteVideoOfferTask implements Runnable {
    private final AbstractSipCallsManager manager;
    private final AbstractSipCall call;

    RemoteVideoOfferTask(final AbstractSipCallsManager manager,
            final AbstractSipCall call) {
        super();
        this.manager = manager;
        this.call = call;
    }

    @Override
    public final void run() {
        for (final CallManager.CallListener observer : manager.listeners) {
            observer.onCallResumed(call);
        }
    }
}
