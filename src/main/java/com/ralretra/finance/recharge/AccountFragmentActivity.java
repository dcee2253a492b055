/*
 * Shows the account screen: the current balance, a list of bonuses and rows that open the numbers,
 * plans, rates, web top-up and bonus screens. In onCreate it registers a listener with the
 * application's balance manager and shows any balance already known. It removes that listener in
 * onDestroy. The listener callbacks post their view changes through a handler bound to the thread
 * that built the activity, so the views change there whichever thread calls the listener.
 * onCreateDialog builds non-cancelable error dialogs whose OK button closes the activity.
 */
package com.ralretra.finance.recharge;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralretra.BaseActionBarActivity;
import com.ralretra.VippieApplication;
import com.ralretra.connect.R;
import com.ralretra.finance.balance.Balance;
import com.ralretra.finance.balance.BalanceManager;
import com.ralretra.finance.balance.bonus.Bonus;
import com.ralretra.finance.balance.bonus.BonusGetActivity;
import com.ralretra.finance.listener.Listener;
import com.ralretra.finance.listener.ListenerHolder;
import com.ralretra.finance.did.DidActivity;
import com.ralretra.finance.plans.PlansFragmentActivity;
import com.ralretra.finance.rates.RatesActivity;
import com.ralretra.ui.widget.LinearListView;

import java.text.DecimalFormat;
import java.util.concurrent.CopyOnWriteArrayList;

public class AccountFragmentActivity extends BaseActionBarActivity {

    private TextView webPaymentsText;
    private TextView getMoreText;
    private LinearLayout bonusSection;
    private LinearLayout bonusItemsSection;
    private TextView bonusEmptyText;
    private TextView balanceText;
    private LinearLayout transferRow;
    private LinearLayout plansRow;
    private LinearListView rechargeList;
    private TextView offersText;
    private BalanceManager balanceManager;
    private LinearLayout numbersRow;
    private LinearLayout ratesRow;
    private View topBar;
    private String billingLabel;
    /**
     * Set to this activity in onCreate; the click listeners use it to start screens and to open
     * the bonus screen.
     */
    Context activityContext;

    private static final DecimalFormat integerFormat = new DecimalFormat("0");
    private static final DecimalFormat twoDecimalFormat = new DecimalFormat("0.00");
    /**
     * Handler for UI-Thread
     */
    private Handler handler = new Handler();
    /**
     * Listener for balance manager, to handle balance and bonuses updates
     */
    private BalanceManager.BalanceListener balanceListener = new BalanceManager.BalanceListener() {

        // Captures the Balance object and reads formattedAmount only when the posted runnable
        // runs, then replaces the balance text.
        @Override
        public void onBalanceChanged(final Balance balance) {

            handler.post(new Runnable() {

                public void run() {
                    showBalance(balance.formattedAmount);
                }
            });
        }

        // Rebuilds the whole bonus list on each call: two bonuses give two rows and hide the empty
        // text; a later empty list clears those rows and shows the empty text again.
        @Override
        public void onBonusesChanged(final CopyOnWriteArrayList<Bonus> bonuses) {

            handler.post(new Runnable() {

                public void run() {
                    // Clears the old rows first so that repeated updates replace the list instead
                    // of adding duplicate rows.
                    bonusItemsSection.removeAllViews();
                    LayoutInflater li = getLayoutInflater();
                    for (Bonus bonus : bonuses) {
                        View v = li.inflate(R.layout.bonus_list_row, null);
                        TextView min = (TextView) v.findViewById(R.id.bonus_min_desc);
                        TextView left = (TextView) v.findViewById(R.id.bonus_min_left);
                        min.setText(bonus.type);
                        // The account_left format string receives the bonus minimum converted to a
                        // string.
                        left.setText(String.format(getString(R.string.account_left),
                                String.valueOf(bonus.minimum)));
                        bonusItemsSection.addView(v);
                    }
                    if (bonuses.size() > 0) {
                        bonusEmptyText.setVisibility(View.GONE);
                    } else {
                        bonusEmptyText.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    };
    private ListenerHolder sessionManager;

    /**
     * Writes to the view directly, so callers must be on the UI thread; onCreate and the posted
     * runnable both are.
     */
    private void showBalance(String balance) {
        balanceText.setText(balance);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_list);
        activityContext = this;
        topBar = findViewById(R.id.top_bar);
        topBar.setVisibility(View.GONE);
        rechargeList = (LinearListView) findViewById(R.id.recharge_list);
        webPaymentsText = (TextView) findViewById(R.id.row_web_payments);
        getMoreText = (TextView) findViewById(R.id.row_get_more);
        bonusSection = (LinearLayout) findViewById(R.id.bonus_section);
        bonusItemsSection = (LinearLayout) findViewById(R.id.bonus_items_section);
        bonusEmptyText = (TextView) findViewById(R.id.bonus_empty_text);
        balanceText = (TextView) findViewById(R.id.recharge_balance);

        // The manager may be null; then no listener is registered and the balance text keeps its
        // layout default.
        balanceManager = VippieApplication.getCommonsManager().getBalanceManager();

        String balance = null;
        if (balanceManager != null) {
            // Registers before reading the current balance, so a change made after the read still
            // reaches the screen through the listener.
            balanceManager.addListener(balanceListener);

            Balance bo = balanceManager.getBalance();
            if (bo != null) {
                balance = bo.formattedAmount;
            }
        }

        // Shows a balance only when both the manager and its Balance exist.
        if (balance != null) {
            showBalance(balance);
        }

        plansRow = (LinearLayout) findViewById(R.id.row_plans);
        numbersRow = (LinearLayout) findViewById(R.id.row_numbers);
        ratesRow = (LinearLayout) findViewById(R.id.row_rates);
        transferRow = (LinearLayout) findViewById(R.id.row_transfer);
        offersText = (TextView) findViewById(R.id.offers);

        numbersRow.setVisibility(View.VISIBLE);
        numbersRow.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),
                        DidActivity.class);
                startActivity(intent);
            }
        });
                plansRow.setVisibility(View.VISIBLE);
                plansRow.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        Intent intent = new Intent(activityContext,
                                PlansFragmentActivity.class);
                        startActivity(intent);
                    }
                });

                ratesRow.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(),
                                RatesActivity.class);
                        startActivity(intent);
                    }
                });


        // The transfer row stays hidden, while the numbers, plans and offers views are made
        // visible.
        transferRow.setVisibility(View.GONE);

        offersText.setVisibility(View.VISIBLE);

        webPaymentsText.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Opens the popup variant of the web top-up page.
                startActivity(new Intent(AccountFragmentActivity.this, TopUpPopUp.class));
            }
        });

        getMoreText.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                openBonus(activityContext);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the bonus section on every resume, after onCreate and after coming back from any
        // screen opened here; the listener still rebuilds the rows inside it.
        bonusSection.setVisibility(View.GONE);
    }

    /**
     * Static so that other code can open the bonus screen from any Context without an instance of
     * this activity.
     */
    public static void openBonus(Context c) {
        Intent intent = new Intent(c, BonusGetActivity.class);
        c.startActivity(intent);
    }

    /**
     * Has no members of its own; an instance is set on the session holder while the activity is
     * started.
     */
    private final class NoopSessionListener implements Listener {
    }

    private NoopSessionListener noopSessionListener = new NoopSessionListener();

    /**
     * The listener is set in onStart and cleared in onStop, so it is in place only between those
     * two calls; both steps are skipped when the holder is null.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (sessionManager != null) {
            sessionManager.setListener(noopSessionListener);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (sessionManager != null) {
            sessionManager.clearListener();
        }
    }

    /**
     * Removing the listener stops the manager from keeping this activity and stops it from posting
     * updates to views that are destroyed; the field is then set to null.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (balanceManager != null) {
            balanceManager.removeListener(balanceListener);
            balanceManager = null;
        }

        if (sessionManager != null) {
            sessionManager.resetListener();
        }
    }

    /**
     * Id 1 puts billingLabel into both the title and the message, ids 2 and 3 share the
     * not-supported title, and any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 1:
                dialog = createErrorDialog(
                        getString(R.string.billing_cannot_connect_title, billingLabel),
                        getString(R.string.billing_cannot_connect_message, billingLabel)
                );
                break;

            case 2:
                dialog = createErrorDialog(
                        getString(R.string.billing_not_supported_title),
                        getString(R.string.billing_not_supported_message)
                );
                break;
            case 3:
                dialog = createErrorDialog(
                        getString(R.string.billing_not_supported_title),
                        getString(R.string.regstate_default_error)
                );
                break;
        }
        return dialog;
    }

    /**
     * A null title is skipped. Because the dialog can't be cancelled, the back key does not
     * dismiss it, so OK is the only way out and it finishes the whole activity.
     */
    private Dialog createErrorDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setIcon(android.R.drawable.stat_sys_warning)
                .setMessage(message).setCancelable(false)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        });

        AlertDialog alert = builder.create();
        return alert;
    }

    /**
     * Provides the account title string resource as this screen's title.
     */
    @Override
    public final String getTitleText() {
        return getString(R.string.account_title);
    }

}
