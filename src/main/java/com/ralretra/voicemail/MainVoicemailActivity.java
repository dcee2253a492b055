/*
 * Screen that turns voicemail on or off, edits the attachment email, shows message counts and
 * opens the new/unheard and saved message lists. On create it applies the form state, then asks
 * VoicemailSettingsManager to load the server settings, which come back through onSettingsLoaded
 * and become savedSettings, the baseline. Leaving by back or finish compares the form with that
 * baseline; if they differ it starts a save and stays open, and the save's success path calls
 * onSettingsSaved and then finish again. Presence going online and toggle changes both schedule a
 * count refresh two seconds later through refreshHandler.
 */
package com.ralretra.voicemail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralretra.BaseActionBarActivity;
import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.settings.SipSettings;
import com.ralretra.sip.PresenceManager;
import com.ralretra.sip.SiplinkManager2;
import com.ralretra.util.NotificationHelper;
import com.ralretra.voicemail.VoicemailSettingsManager.VoicemailSettings;

public class MainVoicemailActivity extends BaseActionBarActivity implements VoicemailSettingsListener {

    private EditText emailEdit;
    private ToggleButton enableToggle;

    /**
     * Null until the first load succeeds; while null, saveIfChanged never saves, so edits made
     * before loading are not saved on exit.
     */
    private VoicemailSettingsManager.VoicemailSettings savedSettings;
    private VoicemailSettingsManager settingsManager;

    /**
     * Set in onCreate from the application; supplies the counts and the SIP manager used to
     * request messages.
     */
    VoicemailManager voicemailCounter;

    public MainVoicemailActivity() {
        super();
        // Created here so it exists before onCreate calls loadSettings.
        settingsManager = new VoicemailSettingsManager();
    }

    /**
     * Message 0 refreshes the counts; both senders use a 2000 ms delay so the message request has
     * time to answer. The handler uses the looper of the thread that constructs the activity.
     */
    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    refreshCounts();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private PresenceManager.PresenceUpdateListener registrationListener = new PresenceManager.PresenceUpdateListener() {

        public void onOffline() {
        }

        public void onOnline() {
            // let's wait a bit to get result of messages request
            refreshHandler.sendEmptyMessageDelayed(0, 2000);
        }

        public void onUpdate() {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.voicemail_main_activity);

        this.voicemailCounter = VippieApplication.getVoicemailManager();

        enableToggle = (ToggleButton) findViewById(R.id.voicemail_toggle_btn);
        enableToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // reset messages
                try {
                    // Any change of the toggle first asks the server for the voicemail messages
                    // again, then the counts are refreshed two seconds later.
                    MainVoicemailActivity.this.voicemailCounter.sipManager.getSiplinkManager().requestVoiceMailMessages();
                } catch (SiplinkManager2.SiplinkException e) {
                    Log.e("Error getting voicemails");
                }
                // refresh counts after delay
                refreshHandler.sendEmptyMessageDelayed(0, 2000);

                final VoicemailSettings settings = readSettingsFromForm();
                // Checked maps to mode 0 and unchecked to -1, the value applySettings and the save
                // path treat as disabled.
                settings.mode = isChecked ? "0" : "-1";

                applySettings(settings);
            }
        });
        // setChecked only fires the listener above when the check state actually changes.
        enableToggle.setChecked(false);

        /*
         * setup list handlers
         */
        final LinearLayout newUnheardRow = (LinearLayout) findViewById(R.id.voicemail_new_unheard_row);
        newUnheardRow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d("New/Unheard messages clicked");
                Context appContext = getApplicationContext();
                Intent intent = new Intent(appContext, VoicemailListFragmentActivity.class);
                // The list screen is started with type 4 for the new/unheard row and type 2 for
                // the saved row.
                intent.putExtra("type", 4);
                startActivity(intent);
            }
        });

        final LinearLayout savedRow = (LinearLayout) findViewById(R.id.voicemail_old);
        savedRow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d("Old messages clicked");
                Context appContext = getApplicationContext();
                Intent intent = new Intent(appContext, VoicemailListFragmentActivity.class);
                intent.putExtra("type", 2);
                startActivity(intent);
            }
        });

        emailEdit = (EditText) findViewById(R.id.voicemail_send_mail);
        // read values from SipSettings
        final SipSettings settings = VippieApplication.getSettings();

        // A stored non-empty email prefills the field; getVoicemailAttachmentEmail must not return
        // null here.
        if (!settings.getVoicemailAttachmentEmail().equals("")) {
            String s = VippieApplication.getSettings().getVoicemailAttachmentEmail();
            emailEdit.setText(s);
        } else {
            settings.isMyProfileAvatarFirstCheck();
        }

        /*
         * setup greeting handler
         */
        final LinearLayout callVoicemailLayout = (LinearLayout) findViewById(R.id.voicemail_record_greeting);
        callVoicemailLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d("Call voicemail button clicked");
                VoicemailManager.callGreeting(MainVoicemailActivity.this);
            }
        });

        // apply the form state until the settings are loaded
        applySettings(readSettingsFromForm());
        // Loading is asynchronous; until onSettingsLoaded runs, the screen shows the form state
        // applied just before.
        settingsManager.loadSettings(this);
    }

    @Override
    public void onBackPressed() {
        // check if anything changed before exiting
        if (!saveIfChanged()) {
            // Reached only when no save was started; when one was, the back press is swallowed,
            // the save's success callback finishes the activity, and on failure a toast appears
            // and the screen stays open.
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        // check if anything changed before exiting
        if (!saveIfChanged()) {
            // The save callback calls onSettingsSaved before finish, so on that second call the
            // form equals the new baseline, saveIfChanged returns false and the activity really
            // finishes.
            super.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * @return true if settings were saved
     */
    private boolean saveIfChanged() {
        final VoicemailSettings currentViewSettings = readSettingsFromForm();

        // Equality covers mode and email only; for example, editing the email while leaving the
        // toggle unchanged still triggers a save.
        boolean needToSave = savedSettings != null ? !currentViewSettings.equals(savedSettings) : false;

        if (needToSave) {
            settingsManager.saveSettings(currentViewSettings, this);
            // will be finished after save responce recieved
            return true;
        } else {
            // no need to save, so, we're good to finish
            return false;
        }
    }

    /**
     * Mode is never null here, so applying form state always keeps the toggle enabled.
     */
    private VoicemailSettings readSettingsFromForm() {
        VoicemailSettings currentViewSettings = new VoicemailSettings();
        currentViewSettings.email = emailEdit.getText().toString();
        currentViewSettings.mode = enableToggle.isChecked() ? "0" : "-1";
        return currentViewSettings;
    }

    /**
     * Method for applying saved/loaded settings to UI elements
     */
    protected final void applySettings(final VoicemailSettings settings) {
        // The email is written to both the field and SipSettings before the mode is examined, so
        // the stored attachment email follows every applied settings object.
        String email = settings.email;

        if (emailEdit != null) {
            emailEdit.setText(email);
        }

        final SipSettings sipsettings = VippieApplication.getSettings();
        sipsettings.setVoicemailAttachmentEmail(email);

        if (settings != null && settings.mode != null) {
            enableToggle.setEnabled(true);
            final boolean enabled = !settings.mode.equals("-1");
            sipsettings.setVoicemailEnabled(enabled);
            // Changing the check state fires the toggle listener, which requests messages, reads
            // the form and calls applySettings again; that nested call finds the toggle already
            // matching and stops. For example, loading mode -1 while checked unchecks once and
            // recurses one level.
            if (enableToggle.isChecked() != enabled) {
                // should be enabled
                enableToggle.setChecked(enabled);
            }
        } else {
            // Without a mode the toggle is disabled and the enabled flag in SipSettings is left as
            // it was.
            enableToggle.setEnabled(false);
        }

        if (settings != null && settings.mode != null) {
            enableToggle.setEnabled(true);
            // show panel
            View mainPanel = findViewById(R.id.voicemail_main_panel);
            if (mainPanel != null) {
                // The main panel is hidden only for mode -1; any other mode, such as 0, shows it.
                mainPanel.setVisibility("-1".equals(settings.mode) ? View.GONE : View.VISIBLE);
            }
        }
    }

    @Override
    protected void onResume() {
        // clear voicemail notifications
        NotificationHelper.clearVoicemailNotification(getApplicationContext());

        // The presence listener is added here and removed in onPause, so online events only
        // schedule refreshes while the screen is in front.
        sipService.getPresenceManager().addListener(registrationListener);
        refreshCounts();
        super.onResume();
    }

    @Override
    protected void onPause() {
        sipService.getPresenceManager().removeListener(registrationListener);
        super.onPause();
    }

    private void refreshCounts() {
        TextView countUnheard = (TextView) findViewById(R.id.voicemail_text_new_unheard_count);

        if (countUnheard != null) {
            // Shows the new and unheard counts separated by a slash; 3 new and 1 unheard reads
            // 3/1.
            countUnheard.setText(String.valueOf(voicemailCounter.countNew()) + "/"
                    + String.valueOf(voicemailCounter.countUnheard()));
        }

        TextView countSaved = (TextView) findViewById(R.id.voicemail_text_old_count);

        if (countSaved != null) {
            countSaved.setText(String.valueOf(voicemailCounter.countSaved()));
        }
    }

    @Override
    public final String getTitleText() {
        return getString(R.string.more_voicemail);
    }

    @Override
    public final void onSettingsLoaded(VoicemailSettings settings) {
        // saving settings for future compare if current == saved
        savedSettings = settings;

        // The loaded object is kept as the comparison baseline before its values are pushed into
        // the form.
        applySettings(settings);
    }

    @Override
    public final void onSettingsSaved() {
        // the saved form becomes the baseline, so finishing does not save again
        savedSettings = readSettingsFromForm();
    }
}
