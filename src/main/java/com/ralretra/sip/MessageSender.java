/*
 * Contract for sending messages and registering SipMessageListener callbacks. MessageEnvelope is
 * the immutable carrier that command and SMS handling pass between sending and dispatch.
 */
package com.ralretra.sip;

import com.ralretra.messages.Message2;

import java.util.Calendar;
import java.util.Date;

/**
 * Message sending.
 */
public interface MessageSender {
    boolean sendMessage(Message2 message);
    boolean sendSimple(String from, String body, SipUri to);
    boolean sendEnvelope(MessageEnvelope envelope, String prologue);
    void sendIm(SipUri from, String body);
    void addListener(SipMessageListener listener);
    void removeListener(SipMessageListener listener);

	/**
	 * Holds the content type, sender, message id, body and date of one message.
	 */
	final class MessageEnvelope {
		final String contentType;
		final SipUri from;
		final String messageId;
		final String body;
		final Date date;
		private final String charset;

		/**
		 * The date is always the creation time.
		 */
		public MessageEnvelope(String contentType, SipUri from, String messageId, String body) {
			this.contentType = contentType;
			this.from =  from;
			this.messageId = messageId;
			this.body = body;
			this.date = Calendar.getInstance().getTime();
			this.charset = "";
		}

		public MessageEnvelope(String contentType, SipUri from, String messageId, String body, Date date) {
			this.contentType = contentType;
			this.from = from;
			this.messageId = messageId;
			this.body = body;
			// A null date falls back to the current time, so parsed messages with no delivery time
			// carry the time they were wrapped.
			if (date == null) {
				this.date = Calendar.getInstance().getTime();
			}
			else {
				this.date = date;
			}
			this.charset = "";
		}
	}
}
