/*
 * Shows the account balance, a list of recharge offers, bonus rows and per-country call and SMS
 * rates, and runs Google Play in-app purchases of those offers. onCreate wires the views,
 * registers balanceCallback with BalanceManager, binds the billing service, fetches the offers
 * over SOAP and connects the country spinner to a RegistrationRequester whose results fill the
 * rate lists. Tapping an offer starts PurchaseTask, which gets a transaction id from the server
 * and then launches the Play buy flow with request code 1001. onActivityResult and
 * onServiceConnected both hand purchases to finalizePurchases on a worker thread and consume them.
 * Results from other threads are posted through handler so views change only on the main thread.
 */
package com.ralretra.finance.recharge;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.ralretra.BaseActivity;
import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.finance.listener.Listener;
import com.ralretra.finance.listener.ListenerHolder;
import com.ralretra.finance.balance.Balance;
import com.ralretra.finance.balance.BalanceBase;
import com.ralretra.finance.balance.BalanceManager;
import com.ralretra.finance.balance.bonus.Bonus;
import com.ralretra.finance.balance.bonus.BonusGetActivity;
import com.ralretra.finance.did.DidActivity;
import com.ralretra.finance.plans.PlansFragmentActivity;
import com.ralretra.finance.rates.RatesAdapter;
import com.ralretra.finance.rates.RatesListener;
import com.ralretra.finance.rates.RatesResponse;
import com.ralretra.finance.rates.RegistrationRequester;
import com.ralretra.networking.http.HttpAction;
import com.ralretra.networking.http.HttpAction2;
import com.ralretra.networking.http.HttpActionResult;
import com.ralretra.networking.http.HttpRequestTask;
import com.ralretra.networking.http.SoapCall;
import com.ralretra.networking.http.SoapResult;
import com.ralretra.networking.http.SoapTask;
import com.ralretra.sip.SipManager2;
import com.ralretra.ui.widget.LinearListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the balance, recharge offers, bonuses and rates, and handles in-app purchases
 */
public class RechargeActivity extends BaseActivity {
    /** Format for recharge values */
    public static final DecimalFormat amountFormat = new DecimalFormat("0.00");

    /** Format for costs of service */
    private static final DecimalFormat priceFormat = new DecimalFormat("0.00");

    /**
     * Not assigned anywhere in this class; it is left for the injection call in onCreate to fill.
     */
    SipManager2 sipManager;

    /** Instance of balance manager, to handle balance info was brodcasted */
    private BalanceManager balanceManager;

    /** Main content for form */
    private LinearListView rechargeList;

    /** Web top up section */
    private View webPaymentsRow;

    /** Get more section */
    private View getMoreRow;

    /** Bonus part on get more section */
    private LinearLayout bonusSection;

    /** Bonus items part on get more section */
    private LinearLayout bonusItemsSection;

    /** The text what is displayed when no bonus is available */
    private TextView bonusEmptyText;

    /** Display balance amount */
    private TextView balanceText;

    /** The button to purchase plans */
    private LinearLayout plansRow;

    /** The button to numbers list */
    private LinearLayout numbersRow;

    /** Offers label */
    private TextView offersText;

    /**
     * Scrolled down after a rates response that is not the first one, so the rate lists come into
     * view.
     */
    ScrollView scrollView;

    /** Holders for selected items to maintain states */
    int selectedIndex = 0;
    /**
     * Dialing digits of the selected country without the plus sign, e.g. "48"; reset to empty when
     * the spinner reports nothing selected.
     */
    String selectedCountryCode = "";
    /**
     * True until the first rates response is handled; that first load leaves the scroll position
     * alone, and every later load scrolls.
     */
    boolean firstLoad = true;

    /** Posts UI updates to the main thread */
    Handler handler = new Handler();

    /** Callback listener configuration */
    private final class BalanceListener implements Listener {
    }

    /**
     * Handed to billingManager while the activity is started and cleared again in onStop.
     */
    private BalanceListener balanceListener = new BalanceListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs before any view lookup, so injected fields are ready for the code below.
        VippieApplication.getInstance().components.inject(this);
        setContentView(R.layout.recharge_list);
        // get main structures
        scrollView = (ScrollView) findViewById(R.id.recharge_scrollview);
        rechargeList = (LinearListView)findViewById(R.id.recharge_list);
        rechargeList.setVisibility(View.VISIBLE);
        // get helpers from struct
        webPaymentsRow = findViewById(R.id.row_web_payments);
        webPaymentsRow.setVisibility(LinearLayout.VISIBLE);

        // bonus header
        getMoreRow = findViewById(R.id.row_get_more);

        // bonus list
        bonusSection = (LinearLayout)findViewById(R.id.bonus_section);
        bonusItemsSection = (LinearLayout)findViewById(R.id.bonus_items_section);
        bonusEmptyText = (TextView)findViewById(R.id.bonus_empty_text);
        balanceText = (TextView)findViewById(R.id.recharge_balance);

        // load balance from BalanceManager
        balanceManager = VippieApplication.getCommonsManager().getBalanceManager();
        String balance = null;
        if(balanceManager != null) {
            // Registered here and removed in onDestroy; without the removal the manager would keep
            // calling into a destroyed activity.
            balanceManager.addListener(balanceCallback);

            // A cached balance is shown at once if the manager already holds one; otherwise the
            // text stays empty until onBalanceChanged arrives.
            Balance balanceClass = balanceManager.getBalance();
            if(balanceClass != null) {
                balance = balanceClass.formattedAmount;
            }
        }
        if(balance != null) showBalance(balance);

        // buying plans and countries
        plansRow = (LinearLayout)findViewById(R.id.row_plans);
        numbersRow = (LinearLayout)findViewById(R.id.row_numbers);
        offersText = (TextView)findViewById(R.id.offers);

        numbersRow.setVisibility(LinearLayout.VISIBLE);
        numbersRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), DidActivity.class));
            }
        });

        plansRow.setVisibility(LinearLayout.VISIBLE);
        plansRow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent plansIntent = new Intent(RechargeActivity.this, PlansFragmentActivity.class);
                RechargeActivity.this.startActivity(plansIntent);
            }
        });

        offersText.setVisibility(TextView.VISIBLE);

        // bind to the Google Play billing service
        billingConnection = new BillingConnection();
        // Service intents must name their package explicitly on newer Android versions, so
        // setPackage is needed for bindService to accept this intent.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // The logged value is false when no billing service can be bound; billingService then
        // stays null and purchases fail inside PurchaseTask's catch.
        Log.d("RechargeActivity google service bind result: " +
                getApplicationContext().bindService(serviceIntent,
                billingConnection.serviceConnection, Context.BIND_AUTO_CREATE));

        // configure headers
        callRatesTitle = (TextView) findViewById(R.id.rates_call_rates);
        smsRatesTitle = (TextView) findViewById(R.id.rates_sms_rates);
        // configure spinner
        countrySpinner = (Spinner) findViewById(R.id.rates_country_spiner);

        // configure call rates list
        callRatesList = (LinearListView) findViewById(R.id.rates_cr);

        // configure sms rates list
        smsRatesList = (LinearListView) findViewById(R.id.rates_sr);

        countryAdapter = new RateSpinnerAdapter(this);
        countrySpinner.setAdapter(countryAdapter);
        // findCountryIndex returns 0 when "[PL]" is not in any item, so the first country is the
        // fallback default.
        int defaultSelection = findCountryIndex("PL");
        countrySpinner.setSelection(defaultSelection, true);

        // The handler calls ratesManager, which is assigned further down in onCreate; it relies on
        // the first selection event arriving after that assignment.
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> parent, View arg1, int position, long id)
            {
                Log.e("RechargeActivity: on spiner item" + Integer.toString(position));
                selectedIndex = position;
                // extract the dialing code from the full name
                String fullName = countryAdapter.getItem(selectedIndex).toString();
                // Item text must hold "(+" and a later ")": for an item such as "Poland (+48)
                // [PL]", brackOpen is the index just after "(+", brackClose is that of ")", and
                // the substring is "48". Without "(+", indexOf gives -1 and brackOpen becomes 1;
                // without ")", substring throws.
                int brackOpen = fullName.indexOf("(+") + 2;
                int brackClose = fullName.indexOf(")", brackOpen);
                selectedCountryCode = fullName.substring(brackOpen, brackClose);
                boolean entry_point = firstLoad;
                // Results come back through ratesManager.listener, set at the end of onCreate.
                ratesManager.requestRates(selectedCountryCode);
            }

            public void onNothingSelected(AdapterView<?> parent)
            {
                selectedIndex = 0;
                selectedCountryCode = "";
            }
        });

        // configurate progress bar
        countryProgress = (ProgressBar) findViewById(R.id.rates_country_progress);

        // configure adapters
        callRatesAdapter = new RatesAdapter(this);
        callRatesList.setAdapter(callRatesAdapter);
        smsRatesAdapter = new RatesAdapter(this);
        smsRatesList.setAdapter(smsRatesAdapter);
        // Hides both rate headers while the new adapters hold no rows.
        updateRateVisibility();

        // Click configuration
        webPaymentsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RechargeActivity.this, TopUpPopUp.class));
            }
        });

        getMoreRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBonusGet(RechargeActivity.this);
            }
        });

        // Runs asynchronously; the offers list stays empty until RechargeAmountsRequest.onResult
        // installs an adapter.
        new RechargeAmountsRequest(this).execute();

        // RATES
        ratesManager = new RegistrationRequester(this);
        ratesManager.listener = new RatesListener() {
            @Override
            public void onRatesLoaded(final RatesResponse response) {
                // The response may be delivered off the main thread, so adapter and view changes
                // are posted to it.
                handler.post(new Runnable() {
                    @Override public void run() {
                        // find adapter and set it
                        callRatesAdapter.items = response.callRates;
                        callRatesAdapter.notifyDataSetChanged();
                        smsRatesAdapter.items = response.smsRates;
                        smsRatesAdapter.notifyDataSetChanged();
                        updateRateVisibility();
                        if(!firstLoad) {
                            // scroll to show 'rates' on screen
                            handler.post(new Runnable() {
                                @Override public void run() {
                                    // display height minus a margin
                                    final int phoneHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight() - 100;
                                    scrollView.scrollBy(0, phoneHeight);
                                }
                            });
                        }
                        else firstLoad = false;
                    }
                });
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Collapses the bonus section every time the activity returns to the foreground.
        bonusSection.setVisibility(LinearLayout.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unbinds only when the activity is really finishing; a pause that the user returns from
        // keeps the service bound.
        if(isFinishing() && billingConnection != null) {
            try {
                // billingService is null before connection and after disconnect, so unbinding is
                // skipped in those cases.
                if(billingConnection.billingService != null) {
                    // the connection was bound on the application context
                    getApplicationContext().unbindService(billingConnection.serviceConnection);
                }
            }
            catch (Exception e) { e.printStackTrace(); }
        }
    }

    /**
     * Static so other screens can open the bonus screen with any Context.
     */
    public static void openBonusGet(Context context) {
        Intent bonusesIntent = new Intent(context, BonusGetActivity.class);
        context.startActivity(bonusesIntent);
    }

    /** Helper, to display balance */
    private void showBalance(String balance) {
        balanceText.setText(balance);
    }

    /**
     * Adapter for recharge amount list content
     * */
    final class RechargeAmountAdapter extends ArrayAdapter<RechargeOffer> {
        /**
         * Kept alongside the superclass copy so getView can index the array directly; a null array
         * leaves rows unbound.
         */
        private final RechargeOffer[] items;

        public RechargeAmountAdapter(Context context, RechargeOffer[] items) {
            super(context, R.layout.recharge_list_row, items);
            this.items = items;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; every text set below overwrites what the previous offer
            // left.
            if(convertView == null) convertView = LayoutInflater.from(getContext()).inflate(R.layout.recharge_list_row, null);

            if(items != null) {
                RechargeOffer offer = items[position];
                if(offer != null) {
                    TextView titleText = (TextView) convertView.findViewById(R.id.recharge_row_desc);
                    TextView priceText = (TextView) convertView.findViewById(R.id.recharge_row_value);
                    ImageView circleImage = (ImageView) convertView.findViewById(R.id.row_value_bg);

                    // An amount row takes precedence over a description; a row with neither shows
                    // empty texts.
                    if(offer.amount != null) {
                        titleText.setText(getText(R.string.recharge_entry_text));
                        // amountFormat always prints two decimals, so an amount of 10 becomes
                        // "10.00" before the currency symbol is added.
                        priceText.setText(BalanceBase.withCurrencySymbol(amountFormat.format(offer.amount)));
                        Drawable circle;
                        // Background circles cycle through five drawables by position: position 7
                        // gives 7 % 5 = 2 and uses buy2.
                        switch(position % 5) {
                            case 0:{
                                circle = getResources().getDrawable(R.drawable.buy);
                                break;
                            }
                            case 1:{
                                circle = getResources().getDrawable(R.drawable.buy1);
                                break;
                            }
                            case 2:{
                                circle = getResources().getDrawable(R.drawable.buy2);
                                break;
                            }
                            case 3:{
                                circle = getResources().getDrawable(R.drawable.buy3);
                                break;
                            }
                            case 4:{
                                circle = getResources().getDrawable(R.drawable.buy4);
                                break;
                            }
                            default:{
                                circle = getResources().getDrawable(R.drawable.buy);
                                break;
                            }
                        }
                        circleImage.setImageDrawable(circle);
                    }
                    else if(offer.description != null) {
                        titleText.setText(offer.description);
                        priceText.setText("");
                    }
                    else {
                        titleText.setText("");
                        priceText.setText("");
                    }
                }
                // A new listener is attached on each bind so a recycled row always buys the offer
                // at its current position.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // run google play for selected item
                        RechargeAmountAdapter adapter = (RechargeAmountAdapter) rechargeList.getAdapter();
                        if (adapter != null) {
                            RechargeOffer offer = adapter.getItem(position);
                            if (offer != null) {
                                billingConnection.startPurchase(offer.localeKey);
                            }
                        }
                    }
                });
            }
            return convertView;
        }
    }

    /** Fetches recharge amounts for user to buy an amount of credit */
    private final class RechargeAmountsRequest extends SoapTask {
        /**
         * The same call object builds the request and later parses its response in onResult.
         */
        private SoapCall parser = new SoapCall.AutoChargeAmountsCall();

        public RechargeAmountsRequest(Context context) {
            super(context);
        }

        @Override
        public SoapCall createCall() {
            return parser;
        }

        @Override
        public void onResult(SoapResult result) {
            if(result.status == SoapResult.STATUS_OK) {
                // The parsed response is cast straight to an offer array; the new adapter replaces
                // whatever list was shown before.
                RechargeOffer[] offers = (RechargeOffer[]) parser.parseResponse(result.response);
                Log.d(String.format("GetRechargeAmountListSoapRequest: Response status: OK : %s", Arrays.toString(offers)));
                rechargeList.setAdapter(new RechargeAmountAdapter(RechargeActivity.this, offers));
            }
            else {
                // On failure the list keeps its previous adapter, which is empty on first load.
                Log.d(String.format("GetRechargeAmountListSoapRequest: Response status: FAILED"));
            }
        }
    }

    /**********************************************************/
    /******************COUNTRY INFORMATION*********************/
    /**********************************************************/

    /** Manager to get rates for services */
    RegistrationRequester ratesManager;
    /** TextView, prepared to manage 'Call rates' title */
    private TextView callRatesTitle;
    /** TextView, prepared to manage 'Sms rates' title */
    private TextView smsRatesTitle;
    /** Menu with the countries list */
    private Spinner countrySpinner;
    /** Rate information about rates to CALL options */
    private LinearListView callRatesList;
    /** Rate information about rates to SMS options */
    private LinearListView smsRatesList;
    /** Progress indicator in the country section */
    private ProgressBar countryProgress;
    /** Adapter for the country menu */
    RateSpinnerAdapter countryAdapter;
    /** Adapter for calling rates */
    RatesAdapter callRatesAdapter;
    /** Adapter for sms rates */
    RatesAdapter smsRatesAdapter;

    /**
     * Each rate header is shown only while its adapter has rows, so a country with no SMS rates
     * shows no SMS heading.
     */
    void updateRateVisibility ()
    {
        if(callRatesAdapter.isEmpty())
            callRatesTitle.setVisibility(View.GONE);
        else
            callRatesTitle.setVisibility(View.VISIBLE);

        if(smsRatesAdapter.isEmpty())
            smsRatesTitle.setVisibility(View.GONE);
        else
            smsRatesTitle.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStart()
    {

        super.onStart();
        // billingManager is checked for null in each lifecycle method, so every listener call is
        // skipped while it is unset.
        if(this.billingManager != null) {
            this.billingManager.setListener(balanceListener);
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        if(this.billingManager != null) {
            this.billingManager.clearListener();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // clean manager
        if(balanceManager != null) {
            // The listener is removed before the reference is dropped so no balance callbacks
            // reach this destroyed activity.
            balanceManager.removeListener(balanceCallback);
            balanceManager = null;
        }
        if(this.billingManager != null) {
            this.billingManager.resetListener();
        }
    }

    /** BILLING ***********************/
    private ListenerHolder billingManager;
    /**
     * Dialog ids handled by onCreateDialog; any other id yields no dialog.
     */
    private final static int DIALOG_CANNOT_CONNECT_ID = 1;
    private final static int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
    private final static int DIALOG_ADD_CREDIT_ERROR_ID = 3;

    /**
     * Substituted into the cannot-connect dialog's title and message.
     */
    private String productCode;
    private BillingConnection billingConnection;

    public final class BillingConnection {
        /**
         * Null until onServiceConnected and again after onServiceDisconnected; every billing call
         * reads it at call time.
         */
        public IInAppBillingService billingService;

        ServiceConnection serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                billingService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                billingService = IInAppBillingService.Stub.asInterface(service);
                try {
                    // Asks the billing API (version 3) for owned in-app items; the null
                    // continuation token requests the first page of results.
                    Bundle ownedItems = billingService.getPurchases(3, getPackageName(), "inapp", null);
                    int response = ownedItems.getInt("RESPONSE_CODE");
                    // Response code 0 is success; any other code leaves owned purchases untouched.
                    if (response == 0) {
                        ArrayList<String> ownedSkus =
                                ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                        ArrayList<String> signatureList =
                                ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

                        // The data and signature lists are parallel, matched by index i. Each
                        // purchase is finalized on its own thread, while its token is parsed and
                        // consumption started here without waiting for that thread. A parse
                        // failure jumps to the catch and stops the loop for the remaining items.
                        for (int i = 0; i < ownedSkus.size(); ++i) {
                            final String purchaseData = ownedSkus.get(i);
                            final String signature = signatureList.get(i);
                            new Thread(new Runnable() {
                                @Override public void run() {
                                    finalizePurchases(purchaseData, signature);
                                }
                            }).start();
                            String token = new JSONObject(purchaseData).getString("purchaseToken");
                            consumePurchase(token);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };

        public void startPurchase(String productCode) {
            // The product code goes to PurchaseTask, which fetches a transaction id before
            // launching the buy flow.
            new PurchaseTask().execute(productCode);
        }

        public void consumePurchase(final String token) {
            // Binder calls to the billing service can block, so consumption runs on a fresh
            // thread; a disconnected service surfaces as an exception that is only printed.
            new Thread() {
                @Override
                public void run() {
                    try {
                        billingService.consumePurchase(3, getPackageName(), token);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }

        private final class PurchaseIdRequest extends HttpRequestTask {
            @Override
            public HttpAction2 createAction() {
                // The server action that hands out a unique transaction id for a purchase.
                return HttpAction.GooglePaymentId;
            }

            @Override
            public void onResult(HttpActionResult result) {

            }
        }
    }

    protected final class PurchaseTask extends AsyncTask<String, String, String> {
        /**
         * Stays -1 when the server gives no usable id, and that value is then sent as the
         * developer payload.
         */
        long transactionId = -1;

        @Override
        protected String doInBackground(String... params) {
            // Always returns the product code it was given; the fetched id is passed on through
            // the transactionId field instead.
            return fetchTransactionId(params);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Runs on the main thread after the id fetch; the id becomes the developer
                // payload, e.g. 12345 is sent as "12345". A null service or missing buy intent
                // ends in the catch with nothing launched.
                Bundle buyIntentBundle = billingConnection.billingService.getBuyIntent(3, getPackageName(), result, "inapp", "" + transactionId);
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                // Request code 1001 is the value that onActivityResult matches to pick up the
                // purchase result.
                startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(),
                        Integer.valueOf(0), Integer.valueOf(0),
                        Integer.valueOf(0));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        private String fetchTransactionId(String... params) {
            try {
                // A blocking request made from doInBackground, so it stays off the main thread.
                HttpActionResult result = billingConnection.new PurchaseIdRequest().runSync();
                if (HttpActionResult.ResultStatus.OK.equals(result.status)) {
                    String[] str = result.strings;
                    // Exactly one string is expected; anything else, like a failed status below,
                    // throws RemoteException only to reach the catch and leave transactionId at
                    // -1.
                    if (str != null && str.length == 1) {
                        long id = Long.parseLong(str[0]);
                        Log.d(String.format("BillingService.GetPurchaseInformation Received unique transactionId: %d from remote server", id));
                        transactionId = id;
                    }
                    else {
                        Log.w("BillingService.GetPurchaseInformation Empty transaction Id");
                        throw new RemoteException();
                    }
                }
                else {
                    Log.w("BillingService.GetPurchaseInformation Cannot get TransactionId from remote server", result.exception);
                    throw new RemoteException();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return params[0];
        }
    }

    private final class FinalizeRequest extends HttpRequestTask {
        /** Internal raw action */
        private HttpAction requestType;

        /** Return action, or if instance is not created yet, create it */
        public HttpAction executeRequest() {
            // The action is made once and cached, so the parameters finalizePurchases sets through
            // this method are the ones createAction returns when the request runs.
            if (requestType == null) {
                requestType = HttpAction.GooglePaymentFinalize;
            }
            return requestType;
        }

        @Override
        public HttpAction2 createAction() {
            return executeRequest();
        }

        @Override
        public void onResult(HttpActionResult result) {
        }
    }

    /**
     * Runs the finalize request synchronously on the calling thread, so both callers start it on a
     * new thread. It returns the notification ids of orders the server accepted.
     */
    List<String> finalizePurchases(String purchaseData, String signature) {
        List<String> notifyIds = new ArrayList<String>();
        FinalizeRequest request = new FinalizeRequest();
        // Parameters must be set on the cached action before runSync, because createAction returns
        // that same object.
        request.executeRequest().setParams(new String[]{purchaseData, signature});

        // run in current thread
        HttpActionResult result = request.runSync();

        if (HttpActionResult.ResultStatus.OK.equals(result.status)) {
            String[] resultStrings = result.strings;
            if (resultStrings != null) {
                // The balance is reset before parsing so it is reloaded after a purchase, even if
                // parsing fails later.
                balanceManager.performAction(BalanceManager.BalanceAction.RESET);

                try {
                    // Each string is one JSON order with status, notificationId and orderId.
                    // Status "0" collects the notification id; any other status logs the server's
                    // message. A JSON error stops the loop but keeps the ids collected so far.
                    for (String serializedResult : resultStrings) {
                        JSONObject jOrder = new JSONObject(serializedResult);
                        String finalizeResult = jOrder.getString("status");
                        String notifyId = jOrder.getString("notificationId");
                        String orderId = jOrder.getString("orderId");
                        if ("0".equals(finalizeResult)) {
                            // allowed, all fine send to google play
                            notifyIds.add(notifyId);
                            Log.d(String.format("BillingService.FinalizeTransaction OK, will send notification to Google Checkout for product orderId:%s, notificationId:%s", orderId, notifyId));
                        } else {
                            String reason = jOrder.getString("message");
                            Log.d(String.format("BillingService.FinalizeTransaction FAIL, product will not notify orderId:%s, notificationId:%s status:%s reason:%s", orderId, notifyId, finalizeResult, reason));
                        }
                    }
                } catch (JSONException e) {
                    Log.e("BillingService: problem with parsing response", e);
                }
            }
        } else {
            // reload balance- reset it
            balanceManager.performAction(BalanceManager.BalanceAction.RESET);
            Log.w("BillingService.FinalizeTransaction FAILED", result.exception);
        }
        return notifyIds;
    }

    /** Callback from BalanceManager when balance/bonuses is changed */
    private BalanceManager.BalanceListener balanceCallback = new BalanceManager.BalanceListener() {
        @Override
        public void onBalanceChanged(final Balance balance) {
            // The manager may call back from another thread, so the text change is posted to the
            // main thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showBalance(balance.formattedAmount);
                }
            });
        }

        @Override
        public void onBonusesChanged(final CopyOnWriteArrayList<Bonus> bonuses) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // remove all previous to reset set
                    bonusItemsSection.removeAllViews();

                    // rebuild views return form manager
                    LayoutInflater inflater = getLayoutInflater();
                    // Iterating a CopyOnWriteArrayList works on a snapshot, so changes made by the
                    // manager meanwhile do not disturb the loop. Two bonuses produce two rows and
                    // hide the empty text.
                    for(Bonus info : bonuses) {
                        View row = inflater.inflate(R.layout.bonus_list_row, null);
                        TextView bonusMinDesc = (TextView)row.findViewById(R.id.bonus_min_desc);
                        TextView bonusMinLeft = (TextView)row.findViewById(R.id.bonus_min_left);

                        bonusMinDesc.setText(info.type);
                        bonusMinLeft.setText(String.format(getString(R.string.account_left),
                                String.valueOf(info.minimum)));
                        bonusItemsSection.addView(row);
                    }
                    // show the empty text only when there are no bonuses
                    if(bonuses.size() > 0) bonusEmptyText.setVisibility(LinearLayout.GONE);
                    else bonusEmptyText.setVisibility(LinearLayout.VISIBLE);
                }
            });
        }
    };

    @Override
    protected Dialog onCreateDialog(int id) {
        // An id not handled below returns null.
        Dialog dialog = null;

        switch (id) {
            case DIALOG_CANNOT_CONNECT_ID:
                String canNotConnect1 = getString(R.string.billing_cannot_connect_title,
                        productCode);
                String canNotConnect2 = getString(R.string.billing_cannot_connect_message,
                        productCode);
                dialog = createErrorDialog(canNotConnect1, canNotConnect2);
                break;

            case DIALOG_BILLING_NOT_SUPPORTED_ID:
                dialog = createErrorDialog(getString(R.string.billing_not_supported_title), getString(R.string.billing_not_supported_message));
                break;
            case DIALOG_ADD_CREDIT_ERROR_ID:
                // The add-credit error reuses the not-supported title with a general error
                // message.
                dialog = createErrorDialog(getString(R.string.billing_not_supported_title), getString(R.string.regstate_default_error));
                break;
        }
        return dialog;
    }

    private Dialog createErrorDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // A null title leaves the dialog without a title line.
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setIcon(android.R.drawable.stat_sys_warning)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        RechargeActivity.this.finish();
                    }
                });
        return builder.create();
    }

    /**
     * Finds the first spinner item whose text contains the code in square brackets, upper-cased
     * first, so "pl" searches for "[PL]". An empty code or no match returns 0.
     */
    private int findCountryIndex(String countryCode) {
        int retVal = 0;

        if (!countryCode.equals("")) {
            //noinspection ForLoopReplaceableByForEach
            for (int idx = 0; idx < countryAdapter.getCount(); idx++) {
                if (countryAdapter.getItem(idx).toString().contains("[" + countryCode.toUpperCase(Locale.ROOT) + "]")) {
                    retVal = idx;
                    break;
                }
            }
        }
        return retVal;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {

        // Only results for request code 1001 carrying data are handled; other requests and
        // cancelled flows with no data are ignored.
        if (requestCode == 1001 && data != null) {
            final String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            final String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");

            // Only a successful purchase is finalized and consumed; other result codes leave it
            // untouched.
            if (resultCode == RESULT_OK) {
                String token = null;
                try {
                    // The token is parsed first, so malformed purchase data skips both
                    // finalization and consumption.
                    token = new JSONObject(purchaseData).getString("purchaseToken");
                    final String finalPurchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                    new Thread(new Runnable() {
                        @Override public void run() {
                            finalizePurchases(finalPurchaseData, signature);
                        }
                    }).start();
                    // Consumption starts right after the finalize thread is launched and does not
                    // wait for its server result.
                    billingConnection.consumePurchase(token);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
