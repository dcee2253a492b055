package com.ralretra.dialer;

import static com.ralretra.dialer.OutgoingCallTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.View;

import com.ralretra.Launch;
import com.ralretra.connect.R;
import com.ralretra.mjsip.shadows.ServiceHost;
import com.ralretra.mjsip.shadows.ShadowPJSIPWrapper;
import com.ralretra.mjsip.webrtcwrapper.WebRTCWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Controlling a connected call on the call screen: mute, speaker, hold and DTMF from the in-call dialpad. */
@RunWith(RobolectricTestRunner.class)
public class InCallControlsTest {

    /** Taps a button on the screen; a person can only tap it while it is enabled. */
    private static void click(Activity screen, int id) {
        View button = screen.findViewById(id);
        assertTrue(button.isEnabled());
        button.performClick();
        ServiceHost.settle();
    }

    @Test
    public void muteSpeakerHoldAndDtmfReachTheCall() throws Exception {
        Launch.contactsProvider();
        Launch.registeredTabs();
        int id = ShadowPJSIPWrapper.incomingCall("\"Bob\" <sip:int48601234567@localhost>", false);
        ServiceHost.settle();
        Activity screen = Launch.openNext();
        click(screen, R.id.active_main_accept_call);
        ShadowPJSIPWrapper.Call call = ShadowPJSIPWrapper.call(id);
        assertEquals(ShadowPJSIPWrapper.CONFIRMED, call.state);

        View mic = screen.findViewById(R.id.active_call_toggle_mic);
        assertFalse(WebRTCWrapper.getCallMuteStatus(id));
        click(screen, R.id.active_call_toggle_mic);
        assertTrue(WebRTCWrapper.getCallMuteStatus(id));
        assertTrue(mic.isSelected());
        click(screen, R.id.active_call_toggle_mic);
        assertFalse(WebRTCWrapper.getCallMuteStatus(id));
        assertFalse(mic.isSelected());

        View speaker = screen.findViewById(R.id.active_call_toggle_speaker);
        boolean speakerShown = speaker.isSelected();
        AudioManager audio = (AudioManager) screen.getSystemService(Context.AUDIO_SERVICE);
        assertFalse(audio.isSpeakerphoneOn());
        click(screen, R.id.active_call_toggle_speaker);
        assertTrue(audio.isSpeakerphoneOn());
        assertEquals(!speakerShown, speaker.isSelected());

        View hold = screen.findViewById(R.id.active_call_toggle_hold);
        click(screen, R.id.active_call_toggle_hold);
        assertEquals(ShadowPJSIPWrapper.MEDIA_LOCAL_HOLD, call.media);
        assertTrue(hold.isSelected());
        click(screen, R.id.active_call_toggle_hold);
        assertEquals(ShadowPJSIPWrapper.MEDIA_ACTIVE, call.media);
        assertFalse(hold.isSelected());

        click(screen, R.id.active_call_dialpad);
        View dialpad = screen.findViewById(R.id.calling_dialpad);
        assertEquals(View.VISIBLE, dialpad.getVisibility());
        for (int key : new int[] {R.id.dialpad_btn_1, R.id.dialpad_btn_5, R.id.dialpad_btn_9}) {
            tap(dialpad.findViewById(key));
        }
        assertEquals("159", call.dtmf.toString());
    }
}
