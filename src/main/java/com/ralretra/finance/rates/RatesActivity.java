/*
 * Shows call and SMS rates for a country picked in a spinner, starting on the country that matches
 * the SIM. onCreate finds the views and adds the spinner listener, then preselects a country. It
 * next creates empty rate adapters and the RegistrationRequester, and sets that requester's
 * listener last. Each spinner pick takes the dialing code from the item's label and asks the
 * requester for rates. The loaded rates are posted to the activity's handler, which swaps in the
 * adapters' lists and hides the header of any empty list.
 */
package com.ralretra.finance.rates;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralretra.BaseActivity;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.finance.recharge.RateSpinnerAdapter;
import com.ralretra.ui.widget.LinearListView;

import java.util.Locale;

public class RatesActivity extends BaseActivity {

    @Override
    public final String getTitleText() {
        return getString(R.string.account_rates);
    }

    private Context context;

    private TextView callRatesText;
    private TextView smsRatesText;
    private Spinner countrySpinner;
    private ProgressBar countryProgress;
    private LinearListView callRatesList;
    private LinearListView smsRatesList;

    RatesAdapter callRatesAdapter;
    RatesAdapter smsRatesAdapter;
    RateSpinnerAdapter countryAdapter;
    RegistrationRequester ratesRequester;
    /**
     * This is created along with the activity, so posts from it run on the main thread.
     */
    Handler handler = new Handler();

    /**
     * This is written only by the spinner listener; the local variable of the same name in
     * onCreate hides it.
     */
    int selectedIndex = 0;
    String selectedCode = "";
    boolean firstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rates_activity);

        context = this;
        callRatesText = (TextView) findViewById(R.id.rates_call_rates);
        smsRatesText = (TextView) findViewById(R.id.rates_sms_rates);
        countrySpinner = (Spinner) findViewById(R.id.rates_country_spiner);
        callRatesList = (LinearListView) findViewById(R.id.rates_cr);
        smsRatesList = (LinearListView) findViewById(R.id.rates_sr);

        countryAdapter = new RateSpinnerAdapter(this);

        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public final void onItemSelected(AdapterView<?> av, View view, int position, long id) {
                Log.e("RechargeActivity: on spiner item" + position);

                selectedIndex = position;
                // The label must contain "(+" followed later by ")". A label such as "Name (+44)
                // [GB]" gives start 8 and end 10, so the code is "44". Without "(+" start is 1,
                // and without a later ")" end is -1, which makes substring throw.
                String name = countryAdapter.getItem(selectedIndex).toString();

                // the dialing code sits between "(+" and ")"
                int start = name.indexOf("(+") + 2;
                int end = name.indexOf(")", start);
                selectedCode = name.substring(start, end);

                // Guards against a selection arriving before ratesRequester is created further down.
                if (ratesRequester != null) ratesRequester.requestRates(selectedCode);
            }

            @Override
            public final void onNothingSelected(AdapterView<?> adapterView) {
                // Clearing the selection sends no request, so the rates already shown stay in
                // place.
                selectedIndex = 0;
                selectedCode = "";
            }
        });

        countrySpinner.setAdapter(countryAdapter);

        String countryCode = "";

        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // getSimCountryIso returns a lowercase ISO code, or an empty string when none is
        // available; the empty case skips the search.
        countryCode = tm.getSimCountryIso();

        int selectedIndex = 0;

        if (!countryCode.equals("")) {
            for (int i = 0; i < countryAdapter.getCount(); i++) {
                // The code is matched in upper case inside brackets, so "gb" finds a label
                // containing "[GB]". The first match wins.
                if (countryAdapter.getItem(i).toString().contains("[" + countryCode.toUpperCase(Locale.ROOT) + "]")) {
                    selectedIndex = i;
                    break;
                }
            }
        }

        // If no label matched, index 0 is selected.
        countrySpinner.setSelection(selectedIndex, true);
        countryProgress = (ProgressBar) findViewById(R.id.rates_country_progress);

        callRatesAdapter = new RatesAdapter(this);
        callRatesList.setAdapter(callRatesAdapter);

        smsRatesAdapter = new RatesAdapter(this);
        smsRatesList.setAdapter(smsRatesAdapter);

        // Both adapters have a null list at this point, so their counts are 0 and both headers
        // start hidden.
        updateEmptyState();
        ratesRequester = new RegistrationRequester(this);

        ratesRequester.listener = new RatesListener() {

            public final void onRatesLoaded(final RatesResponse res) {
                // The adapter changes are posted to the main-thread handler, because nothing here
                // controls which thread delivers onRatesLoaded.
                handler.post(new Runnable() {

                    public final void run() {
                        // The adapters take the response's lists themselves rather than copies,
                        // and each must be told that its data changed.
                        callRatesAdapter.items = res.callRates;
                        callRatesAdapter.notifyDataSetChanged();
                        smsRatesAdapter.items = res.smsRates;
                        smsRatesAdapter.notifyDataSetChanged();
                        updateEmptyState();
                        firstLoad = false;
                    }

                });
            }

        };
    }

    /**
     * A header shows only when its list has at least one row, since BaseAdapter.isEmpty checks for
     * a count of 0.
     */
    final void updateEmptyState() {
        if (callRatesAdapter.isEmpty()) {
            callRatesText.setVisibility(View .GONE);
        } else {
            callRatesText.setVisibility(View .VISIBLE);
        }
        if (smsRatesAdapter.isEmpty()) {
            smsRatesText.setVisibility(View .GONE);
        } else {
            smsRatesText.setVisibility(View .VISIBLE);
        }
    }
}
