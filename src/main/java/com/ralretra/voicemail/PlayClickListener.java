/*
 * Click handler for a row's play button that asks the application's voicemail manager to call
 * voicemail for the bound message id, using the context the row was created with.
 */
package com.ralretra.voicemail;

import android.content.Context;
import android.view.View;

import com.ralretra.VippieApplication;

final class PlayClickListener implements View.OnClickListener {

    final VoicemailListAdapter adapter;
    final Context context;
    final VoicemailParser.VoiceMessage message;

    PlayClickListener(VoicemailListAdapter adapter, Context context, VoicemailParser.VoiceMessage message) {
        this.adapter = adapter;
        this.context = context;
        this.message = message;
    }

    @Override
    public final void onClick(View v) {
        VippieApplication.getVoicemailManager().callVoicemail(context, message.messageId);
    }
}
