/*
 * Hosts the app's settings screen on the platform preference framework. On creation it copies the
 * stored app settings into the default shared preferences, inflates the settings tree, removes
 * entries this build does not offer, and routes clicks to itself. While resumed it listens for
 * preference edits: each edit sets flags, refreshes summaries and writes the settings back. On
 * leaving, finish() applies the flagged SIP changes and saves pending voicemail settings. Logout
 * is a broadcast round trip, and clearing the account runs as Handler messages 0, 1 and 2 in that
 * order.
 */
package com.ralretra.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralretra.TrackedPreferenceActivity;
import com.ralretra.VippieApplication;
import com.ralretra.accounts.profile.UserDidNumberActivity;
import com.ralretra.tagmanager.GtmLayerProxy;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.dialer.SimpleWebView;
import com.ralretra.networking.request.DeactivateAccountRequest;
import com.ralretra.networking.request.ResultListener;
import com.ralretra.registration.number.RegistrationHandler;
import com.ralretra.sip.SipManager2;
import com.ralretra.sip.SipServersManager;
import com.ralretra.socialmedia.tellfriend.TellFriendSender;
import com.ralretra.util.DeviceInfo;
import com.ralretra.voicemail.VoicemailManager;
import com.ralretra.voicemail.VoicemailSettingsListener;
import com.ralretra.voicemail.VoicemailSettingsManager;
import com.jalvatra.media.audio.bluetooth.BluetoothManager;

import retrofit2.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own preference-change listener, preference-click listener and voicemail-settings
 * callback, so most of its state is driven by those callbacks.
 */
public class SettingsActivity extends TrackedPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener, VoicemailSettingsListener {
    /**
     * Set when a voicemail key changes and cleared only by onSettingsSaved; while it is true,
     * finish() saves voicemail settings and leaves the activity open.
     */
    boolean voicemailDirty;
    /**
     * Read by finish() and by the account-clearing message; nothing in this class assigns it.
     */
    SipManager2 sipService;
    /**
     * Set by preference edits and by the display-name result; finish() then reapplies the SIP
     * accounts, unless restartNeeded is also set.
     */
    private boolean reregisterNeeded;
    /**
     * Takes precedence over reregisterNeeded in finish(): when set, the SIP service is stopped and
     * reopened rather than just reregistered.
     */
    private boolean restartNeeded;
    private boolean presenceChanged;
    /**
     * Assigned to this activity at the end of onCreate; click handlers and the deactivation
     * failure toast use it.
     */
    Context context;
    private Map<String, Preference> preferenceMap = new HashMap<String, Preference>();
    /**
     * Value returned by getScreenName. It starts as a literal, is replaced with the localized
     * title in onPostCreate, and changes to the label of each nested screen that is opened.
     */
    private String title = "Settings";
    /**
     * Loads voicemail settings in onCreate with the result arriving in onSettingsLoaded, and saves
     * them from finish() with completion reported through onSettingsSaved.
     */
    private VoicemailSettingsManager voicemailController = new VoicemailSettingsManager();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        VippieApplication.getInstance().components.inject(this);
        // Pushes the current app settings into shared preferences before the XML is inflated, so
        // each preference control picks up the stored value when it attaches.
        VippieApplication.getSettings().getAppSettings().saveToPreferences(PreferenceManager.getDefaultSharedPreferences(this));

        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.settings);


        final PreferenceScreen root = getPreferenceScreen();
        // Initialised before the preference pruning and summary work below.
        DeviceInfo.init();

        // Looks up the server category anywhere under root and detaches it from the SIP screen,
        // provided that screen exists.
        hideNestedPreference("settings_key_category_sip_server", "settings_screen_sip", root);

        // The whole SIP screen is then removed from the root, so none of its entries are shown.
        PreferenceScreen presence = (PreferenceScreen) root.findPreference("settings_screen_sip");
        if (presence != null) {
            root.removePreference(presence);
        }
        hideNestedPreference("settings_key_auto_answer_audio", "settings_screen_sip", root);
        hideNestedPreference("settings_key_auto_answer_video", "settings_screen_sip", root);

        // On platform versions below 8 the push-notification switch is removed from the tree.
        if (com.ralretra.commons.DeviceInfo.getSdkVersion() < 8) {
            Preference pushPref = root.findPreference("settings_key_push_notifications");
            if (pushPref != null) {
                root.removePreference(pushPref);
            }
        }


        // The Bluetooth option is shown only when the audio Bluetooth manager reports support.
        if (!BluetoothManager.isSupported()) {
            Preference btPref = root.findPreference("settings_key_bluetooth");
            root.removePreference(btPref);
        }

        root.findPreference("settings_screen_presence_subscriptions");

        // The logout entry's summary is formatted with the application name. The deactivate entry
        // is removed from the root screen.
        PreferenceScreen acc = (PreferenceScreen) root.findPreference("settings_logout_account");
        acc.setOnPreferenceClickListener(this);
        acc.setSummary(String.format(getString(R.string.settings_logout_info), getString(com.ralretra.mjsip.R.string.app_name)));
        acc = (PreferenceScreen) root.findPreference("settings_deactivate_account");
        root.removePreference(acc);

        final PreferenceScreen pp_txt = (PreferenceScreen) root.findPreference("settings_screen_privacy_policy");
        pp_txt.setOnPreferenceClickListener(this);
        PreferenceScreen screen = (PreferenceScreen) root.findPreference("settings_screen_privacy");

        // Online-status sharing and the block list are removed from the privacy screen.
        screen.removePreference(screen.findPreference("settings_key_share_online_status"));
        screen.removePreference(screen.findPreference("settings_screen_block_list"));

        final Preference privacyClear = root.findPreference("settings_screen_clear_message_history");
        privacyClear.setOnPreferenceClickListener(this);

        // Both call-through entries are removed from the system screen when present.
        PreferenceScreen screenSystem = (PreferenceScreen) root.findPreference("settings_screen_system");
        Preference preference = screenSystem.findPreference("settings_key_callthru_enabled");
        if (preference != null) {
            screenSystem.removePreference(preference);
        }
        preference = screenSystem.findPreference("settings_key_callthru_number");
        if (preference != null) {
            screenSystem.removePreference(preference);
        }

        // Clicking the voicemail toggle runs updateVoicemailPrefsEnabled, which enables or
        // disables the email and greeting entries.
        CheckBoxPreference toggleVoicemail = (CheckBoxPreference) root.findPreference("settings_key_voicemail_enable");
        if (toggleVoicemail != null) {
            toggleVoicemail.setOnPreferenceClickListener(this);
        }

        // Each entry registered here routes its taps to the matching key branch in
        // onPreferenceClick.
        PreferenceScreen screenVoicemailRecord = (PreferenceScreen) root.findPreference("settings_key_voicemail_record");
        if (toggleVoicemail != null) {
            screenVoicemailRecord.setOnPreferenceClickListener(this);
        }

        final PreferenceScreen displayNameChoice = (PreferenceScreen) root.findPreference("settings_screen_display_name_chooser");
        if (toggleVoicemail != null) {
            displayNameChoice.setOnPreferenceClickListener(this);
        }

        final PreferenceScreen appTour = (PreferenceScreen) root.findPreference("settings_screen_app_tour");
        if (toggleVoicemail != null) {
            appTour.setOnPreferenceClickListener(this);
        }

        final PreferenceScreen eula = (PreferenceScreen) root.findPreference("settings_screen_eula");
        if (toggleVoicemail != null) {
            eula.setOnPreferenceClickListener(this);
        }

        final PreferenceScreen faq = (PreferenceScreen) root.findPreference("settings_screen_faq");
        if (toggleVoicemail != null) {
            faq.setOnPreferenceClickListener(this);
        }

        final PreferenceScreen contactUs = (PreferenceScreen) root.findPreference("settings_screen_contact_us");
        if (toggleVoicemail != null) {
            contactUs.setOnPreferenceClickListener(this);
        }

        EditTextPreference setEmail = (EditTextPreference) root.findPreference("settings_key_voicemail_email");
        if (toggleVoicemail != null) {
            setEmail.setOnPreferenceClickListener(this);
        }
        // The loaded values come back through onSettingsLoaded, which sets the toggle and the
        // email summary.
        this.voicemailController.loadSettings(this);

        // Fills in the summaries from the current values, and enables the STUN server field only
        // for the STUN mode that uses it.
        refreshSummaries();
        updateStunServerState();


        // Starts with no pending SIP work. The change listener is not registered until onResume,
        // so nothing set up in onCreate raises these flags.
        reregisterNeeded = false;
        restartNeeded = false;

        context = this;
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {

        } else {

        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Toolbar toolbar;
        // On newer platforms, climbing three parents from the list reaches the framework's
        // LinearLayout, and the toolbar is inserted at index 0. A different framework layout would
        // make the cast throw.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

            final LinearLayout root = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
            toolbar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, root, false);
            root.addView(toolbar, 0);
        } else {
            // On older platforms the list is detached and added back with top padding equal to the
            // action bar height. The toolbar is added after it so that it is drawn over the padded
            // area.
            final ViewGroup root = (ViewGroup) findViewById(android.R.id.content);
            final ListView content = (ListView) root.getChildAt(0);

            root.removeAllViews();
            toolbar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, root, false);

            int height;
            final TypedValue tv = new TypedValue();
            // A toolbar that has just been inflated and not yet laid out reports height 0, so the
            // theme attribute is the main source of the padding.
            if (getTheme().resolveAttribute(com.ralretra.mjsip.R.attr.actionBarSize, tv, true)) {
                height = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            } else {
                height = toolbar.getHeight();
            }
            content.setPadding(0, height, 0, 0);

            root.addView(content);
            root.addView(toolbar);
        }
        title = getString(R.string.settings_title);
        toolbar.setTitle(getString(R.string.settings_title));
        styleToolbar(toolbar);

        // The back arrow goes through finish(), so leaving this way also persists settings and
        // applies any pending SIP restart.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
    }

    @Override
    public boolean onPreferenceTreeClick(final PreferenceScreen preferenceScreen, final Preference preference) {
        super.onPreferenceTreeClick(preferenceScreen, preference);
        this.pushScreenName(GtmLayerProxy.getScreenLabel(preference.getKey()));

        // If the user has clicked on a preference screen, set up the screen

        if (preference instanceof PreferenceScreen) {

            final PreferenceScreen ps = (PreferenceScreen) preference;
            try {
                // The dialog is null if the screen was not shown; the NullPointerException that
                // follows is caught below.
                final Dialog dialog = ps.getDialog();

                final Toolbar toolbar;
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    final ViewGroup root = (ViewGroup) dialog.findViewById(android.R.id.content);
                    final ListView content = (ListView) root.getChildAt(0);
                    root.removeAllViews();
                    toolbar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, root, false);

                    int height;
                    final TypedValue tv = new TypedValue();
                    if (getTheme().resolveAttribute(com.ralretra.mjsip.R.attr.actionBarSize, tv, true)) {
                        height = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
                    } else {
                        height = toolbar.getHeight();
                    }
                    content.setPadding(0, height, 0, 0);

                    root.addView(content);
                    root.addView(toolbar);
                    // The feedback-and-support screen also gets the app version appended as the
                    // last view.
                    if (ps.getKey().equals("settings_screen_feedback_and_support")) {
                        addVersionView(root);
                    }

                } else {
                    LinearLayout root;
                    // On some layouts the list's direct parent is not a LinearLayout, and the cast
                    // fails; the fallback then uses the grandparent.
                    try {
                        root = (LinearLayout) dialog.findViewById(android.R.id.list).getParent();
                    } catch (ClassCastException e) {

                        root = (LinearLayout) dialog.findViewById(android.R.id.list).getParent().getParent();
                    }
                    toolbar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, root, false);
                    root.addView(toolbar, 0);

                    if (ps.getKey().equals("settings_screen_feedback_and_support")) {
                        addVersionView(root);
                    }
                }
                // The analytics name uses the label for the key, while the toolbar shows the
                // screen's own title.
                title = GtmLayerProxy.getScreenLabel(ps.getKey());
                toolbar.setTitle(ps.getTitle());
                styleToolbar(toolbar);
                // The arrow here dismisses only this nested dialog, which returns to the previous
                // level without finishing the activity.
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });


            } catch (NullPointerException e) {
                Log.w("SettingsActivity the problem of creation Action bar", e);
            }
        }
        // Returning false leaves default handling in place, so nested screens still open normally.
        return false;
    }

    @Override
    protected final String getScreenName() {
        return title;
    }

    /**
     * Adds the version text at the end of the given container, which places it below the list.
     */
    private void addVersionView(ViewGroup root) {
        TextView version = (TextView) LayoutInflater.from(this).inflate(R.layout.settings_preference_version, root, false);
        version.setText(VippieApplication.getVersionName());
        root.addView(version);
    }

    @SuppressWarnings("deprecation")
    private void styleToolbar(Toolbar toolbar) {
        Drawable drawable = getResources().getDrawable(com.ralretra.mjsip.R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        drawable.setColorFilter(getResources().getColor(R.color.mj_dark_gray2), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(drawable);

        toolbar.setTitleTextColor(getResources().getColor(R.color.mj_dark_gray2));
    }

    @Override
    public void onHeaderClick(PreferenceActivity.Header header, int position) {
        super.onHeaderClick(header, position);


    }


    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final boolean result;

        switch (item.getItemId()) {


            // The home button takes the same finish() path as the toolbar arrow.
            case android.R.id.home:
                finish();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Registering here and unregistering in onPause means preference edits are counted only
        // while the screen is in the foreground.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        final IntentFilter logoutFilter = new IntentFilter("com.google.android.c2dm.intent.LOGOUT_CALLBACK_vps");
        // From API 33 the logout-callback receiver is registered as not exported, so other apps
        // cannot deliver to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(logoutReceiver, logoutFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(logoutReceiver, logoutFilter);
        }
    }


    /**
     * Handles the reply to the logout request sent from onPreferenceClick. A true "logout_state"
     * logs the app out and starts account clearing; a false or missing extra shows an abort toast.
     */
    private BroadcastReceiver logoutReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean flag = intent.getBooleanExtra("logout_state", false);
            if (flag) {
                VippieApplication.onLogout();
                onAccountCleared();
            } else {
                Toast.makeText(context, R.string.settings_logout_abort_msg, Toast.LENGTH_SHORT).show();

            }
        }
    };


    /**
     * Created without an explicit looper, so it runs on the looper of the thread that constructs
     * the activity. Messages run in order: 0 deactivates the account on the server, 1 wipes local
     * state, and 2 exits the app.
     */
    Handler handler = new Handler() {
        @Override
        public final void handleMessage(@SuppressWarnings("hiding") final Message msg) {
            super.handleMessage(msg);
            // clear everything and exit
            switch (msg.what) {
                // On success the request continues with onAccountCleared, which posts message 1.
                // On failure an error toast is shown and nothing local is cleared.
                case 0: // clear account
                    final DeactivateAccountRequest request = new DeactivateAccountRequest(SettingsActivity.this);
                    request.setSettings(VippieApplication.getSettings());
                    request.execute(new ResultListener() {
                        @Override
                        public void onSuccess(Response<?> response) {
                            onAccountCleared();
                        }

                        @Override
                        public void onFailure(String cause) {
                            Toast.makeText(context, getText(R.string.error_deactivating), Toast.LENGTH_LONG).show();

                        }
                    });
                    break;
                case 1:
                    final SettingsActivity activity = SettingsActivity.this;

                    Log.e("VippieApplication: deactivating dialer! ");
                    final AppSettings settings = VippieApplication.getSettings().getAppSettings();
                    // Resets every setting to its default value.
                    for (final AppSettings.Setting setting : settings.settings.values()) {
                        setting.value = setting.defaultValue;

                    }
                    // Set after the reset, so this flag survives it.
                    settings.setBooleanValue("was_promotion", true);

                    settings.writeToFile();
                    // Shared preferences receive the defaults as well, so the persistSettings call
                    // inside finish() later writes defaults and not the old values.
                    settings.saveToPreferences(PreferenceManager.getDefaultSharedPreferences(activity));

                    Log.e("VippieApplication: clearing database! ");
                    VippieApplication.setUnregisterOnExit();
                    VippieApplication.setRestartMainOnExit();

                    Log.e("VippieApplication: clearing folders! ");
                    // TURN is switched off and the known server list is emptied.
                    activity.sipService.getServersManager().turnServer = "turn_disabled";
                    SipServersManager.servers.clear();

                    // clear registration data
                    final RegistrationHandler registrationHandler = new RegistrationHandler(activity);
                    // The registration handler is initialised, then its preference editor is
                    // cleared and committed, which wipes the stored registration data.
                    registrationHandler.init("-1");
                    registrationHandler.prefsEditor.clear();
                    registrationHandler.prefsEditor.commit();
                    registrationHandler.finish();
                    VippieApplication.getVoicemailManager().voicemails.clear();


                    // Posted so that the exit request is queued and this activity finishes before
                    // message 2 makes the app exit.
                    activity.handler.post(new Runnable() {

                        public void run() {
                            activity.handler.sendEmptyMessage(2);
                            activity.finish();
                        }
                    });
                    break;

                case 2:
                    VippieApplication.getInstance().exit(false);
                    break;
            }
        }
    };


    @Override
    public void finish() {
        Log.w("SettingsActivity finish");
        persistSettings();
        if (VippieApplication.getSettings().isRegistered()) {
            try {
                try {
                    sipService.getCodecList().clear();
                } catch (Exception e) {
                    Log.w("SettingsActivity call initCodecs: " + e);
                }
                if (restartNeeded) {
                    sipService.stop();
                    sipService.open(false);
                } else {
                    if (reregisterNeeded) {
                        Log.d("SettingsActivity finish() reregistering");
                        sipService.applyAccounts();
                    }
                }
            } catch (Exception e) {
                Log.e(e);
            }
        }
        boolean closing = false;
        // Pending voicemail edits are sent from the current email preference and toggle. The
        // activity is then left open; onSettingsSaved only clears the flag.
        if (voicemailDirty) {
            VoicemailSettingsManager.VoicemailSettings s = new VoicemailSettingsManager.VoicemailSettings();
            s.email = getPreferenceScreen().getSharedPreferences().getString("settings_key_voicemail_email", "");
            // A checked toggle maps to mode "0" and an unchecked one to "-1", matching
            // onSettingsLoaded, which treats "-1" as off.
            s.mode = ((CheckBoxPreference) findPreference("settings_key_voicemail_enable")).isChecked() ? "0" : "-1";
            voicemailController.saveSettings(s, this);
            closing = true;
        }
        if (!closing) {
            super.finish();
        }
    }

    private void persistSettings() {
        // copy the preference values into the app settings and write them out
        final AppSettings config = VippieApplication.getSettings().getAppSettings();
        config.loadFromPreferences(getPreferenceScreen().getSharedPreferences());
        config.writeToFile();
    }


    @Override
    protected void onPause() {
        super.onPause();
        Log.w("SettingsActivity onPause");
        // Pairs with the registrations in onResume; a logout reply that arrives while the screen
        // is paused is not received.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        unregisterReceiver(logoutReceiver);
    }


    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {

        if (!key.equals("settings_key_push_notifications") && !key.equals("settings_key_sip_presence_status") && !key.equals("settings_key_sip_presence")) {
            reregisterNeeded = true;
        }

        if (key.equals("settings_key_outbound_proxy") || key.equals("settings_key_transport") || key.equals("settings_key_call_security_mode") || key.equals("settings_disable_auto_server")) {
            restartNeeded = true;
        } else if (key.equals("settings_key_stun_mode")) {
            // The STUN server field follows the new mode before the restart flag is set.
            updateStunServerState();
            restartNeeded = true;
        } else if (key.equals("settings_key_show_registration_icon")) {
            restartNeeded = true;
        } else if (key.equals("settings_key_stun_server") || key.equals("settings_key_enabled_ice") || key.equals("settings_key_enabled_turn") || key.equals("settings_key_turn_realm") || key.equals("settings_key_turn_server")
                || key.equals("settings_key_turn_username")
           ) {
            restartNeeded = true;
        } else if (key.equals("settings_key_sip_presence_publish_method")) {
            restartNeeded = true;
        } else if (key.equals("settings_key_push_notifications")) {
            // A missing value counts as off, so push is disabled.
            if (sharedPreferences.getBoolean(key, false)) {
                VippieApplication.enablePush();
            } else {
                VippieApplication.disablePush();
            }
        } else if (key.equals("settings_key_video_bps") || key.equals("settings_key_video_res") || key.equals("settings_key_video_fps")) {
            restartNeeded = true;
        } else if (key.equals("settings_key_sip_presence") || key.equals("settings_key_sip_presence_status")) {
            presenceChanged = true;
        } else if (key.equals("settings_key_voicemail_enable") || key.equals("settings_key_voicemail_email")) {
            voicemailDirty = true;
        }


        // Every change refreshes all summaries and rewrites the settings file immediately, so a
        // crash does not lose the edit.
        refreshSummaries();
        persistSettings();
    }


    /**
     * The STUN server field is enabled only when the STUN mode parses to 2. For example, "2"
     * enables it, while "1" or an empty value (which fails to parse, is logged and leaves mode at
     * 0) disables it.
     */
    private void updateStunServerState() {
        final Preference pref = getPreferenceScreen().findPreference("settings_key_stun_server");
        if (pref != null) {
            int mode = 0;
            try {
                mode = Integer.parseInt(getPreferenceScreen().getSharedPreferences().getString("settings_key_stun_mode", ""));
            } catch (Exception e) {
                Log.e(e);
            }

            pref.setEnabled(mode == 2);
        }
    }


    /**
     * Text entries show their stored value, or their hint string when the value is null or empty.
     * List entries show the label of the selected entry. Each lookup is null-checked, so entries
     * removed in onCreate are skipped.
     */
    private void refreshSummaries() {

        final PreferenceScreen root = getPreferenceScreen();

        final SharedPreferences prefs = root.getSharedPreferences();


        // user name
        String s = prefs.getString("settings_key_user_name", "");
        Preference pref = root.findPreference("settings_key_user_name");
        if (pref != null) {
            pref.setSummary(isNullOrEmpty(s) ? getString(R.string.settings_key_user_name_summary) : s);
        }

        // display name
        s = prefs.getString("settings_key_display_name", "");
        pref = root.findPreference("settings_key_display_name");
        if (pref != null) {
            pref.setSummary(isNullOrEmpty(s) ? getString(R.string.settings_key_display_name_summary) : s);
        }

        // sip server
        s = prefs.getString("settings_key_sip_server", "");
        pref = root.findPreference("settings_key_sip_server");
        if (pref != null) {
            pref.setSummary(isNullOrEmpty(s) ? getString(R.string.settings_key_server_summary) : s);
        }

        // sip port
        s = prefs.getString("settings_key_sip_port", "");
        pref = root.findPreference("settings_key_sip_port");
        if (pref != null) {
            pref.setSummary(isNullOrEmpty(s) ? getString(R.string.settings_key_sip_port_summary) : s);
        }

        // voicemail e-mail
        s = prefs.getString("settings_key_voicemail_email", "");
        pref = root.findPreference("settings_key_voicemail_email");
        if (pref != null) {
            pref.setSummary(isNullOrEmpty(s) ? getString(R.string.settings_key_voicemail_set_email) : s);
        }

        // transport
        ListPreference listPref = (ListPreference) root.findPreference("settings_key_transport");
        // getEntry returns the human-readable label for the stored value, not the raw value
        // itself.
        if (listPref != null) {
            listPref.setSummary(listPref.getEntry());
        }

        // security mode
        listPref = (ListPreference) root.findPreference("settings_key_call_security_mode");
        if (listPref != null) {
            listPref.setSummary(listPref.getEntry());
        }

        listPref = (ListPreference) root.findPreference("settings_key_dtmf_mode");
        if (listPref != null) {
            listPref.setSummary(listPref.getEntry());
        }

        listPref = (ListPreference) root.findPreference("settings_key_message_type");
        if (listPref != null) {
            listPref.setSummary(listPref.getEntry());
        }
        // login name
        s = prefs.getString("settings_key_auth_user_name", "");
        pref = root.findPreference("settings_key_auth_user_name");
        if (pref != null) {
            pref.setSummary(isNullOrEmpty(s) ? getString(R.string.settings_key_auth_user_name_summary) : s);
        }

        // outbound proxy
        s = prefs.getString("settings_key_outbound_proxy", "");
        pref = root.findPreference("settings_key_outbound_proxy");
        if (pref != null) {
            pref.setSummary(isNullOrEmpty(s) ? getString(R.string.settings_key_outbound_proxy_summary) : s);
        }

        // stun mode
        listPref = (ListPreference) root.findPreference("settings_key_stun_mode");
        if (listPref != null) {
            listPref.setSummary(listPref.getEntry());
        }

        // stun server
        s = prefs.getString("settings_key_stun_server", "");
        pref = root.findPreference("settings_key_stun_server");
        if (pref != null) {
            pref.setSummary(isNullOrEmpty(s) ? getString(R.string.settings_key_stun_server_summary) : s);
        }


        s = prefs.getString("settings_key_turn_server", "");
        pref = root.findPreference("settings_key_turn_server");
        if (pref != null) {
            pref.setSummary(isNullOrEmpty(s) ? getString(R.string.settings_key_turn_server_summary) : s);
        }

        s = prefs.getString("settings_key_turn_realm", "");
        pref = root.findPreference("settings_key_turn_realm");
        if (pref != null) {
            pref.setSummary(isNullOrEmpty(s) ? getString(R.string.settings_key_turn_realm_summary) : s);
        }
        s = prefs.getString("settings_key_turn_username", "");
        pref = root.findPreference("settings_key_turn_username");
        if (pref != null) {
            pref.setSummary(isNullOrEmpty(s) ? getString(R.string.settings_key_turn_user_summary) : s);
        }


        // Presence


        listPref = (ListPreference) root.findPreference("settings_key_sip_presence");
        if (listPref != null) {
            listPref.setSummary(listPref.getEntry());
        }
        s = prefs.getString("settings_key_sip_presence_status", "");
        listPref = (ListPreference) root.findPreference("settings_key_sip_presence_publish_method");
        if (listPref != null) {
            listPref.setSummary(listPref.getEntry());
        }
        s = prefs.getString("settings_key_voice", "");
        pref = root.findPreference("settings_key_voice");
        if (pref != null) {
            pref.setSummary(isNullOrEmpty(s) ? getString(R.string.settings_key_voice_summary) : s);
        }
        listPref = (ListPreference) root.findPreference("settings_key_default_call");
        if (listPref != null) {
            listPref.setSummary(listPref.getEntry());
        }

        listPref = (ListPreference) root.findPreference("settings_key_video_bps");
        if (listPref != null) {
            listPref.setSummary(listPref.getEntry());
        }
        listPref = (ListPreference) root.findPreference("settings_key_video_res");
        if (listPref != null) {
            listPref.setSummary(listPref.getEntry());
        }
        listPref = (ListPreference) root.findPreference("settings_key_video_fps");
        if (listPref != null) {
            listPref.setSummary(listPref.getEntry());
        }

        listPref = (ListPreference) root.findPreference("settings_key_native_call_mode");
        if (listPref != null) {
            listPref.setSummary(listPref.getEntry());
        }
    }


    /**
     * Acts only when the parent screen exists. The key is searched recursively from root but
     * removed from that parent.
     */
    private static void hideNestedPreference(String key, String parentKey, PreferenceScreen root) {
        PreferenceScreen parent = (PreferenceScreen) root.findPreference(parentKey);
        if (parent != null) {
            Preference pref = root.findPreference(key);
            parent.removePreference(pref);
        }
    }


    private static boolean isNullOrEmpty(String value) {
        return value == null || value.equals("");
    }


    @Override
    public boolean onPreferenceClick(final Preference preference) {

        final String key = preference.getKey();

        // After confirmation, message 0 starts the server-side deactivation and the local wipe
        // that follows it.
        if ("settings_deactivate_account".equals(key)) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.settings_deactivate_title);
            builder.setMessage(getString(R.string.settings_deactivate_msg));
            builder.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    handler.sendEmptyMessage(0);
                }
            });
            builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        } else if ("settings_logout_account".equals(key)) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.settings_logout_title);
            builder.setMessage(getString(R.string.settings_logout_msg));
            builder.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent("com.google.android.c2dm.intent.LOGOUT_vps");
                    sendBroadcast(intent);
                }
            });
            builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        } else if ("settings_key_website".equals(key)) {
            openWebsite(context);
        } else if ("settings_key_legal".equals(key)) {
            // The legal text opens in the in-app web view with zoom enabled.
            String link = getString(R.string.dialer_eula);
            Intent webIntent = new Intent(this, SimpleWebView.class);
            SimpleWebView.putUriExtra(webIntent, link);
            SimpleWebView.enableZoom(webIntent);
            startActivity(webIntent);
        } else if ("settings_key_voicemail_enable".equals(key)) {
            updateVoicemailPrefsEnabled();
        } else if ("settings_key_voicemail_record".equals(key)) {
            VoicemailManager.callGreeting(this);
        } else if ("settings_screen_display_name_chooser".equals(key)) {
            // Request code 1 is matched in onActivityResult to store the chosen display name.
            startActivityForResult(new Intent(context, UserDidNumberActivity.class), 1);
        } else if ("settings_screen_app_tour".equals(key)) {
            startActivity(new Intent(context, WelcomeActivitySettings.class));
        } else if ("settings_screen_eula".equals(key)) {
            final Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(getString(R.string.help_link_eula)));
            startActivity(intent);
        } else if ("settings_screen_faq".equals(key)) {
            final Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(getString(R.string.help_link_faq)));
            startActivity(intent);
        } else if ("settings_screen_contact_us".equals(key)) {
            // The version falls back to an empty string if the package lookup fails. The subject
            // and the body, which holds manufacturer, model and version, are URI-encoded into a
            // mailto link.
            String versionName = "";
            try {
                PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                versionName = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(e);
            }
            final String deviceInfo = getString(R.string.registration_support_email_body, Build.MANUFACTURER, Build.MODEL, versionName);
            final String emailData = "mailto:" + getString(R.string.support_email) + "?subject=" + Uri.encode(getString(R.string.help_feedback_details)) + "&body=" + Uri.encode(deviceInfo);
            TellFriendSender.openUri(SettingsActivity.this, emailData);
        } else if ("settings_screen_privacy_policy".equals(key)) {
            final Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(context.getString(R.string.dialer_privacy)));
            context.startActivity(intent);
        } else if ("settings_screen_clear_message_history".equals(key)) {
            // Deletes all messages as soon as the entry is tapped, with no confirmation step, then
            // shows a toast.
            VippieApplication.getMessagesManager().clearAll();
            Toast.makeText(this, R.string.settings_screen_clear_message_history_cleared, Toast.LENGTH_LONG).show();
        }

        return false;
    }

    /**
     * The voicemail email and greeting entries are enabled exactly when the voicemail toggle is
     * checked.
     */
    private void updateVoicemailPrefsEnabled() {
        CheckBoxPreference toggle = (CheckBoxPreference) findPreference("settings_key_voicemail_enable");
        findPreference("settings_key_voicemail_email").setEnabled(toggle.isChecked());
        findPreference("settings_key_voicemail_record").setEnabled(toggle.isChecked());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // onActivityResult arrives before onResume, while the change listener is still
        // unregistered. That is why reregisterNeeded is set here by hand instead of through
        // onSharedPreferenceChanged.
        if (resultCode == RESULT_OK && requestCode == 1) {

            // The chosen value is carried as the result intent's action string.
            final String did = data.getAction();
            SharedPreferences.Editor editor = getPreferenceScreen().getSharedPreferences().edit();
            editor.putString("settings_key_display_name", did);
            editor.commit();
            Preference pref = getPreferenceScreen().findPreference("settings_key_display_name");
            // The editor's text is updated as well, so that the edit dialog shows the new name.
            if (pref != null && pref instanceof EditTextPreference) {

                try {
                    ((EditTextPreference) pref).setText(did);
                } catch (Exception e) {
                    Log.w(e);
                }
            }
            reregisterNeeded = true;
        }
    }


    /**
     * Static so that other screens can open the website with any Context.
     */
    public static void openWebsite(Context context) {
        context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(context.getString(R.string.dialer_website))));
    }


    /**
     * Posting puts message 1 on the handler's thread, whether the caller is the network result or
     * the logout receiver.
     */
    final void onAccountCleared() {
        handler.post(new Runnable() {

            public final void run() {
                handler.sendEmptyMessage(1);
            }
        });
    }


    @Override
    public final void onSettingsLoaded(VoicemailSettingsManager.VoicemailSettings settings) {
        CheckBoxPreference toggle = (CheckBoxPreference) findPreference("settings_key_voicemail_enable");
        toggle.setChecked(!settings.mode.equals("-1"));
        if (!settings.email.isEmpty()) {
            EditTextPreference emailPref = (EditTextPreference) findPreference("settings_key_voicemail_email");
            emailPref.setSummary(settings.email);
        }
        updateVoicemailPrefsEnabled();
    }

    @Override
    public final void onSettingsSaved() {
        voicemailDirty = false;
    }
}
