package com.ralretra.finance.plans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.ralretra.Launch;
import com.ralretra.connect.R;
import com.ralretra.finance.Screens;
import com.ralretra.ui.tabs.TabsFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.WebApiServer;

/**
 * Account screen, Plans: the list with the held plan's time left; a plan bought from the balance,
 * one refused for a short balance with its message, and the held plan cancelled.
 */
@RunWith(RobolectricTestRunner.class)
public class PlansTest {

    @Test
    public void plansListBuyRefuseAndCancel() throws Exception {
        Launch.contactsProvider();
        Launch.webApi();
        WebApiServer.Plan poland = WebApiServer.addPlan(1, "Poland 100", "100 minutes to Poland", "PL", 3, 3, 1);
        poland.promo = true;
        poland.available = false;
        poland.terms.put("Poland minutes", 6000);
        WebApiServer.addPlan(2, "Europe 300", "300 minutes in Europe", "DE", 4, 4, 1).terms.put("Europe minutes", 18000);
        WebApiServer.addPlan(3, "World 1000", "1000 minutes anywhere", "US", 25, 25, 1).terms.put("World minutes", 60000);
        WebApiServer.heldPlans("alice").put(1, "2027-01-31");
        WebApiServer.credit("alice", 5);

        TabsFragmentActivity tabs = Launch.registeredTabs();
        tabs.setMenuOpen(true);
        tabs.findViewById(R.id.more_top_up_click_receiver).performClick();
        Launch.openNext().findViewById(R.id.account_details_section).performClick();
        Launch.openNext().findViewById(R.id.row_plans).performClick();
        ActivityController<? extends Activity> plans = Screens.openNext();
        ListView list = (ListView) plans.get().findViewById(android.R.id.list);
        Screens.settleUntil(() -> list.getChildCount() == 3
                && "100 min left, until 2027-01-31".equals(timeLeft(list, 0)));

        Activity info = tapPlan(list, 1);
        confirm(info, "Buy");
        Screens.settleUntil(() -> dialogMessage().equals("Transaction has been accomplished"));
        assertEquals(1.0, WebApiServer.account("alice").credit, 0.001);
        assertTrue(WebApiServer.heldPlans("alice").containsKey(2));
        Screens.settleUntil(() -> timeLeftText(info).startsWith("300 min left"));
        back(plans);

        confirm(tapPlan(list, 2), "Buy");
        Screens.settleUntil(() -> dialogMessage().equals(info.getString(R.string.plan_info_not_enough_money)));
        assertEquals(1.0, WebApiServer.account("alice").credit, 0.001);
        assertFalse(WebApiServer.heldPlans("alice").containsKey(3));
        back(plans);

        confirm(tapPlan(list, 0), "Cancel plan");
        Screens.settleUntil(() -> !WebApiServer.heldPlans("alice").containsKey(1));
    }

    private static ActivityController<? extends Activity> infoScreen;

    private static String timeLeft(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.plans_row_time_left)).getText().toString();
    }

    private static String timeLeftText(Activity info) {
        return ((TextView) info.findViewById(R.id.plan_info_time_left)).getText().toString();
    }

    private static Activity tapPlan(ListView list, int row) throws Exception {
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        infoScreen = Screens.openNext();
        return infoScreen.get();
    }

    /** Taps the plan's action, which reads as expected, and confirms it. */
    private static void confirm(Activity info, String action) throws Exception {
        TextView button = (TextView) info.findViewById(R.id.plan_info_row_buy_click_receiver);
        assertEquals(action, button.getText().toString());
        button.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String dialogMessage() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    private static void back(ActivityController<? extends Activity> plans) {
        infoScreen.get().onBackPressed();
        Screens.closeFinished(infoScreen, plans);
    }
}
