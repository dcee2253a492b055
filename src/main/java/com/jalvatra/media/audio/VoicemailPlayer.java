/*
 * Plays audio that needs HTTP Basic authentication by overriding only the data-source step of
 * AudioPlayer. It builds an Authorization header from the user name and password in the
 * application settings and passes it along with the source URI. Every other playback step is
 * inherited.
 */
package com.jalvatra.media.audio;

import android.app.Activity;
import android.util.Base64;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.settings.SipSettings;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class VoicemailPlayer extends AudioPlayer {

    /** Public **/
    public VoicemailPlayer(Activity activity) {
        super(activity);
    }

    @Override
    protected final void prepareDataSource() {
        try {
            Map<String, String> headers = new HashMap<String, String>();
            SipSettings settings = VippieApplication.getSettings();
            // Basic credentials take the form user:password and are Base64-encoded without line
            // wrapping, so the header value stays on one line.
            String credentials = String.format("%s:%s", settings.getUserName(), settings.getPassword());
            headers.put("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP));
            mediaPlayer.setDataSource(activity, source, headers);
        } catch (IOException e) {
            Log.e("Voicemail Play Exception ", e);
        }
    }
}
