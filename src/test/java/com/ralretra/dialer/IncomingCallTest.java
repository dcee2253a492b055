package com.ralretra.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.ralretra.Launch;
import com.ralretra.connect.R;
import com.ralretra.mjsip.shadows.ServiceHost;
import com.ralretra.mjsip.shadows.ShadowPJSIPWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The incoming call job: a call arrives through the SIP stand-in, the call screen opens, answering connects it. */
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
    }
}
