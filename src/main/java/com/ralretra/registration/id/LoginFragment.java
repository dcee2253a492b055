/*
 * Login screen that accepts either a username with a password or a phone number, and picks the
 * path from what was typed. onCreateView sends already-registered users to TabsFragmentActivity.
 * Otherwise it binds the views, wires the listeners, builds one handler per login path, turns on
 * VisibilityState, applies state 0 and then reads the launching Intent's extras. advanceState
 * moves the screen once from state 0 to getStartState() and tells the hosting ModeSelector.
 * onResume starts account activation when the Intent carries data, and handleActivationResponse
 * posts that result back. The host activity must implement ModeSelector.
 */
package com.ralretra.registration.id;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ralretra.VippieApplication;
import com.ralretra.connect.R;
import com.ralretra.registration.BaseRegistrationFragment;
import com.ralretra.registration.CountryLookup;
import com.ralretra.registration.fragment.ModeSelector;
import com.ralretra.registration.number.RegistrationHandler;
import com.ralretra.registration.number.RegistrationNumber;
import com.ralretra.registration.number.RegistrationView;
import com.ralretra.ui.tabs.TabsFragmentActivity;
import com.ralretra.ui.widget.DefocusableEditText;
import com.ralretra.util.StringUtils;

public class LoginFragment extends BaseRegistrationFragment {

    /**
     * Shows or hides rows for a numeric screen state. applyState does nothing until enabled is
     * set, which onCreateView does only after every view field is bound.
     */
    protected final class VisibilityState {

        boolean enabled = false;
        int state = 0;
        private boolean initialized = false;

        /**
         * The state is stored before the switch, so an unknown value is recorded while the views
         * stay as they are. State 0 hides the country controls and the button. State 2 shows
         * password entry. State 3 is phone-number entry: it shows the country prefix, prefills the
         * SIM number and hides the password row.
         */
        public final void applyState(int paramInt) {
            if (!enabled) {
                return;
            }

            state = paramInt;
            switch (paramInt) {

                case 0:
                    countryCodeView.setVisibility(View.GONE);
                    countrySpinnerFrame.setVisibility(View.GONE);
                    // Subclasses can hide the password row even in the initial state by overriding
                    // shouldHidePasswordRow.
                    passwordRow.setVisibility(shouldHidePasswordRow() ? View.GONE : View.VISIBLE);
                    termsLayout.setVisibility(View.GONE);
                    passwordLostView.setVisibility(View.GONE);
                    passButton.setVisibility(View.GONE);
                    break;
                case 2:
                    countryCodeView.setVisibility(View.GONE);
                    countrySpinnerFrame.setVisibility(View.VISIBLE);
                    passwordRow.setVisibility(View.VISIBLE);
                    termsLayout.setVisibility(View.GONE);
                    passwordLostView.setVisibility(View.VISIBLE);
                    passButton.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    countryCodeView.setVisibility(View.VISIBLE);
                    String simPhoneNumber = getSimPhoneNumber();
                    usernameField.setText(simPhoneNumber);
                    countrySpinnerFrame.setVisibility(View.VISIBLE);
                    passwordRow.setVisibility(View.GONE);
                    termsLayout.setVisibility(View.GONE);
                    passwordLostView.setVisibility(View.VISIBLE);
                    passButton.setVisibility(View.VISIBLE);
                    break;
                default:
                    return;
            }
        }
    }

    /**
     * Assigned only on the phone-number branch of login.
     */
    RegistrationNumber registrationNumber = null;
    DefocusableEditText usernameField;
    DefocusableEditText passwordField;
    LinearLayout passButton;
    IdRegistrationHandler accountLogin;
    RegistrationHandler numberRegistrar;
    VisibilityState state = new VisibilityState();

    private ModeSelector callback;
    private TextView countryCodeView;
    private TableRow passwordRow;
    private TextView passwordLostView;

    public LoginFragment() {
    }

    void handleActivationResponse(String response) {
        helper.postIfAdded(new AccountActivationResultRunnable(this, response), "handleSearchResponse");
    }

    /**
     * Shows the progress dialog, then starts one background worker. With "5551234", the
     * digits-only test picks the number path: the number is normalized with the selected country
     * code and LoginThread is used. With "john.doe", AccountLoginTask is used, with a
     * RegistrationNumber that carries only the country.
     */
    void login(String username, String password) {
        String countryCode = getSelectedCountryCode();
        String countryIso = getSelectedCountryIso();
        boolean phoneNumberInput = isPhoneNumberInput();
        progressDialog = ProgressDialog.show(activity, getText(R.string.profile_progress_title),
                getText(R.string.registration_loging_in));
        if (phoneNumberInput) {
            String number = com.ralretra.registration.number.RegistrationFragment.normalizePhoneNumber(username, countryCode);
            registrationNumber = new RegistrationNumber(countryIso, countryCode, number);
            new com.ralretra.registration.number.LoginThread(numberRegistrar, registrationNumber).start();
        } else {
            RegistrationNumber number = new RegistrationNumber(countryIso, countryCode);
            new AccountLoginTask(accountLogin, username, password, number).start();
        }
    }

    /**
     * If the typed digits begin with a known country prefix, the spinner jumps to that country;
     * otherwise the selection stays.
     */
    void selectCountryFromUsername() {
        CountryLookup.CountryEntry country = checkNumberCountry(getUsernameInput());
        if (country != null) {
            countrySpinner.setSelection(findCountryIndex(country.getPrefixDigits()), true);
        }
    }

    boolean isPhoneLoginState() {
        // With the default getStartState and getNextState both returning 2, state 3 is reached
        // only when a subclass overrides them or applyState(3) is called directly.
        return state.state == 3;
    }

    /**
     * A "country_position" extra selects that spinner entry and advances past state 0. Without it,
     * the country is taken from the SIM. Credential extras fill the fields only when
     * StringUtils.isNull rejects them as absent.
     */
    public final void applyIntentExtras(Intent intent) {
        String userId = intent.getStringExtra("user_id");
        String userPassword = intent.getStringExtra("user_password");

        if (intent.hasExtra("country_position")) {
            selectedCountryIndex = intent.getIntExtra("country_position", 0);
            countrySpinner.setSelection(selectedCountryIndex);
            advanceState();
        } else {
            detectSimCountry();
        }

        if (!StringUtils.isNull(userId)) {
            usernameField.setText(userId);
        }

        if (!StringUtils.isNull(userPassword)) {
            passwordField.setText(userPassword);
        }
    }

    @Override
    public final String existingAccountMessage() {
        return getString(R.string.registration_logged_in);
    }

    /**
     * The guard makes this a one-shot move out of state 0, so repeated focus or editor events do
     * not re-apply the state or notify the host again.
     */
    final void advanceState() {
        // We're already at the next state
        if (state.state != 0) {
            return;
        }

        adjustSoftInput();

        // Views are switched before the host is told the mode, so the host sees the screen already
        // in its new layout.
        state.applyState(getStartState());
        callback.selectMode(getNextState());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (VippieApplication.getSettings().isRegistered()) {
            // The rest of setup is skipped, so the view fields stay null and VisibilityState stays
            // disabled.
            startActivity(new Intent(activity, TabsFragmentActivity.class));
            activity.finish();
        }
        else {
            usernameField = view.findViewById(R.id.registration_user_login);

            passwordField = view.findViewById(R.id.registration_vippie_pass_value);
            passButton = view.findViewById(R.id.registration_vippie_pass_button);
            passButton.setOnClickListener(new LoginButtonClickListener(this));

            usernameField.setOnFocusChangeListener(new UsernameFocusListener(this));
            usernameField.setOnEditorActionListener(new UsernameEditorActionListener(this));

            passwordField.setOnFocusChangeListener(new PasswordFocusListener(this));

            passwordLostView = view.findViewById(R.id.registration_login_password_lost);
            passwordLostView.setOnClickListener(new PasswordLostClickListener(this));

            termsLayout.setVisibility(View.GONE);

            passwordField.setOnEditorActionListener(new PasswordEditorActionListener(this));

            passwordRow = view.findViewById(R.id.login_password);
            countryCodeView = view.findViewById(R.id.registration_country_code_value);

            LoginCallback loginCallback = new AccountLoginCallback(this);

            accountLogin = new IdRegistrationHandler(activity, loginCallback);
            RegistrationView numberRegistrationView = new NumberLoginCallback(this);
            numberRegistrar = new RegistrationHandler(activity, numberRegistrationView);
            // Both handlers exist before any state change, because advanceState, reached through
            // applyIntentExtras, may lead to login calls that need them.
            numberRegistrar.init(deviceId);

            // enabled comes after all views are bound, and state 0 is applied before the intent
            // extras so that advanceState finds state 0.
            state.enabled = true;
            state.applyState(0);
            applyIntentExtras(activity.getIntent());
        }

        return view;
    }

    /**
     * These three hooks set the state policy; subclasses override them to change the flow.
     */
    public boolean shouldHidePasswordRow() {
        return false;
    }

    public int getStartState() {
        return 2;
    }

    public int getNextState() {
        return 2;
    }

    @Override
    public final void onCountryChanged(String countryCode) {
        // countryCodeView is null if the country changes before onCreateView binds it, or when a
        // registered user was redirected.
        if (countryCodeView != null) {
            countryCodeView.setText("+" + countryCode);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!VippieApplication.getSettings().isRegistered()) {
            Uri data = activity.getIntent().getData();

            if (data != null) {
                // Uri.getQueryParameter returns null when "code" is absent, and that null is
                // passed to the thread unchanged.
                String code = data.getQueryParameter("code");

                new AccountActivationThread(this, code).start();
            }
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.registration_activity_id_login;
    }

    @Override
    public final String labelFor(Context context) {
        return null;
    }

    final boolean isPasswordValid() {
        // An empty password puts an inline error on the field and fails validation.
        if (StringUtils.isNull(passwordField.getText().toString())) {
            passwordField.setError(getString(R.string.registration_cant_leave));
            return false;
        }

        return true;
    }

    final boolean isUsernameValid() {
        if (!isPhoneNumberInput()) {
            // validateUsername returns a string resource id. Any id other than the "correct"
            // message counts as invalid, and one generic error is shown.
            int error = RegistrationFragment.validateUsername(usernameField.getText().toString());
            if (error != R.string.set_username_msg_username_correct) {
                usernameField.setError(getString(R.string.registration_username_incorect));
                return false;
            }
        } else if (!com.ralretra.registration.number.RegistrationFragment.isNumberLengthValid(usernameField.getText().toString())) {
            com.ralretra.registration.number.RegistrationFragment.showNumberLengthError(usernameField);
            return false;
        }

        return true;
    }

    // Input counts as a phone number when only digits remain after stripping other characters
    final boolean isPhoneNumberInput() {
        // Example: "+1 (555) 123" loses "+", spaces and parentheses and becomes "1555123", which
        // is a phone number. "john.doe" keeps its letters and dot, so it is not. Empty input fails
        // "\d+", so it counts as a username.
        String input = getUsernameInput().replaceAll("[^a-zA-Z0-9.*_]", "");
        if (input.matches("\\d+")) {
            return true;
        }
        return false;
    }

    @Override
    public final void initCountryAdapter() {
        // Replaces the base adapter with RegistrationSpinnerAdapter; countrySpinner must already
        // exist when this is called.
        countryAdapter = new RegistrationSpinnerAdapter(activity);
        countrySpinner.setAdapter(countryAdapter);
    }

    final String getUsernameInput() {
        return usernameField.getText().toString();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A host that does not implement ModeSelector fails here at attach time, with a message
        // naming the activity.
        try {
            callback = (ModeSelector) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement IOnLoginBtnListener");
        }
    }
}
