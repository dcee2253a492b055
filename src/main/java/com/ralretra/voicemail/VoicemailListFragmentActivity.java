/*
 * Hosts the voicemail list, handing the base fragment activity a new VoicemailFragment on each
 * createFragment call.
 */
package com.ralretra.voicemail;

import android.support.v4.app.Fragment;

import com.ralretra.BaseFragmentActivity;

public class VoicemailListFragmentActivity extends BaseFragmentActivity {

    @Override
    public final Fragment createFragment() {
        return new VoicemailFragment();
    }

}
