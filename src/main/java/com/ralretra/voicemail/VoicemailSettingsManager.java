/*
 * Loads and saves voicemail settings through network requests that use the application's
 * SipSettings, reporting back to the caller through VoicemailSettingsListener. Loading turns the
 * server result into a VoicemailSettings with a non-null email and a text mode and passes it to
 * onSettingsLoaded. Saving, on success, stores the enabled flag, publishes or refreshes presence,
 * calls onSettingsSaved and finishes the activity. Load failures are only logged and save failures
 * show a toast; neither notifies the listener.
 */
package com.ralretra.voicemail;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.networking.request.ResultListener;
import com.ralretra.networking.request.SetVoicemailRequest;
import com.ralretra.networking.request.VoicemailSettingsRequest;

import retrofit2.Response;

/**
 * Class for loading/saving voicemail settings
 */
public final class VoicemailSettingsManager {

    /**
     * Value pair compared by mode and email; equals expects both fields of the other object to be
     * non-null.
     */
    public final static class VoicemailSettings {

        public String email;

        /**
         * The text -1 means voicemail is off; every other value, such as 0, counts as on.
         */
        public String mode;

        @Override
        public final boolean equals(Object o) {
            if (o instanceof VoicemailSettings) {
                if (o == this) {
                    return true;
                } else {
                    VoicemailSettings rhs = (VoicemailSettings) o;
                    return rhs.mode.equals(mode) && rhs.email.equals(email);
                }
            } else {
                return false;
            }
        }

        @Override
        public final String toString() {
            // Mode 0 and email x give mode(0) email(x).
            return String.format("mode(%s) email(%s)", mode, email);
        }
    }

    /**
     * Method for loading voicemail settings
     * 
     * @param context context that receives the result, should implement
     *            {@link VoicemailSettingsListener}
     * @param <T> bounding type for the listener
     */
    public final <T extends Context & VoicemailSettingsListener> void loadSettings(final T context) {
        Log.d("Voicemail settings checking...");

        final VoicemailSettingsRequest request = new VoicemailSettingsRequest(context);
        request.setSettings(VippieApplication.getSettings());

        request.execute(new ResultListener() {
            @Override
            public void onSuccess(final Response<?> response) {
                final com.ralretra.networking.VoicemailSettings voicemailSettingsResult =
                        (com.ralretra.networking.VoicemailSettings) response.body();

                final VoicemailSettings settings = new VoicemailSettings();
                // A missing address or the literal text NULL becomes an empty string, which
                // matches an empty email field when the activity compares form and baseline.
                if (voicemailSettingsResult.emailAddress != null
                        && !"NULL".equals(voicemailSettingsResult.emailAddress)) {
                    settings.email = voicemailSettingsResult.emailAddress;
                } else {
                    settings.email = "";
                }
                // String.valueOf turns the server value into text, so a numeric -1 becomes the
                // disabled mode -1.
                settings.mode = String.valueOf(voicemailSettingsResult.voicemail);

                // settings read
                context.onSettingsLoaded(settings);
            }

            @Override
            public void onFailure(String e) {
                // The listener is not called, so a caller waiting for a baseline never gets one.
                Log.e("Voicemail settings retrieving error " + e);
            }
        });
    }

    /**
     * Method for saving voicemail settings
     * 
     * @param activity activity that receives the result, should implement
     *            {@link VoicemailSettingsListener}; it is finished after a successful save
     * @param <S> bounding type for the listener
     *            <p>
     *            After the server accepted the settings, the local settings and the
     *            presence information are updated too.
     */
    public final <S extends Activity & VoicemailSettingsListener> void saveSettings(final VoicemailSettings settings,
            final S activity) {
        final SetVoicemailRequest request = new SetVoicemailRequest(activity);
        request.voicemailSettings = settings;
        request.setSettings(VippieApplication.getSettings());

        request.execute(new ResultListener() {
            @Override
            public void onSuccess(final Response<?> response) {
                final VoicemailManager voicemailManager = VippieApplication.getVoicemailManager();

                // Uses the settings that were sent, not a server echo, to decide whether voicemail
                // is now on.
                final boolean auto = !settings.mode.equals("-1");

                VippieApplication.getSettings().setVoicemailEnabled(auto);

                if (auto) {
                    // Enabling publishes presence; disabling refreshes it instead.
                    voicemailManager.sipManager.getPresenceManager().publish();
                } else {
                    voicemailManager.sipManager.getPresenceManager().refresh();
                }
                // onSettingsSaved must come before finish: it resets the activity's baseline, so
                // its finish override sees no change and does not start another save.
                activity.onSettingsSaved();
                activity.finish();
            }

            @Override
            public void onFailure(String e) {
                // The activity stays open and is not notified, so leaving again retries the save.
                Toast.makeText(activity, R.string.voicemail_error_saving_settings, Toast.LENGTH_LONG).show();
            }
        });
    }
}
