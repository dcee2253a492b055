/*
 * Receives the call type chosen in BuddyDialog and acts on the fragment's current dialpad number.
 * An invite sends an SMS, and a regular audio call goes through dialNumber. Free audio and video
 * calls build a SipUri from the number's SIP lookup and start it as type 1 or 2.
 */
package com.ralretra.dialer;

import com.ralretra.contacts.search.LastSearchTracker;
import com.ralretra.sip.SipUri;
import com.ralretra.socialmedia.tellfriend.TellFriendSender;

final class DialpadCallbacks implements BuddyDialog.CallTypeListener {
    final DialerFragment2 fragment;

    DialpadCallbacks(DialerFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onInvite() {
        new TellFriendSender(this.fragment.activity).sendSms(this.fragment.dialpad.getNumber());
    }

    @Override
    public void onAudioCall() {
        this.fragment.dialNumber(this.fragment.dialpad.getNumber());
    }

    @Override
    public void onFreeAudioCall() {
        // Starts a type 1 (free audio) call to the number's SIP status.
        SipUri mSipUri = SipUri.obtain(this.fragment.dialpad.getSipNumberFor(this.fragment.dialpad.getNumber()), "", this.fragment.dialpad.getNumber(), "");
        this.fragment.callService.startCallType(this.fragment.activity, mSipUri, 1);
    }

    @Override
    public void onFreeVideoCall() {
        SipUri mSipUri = SipUri.obtain(this.fragment.dialpad.getSipNumberFor(this.fragment.dialpad.getNumber()), "", this.fragment.dialpad.getNumber(), "");
        this.fragment.callService.startCallType(this.fragment.activity, mSipUri, 2);
        // Only the video path replaces lastSearchUser with a new tracker after the call starts.
        this.fragment.dialpad.lastSearchUser = new LastSearchTracker();
    }
}
