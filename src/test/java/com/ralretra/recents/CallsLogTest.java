package com.ralretra.recents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralretra.Launch;
import com.ralretra.connect.R;
import com.ralretra.mjsip.shadows.ServiceHost;
import com.ralretra.mjsip.shadows.ShadowPJSIPWrapper;
import com.ralretra.ui.tabs.TabsFragmentActivity;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The call log job: a missed call is listed on the calls log screen, and tapping it calls the number back. */
@RunWith(RobolectricTestRunner.class)
public class CallsLogTest {

    @Test
    public void missedCallIsListedAndCalledBack() throws Exception {
        Launch.contactsProvider();
        TabsFragmentActivity tabs = Launch.registeredTabs();
        int missed = ShadowPJSIPWrapper.incomingCall("\"Bob\" <sip:int48601234567@localhost>", false);
        ServiceHost.settle();
        Launch.openNext();
        ShadowPJSIPWrapper.remoteHangup(missed);
        ServiceHost.settle();
        // The call screen closes and brings the tabs back.
        assertEquals("ACTION_RESTORE", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

        // After the call the app restarts its SIP registration, which takes it a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ServiceHost.settle();
        tabs.viewPager.setCurrentItem(TabsFragmentActivity.Tab.TAB_DIALPAD.index);
        ServiceHost.settle();
        tabs.findViewById(R.id.dialpad_btn_callsLog).performClick();
        ServiceHost.settle();
        Activity log = Launch.openNext();
        assertEquals(CallsLogFragmentActivity.class, log.getClass());
        ListView list = (ListView) log.findViewById(android.R.id.list);
        ServiceHost.settleUntil(() -> list.getCount() == 1); // the log loads on a loader's thread
        shadowOf(list).populateItems();
        assertEquals(1, list.getCount());
        View row = list.getChildAt(0);
        assertEquals(log.getString(R.string.calllog_missed_call),
                ((TextView) row.findViewById(R.id.calllog_row_status)).getText().toString());
        assertEquals("Bob", ((TextView) row.findViewById(R.id.calllog_row_name)).getText().toString());

        shadowOf(list).performItemClick(0);
        ServiceHost.settle();
        List<ShadowPJSIPWrapper.Call> calls = ShadowPJSIPWrapper.calls();
        ShadowPJSIPWrapper.Call back = calls.get(calls.size() - 1);
        assertFalse(back.incoming);
        assertTrue(back.remote, back.remote.startsWith("sip:int48601234567@localhost"));
        assertEquals(ShadowPJSIPWrapper.CONFIRMED, back.state);
    }
}
