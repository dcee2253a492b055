/*
 * Receives voicemail settings after a load, and notice of a successful save.
 */
package com.ralretra.voicemail;

import com.ralretra.voicemail.VoicemailSettingsManager.VoicemailSettings;

public interface VoicemailSettingsListener {

    void onSettingsLoaded(VoicemailSettings settings);

    void onSettingsSaved();
}
