/*
 * Drives a screen for listing, ordering and removing phone numbers. DidOfferProvider does the
 * loading and buying and reports back through DidOfferView callbacks, and most of them post their
 * work to the handler before touching views. Each loaded numbers list decides whether the numbers
 * section or the buy section is shown, and showing the buy section loads the countries. Choosing a
 * country loads its areas and resets the period spinner, whose selection enables the order view.
 * Confirming an order sends a buy request, and a finished buy or cancel reloads the numbers. The
 * active flag keeps dialogs from opening while the activity is stopped.
 */
package com.ralretra.finance.did;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.ralretra.BaseActionBarActivity;
import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.finance.balance.BalanceBase;
import com.ralretra.finance.balance.BalanceManager;
import com.ralretra.ui.widget.LinearListView;
import com.ralretra.util.CountryNames;
import com.ralretra.util.ProgressHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class DidActivity extends BaseActionBarActivity {

    /**
     * The same object as this activity, set in onCreate, so anonymous listeners can pass it where
     * a Context is needed.
     */
    Context context;

    // Spinners
    Spinner countrySpinner;
    Spinner areaSpinner;
    Spinner periodSpinner;

    /**
     * The country and period adapters are both replaced whenever showCountries runs. The country
     * listener narrows the shared period adapter to the chosen country.
     */
    CountrySpinnerAdapter countryAdapter;
    AreaCodeAdapter areaAdapter;
    DurationSpinnerAdapter periodAdapter;
    /**
     * Null until the first showNumbers callback, which is why the edit menu action checks it
     * first.
     */
    DidNumbersAdapter numbersAdapter;
    private LinearLayout orderView;
    private Button buyButton;

    private LinearLayout buySection;
    private LinearLayout numbersSection;
    private LinearLayout buyNewSection;
    /**
     * Only 1 (order view disabled) and 2 (order view enabled) are used; see setState.
     */
    private int state;
    private BalanceManager balanceInfo;
    LinearListView numbersList;

    /**
     * True when the last loaded numbers list had items; onPrepareOptionsMenu reads it to show or
     * hide the edit action.
     */
    boolean hasNumbers;

    DidOfferProvider offerProvider;
    /**
     * Created with the activity, so posted runnables run on the thread that built it, which lets
     * provider callbacks update views.
     */
    Handler handler = new Handler();

    ProgressHelper loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.did_activity);

        context = this;
        // Created before the provider because the provider's progress callbacks use it.
        loader = new ProgressHelper(this);

        buySection = (LinearLayout) findViewById(R.id.buy_section);
        countrySpinner = (Spinner) findViewById(R.id.country_spinner);
        periodSpinner = (Spinner) findViewById(R.id.period_spinner);

        areaSpinner = (Spinner) findViewById(R.id.area_spinner);

        orderView = (LinearLayout) findViewById(R.id.order);

        numbersList = (LinearListView) findViewById(R.id.numbers_list);

        numbersSection = (LinearLayout) findViewById(R.id.numbers_section);
        buyNewSection = (LinearLayout) findViewById(R.id.buy_new_section);
        buyButton = (Button) findViewById(R.id.buy_show);

        // Hiding the buy section shows the buy-new section, so of the three sections only buy-new
        // is visible until numbers arrive.
        setBuySectionVisible(false);
        setNumbersVisible(false);

        // The provider calls these methods when its requests finish. Each callback that touches
        // views or dialogs wraps its work in handler.post.
        offerProvider = new DidOfferProvider(context, new DidOfferView() {

            @Override
            public void showCountries(final TreeMap<String, Country[]> countries) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        Log.d("InternationalPlanCountries list: \n" + Country.describeAll(countries));
                        countryAdapter = new CountrySpinnerAdapter(context, countries);
                        countrySpinner.setAdapter(countryAdapter);
                        // The period adapter gets the same country map; the country listener later
                        // narrows it to one country.
                        periodAdapter = new DurationSpinnerAdapter(context, countries);
                        periodSpinner.setAdapter(periodAdapter);
                    }
                });
            }

            @Override
            public void showPlans(List<DidEntry> plans) {
            }

            @Override
            public void showAreas(final ArrayList<DidArea> areas) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        areaAdapter = new AreaCodeAdapter(context, areas);
                        areaSpinner.setAdapter(areaAdapter);
                    }
                });

            }

            @Override
            public void showNumbers(final ArrayList<DidNumber> numbers) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // The listener lets each row's edit action open a remove dialog for that
                        // row's number.
                        numbersAdapter = new DidNumbersAdapter(context, numbers, new DidNumberListener() {

                            @Override
                            public void onEditClicked(final DidNumber number) {
                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (active) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(DidActivity.this);
                                            // Remove and keep both call cancelNumber for this
                                            // number and differ only in the boolean flag; cancel
                                            // just closes the dialog.
                                            builder.setTitle(com.ralretra.mjsip.R.string.app_name)
                                                    .setMessage(String.format(getString(R.string.did_remove_msg), getString(com.ralretra.mjsip.R.string.app_name), number.phoneNumber))
                                                    .setPositiveButton(R.string.did_remove, new DialogInterface.OnClickListener()
                                                    {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int id)
                                                        {
                                                            offerProvider.cancelNumber(number.phoneNumber, true);
                                                            dialog.dismiss();
                                                        }
                                                    })
                                                    .setNeutralButton(R.string.did_keep, new DialogInterface.OnClickListener()
                                                    {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int id)
                                                        {
                                                            offerProvider.cancelNumber(number.phoneNumber, false);
                                                            dialog.dismiss();
                                                        }
                                                    })
                                                    .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener()
                                                    {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int id)
                                                        {
                                                            dialog.cancel();
                                                        }
                                                    });

                                            AlertDialog dialog = builder.create();
                                            dialog.show();
                                        }
                                    }
                                });
                            }
                        });
                        numbersList.setAdapter(numbersAdapter);
                        // An empty list shows the buy section instead of the numbers, and
                        // setBuySectionVisible(true) then loads countries.
                        // supportInvalidateOptionsMenu makes onPrepareOptionsMenu read the new
                        // hasNumbers.
                        final boolean hasItems = !numbersAdapter.isEmpty();
                        setNumbersVisible(hasItems);
                        setBuySectionVisible(!hasItems);
                        hasNumbers = hasItems;
                        supportInvalidateOptionsMenu();
                    }
                });
            }

            @Override
            public void showProgress() {
                loader.showProgress();
            }

            @Override
            public void hideProgress() {
                // Uses scheduleHideProgress, while onBuyError and onStop call hideProgress
                // directly.
                loader.scheduleHideProgress();
            }

            @Override
            public void onNumberBought(final DidNumber number) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // The dialog is skipped while the activity is stopped, but the numbers are
                        // reloaded in either case.
                        if (active) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(DidActivity.this);
                            builder.setTitle(com.ralretra.mjsip.R.string.app_name)
                                    .setMessage(getString(R.string.did_buy_succes) + " " + number.phoneNumber)
                                    .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id)
                                        {
                                            dialog.dismiss();
                                        }
                                    });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }
                        offerProvider.loadDidNumbers();
                    }
                });
            }

            @Override
            public void onNumberCancelled() {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (active) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(DidActivity.this);
                            builder.setTitle(com.ralretra.mjsip.R.string.app_name)
                                    .setMessage(getString(R.string.did_number_removed))
                                    .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id)
                                        {
                                            dialog.dismiss();
                                        }
                                    });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }
                        // As after a purchase, the list is reloaded whether or not the
                        // confirmation was shown.
                        offerProvider.loadDidNumbers();
                    }
                });
            }

            @Override
            public void onBuyError(final String error) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // An HTTP error leaves the progress shown by buyDid up; hide it here.
                        loader.hideProgress();
                        // The provider's error text fills the format argument of did_buy_error.
                        Toast.makeText(context, getString(R.string.did_buy_error, error), Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onFailure() {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(context, getString(R.string.did_communication_error), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            
            @Override
            public void showRanges(List<NpaRange> range) {
                
            }
        });

        // 1: order disabled until a period is chosen
        setState(1);

        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                Country[] country;
                String name = (String) countryAdapter.getItem(position);

                // Any country change disables ordering until the period spinner reports a
                // selection.
                setState(1);
                // Only the first Country in the array for the chosen name is used, both to load
                // its areas and to narrow the period adapter. Setting the adapter again and
                // selecting position 0 lets the period listener report a selection and enable
                // ordering.
                if (null != (country = (Country[]) countryAdapter.getCountries().get(name))) {
                    if (null != country[0]) {
                        offerProvider.loadAreas(country[0]);
                    }
                    periodAdapter.setSelectedCountry(country[0].countryName);
                    periodSpinner.setAdapter(periodAdapter);
                    periodSpinner.setSelection(0);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        areaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // The order click reads the area spinner's current selection itself, so nothing is
                // stored here.
                areaAdapter.getItem(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        periodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                periodAdapter.getItem(position);
                // Any period selection enables the order view, including the one made after a
                // country change.
                setState(2);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        orderView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clicks are ignored while the activity is stopped.
                if (!active) {
                    return;
                }

                // The period spinner's items are Country objects carrying months and price, and
                // the area spinner's items are DidArea. Without both selections the click does
                // nothing.
                final Country selectedItem = (Country) periodSpinner.getSelectedItem();
                final DidArea selectedItem1 = (DidArea) areaSpinner.getSelectedItem();
                
                if (null == selectedItem || null == selectedItem1)
                    return;

                // The Country's countryName is turned into a display name for the message only;
                // the Country object itself goes into the buy request.
                String countryName = (new CountryNames(context)).getCountryName(selectedItem.countryName);

                AlertDialog.Builder builder = new AlertDialog.Builder(DidActivity.this);
                // The message format receives, in order, the app name, country name, area name,
                // months and formatted price.
                builder.setTitle(com.ralretra.mjsip.R.string.app_name)
                        .setMessage(String.format(getString(R.string.did_order_msg), getString(com.ralretra.mjsip.R.string.app_name), countryName, selectedItem1.areaName, selectedItem.months, BalanceBase.formatAmount(selectedItem.price)))
                        .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int id)
                            {
                                Log.d("country" + countryName + "country iso" + selectedItem.countryName);
                                offerProvider.logCountrySelected(selectedItem);
                                try {
                                    // buildBuyJson gets the chosen period and area, and its last
                                    // two arguments are null. An exception from building or
                                    // sending is only logged, and the dialog still closes.
                                    offerProvider.buyDid(DidOfferProvider.buildBuyJson(selectedItem, selectedItem1, null, null));
                                } catch (Exception e) {
                                    Log.e("DidOfferProvider: error buying number ", e);
                                }
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int id)
                            {
                                dialog.cancel();
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();


            }
        });

        buyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Showing the buy section also calls refreshOffers, so countries are loaded only
                // when needed.
                setBuySectionVisible(true);
            }
        });

        balanceInfo = VippieApplication.getCommonsManager().getBalanceManager();
    }

    /**
     * Any value other than 1 or 2 is stored but leaves the order view as it was.
     */
    private void setState(int flag) {
        state = flag;

        switch (state) {
        case 1:
            orderView.setEnabled(false);
            break;
        case 2:
            orderView.setEnabled(true);
            break;

        }

    }

    final void setNumbersVisible(final boolean visible) {
        if (visible) {
            numbersSection.setVisibility(View.VISIBLE);
        } else {
            numbersSection.setVisibility(View.GONE);
        }
    }

    /**
     * The buy and buy-new sections are always shown opposite each other. Only the path that shows
     * the buy section reloads countries.
     */
    final void setBuySectionVisible(final boolean visible) {
        if (visible) {
            buySection.setVisibility(View.VISIBLE);
            buyNewSection.setVisibility(View.GONE);
            refreshOffers();
        } else {
            buySection.setVisibility(View.GONE);
            buyNewSection.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing if the provider has not been created yet.
     */
    final void refreshOffers() {
        if (offerProvider != null) {
            offerProvider.loadCountries();
        }
    }

    @Override
    protected void onResume() {
        // Numbers are reloaded on every resume, so the list, the section visibility and the edit
        // action follow each new load.
        offerProvider.loadDidNumbers();
        super.onResume();
    }

    /**
     * Set true in onStart and false in onStop. The dialog code and the order click read it.
     */
    boolean active;

    @Override
    protected void onStop() {
        // Hides any progress indicator still showing so it does not stay up after the activity
        // stops.
        loader.hideProgress();
        active = false;
        super.onStop();
    }

    @Override
    protected void onStart() {
        active = true;
        super.onStart();
    }

    @Override
    public final String getTitleText() {
        return this.getString(R.string.did_title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.did_buy, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
        case R.id.action_did_edit:
            if(numbersAdapter != null) {
                // Toggling editable and notifying the adapter redraws the rows in or out of edit
                // mode. Before numbers load there is nothing to toggle.
                numbersAdapter.editable = !numbersAdapter.editable;
                numbersAdapter.notifyDataSetChanged();
            }
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem edit = menu.findItem(R.id.action_did_edit);
        if(edit != null) {
            // The edit action is shown and enabled only when the last numbers load had items.
            edit.setVisible(hasNumbers);
            edit.setEnabled(hasNumbers);
        }

        return super.onPrepareOptionsMenu(menu);
    }
}
