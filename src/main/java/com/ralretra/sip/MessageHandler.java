package com.ralretra.sip;

import com.ralretra.sip.MessageSender.MessageEnvelope;

public interface MessageHandler {
	/**
	 * Handles a MessageEnvelope.
	 *
	 * @param sipManager
	 * @param envelope
	 */
	void handleMessage(SipManager2 sipManager, MessageEnvelope envelope);
}
