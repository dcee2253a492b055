/*
 * Contract for server command requests on voicemail, with the value types that command parsing
 * produces: RateInfo for rate replies, SiplinkCommand for a parsed line, and SiplinkException for
 * send failures.
 */
package com.ralretra.sip;

public interface SiplinkManager2 {

	final class RateInfo {
		public final String currency;
		public final String price;
		public final String unit;
		public final String destination;

		/**
		 * Argument order is destination, price, currency, unit, which matches the field order of a
		 * ';'-separated rate reply.
		 */
		RateInfo(String destination, String price, String currency, String unit) {
			this.destination = destination;
			this.price = price;
			this.currency = currency;
			this.unit = unit;
		}
	}

	@SuppressWarnings("serial")
	final class SiplinkException extends Exception {
		public SiplinkException() {
			super();
		}

		public SiplinkException(Throwable t) {
			super(t);
		}
	}

	void requestVoiceMailMessages() throws SiplinkException;
	void deleteVoiceMailMessage(int messageId) throws SiplinkException;
	void setVoiceMailMessageType(int heard) throws SiplinkException;

	/**
	 * type is 0 for an unknown command or 1 to 7 as assigned by parseCommand, and argument is null
	 * when the line had no third segment.
	 */
	final class SiplinkCommand {
		
		
		SiplinkCommand(int type, String argument) {
			this.type = type;
			this.argument = argument;
		}
		int type;
		String argument;
	}
}
