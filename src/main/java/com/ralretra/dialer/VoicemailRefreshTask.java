/*
 * Runnable posted to the UI thread by VoicemailListener. It reaches the fragment through that
 * listener and redraws the new-voicemail count.
 */
package com.ralretra.dialer;

final class VoicemailRefreshTask implements Runnable {
    final VoicemailListener voicemailListener;

    VoicemailRefreshTask(VoicemailListener voicemailListener) {
        this.voicemailListener = voicemailListener;
    }

    @Override
    public void run() {
        this.voicemailListener.fragment.refreshVoicemailCount();
    }

}
