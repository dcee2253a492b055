/*
 * Sends and receives text command lines that begin with SIPLINK_COMMAND. Outgoing voicemail
 * requests are built as CRLF-terminated command strings and sent as plain-text envelopes through
 * the SIP manager's message sender. Incoming lines go through parseCommand, which turns them into
 * a numeric type plus argument, and then through handleCommand, which acts on them. A SIP manager
 * must be set before sendCommand or the contact commands run. The messageId field, which callers
 * assign before handling a command, is attached to every outgoing envelope. SMS commands carry an
 * XML payload that SmsXmlHandler turns into SmsMessage2 objects.
 */
package com.ralretra.sip;

import com.ralretra.commons.util.Log;
import com.ralretra.sip.MessageSender.MessageEnvelope;
import com.ralretra.util.DateUtils2;

import java.io.ByteArrayInputStream;
import java.text.ParseException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public abstract class AbstractSiplinkManager implements SiplinkManager2 {
	/**
	 * Package-private so ContentTypeHandler can assign the incoming envelope's id before
	 * handleCommand; sendCommand copies whatever value is current onto each outgoing envelope.
	 */
	String messageId = null;
	private SipManager2 sipManager;
	/**
	 * Iterated by handleCommand for types 1, 2 and 3.
	 */
	private List<Object> listeners = new LinkedList<Object>();

	protected void setSipManager(SipManager2 sipManager) {
		this.sipManager = sipManager;
	}

	/**
	 * After this, sendCommand throws a SiplinkException wrapping the NullPointerException from the
	 * null manager, and command types 6 and 7 throw from handleCommand; type 5 only logs a warning
	 * for forwarded messages.
	 */
	protected void clearSipManager() {
		sipManager = null;
	}

	protected AbstractSiplinkManager() {
	}

	@Override
	public final void requestVoiceMailMessages() throws SiplinkException{
			String command = "SIPLINK_COMMAND : " + "Get VoiceMail messages" + "\r\n";
			sendCommand(command);
	}

	/**
	 * The parameter is the voicemail id, not the messageId field, and the message type is always
	 * sent as 1; id 12 gives "SIPLINK_COMMAND : Set VoiceMail message type :
	 * <id>12</id><message_type>1</message_type>" plus CRLF.
	 */
	@Override
	public final void setVoiceMailMessageType(int messageId) throws SiplinkException {
		Log.d("AbstractSiplinkManager set voicemail message type, eg unheared" );
		String command = String.format("SIPLINK_COMMAND : Set VoiceMail message type : <id>%d</id><message_type>%d</message_type>\r\n", messageId, 1);
		sendCommand(command);
	}

	@Override
	public final void deleteVoiceMailMessage(int messageId) throws SiplinkException {
		Log.d("AbstractSiplinkManager delete voicemail message " );
		String command = String.format("SIPLINK_COMMAND : Delete VoiceMail message : <id>%d</id>\r\n", messageId);
		sendCommand(command);
	}

	/**
	 * Splits on ':' and matches the second segment, trimmed and lowercased, to a type from 1 to 7,
	 * or 0 when it is missing or unknown; the argument is the trimmed third segment, for example
	 * "SIPLINK_COMMAND : Rate : a;b;c;d" gives type 3 and "a;b;c;d", and any text after a further
	 * colon is dropped for types other than 5 to 7. The body must not be null.
	 */
	public static SiplinkCommand parseCommand(String body) {
		String argument = null;
		int siplinkCommandtype = 0;
		String args[] = body.split(":");
		if (args.length > 1) {
			// this may not be locale independent
			String command = args[1].trim().toLowerCase();
			Log.d( "Abstract siplink manager commandtype: " + command );
			if (command.equals("account state")) {
				siplinkCommandtype = 1;
			}else if (command.equals("last call cost")) {
				siplinkCommandtype = 2;
			}else if (command.equals("rate")) {
				siplinkCommandtype = 3;
			}else if (command.equals("voicemail messages")) {
				siplinkCommandtype = 4;
			}else if (command.equals("sms messages")) {
				siplinkCommandtype = 5;
			}else if( command.equals("contacts add")){
				siplinkCommandtype = 6;
			}else if ( command.equals("contacts del")){
				siplinkCommandtype = 7;
			}

			Log.d( "AbstractSiplinkManager: parsed as type: " + siplinkCommandtype +
					" | add is 6 and del is 7"
					+ " number of parts: " + args.length );
			// For types 5 to 7, segments from the third onward are trimmed and rejoined with ':'.
			// For example, " {\"a\" : \"b\"}" becomes {"a":"b"}, so spaces around inner colons are
			// lost.
			if (args.length > 2) {
				// the json may contain a ':' character, therefore we need to go through all args
				if ( siplinkCommandtype == 5
						|| siplinkCommandtype == 6
						|| siplinkCommandtype == 7 ) {
					//need to take all the args from here on and reassemble
					argument = "";
					for ( int i=2; i<args.length; i++ ){
						argument += args[i].trim();
						if ( i < args.length - 1 ){
							argument += ":";
						}
					}
				} else  {
					argument = args[2].trim();
				}
			}
		}
		return new SiplinkCommand(siplinkCommandtype, argument);
	}

	/**
	 * Any exception, including a failed cast of the sender to AbstractSipRequestHandler, is
	 * rethrown wrapped in SiplinkException. The envelope goes to a fixed service URI, with the
	 * current messageId and an empty prologue.
	 */
	final void sendCommand(String command) throws SiplinkException {
		try {
			AbstractSipRequestHandler sendSimpleMessage = (AbstractSipRequestHandler) sipManager.getMessageSender();
			MessageEnvelope envelope = new MessageEnvelope("text/plain", new SipUri("jalvatra", ""), this.messageId, command);
			sendSimpleMessage.sendEnvelope(envelope, "");
		} catch (Exception e) {
			throw new SiplinkException(e);
		}
	}

	/**
	 * Types 4 and 0 do nothing beyond an optional warning. Type 5 may recurse through parseCommand
	 * for command lines found inside SMS text.
	 */
	protected void handleCommand(SiplinkCommand command) {
		switch (command.type) {
			case 1 : {
				for (Object signalTarget : listeners) {
				}
				break;
			}
			case 2 : {
				for (Object signalTarget : listeners) {
				}
				break;
			}
			case 3 : {
				// Make sure null safe.
				String args[] = command.argument == null ? null : command.argument.trim().split(";");
				final RateInfo rateInfo;
				// The rate needs exactly four ';'-separated fields, in the order destination,
				// price, currency, unit. For example "Berlin;0.05;EUR;min" fills all four, while
				// three or five fields give a RateInfo whose fields are all null.
				if (args == null || args.length != 4) {
					rateInfo = new RateInfo(null, null, null, null);
				}
				else {
					rateInfo = new RateInfo(args[0], args[1], args[2], args[3]);
				}
				for (Object signalTarget : listeners) {
				}
				break;
			}
			case 4:{
				Log.w("SIPLINK_COMMAND + voicemail messages NOT IMPLEMENTED!" );
				break;
			}
			case 5 :{
				// The result is null when the XML fails to parse or the argument is null, in which
				// case the loop is skipped.
				List<SmsMessage2> messages = parseSmsMessages(command.argument);
				if(messages!=null)
					for(SmsMessage2 sms : messages) {
						// An SMS whose text holds a command is handled as that command, with
						// whatever messageId is current.
						if(sms.text.contains("SIPLINK_COMMAND"))
						{
							Log.d( "AbstractSiplinkManager: SiplinkMessage covered in offline sms found" );
							SiplinkCommand cmd = parseCommand(sms.text);
							handleCommand(cmd);
						}
						else
						{
							// Ordinary SMS are re-announced as incoming envelopes carrying sender,
							// SMS id, text and delivery date. A missing date becomes the current
							// time through the envelope constructor.
							if (sipManager != null) {
								AbstractSipRequestHandler sendSimpleMessage = (AbstractSipRequestHandler) sipManager.getMessageSender();
								MessageEnvelope envelope = new MessageEnvelope(null, sms.from, sms.smsId, sms.text, sms.date);
								sendSimpleMessage.notifyEnvelope(envelope);
							} else {
								Log.w( "AbstractSiplinkManager: SipManager is null. We cannot handle message!" );
							}
						}
					}
				break;
			}
			case 6 : {
				Log.d( "Abstract sipling manager got json contacts to add: " + command.argument );
				String json = command.argument;
				Log.d( "AbstractSipLinkManager: onConstactsAdd" );
				// The raw JSON argument, which may be null when the line had no third segment, is
				// handed to the contacts manager; sipManager must be set here.
				sipManager.getContactsManager().onNewContactAdded(json);
				break;
			}
			case 7 : {
				Log.d( "Abstract sipling manager got json contacts to del: " + command.argument );

				Log.d("AbstractSipLinkManager: onConstactsDel");
				String json = command.argument;
				sipManager.getContactsManager().onContactDeleted(json);
				break;
			}
			default: {
				break;
			}
		}
	}

	/**
	 * An immutable record of one SMS parsed from the XML payload. The sender keeps the display
	 * name, and the recipient is parsed from its number.
	 */
	public final static class SmsMessage2 {
		public final SipUri from;
		public final String smsId;
		public final SipUri to;
		public final Date date;
		public final String text;

		SmsMessage2(SipUri from, String smsId, SipUri to, Date date, String text) {
			this.from = from;
			this.smsId = smsId;
			this.to = to;
			this.date = date;
			this.text = text;
		}

		@Override
		public final String toString() {
			return "form: " + from +" to: " + to + " date: " + date + "\n" + text;
		}
	}

	/**
	 * Expects sms_messages containing sms_message elements, each with from_number, to_number,
	 * id_sms, delivery_time, sms_text and display_name children. parseState records which leaf
	 * element's text is being read. Matching relies on localName, which parseSmsMessages makes
	 * available by setting the factory to namespace-aware.
	 */
	public final static class SmsXmlHandler extends DefaultHandler {
		private static final int SIP_MESSAGES = 0x00000001;
		private static final int SIP_MESSAGE = 0x00000002;
		private static final int FROM_NUMBER = 0x00000003;
		private static final int ID_SMS = 0x00000004;
		private static final int TO_NUMBER = 0x00000005;
		private static final int DELIVERY_TIME = 0x00000006;
		private static final int SMS_TEXT = 0x00000007;
		private static final int DISPLAY_NAME = 0x00000008;
		private int parseState;

		//used during parsing
		List<SmsMessage2> messages = null;
		private String fromNumber;
		private String smsId;
		private String toNumber;
		private Date deliveryTime;
		private String text;
		private String displayName;

		@Override
		public final void startDocument() {
			parseState = 0;
		}

		@Override
		public final void endDocument() {
			parseState = 0;
		}

		@Override
		public final void startElement(final String namespaceURI, final String localName, final String qName,
									   final Attributes atts) {

			if (localName.equals("sms_messages")) {
				parseState = SIP_MESSAGES;
				messages = new LinkedList<SmsMessage2>();
			} else if (localName.equals("sms_message")) {
				// Clears the sender, recipient, time, text and name left over from the previous
				// message, so elements it lacks come out null.
				parseState = SIP_MESSAGE;
				fromNumber = null;
				toNumber = null;
				deliveryTime = null;
				text = null;
				displayName = null;
			} else if (localName.equals("from_number")) {
				parseState = FROM_NUMBER;
			} else if (localName.equals("to_number")) {
				parseState = TO_NUMBER;
			} else if (localName.equals("id_sms")) {
				parseState = ID_SMS;
			} else if (localName.equals("delivery_time")) {
				parseState = DELIVERY_TIME;
			} else if (localName.equals("sms_text")) {
				parseState = SMS_TEXT;
			}  else if (localName.equals("display_name")) {
				parseState = DISPLAY_NAME;
			} else {
				// Text inside any unknown element is ignored because state 0 matches no case in
				// characters.
				parseState = 0;
			}
		}

		@Override
		public final void endElement(final String namespaceURI, final String localName, final String qName) {
			SipUri test = SipUri.parse(fromNumber);
			// Resetting at every closing tag stops whitespace between elements from being appended
			// to or overwriting the last field read.
			parseState = 0;

			if (localName.equals("sms_message")) {
				// Built only when sms_message closes, from the fields collected since it opened.
				SmsMessage2 msg = new SmsMessage2(
						new SipUri(fromNumber, "", displayName, ""),
						smsId,
						SipUri.parse(toNumber),
						deliveryTime,
						text);
				messages.add(msg);
				Log.v( "SIPLINK_COMMAND SMS parsed: " + msg );
			}
		}

		@Override
		public final void characters(final char chars[], final int start, final int length) {
			switch (parseState) {
				case FROM_NUMBER:
					fromNumber = new String(chars, start, length);
					break;
				case TO_NUMBER:
					toNumber = new String(chars, start, length);
					break;
				// SAX may deliver one element's text in several chunks, so the SMS text is
				// concatenated; the other fields keep only the last chunk.
				case SMS_TEXT :
					if (text == null) {
						text = new String(chars, start, length);
					} else {
						text += new String(chars, start, length);
					}
					break;
				case ID_SMS :
					smsId = new String(chars, start, length);
					break;
				case DISPLAY_NAME :
					displayName = new String(chars, start, length);
					break;
				// On a parse failure deliveryTime stays null, which later becomes the current time
				// when the message is wrapped in an envelope.
				case DELIVERY_TIME :
					try {
						deliveryTime=DateUtils2.parseUtcDate(new String(chars, start, length));
					} catch (ParseException e) {
						Log.e(e);
					}
					break;
			}
		}
	}

	/**
	 * Parses the SMS XML with SmsXmlHandler and returns the collected messages. messages is
	 * assigned only after a complete parse, so any failure (including null text) yields null
	 * rather than a partial list.
	 */
	private static List<SmsMessage2> parseSmsMessages(String text) {
		List<SmsMessage2> messages = null;

		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			// Turns off external general and parameter entities where the parser supports those
			// features.
			try {
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				// parser does not support these features; keep its defaults
			}
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			SmsXmlHandler handler = new SmsXmlHandler();
			xr.setContentHandler(handler);
			// The string is encoded as UTF-8 bytes before the parser reads it.
			InputSource source = new InputSource(new ByteArrayInputStream(text.getBytes("UTF-8")));
			xr.parse(source);
			messages = handler.messages;
		} catch (Exception e) {
			Log.e(e);
		}
		return messages;
	}
}
