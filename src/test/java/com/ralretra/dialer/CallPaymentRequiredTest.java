package com.ralretra.dialer;

import static com.ralretra.dialer.OutgoingCallTest.dial;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.ralretra.Launch;
import com.ralretra.connect.R;
import com.ralretra.finance.recharge.AccountFragmentActivity;
import com.ralretra.mjsip.shadows.ShadowPJSIPWrapper;
import com.ralretra.notification.push.PushNotificationActivity;
import com.ralretra.ui.tabs.TabsFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A paid call the server refuses with 402 (payment required): the app's payment notice opens, its top-up goes to the account screen. */
@RunWith(RobolectricTestRunner.class)
public class CallPaymentRequiredTest {

    @Test
    public void callRefusedForPaymentOffersTheTopUp() throws Exception {
        Launch.contactsProvider();
        TabsFragmentActivity tabs = Launch.registeredTabs();
        ShadowPJSIPWrapper.setCallStatus("int48601234567", 402);
        dial(tabs, "601234567");
        Launch.openNext(); // the call screen

        Activity notice = Launch.openNext();
        assertEquals(PushNotificationActivity.class, notice.getClass());
        assertEquals(View.VISIBLE, notice.findViewById(R.id.push_payment_content).getVisibility());
        notice.findViewById(R.id.push_payment_top_up_button).performClick();
        assertEquals(AccountFragmentActivity.class, Launch.openNext().getClass());
    }
}
