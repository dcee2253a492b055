package com.ralretra.voicemail;

/**
 * Callback for handling remove voicemail message clicks
 */
public interface VoicemailRemoveListener {

    /**
     * Receives the messageId of the row whose remove icon was clicked.
     */
    void onRemoveRequested(String messageId);

}
