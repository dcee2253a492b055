/*
 * Hands each received envelope to the session's message sender through notifyEnvelope. The sender
 * must be an AbstractSipRequestHandler, or the cast throws ClassCastException.
 */
package com.ralretra.sip;

import com.ralretra.sip.MessageSender.MessageEnvelope;

public final class SipMessageForwarder implements MessageHandler 
{
	@Override
	public final void handleMessage(SipManager2 session, MessageEnvelope msg) {
		((AbstractSipRequestHandler)session.getMessageSender()).notifyEnvelope(msg);
	}
}
