package com.ralretra.finance.store;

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
import org.robolectric.shadows.ShadowAlertDialog;

import standin.WebApiServer;

/**
 * Premium store from the drawer: the international plans of a country from the server, the plain
 * one and the one with a number of a city, and an international number of a city; each walks to
 * the Play purchase, which answers unpaid, and nothing is bought on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumStoreTest {

    @Test
    public void internationalPlansAndNumberWalkToAnUnpaidPlayPurchase() throws Exception {
        Launch.contactsProvider();
        Launch.webApi();
        WebApiServer.addPlan(5, "Germany unlimited", "Unlimited calls to Germany", "DE", 0, 9.99, 1);
        WebApiServer.addPlan(6, "Germany plus number", "Unlimited calls and a number in Germany", "DE", 0, 14.99, 1).premium = true;
        WebApiServer.addDidOffer(20, "49", "DE", 4.99, 1).addArea("Berlin", "30").addArea("Munich", "89");
        WebApiServer.credit("alice", 50);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "InAppBillingService"), new PlayBillingStandIn());

        TabsFragmentActivity tabs = Launch.registeredTabs();
        tabs.setMenuOpen(true);
        tabs.findViewById(R.id.more_premium_click_receiver).performClick();
        Activity offers = Launch.openNext();

        offers.findViewById(R.id.store_offer_international_plan).performClick();
        Activity plans = Launch.openNext();
        tapRow(plans, "Germany");
        Screens.settleUntil(() -> plans.findViewById(R.id.store_choose_plan_unlimited) != null && "Germany unlimited".equals(
                ((TextView) plans.findViewById(R.id.store_choose_plan_unlimited).findViewById(R.id.store_plan_name)).getText().toString()));
        plans.findViewById(R.id.store_choose_plan_unlimited).findViewById(R.id.store_plan_buy).performClick();
        awaitUnpaid(plans, "com.ralretra.connect.subscriptionplan.5");
        plans.findViewById(R.id.store_choose_plan_premium).findViewById(R.id.store_plan_buy).performClick();
        tapRow(plans, "Munich");
        awaitUnpaid(plans, "com.ralretra.connect.subscriptionplan.6");

        offers.findViewById(R.id.store_offer_international_number).performClick();
        Activity numbers = Launch.openNext();
        tapRow(numbers, "Germany");
        tapRow(numbers, "Berlin");
        awaitUnpaid(numbers, "com.ralretra.connect.intldid.20");

        assertEquals(50.0, WebApiServer.account("alice").credit, 0.001);
        assertTrue(WebApiServer.heldPlans("alice").isEmpty());
        assertTrue(WebApiServer.account("alice").dids.isEmpty());
    }

    /** Waits for the store's list to show a row starting with the text, and taps it. */
    static void tapRow(Activity store, String text) throws InterruptedException {
        int[] row = {-1};
        Screens.settleUntil(() -> {
            ListView list = (ListView) store.findViewById(R.id.store_country_list);
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                if (((TextView) list.getChildAt(i).findViewById(R.id.label)).getText().toString().startsWith(text)) {
                    row[0] = i;
                }
            }
            return row[0] >= 0;
        });
        ListView list = (ListView) store.findViewById(R.id.store_country_list);
        list.performItemClick(list.getChildAt(row[0]), row[0], list.getItemIdAtPosition(row[0]));
    }

    /** Play answers the purchase of the product unpaid: the store says it can't buy it. */
    static void awaitUnpaid(Activity store, String product) throws InterruptedException {
        String unpaid = store.getString(R.string.billing_cannot_connect_message, product);
        Screens.settleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && unpaid.equals(String.valueOf(shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }
}
