/*
 * A phone dialpad view that turns key releases into a formatted number, checks whether that number
 * belongs to a known in-app user, and otherwise asks a shared rate checker for the call rate. Each
 * key release runs releaseButton, which notifies the listener, schedules a lookup message on the
 * view's handler and reformats the display. The handler's findVippie answers from the local search
 * or starts a background lookup thread. The lookup callbacks hop back onto the handler, drop
 * results that no longer match the displayed number, and update the rate text and the call button
 * or progress spinner. LastSearchTracker holds the results these paths share, and a
 * DialpadListener receives number, key, rate and hide events.
 */
package com.ralretra.dialer.widget;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.contacts.search.FoundUser;
import com.ralretra.contacts.search.LastSearchTracker;
import com.ralretra.contacts.search.NumberLookup;
import com.ralretra.contacts.search.NumberLookupThread;
import com.ralretra.contacts.search.SearchListener;
import com.ralretra.contacts.search.SearchMatch;
import com.ralretra.dialer.widget.buttons.BackspaceButton;
import com.ralretra.dialer.widget.buttons.MultiTapButton;
import com.ralretra.finance.balance.BalanceBase;
import com.ralretra.finance.balance.BalanceManager;
import com.ralretra.finance.service.RateChecker;
import com.ralretra.settings.SettingsStore;
import com.ralretra.sip.PhoneNumberUtils;
import com.ralretra.sip.SipContactsSyncManager;
import com.ralretra.ui.widget.Button;
import com.ralretra.ui.widget.DialpadLayout;
import com.ralretra.util.StringUtils;

/**
 * Registered with the rate checker in init and removed in onDetachedFromWindow; onRateInfo is the
 * callback it receives.
 */
public class Dialpad extends DialpadLayout implements RateChecker.RateListener {
    /**
     * Order matters: index i pairs with row i of characters and onlyDigitsCharacters. The last
     * entry must stay the backspace key, because init and setCharacters treat
     * buttonIds[buttonIds.length - 1] as that key.
     */
    private static final int[] buttonIds = {R.id.dialpad_btn_0, R.id.dialpad_btn_1, R.id.dialpad_btn_2, R.id.dialpad_btn_3, R.id.dialpad_btn_4, R.id.dialpad_btn_5,
        R.id.dialpad_btn_6, R.id.dialpad_btn_7, R.id.dialpad_btn_8, R.id.dialpad_btn_9, R.id.dialpad_btn_ast, R.id.dialpad_btn_hash, R.id.dialpad_btn_balance,
        R.id.dialpad_btn_dialer_call, R.id.dialpad_btn_bckspace};
    /**
     * One row per entry of buttonIds, so both tables need 15 rows; the balance, call and backspace
     * positions hold a single empty string. For example, the key at index 7 gets {"7", "p", "q",
     * "r", "s"}.
     */
    private static final String[][] characters =
        {{"0", "+", "-"}, {"1"}, {"2", "a", "b", "c"}, {"3", "d", "e", "f"}, {"4", "g", "h", "i"}, {"5", "j", "k", "l"}, {"6", "m", "n", "o"},
            {"7", "p", "q", "r", "s"}, {"8", "t", "u", "v"}, {"9", "w", "x", "y", "z"}, {"*", "@"}, {"#", "_", ".", ","}, {""}, {""}, {""}};
    /**
     * Same layout as characters but limited to the digit, star and hash themselves, with 0 still
     * offering "+"; installed by setOnlyDigits(true).
     */
    private static final String[][] onlyDigitsCharacters = {{"0", "+"}, {"1"}, {"2"}, {"3"}, {"4"}, {"5"}, {"6"}, {"7"}, {"8"}, {"9"}, {"*"}, {"#"},
        {""}, {""}, {""}};
    public TextView checkrateView;
    /**
     * Results cache shared by the key handling, the handler and the search callbacks; the code
     * treats "sip_not_found" and "non_vippie_user" from getSipNumberFor as no known user.
     */
    public LastSearchTracker lastSearchUser;
    public DialpadListener listener;
    /**
     * Created on the thread that builds the view, so Runnables posted by the search callbacks run
     * there and may touch views.
     */
    public Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                // This is the only message handled; it carries the number string built in
                // requestCheckrate.
                case 4:
                    findVippie(msg);
                    break;
            }
        }
    };
    /**
     * Together with a present rate checker and at least five normalized digits, decides whether
     * requestCheckrate shows the rate line.
     */
    protected boolean checkrateEnabled = true;
    protected boolean visibleFlag = true;
    protected LinearLayout bottomLine;
    protected Button hideButton;
    /**
     * Local search whose SearchListener is built in init; findVippie also calls that listener
     * directly when a match is already available.
     */
    NumberLookup contactSearch;
    /**
     * checkrate handler
     */
    private RateChecker checkrateHandler;
    /**
     * balance handler
     */
    private BalanceManager balanceHandler;
    private SoundPool soundPool;
    private TextView numberView;
    private LinearLayout numberLine;
    private boolean onlyDigits;
    private FloatingActionButton fakeCallButton;
    private ProgressBar progressBar;

    /**
     * layout's constructor
     *
     * @param context context
     */
    public Dialpad(Context context) {
        super(context);

        init();
    }

    /**
     * layout's constructor
     *
     * @param context context
     * @param attrs   attributes set
     */
    public Dialpad(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public final String getSipNumberFor(String number) {
        // Delegates to the tracker, so it reflects only results recorded so far.
        return lastSearchUser.getSipNumberFor(number);
    }

    public String getRateText() {
        // Returns whatever the rate line shows: empty, the free label or a formatted rate.
        return checkrateView.getText().toString();
    }

    /**
     * initialize
     */
    private void init() {
        // These lookups need the layout's views to exist. numberView must be found before
        // setCharacters and the backspace binding, because both hand it to the buttons.
        lastSearchUser = new LastSearchTracker();
        onlyDigits = false;
        numberView = (TextView) findViewById(R.id.dialpad_number);
        MultiTapButton.setVippieLikeFont(numberView);
        checkrateView = (TextView) findViewById(R.id.dialpad_checkrate);
        // Both managers come from the application. A missing rate checker is only logged here, and
        // requestCheckrate later hides the rate line because of it.
        checkrateHandler = VippieApplication.getCommonsManager().getRateChecker();
        balanceHandler = VippieApplication.getCommonsManager().getBalanceManager();
        if (checkrateHandler != null) {
            checkrateHandler.addListener(this);
        } else {
            Log.e("Dialpad: problem obtaining checkrateHandler");
        }
        numberLine = (LinearLayout) findViewById(R.id.dialpad_number_line_view);
        bottomLine = (LinearLayout) findViewById(R.id.dialpad_bottom_line_view);
        hideButton = (Button) findViewById(R.id.hide_dialpad_button);
        hideButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (listener != null) {
                    listener.onHideRequested();
                }
            }
        });
        fakeCallButton = (FloatingActionButton) findViewById(R.id.dialpad_btn_dialer_call_fake);
        progressBar = (ProgressBar) findViewById(R.id.dialpad_progress_bar);
        // Start with the call button shown and the spinner hidden.
        showFakeCallButton();
        setCharacters(characters);
        ((BackspaceButton) findButton(buttonIds[buttonIds.length - 1])).setTextView(numberView);
        // Callbacks may arrive from a NumberLookupThread, so all view work is posted to handler
        // rather than done in place.
        contactSearch = new NumberLookup(new SearchListener() {
            @Override
            public final void onSearchStarted() {
                handler.post(new Runnable() {
                    @Override public final void run() {
                        setRateText("");
                    }
                });

            }

            @Override
            public final void onSearchFinished() {
                // Runs on the calling thread without posting, since it touches only the tracker.
                lastSearchUser.setSearchInProgress(false);
            }

            @Override
            public final void onNotFound(final String number) {
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        // Drops stale answers. A result counts only if the current normalized
                        // number equals the reported number with everything but digits and dots
                        // removed; for example, "+48 601-234" becomes "48601234".
                        if (getPreparedDialpadNumber().equals(number.replaceAll("[^\\d.]", ""))) {
                            setRateText("");
                            // Caches the miss so the status check in requestCheckrate sees it,
                            // then asks the rate checker, whose answer arrives later in
                            // onRateInfo. Exceptions are logged, so the call button is still
                            // restored below.
                            lastSearchUser.recordNonVippie(number);
                            try {
                                final SettingsStore cfgStore = VippieApplication.getSettings();
                                if (checkrateHandler != null) {
                                    cfgStore.getUserName();
                                    cfgStore.getSipServer();
                                    checkrateHandler.checkRate(number);
                                }
                                Log.d("Dialpad Checkrate message sent");
                            }
                            catch (final Exception e) {
                                Log.e(e);
                            }
                            showFakeCallButton();
                        } else {
                            Log.d("Dialpad: Old check vippie user, blocked");
                        }
                    }
                });
            }

            @Override
            public final void onUserFound(final FoundUser user) {
                // Recorded on the callback's thread before the staleness check, so a late result
                // for an older number still lands in the cache.
                lastSearchUser.recordFoundUser(user);
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        if (getPreparedDialpadNumber().equals(user.phoneNumber.replaceAll("[^\\d.]", ""))) {
                            if (listener != null) {
                                listener.onVippieUserFound();
                            }
                            // A matching known user is shown with the free label instead of a
                            // rate.
                            String rateText = getResources().getString(R.string.phone_type_free);
                            setRateText(rateText);
                            showFakeCallButton();
                        } else {
                            Log.d("Dialpad: Old chec vippie user, blocked");
                        }
                    }
                });
            }

            @Override
            public final void onMatchFound(final SearchMatch match) {
                // Same flow as onUserFound, but for a SearchMatch.
                lastSearchUser.recordMatch(match);
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        if (getPreparedDialpadNumber().equals(match.number.replaceAll("[^\\d.]", ""))) {
                            if (listener != null) {
                                listener.onVippieUserFound();
                            }
                            String rateText = getResources().getString(R.string.phone_type_free);
                            setRateText(rateText);
                            showFakeCallButton();
                        } else {
                            Log.d("Dialpad: Old chec vippie user, blocked");
                        }
                    }
                });
            }
        });
    }

    private void setRateText(String text) {
        checkrateView.setText(text);
    }

    public final void showHideButton() {
        // Switches to a compact state where only the hide button remains; its click reaches the
        // listener's onHideRequested.
        hideButton.setVisibility(VISIBLE);
        numberLine.setVisibility(View.GONE);
        bottomLine.setVisibility(View.GONE);
    }

    private void setCharacters(String[][] characters) {
        // Stops before the last id, so the backspace button is never cast to MultiTapButton here.
        // Every other key, including balance and call, gets the text view and its character row.
        for (int i = 0; i < buttonIds.length - 1; i++) {
            MultiTapButton multiTapButton = (MultiTapButton) findButton(buttonIds[i]);
            multiTapButton.setTextView(numberView);
            multiTapButton.setCharacters(characters[i]);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialer_dialpad;
    }

    @Override
    protected int[] getButtonsIds() {
        return buttonIds;
    }

    /**
     * release the call button
     */
    public final void unbindButtons() {
        // Runs the same release handling as a real tap. For the call key this skips the clearing
        // and notification branch, but still sends the lookup at once and reformats the display.
        releaseButton(findButton(R.id.dialpad_btn_dialer_call));
    }

    /**
     * Call when a Button is released
     *
     * @param button The released Button
     */
    @Override
    protected final void releaseButton(Button button) {
        super.releaseButton(button);
        final int id = button.getId();
        // Only typing keys and backspace clear the rate and mark a search as running; call and
        // balance leave the current result in place.
        if (id != R.id.dialpad_btn_dialer_call && id != R.id.dialpad_btn_balance) {
            checkrateView.setText("");
            lastSearchUser.setSearchInProgress(true);

            boolean userPressedBackspace = id == R.id.dialpad_btn_bckspace;
            if (listener != null) {
                // userAction is 1 for backspace and 0 for other keys; setNumber uses 2.
                onNumberChanged(getNumber(), userPressedBackspace ? 1 : 0);
            }
        }
        requestCheckrate(button);

        final String prefix = VippieApplication.getSettings().getCountryCode();
        // The display is rebuilt from getNumber's dial digits with the configured country code.
        String newNumber = PhoneNumberUtils.formatForDisplay(getNumber(), prefix);
        numberView.setText(newNumber);
        if (listener != null) {
            listener.onButtonPressed(button.getId());
        }
    }

    /**
     * Performs the search for the given number
     *
     * @param number
     */
    public final void onNumberChanged(final String number, int userAction) {
        // A local match answers at once and restores the call button. With no match, the call
        // button is swapped for the spinner, unless the normalized number equals the last searched
        // one, in which case the current state is kept.
        SearchMatch match = contactSearch.findVippieUser(number);

        if (match == null) {
            String searchedNumber = lastSearchUser.searchedNumber;
            // Nothing to do when the number equals the last searched one
            if (!StringUtils.isNull(number) && !StringUtils.isNull(searchedNumber) && SipContactsSyncManager.normalizeNumber(number).equals(SipContactsSyncManager.normalizeNumber(searchedNumber))) {
            } else {
                if (fakeCallButton != null) {
                    fakeCallButton.setVisibility(GONE);
                }
                if (fakeCallButton != null) {
                    progressBar.setVisibility(VISIBLE);
                }
            }
        } else {
            lastSearchUser.recordMatch(match);
            showFakeCallButton();
        }

        // An empty number always ends with the call button visible, overriding any spinner set
        // above.
        if (StringUtils.isNull(number)) {
            showFakeCallButton();
        }

        // Reached only after the listener null checks in releaseButton and setNumber; the listener
        // receives the dial digits, not the display text.
        listener.onNumberChanged(getNumber(), userAction);
    }

    /**
     * make checkrate request for button bounded to {@param button}
     *
     * @param button activation button
     */
    private void requestCheckrate(Button button) {
        // Example: a number that normalizes to four characters hides the rate line, and a fifth
        // character shows it.
        boolean enoughDigits = SipContactsSyncManager.normalizeNumber(getNumber()).length() >= 5;
        boolean showCheckRate = checkrateEnabled && checkrateHandler != null && enoughDigits;
        if (showCheckRate) {
            checkrateView.setVisibility(VISIBLE);
            // Cancels a lookup still waiting from an earlier key, so fast typing triggers only one
            // lookup, two seconds after the last key.
            handler.removeMessages(4);
            String phone = getNumber();
            String status = lastSearchUser.getSipNumberFor(phone);
            // Any other status means a known user is cached, so the free label is shown without a
            // new lookup.
            boolean statusEmpty = (status.equals("sip_not_found") || status.equals("non_vippie_user"));
            if (!statusEmpty) {
                String rateText = getResources().getString(R.string.phone_type_free);
                setRateText(rateText);
            } else {
                String checkedNumber = SipContactsSyncManager.normalizeNumber(getNumber());
                // The "int" prefix travels in the message. findVippie passes it through digitsOnly
                // for the cache check, but hands it unchanged to the search.
                checkedNumber = "int" + checkedNumber;

                if (checkedNumber == null || checkedNumber.length() == 0) {
                    return;
                }
                Message rateMessage = handler.obtainMessage(4, checkedNumber);

                // setNumber passes null and takes the delayed path; the call key sends the message
                // at once, and other keys wait 2000 ms.
                if (button == null) {
                    handler.sendMessageDelayed(rateMessage, 2000);
                } else {
                    if (button.getId() != R.id.dialpad_btn_dialer_call) {
                        handler.sendMessageDelayed(rateMessage, 2000);
                    } else {
                        handler.sendMessage(rateMessage);
                    }
                    Log.d("Checkrate message sent to handler");
                }
            }
        } else {
            checkrateView.setVisibility(GONE);
        }
    }

    /**
     * Handles message 4 on the handler's thread.
     */
    private void findVippie(Message msg) {
        String number = (String) msg.obj;
        if (number == null || number.length() == 0) {
            return;
        }

        final String numberNoDigits = LastSearchTracker.digitsOnly(number);
        final String status = lastSearchUser.getSipNumberFor(numberNoDigits);
        // Any stored result other than "sip_not_found" counts as cached
        boolean isInCache = !status.equals("sip_not_found") || status.equals("non_vippie_user");
        Log.d("LastSearchUser: already have result for nubmer: " + numberNoDigits + " :" + isInCache);
        // A non-empty rate line means an earlier result is still displayed, since key releases
        // clear it.
        boolean hasCheckrateInfo = !StringUtils.isNull(checkrateView.getText().toString());
        if (isInCache && hasCheckrateInfo) {
            // Already did the job
            return;
        }

        // A local match is fed to the same listener the background search uses, so both paths
        // share the staleness checks and display updates.
        SearchMatch match = contactSearch.findVippieUser(number);
        if (match == null) {
            NumberLookupThread lookupTask = new NumberLookupThread(contactSearch, number);
            lookupTask.start();
        } else {
            contactSearch.listener.onMatchFound(match);
        }
    }

    /**
     * On long press
     */
    @Override
    protected final boolean onButtonLongPress(Button b) {
        // Keeps the superclass result, unless key 1 is long-pressed outside digits-only mode with
        // a listener set; that case requests voicemail and reports the press as handled.
        boolean handled = super.onButtonLongPress(b);

        if (b.getId() == R.id.dialpad_btn_1) // Voice mail
        {
            if (!onlyDigits && listener != null) {
                listener.onVoicemailRequested();
                handled = true;
            }
        }

        return handled;
    }

    // Sounds
    private void attachSoundPool() {
        // Covers every id except backspace, including the balance and call keys.
        for (int id : buttonIds) {
            if (id != R.id.dialpad_btn_bckspace) {
                ((MultiTapButton) findButton(id)).setSoundPool(soundPool);
            }
        }
    }

    private void releaseSoundPool() {
        // Buttons drop their reference before the pool is released, and the field is cleared so a
        // later setSounds(true) builds a new pool.
        if (soundPool != null) {
            for (int id : buttonIds) {
                if (id != R.id.dialpad_btn_bckspace) {
                    ((MultiTapButton) findButton(id)).setSoundPool(null);
                }
            }
            soundPool.release();
            soundPool = null;
        }
    }

    /**
     * set dialpad for only digits
     *
     * @param value true if only digits
     */
    public void setOnlyDigits(boolean value) {
        // Besides switching the key characters, the flag disables the voicemail long press on key
        // 1.
        onlyDigits = value;

        if (value) {
            setCharacters(onlyDigitsCharacters);
        } else {
            setCharacters(characters);
        }
    }

    /**
     * set vibration usage
     *
     * @param value should use vibration
     */
    public void setVibration(boolean value) {
        if (value) {
            // Set through a static MultiTapButton method rather than per button; null turns
            // vibration off.
            MultiTapButton.setVibrator((Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE));
        } else {
            MultiTapButton.setVibrator(null);
        }
    }

    /**
     * set sounds usage
     *
     * @param value should use sounds
     */
    public void setSounds(boolean value) {
        if (value) {
            // A second setSounds(true) keeps the existing pool instead of loading the sounds
            // again.
            if (soundPool == null) {
                Context context = getContext();
                // Allows up to 12 simultaneous streams on the ring stream. One sound is loaded for
                // each digit, star and hash key, and each button keeps the id that load returns.
                soundPool = new SoundPool(12, AudioManager.STREAM_RING, 0);

                ((MultiTapButton) findButton(R.id.dialpad_btn_0)).setSoundIndex(soundPool.load(context, R.raw.btn_0, 1));
                ((MultiTapButton) findButton(R.id.dialpad_btn_1)).setSoundIndex(soundPool.load(context, R.raw.btn_1, 1));
                ((MultiTapButton) findButton(R.id.dialpad_btn_2)).setSoundIndex(soundPool.load(context, R.raw.btn_2, 1));
                ((MultiTapButton) findButton(R.id.dialpad_btn_3)).setSoundIndex(soundPool.load(context, R.raw.btn_3, 1));
                ((MultiTapButton) findButton(R.id.dialpad_btn_4)).setSoundIndex(soundPool.load(context, R.raw.btn_4, 1));
                ((MultiTapButton) findButton(R.id.dialpad_btn_5)).setSoundIndex(soundPool.load(context, R.raw.btn_5, 1));
                ((MultiTapButton) findButton(R.id.dialpad_btn_6)).setSoundIndex(soundPool.load(context, R.raw.btn_6, 1));
                ((MultiTapButton) findButton(R.id.dialpad_btn_7)).setSoundIndex(soundPool.load(context, R.raw.btn_7, 1));
                ((MultiTapButton) findButton(R.id.dialpad_btn_8)).setSoundIndex(soundPool.load(context, R.raw.btn_8, 1));
                ((MultiTapButton) findButton(R.id.dialpad_btn_9)).setSoundIndex(soundPool.load(context, R.raw.btn_9, 1));
                ((MultiTapButton) findButton(R.id.dialpad_btn_ast)).setSoundIndex(soundPool.load(context, R.raw.btn_ast, 1));
                ((MultiTapButton) findButton(R.id.dialpad_btn_hash)).setSoundIndex(soundPool.load(context, R.raw.btn_hash, 1));

                this.attachSoundPool();
            }
        } else {
            releaseSoundPool();
        }
    }

    /**
     * On detached from window
     */
    @Override
    public void onDetachedFromWindow() {
        // Clears the listener and unregisters from the rate checker. Registration happens only in
        // init, so a view attached again gets no rate results, and requestCheckrate hides the rate
        // line.
        super.onDetachedFromWindow();
        listener = null;
        if (checkrateHandler != null) {
            checkrateHandler.removeListener(this);
            checkrateHandler = null;
        }
    }

    /**
     * set listener for dialpad
     *
     * @param listener dialpad listener
     */
    public void setListener(DialpadListener listener) {
        this.listener = listener;
    }

    /**
     * set number
     *
     * @param numberToSet
     */
    public void setNumber(final String numberToSet) {
        // Formats with the country code, then schedules a delayed lookup and reports userAction 2
        // to mark a programmatic change.
        String newNumber = PhoneNumberUtils.formatForDisplay(numberToSet, VippieApplication.getSettings().getCountryCode());
        numberView.setText(newNumber);
        requestCheckrate(null);
        if (listener != null) {
            onNumberChanged(getNumber(), 2);
        }
    }

    /**
     * get number from dialpad
     *
     * @return number
     */
    public String getNumber() {
        // Keeps only the dial characters of the formatted display text.
        return PhoneNumberUtils.keepDialDigits(numberView.getText().toString());
    }

    public String getPreparedDialpadNumber() {
        return SipContactsSyncManager.normalizeNumber(getNumber());
    }

    /**
     * on rate info
     *
     * @param rateInfo rate info
     */
    @Override
    public final void onRateInfo(final RateChecker.RateInfo rateInfo) {
        // Ignores answers whose prefix, reduced to digits and dots, differs from the current
        // normalized number, such as a late rate for an earlier entry.
        final String phone = getPreparedDialpadNumber();
        if (phone.equals(rateInfo.prefix.replaceAll("[^\\d.]", ""))) {
            String rate = rateInfo.rate;
            // Shows the rate with a currency symbol, followed by the suffix string. An empty rate
            // or fewer than five normalized characters leaves the text unchanged, but the listener
            // is still told.
            if (!"".equals(rate) && SipContactsSyncManager.normalizeNumber(getNumber()).length() >= 5) {
                String displayRate = BalanceBase.withCurrencySymbol(rate);
                String s = getResources().getString(R.string.dialpad_rate_suffix);
                String newRate = String.format("%s %s", displayRate, s);
                checkrateView.setText(newRate);
            }
            if (listener != null) {
                listener.onCheckrateResult(rateInfo);
            }
        } else {
            Log.d("Dialpad: Old checkrate, blocked");
        }
    }

    /**
     * Reverses the hiding in onNumberChanged: the call button comes back and the spinner goes
     * away.
     */
    private void showFakeCallButton() {
        if (fakeCallButton != null) {
            fakeCallButton.setVisibility(VISIBLE);
        }
        if (fakeCallButton != null) {
            progressBar.setVisibility(GONE);
        }
    }

    /**
     * dialpad listener (also for checkrate)
     */
    public interface DialpadListener {

        /**
         * on number changed
         */
        public void onNumberChanged(String number, int userAction);

        /**
         * on dialpad button pressed
         *
         * @param id button id
         */
        public void onButtonPressed(int id);

        /**
         * on checkrate result
         *
         * @param rateInfo rate info
         */
        public void onCheckrateResult(final RateChecker.RateInfo rateInfo);

        /**
         * On voicemail reguested by user
         */
        public void onVoicemailRequested();

        /**
         * On dialpad hide requested due to Hide button being pressed
         */
        public void onHideRequested();

        /**
         * Called from the handler's thread when the current number belongs to a found user or a
         * local match.
         */
        void onVippieUserFound();
    }

}
