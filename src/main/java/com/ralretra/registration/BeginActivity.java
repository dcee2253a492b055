/*
 * Shows the login screen, where a user either enters a phone number with a country picked from a
 * spinner or signs in through Google or Facebook. The phone path fixes the country and number,
 * confirms them in an SMS dialog, and hands a RegistrationNumber to SingleActivityRegistration.
 * The social paths fill the shared socialName, socialEmail and profileImageUri fields, then
 * SocialLoginTask posts the provider token to a resolved "/social-signin/" URL. A reply carrying a
 * login stores the credentials and runs FetchProfileTask, which opens Main. A reply without a
 * login opens registration prefilled with the social data.
 */
package com.ralretra.registration;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.ralretra.Main;
import com.ralretra.TrackedActivity;
import com.ralretra.VippieApplication;
import com.ralretra.accounts.profile.UserProfileService;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.networking.http.FastPostHttp;
import com.ralretra.registration.fragment.SingleActivityRegistration;
import com.ralretra.registration.number.RegistrationFragment;
import com.ralretra.registration.number.RegistrationNumber;
import com.ralretra.settings.AppSettings;
import com.ralretra.sip.PhoneNumberUtils;
import com.ralretra.ui.dialog.AlertDialogBuilder;
import com.ralretra.ui.dialog.Dialog2;
import com.ralretra.ui.dialog.DialogCallbacks;
import com.ralretra.ui.widget.DefocusableEditText;
import com.ralretra.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity where the user can log in or proceed with the registration
 * flow.
 */
public class BeginActivity extends TrackedActivity {

    /**
     * Facebook results forwarded from onActivityResult pass through this manager, and both
     * Facebook callbacks registered in onCreate are attached to it.
     */
    private CallbackManager callbackManager;
    /**
     * Layout wrapper whose click listener starts the Google sign-in intent with request code 1.
     */
    private RelativeLayout googleClickReceiver;
    /**
     * Layout wrapper whose click listener forwards the tap to the Facebook LoginButton.
     */
    private RelativeLayout facebookClickReceiver;

    /**
     * The drop down that allows the user to select the country code.
     */
    protected Spinner countrySpinner;

    /**
     * The defocusable phone number edit text.
     */
    DefocusableEditText phoneNumberEdit;

    /**
     * Starts the phone login flow; the text watcher keeps it enabled only while the number field
     * holds more than six characters.
     */
    TextView loginIdText;

    /**
     * The country spinner adapter.
     */
    protected SpinnerCountryAdapter countryAdapter;

    /**
     * The selected item from the drop down list.
     */
    protected int selectedCountryIndex = 0;

    /**
     * Shows the selected dial code with a leading "+", set through showCountryCode.
     */
    private TextView countryCodeText;
    /**
     * Opens an empty SingleActivityRegistration, with no number or social data.
     */
    private TextView registerIdText;

    /**
     * Field that displays the link to the EULA.
     */
    private TextView termsText;

    /**
     * Google button; taps reach Google sign-in through googleClickReceiver instead.
     */
    private SignInButton googleSignInButton;
    LoginButton facebookLoginButton;
    GoogleApiClient googleApiClient;
    /**
     * Social profile values, sent as registration extras when the server has no login for the
     * token; facebookToken is set only by regFaceCB.
     */
    String socialName = "", socialEmail = "", facebookToken = "";
    /**
     * Set only from a successful Google sign-in result and posted as the "idt" parameter.
     */
    private String googleIdToken = "";
    /**
     * Either the 100x100 Facebook profile picture or the Google account photo; stays null if
     * neither source supplied one.
     */
    private Uri profileImageUri = null;
    /**
     * Holds only the most recent dialog; showProgressDialog replaces the reference on each call,
     * so dismissal acts on the newest one.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.registration_begin);

        countrySpinner = (Spinner) findViewById(R.id.registration_country_spiner);
        phoneNumberEdit = (DefocusableEditText) findViewById(R.id.registration_phone_number_value);
        // Enables login for seven or more characters: "5551234" (7) enables it, "555123" (6)
        // disables it, matching the IME check below.
        phoneNumberEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                loginIdText.setEnabled(s.length() > 6);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        countryCodeText = (TextView) findViewById(R.id.registration_country_code_value);
        registerIdText = (TextView) findViewById(R.id.register_id_text);
        registerIdText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(SingleActivityRegistration.createIntent(BeginActivity.this));
            }
        });

        termsText = (TextView) findViewById(R.id.registration_terms_section);
        // Puts the EULA link text into the registration_terms format string; tapping opens the
        // EULA through BaseRegistrationFragment.
        termsText.setText(String.format(getString(R.string.registration_terms), getString(R.string.dialer_eula)));
        termsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pushClick("Tos");
                BaseRegistrationFragment.openEula(BeginActivity.this);
            }
        });

        loginIdText = (TextView) findViewById(R.id.login_id_text);
        loginIdText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the raw text and the spinner entry before any correction, because the
                // lookup below may change both.
                final String phoneNumber = phoneNumberEdit.getText().toString();
                final String selectedCountry = (String) countrySpinner.getSelectedItem();

                // If CountryLookup finds a country for the number and selection, the spinner moves
                // to it and the dial prefix is stripped from the field, so the getters below read
                // the corrected country and number.
                final CountryLookup.CountryEntry countryLookupResult = new CountryLookup(BeginActivity.this).findCountry(phoneNumber, selectedCountry);
                Log.d(String.format("BaseRegistrationActivity: checkNumberCountry for number: %s result: %s", phoneNumber, countryLookupResult));

                if (countryLookupResult != null) {
                    selectCountry(countryLookupResult.getPrefixDigits(), true);
                    phoneNumberEdit.setText(PhoneNumberUtils.stripDialPrefix(phoneNumber, String.valueOf(countryLookupResult.countryCode)));
                }

                // Built from the spinner's ISO and dial code plus the normalized field text; the
                // dialog text joins the country code and raw number with one space.
                final RegistrationNumber number = new RegistrationNumber(getSelectedCountryIso(), getSelectedCountryCode(), getFormattedNumber());
                final StringBuilder smsPhoneNumberDisplay = new StringBuilder(number.countryCode).append(" ").append(number.rawNumber);

                final AlertDialogBuilder alertDialog = new AlertDialogBuilder(BeginActivity.this);

                final View dialogLayout = alertDialog.setContentLayout(R.layout.registration_dialog_sms_ask);
                final TextView sendSmsTextView = (TextView) dialogLayout.findViewById(R.id.registration_dialog_sms_number);
                sendSmsTextView.setText(getString(R.string.registration_we_will_send_you_an_sms, smsPhoneNumberDisplay.toString()));

                alertDialog.addButton(getString(R.string.login_button_continue), DialogInterface.BUTTON_POSITIVE, new DialogCallbacks.DialogClickListener() {
                    @Override
                    public void onClick(Dialog2 dialog, Object... args) {
                        // Moves on only if isNumberLengthValid accepts the number. Otherwise the
                        // length error is shown on the edit field and this screen stays open.
                        if (RegistrationFragment.isNumberLengthValid(number.rawNumber)) {
                            // Finishing right after starting registration keeps this screen off
                            // the back stack; the screen stays open only when the length check
                            // fails.
                            startActivity(SingleActivityRegistration.withNumber(SingleActivityRegistration.createIntent(BeginActivity.this), number));
                            finish();
                            pushClick("Login");
                        } else {
                            RegistrationFragment.showNumberLengthError(phoneNumberEdit);
                        }
                    }
                });
                alertDialog.setNegativeButtonText(BeginActivity.this.getString(R.string.button_cancel));
                alertDialog.build();
                alertDialog.dialogView.setBackgroundResource(R.drawable.bg_gradient);
                alertDialog.show();
            }
        });

        // Pressing the keyboard's Next action with more than six characters runs the same click
        // flow; otherwise false lets the default action proceed.
        phoneNumberEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView view, final int i, final KeyEvent keyEvent) {
                if (view.getText().length() > 6 && i == EditorInfo.IME_ACTION_NEXT) {
                    loginIdText.performClick();
                    return true;
                }
                return false;
            }
        });

        googleSignInButton = (SignInButton) findViewById(R.id.begin_sign_google);
        facebookLoginButton = (LoginButton) findViewById(R.id.begin_sign_facebook);
        facebookClickReceiver = (RelativeLayout) findViewById(R.id.begin_sign_facebook_click_receiver);
        facebookClickReceiver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pushClick("Facebook");
                // callOnClick runs the Facebook button's own login, so results come back through
                // callbackManager.
                facebookLoginButton.callOnClick();
            }
        });
        googleClickReceiver = (RelativeLayout) findViewById(R.id.begin_sign_google_click_receiver);

        googleClickReceiver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pushClick("Google");
                final Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
                // Request code 1 is the value onActivityResult tests to recognise the Google
                // result.
                startActivityForResult(signInIntent, 1);
            }
        });


        final String serverId = getString(R.string.google_server_id);
        // Requests an ID token for the server client ID from resources, plus email and profile,
        // which supply socialName, socialEmail and the photo later.
        final GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(serverId)
                .requestEmail()
                .requestProfile()
                .build();
        // enableAutoManage ties the client's connection to this activity's lifecycle; connection
        // failures only reach connectionFailedListener, which logs them.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, connectionFailedListener)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        googleApiClient.connect();

        // The SDK is initialized before the callback manager is created and callbacks are
        // registered against it.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        // LoginManager callback: on success it shows progress, queries Graph "me" for name, id and
        // email, and also posts the access token directly without waiting for the Graph reply.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        showProgressDialog();
                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object, GraphResponse response) {
                                        if (response.getError() != null) {
                                            Log.d("BeginActivity requestFbPersonalData error");
                                        } else {
                                            Log.d("BeginActivity requestFbPersonalData onCompleted: " + object.toString());
                                            // Setting this makes the next onResume log out of
                                            // Facebook, so a later tap shows the Facebook login
                                            // again.
                                            autoLogoutPending = true;
                                            socialName = object.optString("name");
                                            socialEmail = object.optString("email");
                                            loadFacebookProfile();
                                            gtmProxy.pushSocialLogin("Facebook");
                                            loadFacebookProfile();
                                            sendSocialToken("facebook", facebookToken);
                                        }
                                    }
                                });
                        final Bundle parameters = new Bundle();
                        parameters.putString("fields", "name, id, email");
                        request.setParameters(parameters);
                        request.executeAsync();
                        Log.d("BeginActivity facebook login token received");
                        gtmProxy.pushSocialLogin("Facebook");
                        loadFacebookProfile();
                        sendSocialToken("facebook", loginResult.getAccessToken().getToken());
                    }

                    @Override
                    public void onCancel() {
                        Log.d("BeginActivity facebook onCancel()");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.d("BeginActivity facebook onError()");
                    }
                });

        facebookLoginButton.setReadPermissions("email");
        // On success it stores the access token, then sends it only after the Graph "me" request
        // succeeds. On a Graph error it dismisses the progress dialog and shows the account error
        // toast, and no server call is made.
        final FacebookCallback<LoginResult> regFaceCB = new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult result) {
                showProgressDialog();
                facebookToken = result.getAccessToken().getToken();
                final GraphRequest request = GraphRequest.newMeRequest(result.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(final JSONObject object, final GraphResponse response) {
                                if (response.getError() != null) {
                                    Log.d("BeginActivity requestFbPersonalData error");
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    Toast.makeText(BeginActivity.this, getString(R.string.registration_create_account_error), Toast.LENGTH_LONG).show();
                                } else {
                                    Log.d("BeginActivity requestFbPersonalData onCompleted: " + object.toString());
                                    // Arms the Facebook logout for the next onResume, as in the
                                    // LoginManager callback.
                                    autoLogoutPending = true;
                                    socialName = object.optString("name");
                                    socialEmail = object.optString("email");
                                    loadFacebookProfile();
                                    gtmProxy.pushSocialLogin("Facebook");
                                    loadFacebookProfile();
                                    sendSocialToken("facebook", facebookToken);
                                }
                            }
                        });
                final Bundle parameters = new Bundle();
                // Graph fields requested; "name" and "email" are read back with optString, so a
                // missing field gives an empty string.
                parameters.putString("fields", "name, id, email");
                request.setParameters(parameters);
                request.executeAsync();
                Log.d("BeginActivity facebook login token received");
            }

            @Override
            public void onCancel() {
                Log.d("BeginActivity facebook onCancel()");
            }

            @Override
            public void onError(final FacebookException exception) {
                Log.d("BeginActivity facebook onError()");
            }
        };
        // Registered on the same callbackManager as the LoginManager callback, so Facebook results
        // forwarded from onActivityResult go through that manager.
        facebookLoginButton.registerCallback(callbackManager, regFaceCB);

        countryAdapter = new BeginActivity.SpinnerCountryAdapter(this);
        countrySpinner.setAdapter(countryAdapter);
        // Selection changes update the index first, because getSelectedCountryCode reads the entry
        // at selectedCountryIndex.
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedCountryIndex = position;
                showCountryCode(getSelectedCountryCode());
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // Falls back to the first entry when nothing is selected.
                selectedCountryIndex = 0;
            }
        });

        // On creation the field still holds its initial 0, so the country is preset from the SIM.
        if (selectedCountryIndex <= 0) {
            final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            // The SIM country ISO is usually lowercase and may be empty; selectCountry uppercases
            // it and falls back to entry 0 when it is empty or unmatched.
            final String iso = telephonyManager.getSimCountryIso();
            Log.d("Recieved countryIso: " + iso);
            selectCountry(iso, false);
        }

    }

    @Override
    protected final String getScreenName() {
        return "Login";
    }

    /**
     * Parses the dial code out of the entry text: for an entry containing "(+48)", start points at
     * "(+" and the substring up to the next ")" is "48".
     */
    protected final String getSelectedCountryCode() {
        final String code = countryAdapter.getItem(selectedCountryIndex).toString();
        final int start = code.indexOf("(+");
        return code.substring(start + 2, code.indexOf(")", start + 2));
    }

    /**
     * @return iso of selected country
     */
    protected final String getSelectedCountryIso() {
        // Parses the ISO out of the bracketed part: an entry containing "[PL]" yields "PL".
        final String code = countryAdapter.getItem(selectedCountryIndex).toString();
        final int start = code.indexOf("[");
        return code.substring(start + 1, code.indexOf("]", start + 1));
    }

    /**
     * The first entry containing "[ISO]" in upper case wins; an empty ISO or no match selects
     * entry 0. The index is set before showCountryCode so the shown code matches the new entry.
     */
    private void selectCountry(final String iso, final boolean animate) {
        if (!iso.equals("")) {
            for (int i = 0; i < countryAdapter.getCount(); i++) {
                if (countryAdapter.getItem(i).toString().contains("[" + iso.toUpperCase(Locale.ROOT) + "]")) {
                    selectedCountryIndex = i;
                    countrySpinner.setSelection(selectedCountryIndex, animate);
                    showCountryCode(getSelectedCountryCode());
                    return;
                }
            }
        }
        selectedCountryIndex = 0;
        countrySpinner.setSelection(selectedCountryIndex, animate);
        showCountryCode(getSelectedCountryCode());
    }

    /**
     * Shows the country code of the selected country.
     *
     * @param code the country code
     */
    protected final void showCountryCode(final String code) {
        countryCodeText.setText("+" + code);
    }

    /**
     * Closed spinner view showing the entry text after stripCountryName, with flags turned off
     * through showFlags.
     */
    private final class SpinnerCountryAdapter extends CountrySpinnerAdapter {
        public SpinnerCountryAdapter(final Context context) {
            super(context);
        }

        @Override
        protected final boolean showFlags() {
            return false;
        }

        @Override
        public final View getClosedView(final int position, View view) {
            // Reuses the recycled view when one is given, and inflates only on the first use.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.registration_spinner_item_with_name, null);
            }

            final String country = countries[position];

            final TextView tv = (TextView) view.findViewById(R.id.label);
            tv.setText(stripCountryName(country));

            bindFlag(view, country);

            return view;
        }
    }

    /**
     * Starts true, so the first onResume also logs out any cached Facebook session.
     */
    boolean autoLogoutPending = true;

    @Override
    protected void onResume() {
        super.onResume();
        // Logs out once per arming; Facebook Graph success sets the flag again.
        if (autoLogoutPending) {
            LoginManager.getInstance().logOut();
            autoLogoutPending = false;
        }
    }

    /**
     * When a current Facebook profile exists, its name replaces the Graph "name" and its picture
     * is taken at 100x100; with no profile, the earlier values are kept.
     */
    protected final void loadFacebookProfile() {
        final Profile profile = Profile.getCurrentProfile();
        if (profile != null) {
            socialName = profile.getName();
            profileImageUri = profile.getProfilePictureUri(100, 100);
        }
        Log.d("BeginActivity extractDataFromFacebookProfile profile: " + profile + " social name: " + socialName + " imageUri: " + profileImageUri);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 marks the Google sign-in started by googleClickReceiver.
        if (requestCode == 1) {
            // The SignIn flow is initiated by the user. This may give us back the user ID token.
            final GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            Log.d("BeginActivity handleSignInResult:" + result.isSuccess() + " " + result.getStatus().getStatusCode() + " " + result.getStatus().getStatusMessage());
            // A failed sign-in is only logged, and no progress dialog or server call follows.
            if (result.isSuccess()) {
                showProgressDialog();
                final GoogleSignInAccount acct = result.getSignInAccount();
                socialName = acct.getDisplayName();
                socialEmail = acct.getEmail();
                profileImageUri = acct.getPhotoUrl();
                Log.d("BeginActivity Social data name: " + socialName + " email: " + socialEmail + " uri: " + profileImageUri);
                googleIdToken = acct.getIdToken();
                gtmProxy.pushSocialLogin("Google");
                sendSocialToken("google", googleIdToken);
                Log.d("BeginActivity google signIn token received");
            }
        }
        // Forwarded for every request code so Facebook login results reach callbackManager.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs after a successful social login: it fetches the profile off the main thread, then
     * either opens Main or marks the user unregistered.
     */
    private final class FetchProfileTask extends AsyncTask<Void, Void, JSONObject> {
        @Override
        protected final JSONObject doInBackground(final Void... params) {
            return fetchProfileJson();
        }

        private JSONObject fetchProfileJson() {
            final JSONObject response;
            new UserProfileService();

            try {
                response = UserProfileService.fetchProfile();
            } catch (final Exception ex) {
                Log.e(ex);
                return null;
            }
            return response;
        }

        @Override
        protected final void onPostExecute(final JSONObject response) {
            if (response != null) {
                try {
                    // getString throws when "pn" or "cc" is missing; the catch then falls through
                    // to the unregistered branch.
                    final String phoneNumber = response.getString("pn");
                    final String countryCode = response.getString("cc");

                    // Both values are stored only when StringUtils.isNull rejects neither.
                    if (!StringUtils.isNull(phoneNumber) && !StringUtils.isNull(countryCode)) {
                        final AppSettings settings = VippieApplication.getSettings().getAppSettings();

                        settings.getSetting("settings_key_registration_username").value = phoneNumber;
                        settings.getSetting("settings_key_country_code").value = countryCode;
                        settings.writeToFile();

                        final Intent string = new Intent(BeginActivity.this, Main.class);
                        // CLEAR_TOP opens Main with any activities above an existing Main instance
                        // cleared; this screen finishes right after.
                        string.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        BeginActivity.this.startActivity(string);
                        BeginActivity.this.finish();
                        return;
                    }
                } catch (final JSONException e) {
                    Log.e(e);
                }
            }
            // Reached on a null response, a parse failure or empty values: the registered flag is
            // cleared and the error toast is shown.
            final AppSettings settings = VippieApplication.getSettings().getAppSettings();
            settings.getSetting("settings_key_registered").setBoolean(false);
            settings.save();
            Toast.makeText(BeginActivity.this, getString(R.string.registration_create_account_error), Toast.LENGTH_LONG).show();
        }

        @Override
        protected final void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * The constructor argument becomes the URL path suffix ("google" or "facebook" from
     * sendSocialToken), while the execute argument is the token posted as "idt".
     */
    private final class SocialLoginTask extends AsyncTask<String, Void, String> {
        private SocialLoginTask(String token) {
            this.token = token;
        }

        private String token;

        @Override
        protected final String doInBackground(final String... args) {
            return requestSocialSignIn(args);
        }

        private String requestSocialSignIn(final String... args) {
            final String idToken = args[0];
            final List<NameValuePair> params = new ArrayList<NameValuePair>(2);
            params.add(new BasicNameValuePair("idt", idToken));

            final FastPostHttp post = new FastPostHttp();
            // Starts empty so a failed request returns "", which the length check in onPostExecute
            // treats as an error.
            String httpResponse = "";
            try {
                // The provider name is appended to "/social-signin/" and resolved to a full
                // address by the application's name resolver.
                httpResponse = post.postForBody(params, VippieApplication.getNameResolver().resolveName("/social-signin/" + token));

                Log.d("BeginActivity: SocialLoginAsyncTask response received");
            } catch (final Exception ex) {
                Log.e("BeginActivity GoogleLoginAsyncTask register Error  ", ex);
            }
            return httpResponse;
        }

        @Override
        protected final void onPostExecute(final String result) {
            super.onPostExecute(result);

            // Dismissed before the result is examined, so the dialog closes on both success and
            // error.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // Replies of five characters or fewer count as failure: the empty string from an
            // exception, or a body such as "{}", shows the account error.
            if (result.length() <= 5) {
                Toast.makeText(BeginActivity.this, getString(R.string.registration_create_account_error), Toast.LENGTH_LONG).show();
            } else {
                // Defaults stay empty when parsing fails, so a malformed reply takes the
                // registration branch.
                String login = "", password = "", googleId = "", facebookId = "";
                try {
                    final JSONObject json = new JSONObject(result);
                    login = json.optString("l");
                    password = json.optString("p");
                    googleId = json.optString("gl");
                    facebookId = json.optString("fb");

                } catch (JSONException e) {
                    Log.e(e);
                }
                // No login means the server has no account for this token: registration opens with
                // the social flag, name, email, photo and the returned "fb" and "gl" ids.
                if (StringUtils.isNull(login)) {
                    startActivity(SingleActivityRegistration.withGoogleToken(
                            SingleActivityRegistration.withFacebookToken(
                                    SingleActivityRegistration.withPhotoUri(
                                            SingleActivityRegistration.withEmail(
                                                    SingleActivityRegistration.withDisplayName(
                                                            SingleActivityRegistration.withSocialRegister(
                                                                    SingleActivityRegistration.createIntent(BeginActivity.this)), socialName), socialEmail), profileImageUri), facebookId), googleId));
                    finish();
                } else {
                    final AppSettings settings = VippieApplication.getSettings().getAppSettings();

                    // Stores the server's login and password, marks the user as registered and
                    // past first run, and uses the login as the display name before fetching the
                    // profile.
                    settings.getSetting("settings_key_user_name").value = login;
                    settings.getSetting("settings_key_password").value = password;
                    settings.getSetting("settings_key_first_run").setBoolean(false);
                    settings.getSetting("settings_key_registered").setBoolean(true);
                    settings.getSetting("settings_key_display_name").value = login;
                    settings.save();

                    // FetchProfileTask finishes once Main is opened.
                    new FetchProfileTask().execute();
                }
            }
        }

    }

    /**
     * Creates a new dialog on every call and replaces the stored reference.
     */
    public final void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Loading...");
        progressDialog.show();
    }

    /**
     * Only logs; sign-in taps still call getSignInIntent on the same client.
     */
    private GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            Log.d("BeginActivity google auth connection failed");
        }
    };

    /**
     * Uses the provider name as the task's path suffix and passes the token as its execute
     * argument.
     */
    private void sendSocialToken(final String provider, String token) {
        new SocialLoginTask(provider).execute(token);
    }


    /**
     * Gets the phone number formatted.
     *
     * @return the formatted phone number
     */
    protected final String getFormattedNumber() {
        // Normalizes the field text against the currently selected dial code.
        return RegistrationFragment.normalizePhoneNumber(phoneNumberEdit.getText().toString(), getSelectedCountryCode());
    }

    @Override
    protected void onPause() {
        // Closes the dialog when the screen leaves the foreground; a later server reply calls
        // dismiss on the same reference again.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onPause();
    }
}
