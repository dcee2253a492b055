/*
 * On the first command handled since construction or since the last clearSipManager, first asks
 * for offline SMS messages and, when voicemail is enabled, for voicemail messages. It then passes
 * the command on to the base class. clearSipManager resets the flag, so the next command fetches
 * again.
 */
package com.ralretra.sip;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;

public final class SiplinkManager extends AbstractSiplinkManager {

    private boolean hasFetchedMessages;

    @Override
    protected final void setSipManager(SipManager2 sipManager) {
        super.setSipManager(sipManager);
    }

    @Override
    protected final void clearSipManager() {
        hasFetchedMessages = false;
        super.clearSipManager();
    }

    @Override
    protected final void handleCommand(SiplinkManager2.SiplinkCommand command) {
        // Each request has its own try, so a failed SMS request still lets the voicemail request
        // run.
        if (!hasFetchedMessages) {
            try {
                Log.d("SiplinkManager: call get offline sms messages");
                super.sendCommand("SIPLINK_COMMAND : Get SMS messages\r\n");
            } catch (Exception e) {
                Log.e(e);
            }
            try {
                Log.d("SiplinkManager: call get voicemail messages");
                if (VippieApplication.getSettings().isVoicemailEnabled()) {
                    requestVoiceMailMessages();
                }
            } catch (Exception e) {
                Log.e(e);
            }
        }
        // Set even when both requests threw, so failed fetches are not retried until
        // clearSipManager.
        hasFetchedMessages = true;

        super.handleCommand(command);
    }
}
