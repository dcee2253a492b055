package com.ralretra.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.ralretra.Launch;
import com.ralretra.connect.R;
import com.ralretra.mjsip.shadows.ServiceHost;
import com.ralretra.mjsip.shadows.ShadowPJSIPWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The incoming call job: a call arrives through the SIP stand-in, the call screen opens, answering connects it, a
 * second call from the same caller is refused, and the volume keys then set the call's volume, not the ring volume.
 */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {

    @Test
    public void incomingCallOpensTheCallScreenAndIsAnswered() throws Exception {
        Launch.contactsProvider();
        Launch.registeredTabs();
        int id = ShadowPJSIPWrapper.incomingCall("\"Bob\" <sip:int48601234567@localhost>", false);
        ServiceHost.settle();

        Activity screen = Launch.openNext();
        assertEquals(NewCallingActivity.class, screen.getClass());
        assertEquals("com.ralretra.connect.ACTION_SIP_INCOMING_CALL", screen.getIntent().getAction());
        ShadowPJSIPWrapper.Call call = ShadowPJSIPWrapper.call(id);
        assertEquals(ShadowPJSIPWrapper.INCOMING, call.state);

        screen.findViewById(R.id.active_main_accept_call).performClick();
        ServiceHost.settle();
        assertEquals(ShadowPJSIPWrapper.CONFIRMED, call.state);

        // The same caller rings again while this call is up: the app refuses that call and opens no call screen for it.
        int again = ShadowPJSIPWrapper.incomingCall("\"Bob\" <sip:int48601234567@localhost>", false);
        ServiceHost.settle();
        assertEquals(ShadowPJSIPWrapper.DISCONNECTED, ShadowPJSIPWrapper.call(again).state);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertEquals(ShadowPJSIPWrapper.CONFIRMED, call.state);

        AudioManager audio = (AudioManager) screen.getSystemService(Context.AUDIO_SERVICE);
        // The phone's volumes, neither silent. (Robolectric's AudioManager sets every stream to the level that one
        // adjusted stream reaches, so only the call stream's new level is checked: 4 from the call stream, 7 from ring.)
        audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 3, 0);
        audio.setStreamVolume(AudioManager.STREAM_RING, 6, 0);
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        ServiceHost.settle();
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
    }
}
