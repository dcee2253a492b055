package com.ralretra.finance.did;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralretra.Launch;
import com.ralretra.connect.R;
import com.ralretra.finance.Screens;
import com.ralretra.mjsip.shadows.ServiceHost;
import com.ralretra.ui.tabs.TabsFragmentActivity;
import com.ralretra.ui.widget.LinearListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.WebApiServer;

/**
 * Account screen, Numbers: the own numbers listed; a new number bought from the balance through
 * country and area; one number kept to the end of its paid time, the other removed.
 */
@RunWith(RobolectricTestRunner.class)
public class DidNumbersTest {

    @Test
    public void numbersListedBoughtKeptAndRemoved() throws Exception {
        Launch.contactsProvider();
        Launch.webApi();
        WebApiServer.addDidOffer(10, "49", "DE", 3, 1).addArea("Berlin", "30");
        WebApiServer.addDidOffer(11, "48", "PL", 2, 1).addArea("Warsaw", "22").addArea("Krakow", "12");
        WebApiServer.account("alice").dids.add(new String[]{"48221234500", "PL", "2027-01-15", "a"});
        WebApiServer.credit("alice", 5);

        TabsFragmentActivity tabs = Launch.registeredTabs();
        tabs.setMenuOpen(true);
        tabs.findViewById(R.id.more_top_up_click_receiver).performClick();
        Launch.openNext().findViewById(R.id.account_details_section).performClick();
        Launch.openNext().findViewById(R.id.row_numbers).performClick();
        DidActivity numbers = (DidActivity) Launch.openNext();
        LinearListView list = (LinearListView) numbers.findViewById(R.id.numbers_list);
        Screens.settleUntil(() -> list.getChildCount() == 1);
        assertEquals("+48221234500", number(list, 0));

        numbers.findViewById(R.id.buy_show).performClick();
        Spinner countries = (Spinner) numbers.findViewById(R.id.country_spinner);
        Screens.settleUntil(() -> countries.getCount() == 2);
        Spinner areas = (Spinner) numbers.findViewById(R.id.area_spinner);
        Screens.settleUntil(() -> areas.getCount() == 1); // DE's, the first country's, so its answer can't come after PL's
        countries.setSelection(1); // PL, after DE
        Screens.settleUntil(() -> areas.getCount() == 2);
        areas.setSelection(1);
        ServiceHost.settle();
        numbers.findViewById(R.id.order).performClick();
        AlertDialog order = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(true, String.valueOf(shadowOf(order).getMessage()).contains("Krakow"));
        order.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settleUntil(() -> list.getChildCount() == 2);
        assertEquals("+4812551000", number(list, 1));
        assertEquals(3.0, WebApiServer.account("alice").credit, 0.001);

        edit(numbers, list, 0, DialogInterface.BUTTON_NEUTRAL); // keep
        Screens.settleUntil(() -> "c".equals(WebApiServer.account("alice").dids.get(0)[3]));
        Screens.settleUntil(() -> numbers.getString(R.string.did_expires).equals(
                ((TextView) list.getChildAt(0).findViewById(R.id.row_description)).getText().toString()));
        edit(numbers, list, 1, DialogInterface.BUTTON_POSITIVE); // remove
        Screens.settleUntil(() -> list.getChildCount() == 1);
        assertEquals(1, WebApiServer.account("alice").dids.size());
        assertEquals("+48221234500", number(list, 0));
    }

    private static String number(LinearListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.row_text)).getText().toString();
    }

    private static void edit(DidActivity numbers, LinearListView list, int row, int button) {
        shadowOf(numbers).clickMenuItem(R.id.action_did_edit);
        list.getChildAt(row).findViewById(R.id.row_edit).performClick();
        ServiceHost.settle();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
    }
}
