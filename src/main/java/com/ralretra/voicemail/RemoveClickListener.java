/*
 * Forwards a remove click to the listener given to the adapter, passing the bound message id; that
 * listener decides what removal does.
 */
package com.ralretra.voicemail;

import android.view.View;

final class RemoveClickListener implements View.OnClickListener {

    final VoicemailListAdapter adapter;
    final VoicemailParser.VoiceMessage message;

    RemoveClickListener(VoicemailListAdapter adapter, VoicemailParser.VoiceMessage message) {
        this.adapter = adapter;
        this.message = message;
    }

    @Override
    public final void onClick(View v) {
        adapter.listener.onRemoveRequested(message.messageId);
    }
};
