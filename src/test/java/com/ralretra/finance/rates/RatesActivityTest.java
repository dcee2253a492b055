package com.ralretra.finance.rates;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralretra.Launch;
import com.ralretra.connect.R;
import com.ralretra.finance.Screens;
import com.ralretra.ui.tabs.TabsFragmentActivity;
import com.ralretra.ui.widget.LinearListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.WebApiServer;

/** Account screen, Rates: the SIM's country's call and SMS rates from the server's table, then another country's when it is chosen. */
@RunWith(RobolectricTestRunner.class)
public class RatesActivityTest {

    @Test
    public void ratesOfTheChosenCountryShow() throws Exception {
        Launch.contactsProvider();
        Launch.webApi();
        WebApiServer.addRate("48", "Poland", 0.02, 0.04);
        WebApiServer.addRate("4850", "Poland mobile", 0.05, 0.06);
        WebApiServer.addRate("49", "Germany", 0.03, 0.07);
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setSimCountryIso("pl");
        TabsFragmentActivity tabs = Launch.registeredTabs();
        tabs.setMenuOpen(true);
        tabs.findViewById(R.id.more_top_up_click_receiver).performClick();
        Launch.openNext().findViewById(R.id.account_details_section).performClick();
        Launch.openNext().findViewById(R.id.row_rates).performClick();
        Activity rates = Launch.openNext();

        LinearListView callRates = (LinearListView) rates.findViewById(R.id.rates_cr);
        Screens.settleUntil(() -> callRates.getChildCount() == 2);
        assertEquals("Poland mobile", ((TextView) callRates.getChildAt(1).findViewById(R.id.rate_row_country)).getText().toString());
        assertEquals("$0.05", ((TextView) callRates.getChildAt(1).findViewById(R.id.rate_row_rate)).getText().toString());
        LinearListView smsRates = (LinearListView) rates.findViewById(R.id.rates_sr);
        assertEquals(2, smsRates.getChildCount());
        assertEquals("Poland mobile", ((TextView) smsRates.getChildAt(1).findViewById(R.id.rate_row_country)).getText().toString());
        assertEquals("$0.06", ((TextView) smsRates.getChildAt(1).findViewById(R.id.rate_row_rate)).getText().toString());

        Spinner countries = (Spinner) rates.findViewById(R.id.rates_country_spiner);
        for (int i = 0; i < countries.getCount(); i++) {
            if (countries.getItemAtPosition(i).toString().contains("[DE]")) {
                countries.setSelection(i);
            }
        }
        Screens.settleUntil(() -> callRates.getChildCount() == 1);
        assertEquals("Germany", ((TextView) callRates.getChildAt(0).findViewById(R.id.rate_row_country)).getText().toString());
        assertEquals("$0.03", ((TextView) callRates.getChildAt(0).findViewById(R.id.rate_row_rate)).getText().toString());
    }
}
