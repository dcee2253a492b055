/*
 * Provides the shared screen logic for registration fragments. Subclasses supply the layout and
 * react to country changes; this base wires the terms and privacy links to a web view, fills a
 * country spinner and preselects the country from the SIM. Country data is parsed back out of the
 * spinner's display strings, which carry a dialling code in "(+...)" and an ISO code in "[...]".
 * selectedCountryIndex is the shared state: the spinner listener, selectCountry and
 * detectSimCountry write it, and the code and ISO getters read it. showExistingAccount and
 * showActivatedAccount end the flow through saveUserData, which stores the account and replaces
 * this activity with the next screen.
 */
package com.ralretra.registration;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.ralretra.BaseFragment;
import com.ralretra.Main;
import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.dialer.SimpleWebView;
import com.ralretra.registration.id.RegistrationSpinnerAdapter;
import com.ralretra.registration.number.RegistrationNumber;
import com.ralretra.settings.AppSettings;
import com.ralretra.socialmedia.tellfriend.TellFriendSender;
import com.ralretra.util.FragmentCallbackPoster;
import com.ralretra.util.StringUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The layout from getLayoutResId must contain the terms, privacy, terms layout and country spinner
 * views, because onCreateView casts and uses each lookup directly.
 */
public abstract class BaseRegistrationFragment extends BaseFragment {
    public Activity activity;
    public String deviceId;
    protected TextView termsText;
    protected TextView privacyText;
    public LinearLayout termsLayout;
    public ProgressDialog progressDialog;
    public CountrySpinnerAdapter countryAdapter;
    public Spinner countrySpinner;
    public LinearLayout countrySpinnerFrame;
    /**
     * Index into countryAdapter; 0 is both the first entry and the value before anything is
     * chosen, which is why detectSimCountry only runs while it is 0 or less.
     */
    public int selectedCountryIndex = 0;
    public FragmentCallbackPoster helper = new FragmentCallbackPoster(this);

    /**
     * Receives the dialling code digits without the plus, both after user picks and after
     * selectCountry.
     */
    public abstract void onCountryChanged(String str);

    public abstract int getLayoutResId();

    /**
     * The activity is cached before the listeners are set and before initCountryAdapter runs,
     * since both use this.activity.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflateLayout(inflater, container);
        this.activity = getActivity();
        // May fall back through several sources down to a random value stored in preferences; see
        // DeviceUdid.
        this.deviceId = DeviceUdid.getDeviceIdentifier(this.activity);
        this.termsText = (TextView) view.findViewById(R.id.registration_terms);
        this.privacyText = (TextView) view.findViewById(R.id.registration_privacy);
        this.termsLayout = (LinearLayout) view.findViewById(R.id.terms);
        this.countrySpinner = (Spinner) view.findViewById(R.id.registration_country_spiner);
        this.countrySpinnerFrame = (LinearLayout) view.findViewById(R.id.registration_country_spiner_frame);
        // Delegates to the static openEula so the terms screen opens the same way here and from
        // callers that only have a Context.
        this.termsText.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                BaseRegistrationFragment.openEula(activity);
            }
        });
        // Same web view setup as openEula, but with the privacy URL resource and the fragment's
        // own startActivity.
        this.privacyText.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                String url = getString(R.string.dialer_privacy);
                Intent intent = new Intent(activity, SimpleWebView.class);
                SimpleWebView.disableRegisteredScope(intent);
                SimpleWebView.putUriExtra(intent, url);
                SimpleWebView.enableZoom(intent);
                startActivity(intent);
            }
        });
        // The adapter must exist before onViewCreated, where detectSimCountry searches its entries
        // by ISO.
        initCountryAdapter();
        return view;
    }

    public void onPause() {
        super.onPause();
        // Clears any progress dialog so it does not stay on screen for a paused fragment.
        dismissProgress();
    }

    public void adjustSoftInput() {
        getActivity().getWindow().setSoftInputMode(16);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // detectSimCountry runs before the listener is attached and calls onCountryChanged itself,
        // so subclasses get the initial country without relying on the listener.
        detectSimCountry();
        this.countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public final void onItemSelected(AdapterView<?> adapterView, View selectedView, int position, long id) {
                BaseRegistrationFragment.this.selectedCountryIndex = position;
                BaseRegistrationFragment.this.onCountryChanged(BaseRegistrationFragment.this.getSelectedCountryCode());
            }

            public final void onNothingSelected(AdapterView<?> adapterView) {
                // Falls back to the first entry when the spinner reports no selection;
                // onCountryChanged is not called in this case.
                BaseRegistrationFragment.this.selectedCountryIndex = 0;
            }
        });
    }

    public View inflateLayout(LayoutInflater inflater, ViewGroup group) {
        // Passing false leaves attaching the view to the fragment framework.
        return inflater.inflate(getLayoutResId(), group, false);
    }

    /**
     * Static so any Context can show the terms; the extras are set through the SimpleWebView
     * helpers before the activity starts.
     */
    public static void openEula(Context context) {
        String url = context.getString(R.string.dialer_eula);
        Intent intent = new Intent(context, SimpleWebView.class);
        SimpleWebView.disableRegisteredScope(intent);
        SimpleWebView.putUriExtra(intent, url);
        SimpleWebView.enableZoom(intent);
        context.startActivity(intent);
    }

    /**
     * The two public entry points differ only in toast text, which subclasses change by overriding
     * existingAccountMessage or activatedAccountMessage.
     */
    public final void showExistingAccount(String userName, String password, String sessionCookie, RegistrationNumber rn) {
        showMessageAndSave(userName, password, sessionCookie, existingAccountMessage(), rn);
    }

    public String existingAccountMessage() {
        return getText(R.string.registration_existing_account).toString();
    }

    public final void showActivatedAccount(String userName, String password, String sessionCookie, RegistrationNumber rn) {
        showMessageAndSave(userName, password, sessionCookie, activatedAccountMessage(), rn);
    }

    /**
     * The toast is shown first because saveUserData ends by finishing this activity.
     */
    private void showMessageAndSave(String userName, String password, String sessionCookie, String msg, RegistrationNumber rn) {
        Toast.makeText(this.activity, msg, Toast.LENGTH_LONG).show();
        saveUserData(userName, password, sessionCookie, rn);
    }

    public String activatedAccountMessage() {
        return getText(R.string.registration_activated_account).toString();
    }

    /**
     * Order matters: report the event, write every setting, commit them with one save, notify the
     * application, then navigate. Example: when StringUtils.isNull reports the cookie as null, the
     * display name becomes rn.preparedNumber; otherwise the cookie itself is both the event
     * parameter and the display name.
     */
    public void saveUserData(String userName, String password, String sessionCookie, RegistrationNumber rn) {
        Log.d("BaseRegistrationActivity: saving userData to prefs");
        Map<String, Object> eventValues = new HashMap();
        eventValues.put("af_param_1", sessionCookie);
        AppsFlyerLib.getInstance().trackEvent(getActivity(), "af_complete_registration", eventValues);
        String displayName = sessionCookie;
        if (StringUtils.isNull(sessionCookie)) {
            displayName = rn.preparedNumber;
        }
        AppSettings settings = VippieApplication.getSettings().getAppSettings();
        settings.getSetting("settings_key_user_name").value = userName;
        settings.getSetting("settings_key_password").value = password;
        // These two flags together mark the registration as done.
        settings.getSetting("settings_key_first_run").setBoolean(false);
        settings.getSetting("settings_key_registered").setBoolean(true);
        settings.getSetting("settings_key_country_code").value = rn.countryCode;
        settings.getSetting("settings_key_country_iso").value = rn.countryIso;
        settings.getSetting("settings_key_registration_username").value = rn.preparedNumber;
        settings.getSetting("settings_key_display_name").value = displayName;
        settings.save();
        VippieApplication.onRegistered(this.activity);
        Intent intent;
        // The flag is stored as a string; Boolean.parseBoolean returns false for null or anything
        // other than "true" ignoring case, so the promotion screen is shown unless the flag was
        // set.
        if (Boolean.parseBoolean(settings.getSetting("was_promotion").value)) {
            intent = new Intent(this.activity, Main.class);
        } else {
            intent = new Intent(this.activity, PromotionActivity.class);
        }
        intent.addFlags(67108864);
        startActivity(intent);
        // Finishing the host activity keeps the registration screen off the back stack.
        this.activity.finish();
    }

    /**
     * Overridable; whatever it assigns must be a CountrySpinnerAdapter, and the spinner must be
     * found before this runs.
     */
    public void initCountryAdapter() {
        this.countryAdapter = new RegistrationSpinnerAdapter(this.activity);
        this.countrySpinner.setAdapter(this.countryAdapter);
    }

    public final void detectSimCountry() {
        // Only replaces a selection still at index 0, so a country the user already picked
        // survives a recreated view.
        if (this.selectedCountryIndex <= 0) {
            // The SIM ISO is upper-cased by findCountryIndex before matching; an empty value maps
            // to index 0.
            String countryIso = ((TelephonyManager) this.activity.getSystemService("phone")).getSimCountryIso();
            Log.d("Recieved countryIso: " + countryIso);
            selectCountry(countryIso, false);
        }
    }

    public final void selectCountry(String iso, boolean animate) {
        // An unknown or empty ISO selects entry 0, and subclasses are still notified with that
        // entry's code.
        this.selectedCountryIndex = findCountryIndex(iso);
        this.countrySpinner.setSelection(this.selectedCountryIndex, animate);
        onCountryChanged(getSelectedCountryCode());
    }

    public final CountryLookup.CountryEntry checkNumberCountry(String number) {
        String selectedItem = (String) this.countrySpinner.getSelectedItem();
        // The spinner's current display string is passed as the preferred country; how unmatched
        // numbers are resolved is decided inside CountryLookup.findCountry.
        CountryLookup.CountryEntry result = new CountryLookup(this.activity).findCountry(number, selectedItem);
        Log.d(String.format("BaseRegistrationActivity: checkNumberCountry for number: %s result: %s", new Object[]{number, result}));
        return result;
    }

    // Entries look like "Name (+code) [ISO]"
    public final String getSelectedCountryCode() {
        String selected = this.countryAdapter.getItem(this.selectedCountryIndex).toString();
        // Example: for "Germany (+49) [DE]", prefixStart points just past "(+" at '4', and the
        // substring stops at the next ")" giving "49".
        int prefixStart = selected.indexOf("(+") + 2;
        return selected.substring(prefixStart, selected.indexOf(")", prefixStart));
    }

    public final String getSelectedCountryIso() {
        String selected = this.countryAdapter.getItem(this.selectedCountryIndex).toString();
        // Takes the text between the first "[" and the following "]", e.g. "DE" from the example
        // above, in whatever case the entry stores.
        String ret = selected.substring(selected.indexOf("[") + 1, selected.indexOf("]", selected.indexOf("[") + 1));
        return ret;
    }

    /**
     * Upper-cases with Locale.ROOT so locale-specific case rules cannot change the code, then
     * returns the first entry containing "[XX]"; empty or unmatched ISO gives 0.
     */
    public final int findCountryIndex(String iso) {
        if (!iso.equals("")) {
            for (int x = 0; x < this.countryAdapter.getCount(); x++) {
                if (this.countryAdapter.getItem(x).toString().contains("[" + iso.toUpperCase(Locale.ROOT) + "]")) {
                    return x;
                }
            }
        }
        return 0;
    }

    /**
     * Returns the SIM line number without "+" and without the SIM country's dialling code at the
     * front, or "" when the number is null or the SIM ISO is empty. Example: "+4915112345678" with
     * SIM ISO "de" matching "(+49)" gives "4915112345678", then "15112345678".
     */
    public final String getSimPhoneNumber() {
        TelephonyManager telManager = (TelephonyManager) this.activity.getSystemService("phone");
        String countryCode = "";
        String phoneNumber = telManager.getLine1Number();
        String simIso = telManager.getSimCountryIso();
        if (!simIso.equals("")) {
            // Same matching as findCountryIndex, but keeps the matched entry so its dialling code
            // can be parsed.
            for (int x = 0; x < this.countryAdapter.getCount(); x++) {
                if (this.countryAdapter.getItem(x).toString().contains("[" + simIso.toUpperCase(Locale.ROOT) + "]")) {
                    countryCode = parseCountryCode(this.countryAdapter.getItem(x).toString());
                    break;
                }
            }
        }
        Log.e("Obtained phone number is: " + phoneNumber);
        String cleanPhoneNumber = "";
        if (phoneNumber != null && !"".equals(simIso)) {
            cleanPhoneNumber = phoneNumber.replace("+", "");
            // If no entry matched, countryCode stays empty; startsWith("") is true and
            // replaceFirst with an empty pattern leaves the number unchanged.
            if (cleanPhoneNumber.startsWith(countryCode)) {
                cleanPhoneNumber = cleanPhoneNumber.replaceFirst(countryCode, "");
            }
            Log.d("RegistrationActivity setting number as: " + cleanPhoneNumber);
        }
        return cleanPhoneNumber;
    }

    private static String parseCountryCode(String s) {
        String result = "";
        try {
            // When "(+" is absent, start becomes 1; the end > start test then decides whether
            // anything is extracted, and "" is returned otherwise.
            int start = s.indexOf("(+") + 2;
            int end = s.indexOf(")");
            if (start >= 0 && end > start) {
                result = s.substring(start, end);
            }
        } catch (Exception e) {
            Log.e("Error getting country code from iso", e);
        }
        return result;
    }

    public static void contactSupport(Context context) {
        // Builds a mailto URI with the support address resource and empty URI-encoded subject and
        // body, then hands it to TellFriendSender.openUri.
        TellFriendSender.openUri(context, "mailto:" + context.getString(R.string.support_email) + "?" + "subject" + "=" + Uri.encode("") + "&" + "body" + "=" + Uri.encode(""));
    }

    public void onDetach() {
        Log.e("BaseRegistrationActivity, detaching fragment " + getActivity().getClass().getName());
        super.onDetach();
    }

    public final void dismissProgress() {
        // The field is nulled after dismissing, so repeated calls, such as from every onPause, do
        // nothing.
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }
}
