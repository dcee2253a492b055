package com.ralretra.util;

import static com.ralretra.dialer.OutgoingCallTest.dial;
import static com.ralretra.mjsip.shadows.ServiceHost.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.ralretra.Launch;
import com.ralretra.connect.R;
import com.ralretra.dialer.NewCallingActivity;
import com.ralretra.mjsip.shadows.ServiceHost;
import com.ralretra.mjsip.shadows.ShadowPJSIPWrapper;
import com.ralretra.ui.tabs.TabsFragmentActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Native calls: Main started with the phone's CALL intent for a number places the app's call to it once SIP is
 * registered; an emergency number typed on the dialpad goes to the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeCallTest {

    @Test
    public void callIntentIsPlacedByTheAppAndEmergencyNumberGoesToThePhone() throws Exception {
        Launch.contactsProvider();
        TabsFragmentActivity tabs = Launch.registeredTabs(new Intent(Intent.ACTION_CALL, Uri.parse("tel:601234567")));
        assertEquals(Intent.ACTION_CALL, tabs.getIntent().getAction());
        settleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity screen = Launch.openNext();
        assertEquals(NewCallingActivity.class, screen.getClass());
        ShadowPJSIPWrapper.Call call = ShadowPJSIPWrapper.calls().get(0);
        assertTrue(call.remote, call.remote.startsWith("sip:int48601234567@"));
        screen.findViewById(R.id.active_main_call_end).performClick();
        ServiceHost.settle();
        assertEquals("ACTION_RESTORE", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ServiceHost.settle();

        dial(tabs, "112");
        Intent phone = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, phone.getAction());
        assertEquals("tel:112", phone.getDataString());
        // and no call over the app
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(ShadowPJSIPWrapper.calls().stream().noneMatch(c -> c.remote.contains("112")));
    }
}
