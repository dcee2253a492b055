/*
 * Dial pad screen that keeps the typed number, the country spinner, the action-bar balance text
 * and the calls-log voicemail badge in step. Most updates go through uiHandler: message 5 sets the
 * balance text, 7 or 9 follow each number change (for a non-empty or empty number), 10 resets the
 * balance and 11 loads a number. Dialpad callbacks reach the handler through DialpadListener, and
 * a country chosen in the spinner rewrites the dialed number's country code through
 * countrySelectedListener. Pressing call either loads the last recent call on a background thread,
 * dials at once, or opens BuddyDialog, whose choices come back through DialpadCallbacks. The views
 * are looked up in onCreateView, so handler messages 7, 9 and 11 and any callback that touches
 * views must not arrive before it. The balance listener is added in onCreateOptionsMenu and
 * removed in onDestroy; the voicemail listener lives from onViewCreated to onDestroyView.
 */
package com.ralretra.dialer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.dialer.widget.Dialpad;
import com.ralretra.finance.balance.Balance;
import com.ralretra.finance.balance.BalanceBase;
import com.ralretra.finance.balance.BalanceManager;
import com.ralretra.finance.balance.bonus.Bonus;
import com.ralretra.finance.service.RateChecker;
import com.ralretra.recents.CallsLogDao;
import com.ralretra.recents.CallsLogFragmentActivity;
import com.ralretra.settings.SipSettings;
import com.ralretra.sip.PhoneNumberUtils;
import com.ralretra.sip.SipUri;
import com.ralretra.ui.tabs.TabsFragmentActivity;
import com.ralretra.util.StringUtils;
import com.ralretra.voicemail.VoicemailManager;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DialerFragment2 extends DialerFragment {
    private ImageView addContactIcon;
    /**
     * Package-private because DialpadCallbacks reads the number from it and replaces its
     * lastSearchUser; assigned in onCreateView.
     */
    Dialpad dialpad;
    private CountrySpinnerAdapter countryAdapter;
    private Button balanceButton;
    private RelativeLayout callsLogButton;
    private RelativeLayout contactsButton;
    private FloatingActionButton callFab;
    private Spinner countrySpinner;
    private TextView callsLogNumberView;
    /**
     * Null until onCreateOptionsMenu builds the credits view, which is why message 5 checks it
     * before writing the balance.
     */
    TextView creditsView;
    /**
     * Set in onCreateView and used by DialpadCallbacks as the context for sending invites and
     * starting calls.
     */
    Activity activity;
    /**
     * Call type dialog, created in onCreateView with DialpadCallbacks, so each choice made in it
     * acts on whatever number the dialpad holds at that moment.
     */
    private BuddyDialog nonVippieDialog;
    private BalanceManager balanceManager;
    /**
     * Wall-clock millis when onButtonPressed last opened the call type dialog; later dialog
     * messages are delayed relative to this value.
     */
    private long lastMessageTime;
    /**
     * Filled in onCreate and queried off the main thread by LoadRecentNumberTask.
     */
    CallsLogDao callsLogRepository;

    /**
     * Does not touch views itself. It posts the formatted amount as message 5, so handleMessage
     * writes the text on the thread whose looper uiHandler was created on.
     */
    private BalanceManager.BalanceListener balanceListener = new BalanceManager.BalanceListener() {
        @Override
        public void onBalanceChanged(Balance balance) {
            DialerFragment2.this.uiHandler.sendMessage(DialerFragment2.this.uiHandler.obtainMessage(5, balance.formattedAmount));
        }

        @Override
        public void onBonusesChanged(CopyOnWriteArrayList<Bonus> bonuses) {
        }
    };

    @SuppressLint({"HandlerLeak"})
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 5:
                    String balance = (String) msg.obj;
                    // isAdded guards getActivity, which returns null once the fragment is
                    // detached. The text is the credits label, a line break, then the amount.
                    if (DialerFragment2.this.isAdded()) {
                        String creditsText = DialerFragment2.this.getActivity().getString(R.string.dialpad_credits) + "\n" + balance;
                        if (DialerFragment2.this.creditsView != null) {
                            DialerFragment2.this.creditsView.setText(creditsText);
                            break;
                        }
                    }
                    break;
                case 7:
                    // Case 7 handles a non-empty number. The add-contact icon is shown, and the
                    // country listener is taken off while the spinner may be moved; both branches
                    // below put it back.
                    DialerFragment2.this.addContactIcon.setVisibility(View.VISIBLE);
                    DialerFragment2.this.countrySpinner.setOnItemSelectedListener(null);
                    String dialingNumber = DialerFragment2.this.dialpad.getNumber();
                    // The spinner falls back to the user's home country only when the number is
                    // empty or has no dial prefix. It uses the ISO code through findCountryIndex
                    // when one is stored; otherwise it scans labels for "(+code)", so code 44
                    // picks the first label containing "(+44)". With no stored code, or no
                    // matching label, the scan leaves position at -1.
                    if (dialingNumber.isEmpty() || PhoneNumberUtils.dialPrefixOf(dialingNumber).isEmpty()) {
                        String str = VippieApplication.getSettings().getCountryIso();
                        if (str.isEmpty()) {
                            String countryCode = VippieApplication.getSettings().getCountryCode();
                            int position = -1;
                            if (!countryCode.equals("")) {
                                int index = 0;
                                while (index < DialerFragment2.this.countryAdapter.getCount()) {
                                    if (DialerFragment2.this.countryAdapter.getItem(index).toString().contains("(+" + countryCode + ")")) {
                                        position = index;
                                        break;
                                    } else {
                                        index++;
                                    }
                                }
                            }
                            DialerFragment2.this.selectedCountryPosition = position;
                            DialerFragment2.this.countrySpinner.setSelection(DialerFragment2.this.selectedCountryPosition, true);
                        } else {
                            DialerFragment2.this.selectedCountryPosition = DialerFragment2.this.findCountryIndex(str);
                            DialerFragment2.this.countrySpinner.setSelection(DialerFragment2.this.selectedCountryPosition, true);
                        }
                        DialerFragment2.this.countrySpinner.setOnItemSelectedListener(DialerFragment2.this.countrySelectedListener);
                        break;
                    }
                    // A number that has a dial prefix leaves the spinner where it is; this branch
                    // only logs what the number parses to.
                    String userCountryCode = VippieApplication.getSettings().getCountryCode();
                    Log.d("DialerFragment changeNumber " + dialingNumber + " userCountryCode: " + userCountryCode + " iso: " + PhoneNumberUtils.regionForNumber(dialingNumber, userCountryCode) + " CountryCode " + PhoneNumberUtils.countryCodeOf(dialingNumber));
                    DialerFragment2.this.countrySpinner.setOnItemSelectedListener(DialerFragment2.this.countrySelectedListener);
                    break;
                case 9:
                    // Case 9 follows the same steps as case 7 for an empty number, except that it
                    // hides the add-contact icon; a change to one case usually needs the same
                    // change in the other.
                    DialerFragment2.this.addContactIcon.setVisibility(View.INVISIBLE);
                    DialerFragment2.this.countrySpinner.setOnItemSelectedListener(null);
                    String target = DialerFragment2.this.dialpad.getNumber();
                    if (target.isEmpty() || PhoneNumberUtils.dialPrefixOf(target).isEmpty()) {
                        String userName = VippieApplication.getSettings().getCountryIso();
                        if (userName.isEmpty()) {
                            String pwd = VippieApplication.getSettings().getCountryCode();
                            int position = -1;
                            if (!pwd.equals("")) {
                                int index = 0;
                                while (index < DialerFragment2.this.countryAdapter.getCount()) {
                                    if (DialerFragment2.this.countryAdapter.getItem(index).toString().contains("(+" + pwd + ")")) {
                                        position = index;
                                        break;
                                    } else {
                                        index++;
                                    }
                                }
                            }
                            DialerFragment2.this.selectedCountryPosition = position;
                            DialerFragment2.this.countrySpinner.setSelection(DialerFragment2.this.selectedCountryPosition, true);
                        } else {
                            DialerFragment2.this.selectedCountryPosition = DialerFragment2.this.findCountryIndex(userName);
                            DialerFragment2.this.countrySpinner.setSelection(DialerFragment2.this.selectedCountryPosition, true);
                        }
                        DialerFragment2.this.countrySpinner.setOnItemSelectedListener(DialerFragment2.this.countrySelectedListener);
                        break;
                    }
                    String password = VippieApplication.getSettings().getCountryCode();
                    Log.d("DialerFragment changeNumber " + target + " userCountryCode: " + password + " iso: " + PhoneNumberUtils.regionForNumber(target, password) + " CountryCode " + PhoneNumberUtils.countryCodeOf(target));
                    DialerFragment2.this.countrySpinner.setOnItemSelectedListener(DialerFragment2.this.countrySelectedListener);
                    break;
                case 10:
                    // Case 10 is sent from onViewCreated. It returns instead of breaking, which
                    // has the same effect because nothing follows the switch.
                    BalanceManager m = VippieApplication.getCommonsManager().getBalanceManager();
                    if (m != null) {
                        m.performAction(BalanceManager.BalanceAction.RESET);
                        return;
                    }
                    return;
                case 11:
                    // Case 11 carries a number from LoadRecentNumberTask. replace swaps every
                    // "int" in the string, not only a leading one, so "int4930" becomes "+4930".
                    String number = (String) msg.obj;
                    if (number.startsWith("int")) {
                        number = number.replace("int", "+");
                    }
                    DialerFragment2.this.dialpad.setNumber(number);
                    break;
            }
        }
    };
    /**
     * Index of the spinner entry whose calling code was last applied to the number; reset to 0
     * when nothing is selected.
     */
    private int selectedCountryPosition = 0;
    private DialpadListener dialpadListener = new DialpadListener();
    private final VoicemailListener voicemailListener = new VoicemailListener(this);
    /**
     * The first onItemSelected call after creation only flips this to true and leaves the number
     * unchanged. It is never set back to false, so every later selection callback rewrites the
     * number.
     */
    private boolean countrySpinnerReady = false;
    private AdapterView.OnItemSelectedListener countrySelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            Log.e("DialerFragment: on spiner item" + position);
            if (DialerFragment2.this.countrySpinnerReady) {
                DialerFragment2.this.selectedCountryPosition = position;
                String currentNumber = DialerFragment2.this.dialpad.getNumber();
                Log.d("DialerFragment changeCountry number " + currentNumber + " position " + position);
                // Labels carry the calling code as "(+code)", so a label such as "Germany (+49)
                // [DE]" yields "49", the text between "(+" and the next ")".
                String item = DialerFragment2.this.countryAdapter.getItem(DialerFragment2.this.selectedCountryPosition).toString();
                int countryCodeStartIndex = item.indexOf("(+") + 2;
                String userPrefix = item.substring(countryCodeStartIndex, item.indexOf(")", countryCodeStartIndex));

                // prependPrefix with empty prefixes gives a length to test. If the number is
                // empty, or that result is shorter than 5 characters, the number is replaced by
                // "+" and the code alone, so "12" becomes "+49".
                String numberWithInternationalPrefix = PhoneNumberUtils.prependPrefix(currentNumber, "", "");
                if (currentNumber.isEmpty() || numberWithInternationalPrefix.length() < 5) {
                    currentNumber = "+" + userPrefix;
                } else {
                    // A longer number keeps its dial prefix and national part and has only its
                    // country code swapped. If no code can be parsed, "+" and the new code are put
                    // in front, so "5551234" becomes "+495551234".
                    String countryCodeDialpad = PhoneNumberUtils.countryCodeOf(currentNumber);
                    Log.d("DialerFragment countryCodeDialpad " + countryCodeDialpad);
                    if (countryCodeDialpad != null) {
                        currentNumber = PhoneNumberUtils.dialPrefixOf(currentNumber) + userPrefix + PhoneNumberUtils.nationalNumberOf(currentNumber);
                    } else {
                        currentNumber = "+" + userPrefix + currentNumber;
                    }
                }
                DialerFragment2.this.dialpad.setNumber(currentNumber);
            } else {
                DialerFragment2.this.countrySpinnerReady = true;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
            // Falls back to the first entry when the spinner reports no selection.
            DialerFragment2.this.selectedCountryPosition = 0;
        }
    };

    public DialerFragment2() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callsLogRepository = VippieApplication.getRecentsManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view below is looked up in the view the base class returns, so each id must exist
        // in that layout or the calls on the view fail.
        View contentView = super.onCreateView(inflater, container, savedInstanceState);

        activity = getActivity();
        nonVippieDialog = new BuddyDialog(activity, new DialpadCallbacks(this));
        dialpad = (Dialpad) contentView.findViewById(R.id.dialer_dialpad);
        dialpad.setListener(dialpadListener);
        dialpad.setVisibility(View.VISIBLE);
        dialpad.setOnlyDigits(true);
        addContactIcon = (ImageView) contentView.findViewById(R.id.add_contact_icon);
        countrySpinner = (Spinner) contentView.findViewById(R.id.country_spinner);
        countryAdapter = new CountrySpinnerAdapter(activity);
        countrySpinner.setAdapter(countryAdapter);
        balanceButton = (Button) contentView.findViewById(R.id.dialpad_btn_balance);
        // The balance button and the calls-log button both open the calls-log screen.
        balanceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialerFragment2.this.startActivity(new Intent(DialerFragment2.this.getActivity(), CallsLogFragmentActivity.class));
            }
        });
        callFab = (FloatingActionButton) contentView.findViewById(R.id.dialpad_btn_dialer_call_fake);
        callFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialerFragment2.this.dialpad.unbindButtons();
            }
        });
        callsLogButton = (RelativeLayout) contentView.findViewById(R.id.dialpad_btn_callsLog);
        contactsButton = (RelativeLayout) contentView.findViewById(R.id.dialpad_btn_contacts);
        callsLogNumberView = (TextView) contentView.findViewById(R.id.dialpad_btn_callsLog_number);
        callsLogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialerFragment2.this.startActivity(new Intent(DialerFragment2.this.getActivity(), CallsLogFragmentActivity.class));
            }
        });
        contactsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the tabs screen on the contacts tab, carrying the extras added by
                // createStartTabIntent and createBackToDialpadIntent.
                Intent contactsButtonIntent = new Intent(DialerFragment2.this.getActivity(), TabsFragmentActivity.class);
                TabsFragmentActivity.createStartTabIntent(TabsFragmentActivity.Tab.TAB_CONTACTS, contactsButtonIntent);
                TabsFragmentActivity.createBackToDialpadIntent(contactsButtonIntent);
                DialerFragment2.this.startActivity(contactsButtonIntent);
            }
        });
        addContactIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system insert-contact screen with the dialed number filled into the
                // phone extra.
                Intent addContactIntent = new Intent("android.intent.action.INSERT");
                addContactIntent.setType("vnd.android.cursor.dir/contact");
                addContactIntent.putExtra("phone", DialerFragment2.this.dialpad.getNumber());
                DialerFragment2.this.startActivity(addContactIntent);
            }
        });
        // Attached after setAdapter; the first callback it receives is swallowed by the
        // countrySpinnerReady check.
        countrySpinner.setOnItemSelectedListener(countrySelectedListener);
        dialpad.setNumber("");
        return contentView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The credits text is built in code and set as the action view of a menu item; clicking it
        // opens the store through OpenStoreClickListener.
        TextView creditsButton = new TextView(getActivity());
        creditsButton.setText("");
        creditsButton.setTextColor(getResources().getColor(R.color.black));
        creditsButton.setGravity(5);
        // A right padding of 17 dp is converted to pixels with the system density, so a density of
        // 2.0 gives 34 px.
        creditsButton.setPadding(0, 0, (int) (17.0F * Resources.getSystem().getDisplayMetrics().density), 0);

        creditsButton.setTypeface((Typeface) null, Typeface.NORMAL);
        creditsButton.setTextSize(14.0F);
        creditsButton.setOnClickListener(new OpenStoreClickListener(this));
        creditsView = creditsButton;

        // The manager may be null, in which case no listener is added and no balance is shown.
        // Otherwise the current balance is posted at once, so the text does not wait for the next
        // change.
        this.balanceManager = VippieApplication.getCommonsManager().getBalanceManager();
        if (this.balanceManager != null) {
            this.balanceManager.addListener(this.balanceListener);
            Balance balance = this.balanceManager.getBalance();
            if (balance != null) {
                this.uiHandler.sendMessage(this.uiHandler.obtainMessage(5, balance.formattedAmount));
            }
        }
        MenuItem creditsItem = menu.add(0, 1, 1, "tekst 2");
        creditsItem.setActionView(creditsButton);
        creditsItem.setShowAsAction(2);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.callService.isActive();
        // Message 10 resets the balance through uiHandler rather than calling the manager
        // directly.
        this.uiHandler.sendEmptyMessage(10);
        // The badge is drawn once here, before the listener is added, so it is correct even if no
        // voicemail change arrives later.
        refreshVoicemailCount();
        // VoicemailListener checks isAdded() before refreshing the badge. Removed in onDestroyView.
        VoicemailManager.getInstance().addListener(voicemailListener);
    }

    @Override
    public void onDestroyView() {
        VoicemailManager.getInstance().removeListener(voicemailListener);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Key sounds, vibration and button input follow the settings on each resume. onPause
        // switches them off again while the screen is not in front.
        SipSettings settings = VippieApplication.getSettings();
        dialpad.setVibration(settings.isVibrationEnabled());
        dialpad.setSounds(settings.isKeytonesEnabled());
        dialpad.setButtonsSuppressed(false);

        // balanceManager is set in onCreateOptionsMenu, so this refresh is skipped until that
        // method has run.
        if (this.balanceManager != null) {
            this.balanceManager.performAction(BalanceManager.BalanceAction.REFRESH);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        dialpad.setVibration(false);
        dialpad.setSounds(false);
        dialpad.setButtonsSuppressed(true);
    }

    @Override
    public void onDestroy() {
        // Removing the listener stops balance changes from posting to a destroyed fragment; the
        // reference is then cleared.
        if (this.balanceManager != null) {
            this.balanceManager.removeListener(this.balanceListener);
            this.balanceManager = null;
        }
        super.onDestroy();
    }

    protected static void doNothing() {
    }

    @Override
    public String labelFor(Context context) {
        return context.getString(R.string.more_dialpad);
    }

    /**
     * Matches labels containing the ISO code in square brackets, upper-cased with the root locale,
     * so "de" matches "[DE]". It returns 0, the first entry, for an empty code or no match, unlike
     * the calling-code scan in uiHandler, which leaves -1.
     */
    private int findCountryIndex(String userCountryIso) {
        if (!userCountryIso.equals("")) {
            for (int position = 0; position < this.countryAdapter.getCount(); position++) {
                if (this.countryAdapter.getItem(position).toString().contains("[" + userCountryIso.toUpperCase(Locale.ROOT) + "]")) {
                    return position;
                }
            }
        }
        return 0;
    }

    /**
     * Writes to views, so it runs on the UI thread, either from onViewCreated or through
     * VoicemailRefreshTask. A count of 0 or less hides the badge.
     */
    final void refreshVoicemailCount() {
        int count = VoicemailManager.getInstance().countNew();
        if (count > 0) {
            callsLogNumberView.setText(String.valueOf(count));
            callsLogNumberView.setVisibility(View.VISIBLE);
        } else {
            callsLogNumberView.setVisibility(View.GONE);
        }
    }

    /**
     * Adapter whose own items list, when set, stands in for the base adapter's data; each item's
     * label is what getItem returns and what gets bound to the flag view.
     */
    public final class CountrySpinnerAdapter extends com.ralretra.registration.CountrySpinnerAdapter {

        ArrayList<CountryItem> items;

        public CountrySpinnerAdapter(Context context) {
            super(context);
        }

        @Override
        public Object getItem(int position) {
            // A null or empty items list defers to the base adapter.
            if (this.items != null && this.items.size() > 0) {
                return this.items.get(position).label;
            }
            return super.getItem(position);
        }

        @Override
        public View getClosedView(int position, View convertView) {
            View view = convertView;
            // Reuses convertView when one is given; otherwise inflates the dial pad's closed
            // spinner layout.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.registration_spinner_item_dialpad, null);
            }
            String country = (String) getItem(position);
            bindFlag(view, country);
            return view;
        }

        @Override
        public int getCount() {
            // Any non-null items list, even an empty one, gives the count; only null defers to the
            // base adapter.
            return this.items != null ? this.items.size() : super.getCount();
        }

        public final class CountryItem {
            public String label;
        }
    }

    private final class DialpadListener implements Dialpad.DialpadListener {
        private DialpadListener() {
        }

        @Override
        public void onNumberChanged(String number, int vippie) {
            // Both messages are handled on the handler's thread: 7 marks a non-empty number and 9
            // an empty one.
            if (number.length() > 0) {
                DialerFragment2.this.uiHandler.sendEmptyMessage(7);
            } else {
                DialerFragment2.this.uiHandler.sendEmptyMessage(9);
            }
        }

        @Override
        public void onButtonPressed(int id) {
            // With no number, the last recent call is loaded. The statuses "sip_not_found" and
            // "non_vippie_user" go through dialNumber, and any other status opens the call type
            // dialog.
            if (id == R.id.dialpad_btn_dialer_call) {
                Log.d("DialerActivity: callFromDialpad: getSipForNumber: " + dialpad.getSipNumberFor(dialpad.getNumber()));
                if (dialpad != null) {
                    String dialedNumber = dialpad.getNumber();
                    if (StringUtils.isNull(dialedNumber)) {
                        // The calls-log query runs on a new thread. Its result comes back to
                        // uiHandler as message 11, which sets the number.
                        final Thread thread = new Thread(new LoadRecentNumberTask(DialerFragment2.this));
                        thread.start();
                    } else if ((callService.isRegistered() && dialpad.lastSearchUser.isSearchInProgress() && dialpad.getSipNumberFor(dialedNumber).equals("sip_not_found"))
                            || dialpad.getSipNumberFor(dialedNumber).equals("sip_not_found")
                            || dialpad.getSipNumberFor(dialedNumber).equals("non_vippie_user")) {
                        dialNumber(dialedNumber);
                    } else {
                        // A found app user chooses the call type in the dialog; DialpadCallbacks
                        // places the call.
                        Log.d("DialerActivity: smake free call to : " + dialpad.getSipNumberFor(dialedNumber));
                        // The time is stamped and message 1 is queued on the dialog's handler
                        // before show(); sendDelayedMessage measures from this stamp.
                        lastMessageTime = System.currentTimeMillis();
                        nonVippieDialog.handler.sendEmptyMessage(1);
                        nonVippieDialog.show();
                    }
                }
            }

        }

        @Override
        public void onVoicemailRequested() {
            DialerFragment2.doNothing();
        }

        @Override
        public void onHideRequested() {
        }

        @Override
        public void onVippieUserFound() {
            // Sent only while the dialog is open; otherwise the found-user result is dropped.
            if (DialerFragment2.this.nonVippieDialog != null && DialerFragment2.this.nonVippieDialog.isShowing()) {
                Message msg = new Message();
                msg.what = 1;
                sendDelayedMessage(msg);
            }

        }

        // Keeps dialog messages at least 2.5 s apart from the last one shown
        private void sendDelayedMessage(Message message) {
            if (DialerFragment2.this.nonVippieDialog != null && DialerFragment2.this.nonVippieDialog.isShowing()) {
                long elapsed = System.currentTimeMillis() - lastMessageTime;
                // If the dialog was shown 1000 ms ago, the delay is 1500 ms. After 3000 ms the
                // remainder is negative, and the message goes out at once with a delay of 0.
                long remainingTime = 2500L - elapsed;
                DialerFragment2.this.nonVippieDialog.handler.sendMessageDelayed(message, remainingTime > 0L ? remainingTime : 0L);
            }

        }

        @Override
        public void onCheckrateResult(RateChecker.RateInfo rate) {
            if (DialerFragment2.this.nonVippieDialog != null) {
                // The rate text goes to the dialog as message 2 and, like message 1, passes
                // through sendDelayedMessage, so it is dropped if the dialog is not showing.
                String text = String.format(String.format(getString(R.string.dialer_msg_number_non_vippie), getString(com.ralretra.mjsip.R.string.app_name), BalanceBase.withCurrencySymbol(rate.rate), getString(R.string.dialpad_rate_suffix)));
                Message msg = new Message();
                msg.what = 2;
                msg.obj = text;
                sendDelayedMessage(msg);
            }
        }
    }
}
