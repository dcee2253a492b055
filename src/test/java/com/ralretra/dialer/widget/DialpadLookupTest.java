package com.ralretra.dialer.widget;

import static com.ralretra.dialer.OutgoingCallTest.KEYS;
import static com.ralretra.dialer.OutgoingCallTest.tap;
import static com.ralretra.mjsip.shadows.ServiceHost.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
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
import org.robolectric.shadows.ShadowDialog;

import standin.WebApiServer;

/** The dialpad's lookup while typing: an app user's number shows "free", another its rate; the app user is called free. */
@RunWith(RobolectricTestRunner.class)
public class DialpadLookupTest {

    /** Types the number, then pauses as long as the dialpad waits before it looks the number up. */
    private static void type(View dialpad, String number) {
        for (char digit : number.toCharArray()) {
            tap(dialpad.findViewById(KEYS[digit - '0']));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ServiceHost.settle();
    }

    private static void clear(Dialpad dialpad) {
        while (dialpad.getNumber().length() > 0) {
            tap(dialpad.findViewById(R.id.dialpad_btn_bckspace));
        }
    }

    @Test
    public void appUserIsFreeOtherNumberShowsRateAndAppUserIsCalledFree() throws Exception {
        Launch.contactsProvider();
        Launch.webApi();
        // Bob's login is his SIP user, his number.
        WebApiServer.addAccount("48601234567", "pw", "48", "601234567");
        WebApiServer.addRate("48", "Poland", 0.02, 0.04);
        WebApiServer.addRate("485", "Poland mobile", 0.05, 0.06);
        TabsFragmentActivity tabs = Launch.registeredTabs();
        tabs.viewPager.setCurrentItem(TabsFragmentActivity.Tab.TAB_DIALPAD.index);
        ServiceHost.settle();
        Dialpad dialpad = (Dialpad) tabs.findViewById(R.id.dialer_dialpad);
        TextView rate = dialpad.checkrateView;
        String free = tabs.getString(R.string.phone_type_free);

        type(dialpad, "601234567");
        settleUntil(() -> free.equals(rate.getText().toString()));
        assertEquals(View.VISIBLE, rate.getVisibility()); // hidden on the first keys, shown with the lookup
        assertEquals(1, WebApiServer.requests().stream().filter(r -> r.endsWith("search.ashx")).count());

        clear(dialpad);
        type(dialpad, "501234567");
        settleUntil(() -> rate.getText().toString().endsWith("/min"));
        assertTrue(rate.getText().toString(), rate.getText().toString().contains("0.05"));
        assertEquals(View.VISIBLE, rate.getVisibility());

        // The app user's number again: the lookup cache answers, the server is not asked.
        long searches = WebApiServer.requests().stream().filter(r -> r.endsWith("search.ashx")).count();
        clear(dialpad);
        type(dialpad, "601234567");
        settleUntil(() -> free.equals(rate.getText().toString()));
        assertEquals(searches, WebApiServer.requests().stream().filter(r -> r.endsWith("search.ashx")).count());

        tabs.findViewById(R.id.dialpad_btn_dialer_call_fake).performClick();
        ServiceHost.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.callmode_dialog_freeaudio).performClick();
        ServiceHost.settle();
        Launch.openNext();
        List<ShadowPJSIPWrapper.Call> calls = ShadowPJSIPWrapper.calls();
        ShadowPJSIPWrapper.Call call = calls.get(calls.size() - 1);
        assertFalse(call.incoming);
        // The free way: to the app user's SIP user, not to "int" + number (the paid way out).
        assertTrue(call.remote, call.remote.startsWith("sip:48601234567@"));
    }
}
