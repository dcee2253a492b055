/*
 * Posted by the manager's onCallVideoMode, it passes the call and its video media state unchanged
 * to each listener's onCallStateChanged.
 */
package com.ralretra.sip;

final class VideoModeTask implements Runnable {
    private final AbstractSipCallsManager manager;
    private final AbstractSipCall call;
    private final int videoMediaState;

    VideoModeTask(final AbstractSipCallsManager manager,
            final AbstractSipCall call, final int videoMediaState) {
        this.manager = manager;
        this.call = call;
        this.videoMediaState = videoMediaState;
    }

    @Override
    public final void run() {
        for (final CallManager.CallListener observer : manager.listeners) {
            observer.onCallStateChanged(call, videoMediaState);
        }
    }
}
