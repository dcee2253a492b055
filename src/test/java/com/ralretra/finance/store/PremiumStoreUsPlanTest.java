package com.ralretra.finance.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.vending.billing.PlayBillingStandIn;
import com.ralretra.Launch;
import com.ralretra.VippieApplication;
import com.ralretra.connect.R;
import com.ralretra.finance.Screens;
import com.ralretra.ui.tabs.TabsFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.WebApiServer;

/**
 * Premium store, US plan: the plan and a US number (state, area code, city) from the server; the
 * Play subscription answers unpaid. With a subscription the test makes owned, choosing the number
 * sends it to the server, which gives the plan and the number, and the thank-you screen shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumStoreUsPlanTest {

    @Test
    public void usPlanWithANumberUnpaidThenOwned() throws Exception {
        Launch.contactsProvider();
        Launch.webApi();
        WebApiServer.addPlan(8, "US unlimited", "Unlimited calls in the US with a US number", "US", 0, 99.99, 12).premium = true;
        WebApiServer.addUsNumbers("NY", "New York", "Manhattan", "212", "555");
        WebApiServer.addUsNumbers("CA", "California", "Los Angeles", "213", "555");
        PlayBillingStandIn play = new PlayBillingStandIn();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "InAppBillingService"), play);

        TabsFragmentActivity tabs = Launch.registeredTabs();
        tabs.setMenuOpen(true);
        tabs.findViewById(R.id.more_premium_click_receiver).performClick();
        Launch.openNext().findViewById(R.id.store_offer_us_plan).performClick();
        Activity store = Launch.openNext();

        chooseNumber(store);
        store.findViewById(R.id.store_us_buy_plan).performClick();
        String unpaid = store.getString(R.string.billing_cannot_connect_message, "com.ralretra.connect.subscriptionplan.8");
        Screens.settleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && unpaid.equals(String.valueOf(shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertTrue(WebApiServer.heldPlans("alice").isEmpty());

        play.addOwnedPurchase("subs", "{\"orderId\":\"GPA.8\",\"packageName\":\"com.ralretra.connect\","
                + "\"productId\":\"com.ralretra.connect.subscriptionplan.8\",\"purchaseToken\":\"sub-8\",\"autoRenewing\":true}",
                "signature-8");
        store.onBackPressed();
        openPlan(store);
        Screens.settleUntil(() -> store.findViewById(R.id.store_thank_you_value) != null);
        String number = ((TextView) store.findViewById(R.id.store_thank_you_value)).getText().toString();
        assertTrue(number, number.startsWith("+1212555"));
        assertTrue(WebApiServer.heldPlans("alice").containsKey(8));
        assertEquals(number.substring(1), WebApiServer.account("alice").dids.get(0)[0]);
        assertEquals(number.substring(1), VippieApplication.getSettings().getAppSettings().getSetting("settings_key_display_name_us").value);

        // Turned (the screen is made again from its saved fragments): it comes back on the store's plan.
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(store), "controller");
        Activity turned = controller.recreate().get();
        Screens.settleUntil(() -> turned.findViewById(R.id.store_us_plan_monthly) != null);
    }

    /** Opens the plan's number choice and waits for the first state, area code and city to be chosen. */
    private static void chooseNumber(Activity store) throws InterruptedException {
        openPlan(store);
        Screens.settleUntil(() -> store.findViewById(R.id.store_us_number_city) != null
                && ((Spinner) store.findViewById(R.id.store_us_number_city)).getSelectedItem() != null);
    }

    /** Waits for the server's US plan (a box without the description row) and takes it. */
    private static void openPlan(Activity store) throws InterruptedException {
        Screens.settleUntil(() -> store.findViewById(R.id.store_us_plan_monthly) != null
                && ((TextView) store.findViewById(R.id.store_us_plan_monthly).findViewById(R.id.store_plan_name)).getText().toString().contains("99.99"));
        assertTrue(!store.findViewById(R.id.store_us_plan_monthly).findViewById(R.id.store_plan_description).isShown());
        store.findViewById(R.id.store_us_plan_monthly).findViewById(R.id.store_plan_buy).performClick();
    }
}
