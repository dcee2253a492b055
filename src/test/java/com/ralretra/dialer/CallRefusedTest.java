package com.ralretra.dialer;

import static com.ralretra.dialer.OutgoingCallTest.dial;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.ralretra.Launch;
import com.ralretra.VippieApplication;
import com.ralretra.connect.R;
import com.ralretra.mjsip.shadows.ServiceHost;
import com.ralretra.mjsip.shadows.ShadowPJSIPWrapper;
import com.ralretra.recents.CallsLogEntry2;
import com.ralretra.ui.tabs.TabsFragmentActivity;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An incoming call rejected, and a call the remote side refuses: each ends with the code's message and is logged. */
@RunWith(RobolectricTestRunner.class)
public class CallRefusedTest {

    /** The call screen closes and brings the tabs back; the app then restarts its registration, which takes it a second. */
    private static void callScreenCloses() {
        assertEquals("ACTION_RESTORE", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ServiceHost.settle();
    }

    @Test
    public void rejectedAndRefusedCallsEndWithTheirMessageAndAreLogged() throws Exception {
        Launch.contactsProvider();
        TabsFragmentActivity tabs = Launch.registeredTabs();

        int id = ShadowPJSIPWrapper.incomingCall("\"Bob\" <sip:int48601234567@localhost>", false);
        ServiceHost.settle();
        Activity screen = Launch.openNext();
        ShadowPJSIPWrapper.Call incoming = ShadowPJSIPWrapper.call(id);
        screen.findViewById(R.id.active_main_call_end).performClick();
        ServiceHost.settle();
        assertEquals(ShadowPJSIPWrapper.DISCONNECTED, incoming.state);
        assertEquals(screen.getString(R.string.call_state_disconnected),
                ((TextView) screen.findViewById(R.id.active_call_time)).getText().toString());
        callScreenCloses();
        CallsLogEntry2[] logged = VippieApplication.getRecentsManager().findByNumber(null);
        assertEquals(1, logged.length);
        assertEquals(2, logged[0].getType()); // an incoming call not answered

        ShadowPJSIPWrapper.setCallStatus("int48601234567", 486);
        dial(tabs, "601234567");
        screen = Launch.openNext();
        List<ShadowPJSIPWrapper.Call> calls = ShadowPJSIPWrapper.calls();
        ShadowPJSIPWrapper.Call refused = calls.get(calls.size() - 1);
        assertFalse(refused.incoming);
        assertEquals(ShadowPJSIPWrapper.DISCONNECTED, refused.state);
        // The failed call stays on the call screen with the code's message until it is closed.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertEquals(screen.getString(R.string.call_state_failed),
                ((TextView) screen.findViewById(R.id.active_call_time)).getText().toString());
        screen.findViewById(R.id.active_main_call_end).performClick();
        ServiceHost.settle();
        callScreenCloses();
        logged = VippieApplication.getRecentsManager().findByNumber("601234567");
        assertEquals(1, logged.length);
        assertEquals(1, logged[0].getType()); // outgoing
    }
}
