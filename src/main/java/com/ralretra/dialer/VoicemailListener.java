/*
 * Bridges voicemail change events to the dialer. While the fragment is attached, it posts a
 * VoicemailRefreshTask through the activity, so the badge is redrawn on the UI thread whichever
 * thread reports the change.
 */
package com.ralretra.dialer;

import com.ralretra.voicemail.VoicemailManager;

final class VoicemailListener implements VoicemailManager.VoicemailListener {
    final DialerFragment2 fragment;

    VoicemailListener(DialerFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onVoicemailChanged() {
        if (this.fragment.isAdded()) {
            this.fragment.getActivity().runOnUiThread(new VoicemailRefreshTask(this));
        }
    }

}
