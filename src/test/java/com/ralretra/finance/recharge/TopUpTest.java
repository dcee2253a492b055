package com.ralretra.finance.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.PlayBillingStandIn;
import com.ralretra.Launch;
import com.ralretra.connect.R;
import com.ralretra.finance.Screens;
import com.ralretra.ui.tabs.TabsFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.ShadowWebPage;
import standin.WebApiServer;

/**
 * Top-up: the payment page opens from the account screen with the login posted and closes on its exit link; credit
 * bought through Play answers unpaid; credit Play owns is finalized with the shop and the balance grows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWebPage.class)
public class TopUpTest {

    @Test
    public void paymentPageAndCreditThroughPlay() throws Exception {
        Launch.contactsProvider();
        Launch.webApi();
        WebApiServer.addCreditAmount(10, "$10 credit");
        WebApiServer.addCreditAmount(25, "$25 credit");
        WebApiServer.credit("alice", 1);
        PlayBillingStandIn play = new PlayBillingStandIn();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "InAppBillingService"), play);

        TabsFragmentActivity tabs = Launch.registeredTabs();
        tabs.setMenuOpen(true);
        tabs.findViewById(R.id.more_top_up_click_receiver).performClick();
        ActivityController<? extends Activity> profile = Screens.openNext();
        profile.get().findViewById(R.id.account_details_section).performClick();
        ActivityController<? extends Activity> account = Screens.openNext();
        account.get().findViewById(R.id.row_web_payments).performClick();
        ActivityController<? extends Activity> page = Screens.openNext();
        assertTrue(page.get() instanceof TopUpPopUp);
        ShadowWebPage web = Shadow.extract(page.get().findViewById(R.id.web_view_screen));
        assertTrue(web.getPage(), web.getPage().contains("Account alice: $1.00"));
        web.openLink("Back to the app");
        Screens.closeFinished(page, account);
        account.get().finish();
        Screens.closeFinished(account, profile);

        profile.get().findViewById(R.id.profile_your_blance_click).performClick();
        ActivityController<? extends Activity> store = Screens.openNext();
        ListView amounts = (ListView) store.get().findViewById(R.id.store_minutes_list);
        Screens.settleUntil(() -> amounts.getChildCount() == 2);
        assertEquals("$10 credit", ((TextView) amounts.getChildAt(0)).getText().toString());
        amounts.performItemClick(amounts.getChildAt(0), 0, 0);
        String unpaid = store.get().getString(R.string.billing_cannot_connect_message, "com.ralretra.connect.recharge.10");
        Screens.settleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && unpaid.equals(String.valueOf(shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertEquals(1.0, WebApiServer.account("alice").credit, 0.001);
        store.get().finish();
        Screens.closeFinished(store, profile);

        play.addOwnedPurchase("inapp", "{\"orderId\":\"GPA.1\",\"packageName\":\"com.ralretra.connect\","
                + "\"productId\":\"com.ralretra.connect.recharge.10\",\"purchaseToken\":\"token-1\"}", "signature-1");
        profile.get().findViewById(R.id.profile_your_blance_click).performClick();
        Activity thanks = Screens.openNext().get();
        Screens.settleUntil(() -> thanks.findViewById(R.id.store_thank_you_value) != null
                && "$11.00".equals(((TextView) thanks.findViewById(R.id.store_thank_you_value)).getText().toString()));
        assertEquals(11.0, WebApiServer.account("alice").credit, 0.001);
        Screens.settleUntil(() -> play.getPurchases(3, "com.ralretra.connect", "inapp", null)
                .getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty()); // consumed on a thread of its own
    }
}
