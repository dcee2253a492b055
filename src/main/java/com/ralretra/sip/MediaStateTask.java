/*
 * Posted by the manager's onMediaState, it changes local sounds through the media controls
 * according to a call's media state. When no SIP manager is attached, getSipManager throws and the
 * exception is only logged.
 */
package com.ralretra.sip;

import com.ralretra.commons.util.Log;

final class MediaStateTask implements Runnable {
    private final AbstractSipCallsManager manager;
    private final int mediaState;
    private final AbstractSipCall call;

    MediaStateTask(final AbstractSipCallsManager manager, final int mediaState,
            final AbstractSipCall call) {
        this.manager = manager;
        this.mediaState = mediaState;
        this.call = call;
    }

    @Override
    public final void run() {
        try {
            final CallControls cc = manager.getSipManager().getMediaManager();

            // State 1 stops ringing, vibration, dialing tone and hold music; state 3 starts hold
            // music; other values change nothing, and the call field is not consulted.
            switch (mediaState) {
                case 1:
                    cc.stopRinging();
                    cc.stopVibrating();
                    cc.stopDialing();
                    cc.stopHoldMusic();
                    break;
                case 3:
                    cc.startHoldMusic();
                    break;
                default:
                    break;
            }
            
        } catch (final Exception e) {
            Log.w("AbstractSipCallsManager onCallAudioMediaStateChanged: SipManager is null", e);
        }
    }
}
