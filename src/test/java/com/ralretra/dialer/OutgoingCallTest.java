package com.ralretra.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ralretra.Launch;
import com.ralretra.VippieApplication;
import com.ralretra.connect.R;
import com.ralretra.mjsip.shadows.ServiceHost;
import com.ralretra.mjsip.shadows.ShadowPJSIPWrapper;
import com.ralretra.recents.CallsLogEntry2;
import com.ralretra.ui.tabs.TabsFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The outgoing call job: typed on the dialpad tab, placed, confirmed, hung up on the call screen, logged. */
@RunWith(RobolectricTestRunner.class)
public class OutgoingCallTest {

    public static final int[] KEYS = {R.id.dialpad_btn_0, R.id.dialpad_btn_1, R.id.dialpad_btn_2, R.id.dialpad_btn_3,
        R.id.dialpad_btn_4, R.id.dialpad_btn_5, R.id.dialpad_btn_6, R.id.dialpad_btn_7, R.id.dialpad_btn_8, R.id.dialpad_btn_9};

    /** Opens the dialpad tab, types the number and presses call. */
    public static void dial(TabsFragmentActivity tabs, String number) {
        tabs.viewPager.setCurrentItem(TabsFragmentActivity.Tab.TAB_DIALPAD.index);
        ServiceHost.settle();
        View dialpad = tabs.findViewById(R.id.dialer_dialpad);
        for (char digit : number.toCharArray()) {
            tap(dialpad.findViewById(KEYS[digit - '0']));
        }
        tabs.findViewById(R.id.dialpad_btn_dialer_call_fake).performClick();
        ServiceHost.settle();
    }

    /** A dialpad key pressed and let go, as a finger does. */
    public static void tap(View key) {
        long now = SystemClock.uptimeMillis();
        key.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        key.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        ServiceHost.settle();
    }

    @Test
    public void dialedNumberIsCalledHungUpAndLogged() throws Exception {
        Launch.contactsProvider();
        TabsFragmentActivity tabs = Launch.registeredTabs();
        dial(tabs, "601234567");

        Activity screen = Launch.openNext();
        assertEquals(NewCallingActivity.class, screen.getClass());
        assertEquals("com.ralretra.connect.ACTION_SIP_OUTGOING_CALL", screen.getIntent().getAction());
        ShadowPJSIPWrapper.Call call = ShadowPJSIPWrapper.calls().get(0);
        assertTrue(call.remote, call.remote.startsWith("sip:int48601234567@localhost"));
        assertEquals(ShadowPJSIPWrapper.CONFIRMED, call.state);

        screen.findViewById(R.id.active_main_call_end).performClick();
        ServiceHost.settle();
        assertEquals(ShadowPJSIPWrapper.DISCONNECTED, call.state);
        // The ended call closes the call screen, which brings the tabs back once.
        Intent restore = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("ACTION_RESTORE", restore.getAction());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        CallsLogEntry2[] logged = VippieApplication.getRecentsManager().findByNumber("601234567");
        assertEquals(1, logged.length);
        assertEquals(1, logged[0].getType()); // outgoing
    }
}
