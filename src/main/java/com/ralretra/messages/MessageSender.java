/*
 * Sends chat messages over SIP. sendText and sendLocation first store the message through
 * MessageFactory, then put its confirmation tag before the text and pass an envelope to the SIP
 * message sender. resendMessage sends existing text again without storing it. sendWithEscape
 * settles the tag and the tilde escaping, and sendFormatted chooses text/plain or a message/cpim
 * wrapper from the settings. Every method is static synchronized, so sends are serialised on the
 * class.
 */
package com.ralretra.messages;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.sip.CpimMessageHandler;
import com.ralretra.sip.SipUri;

import java.util.Calendar;
import java.util.Date;

public final class MessageSender
{
  private static synchronized boolean sendWithEscape(String text, String confirmationId, SipUri recipient, boolean shouldEscape)
  {
    boolean result = false;

    // Null or blank text is not sent, and the result is false.
    if ((text != null) && (!text.trim().equals("")))
    {
      // Any tag id already in the text is kept. If there is none, createConfirmationTag below
      // makes a new random one.
      String confirmtionId = Message2.extractConfirmationTag(text, "~[ID:");
      String body = Message2.stripConfirmationTag(text);

      // Recipients whose display string starts with int get the stripped body with no tag and no
      // tilde escaping.
      boolean doNotEscape = recipient.getDisplayString().startsWith("int");
      if (!doNotEscape) {
        // When shouldEscape is true, escaping is skipped. sendText passes false, so tildes are
        // doubled here; resendMessage passes true, so the text goes out as given.
        if (!shouldEscape) {
          body = TildeEscaper.escape(body);
        }

        body = Message2.createConfirmationTag(confirmtionId) + body;
      }

      // The confirmationId argument, not the tag id read from the text, goes to sendFormatted.
      result = sendFormatted(body, confirmationId, recipient);
    }

    return result;
  }

  public static synchronized boolean sendFormatted(String body, String confirmationId, SipUri recipient)
  {
    com.ralretra.sip.MessageSender.MessageEnvelope envelope = null;

    // A setting value of 1 selects message/cpim; any other value selects text/plain.
    if (VippieApplication.getSettings().getMessageType() == 1)
    {
      Log.d("Send message format: Message/CPIM");

      String contentType = "message/cpim";
      SipUri from = VippieApplication.getSettings().getSipUri();
      CpimMessageHandler cpimMessageHandler = new CpimMessageHandler();
      Date date = Calendar.getInstance().getTime();
      String headers = "";

      if (recipient != null)
      {
        // Headers are built line by line with CRLF endings. A null recipient or sender URI leaves
        // its header out.
        headers = "To: " + recipient.getFullUri() + "\r\n";
      }

      if (from != null)
      {
        headers = headers + "From: " + from.getFullUri() + "\r\n";
      }

      if (date != null)
      {
        String str = cpimMessageHandler.dateFormat.formatDate(date);
        // The formatted date must be at least 20 characters long, or the writes below throw.
        char[] arrayOfChar = new char[str.length()];
        str.getChars(0, str.length(), arrayOfChar, 0);
        // Date/time separator and UTC marker of the DateTime header
        arrayOfChar[10] = 'T';
        arrayOfChar[19] = 'Z';
        headers = headers + "DateTime: " + new String(arrayOfChar) + "\r\n";
      }

      headers = headers + "content-type: text/plain\r\n";
      // The blank line ends the CPIM headers, and the body follows it.
      headers = headers + "\r\n";

      String content = headers + body;

      envelope = new com.ralretra.sip.MessageSender.MessageEnvelope(contentType, recipient, null, content);
    }
    else {
      Log.d("Send message format: Text/Plain");

      String contentType = "text/plain";

      envelope = new com.ralretra.sip.MessageSender.MessageEnvelope(contentType, recipient, null, body);
    }

    // The result is whatever the SIP sender reports for this envelope and confirmation id.
    return VippieApplication.getInstance().sipManager.getMessageSender().sendEnvelope(envelope, confirmationId);
  }

  public static synchronized boolean sendLocation(String strippedMessage, SipUri recipient, int attachmentType)
  {
    String recipientLogin = recipient.user;
    // The empty argument requests a fresh random tag.
    String confirmationtId = Message2.createConfirmationTag("");
    String messageBody = strippedMessage;
    // The stored address is recipient.displayName.
    String address = recipient.displayName;

    // attachmentType goes in as createTypedMessage's type, so only 0 and 2 produce a stored
    // message.
    Message2 message = MessageFactory.createTypedMessage(address, messageBody, recipientLogin, confirmationtId, attachmentType);

    Log.d("Sending location message in format: Text/Plain");

    String body = message.confirmationId + messageBody;

    // Location messages always go as text/plain with the tag in front. They skip sendFormatted,
    // sendWithEscape and tilde escaping.
    com.ralretra.sip.MessageSender.MessageEnvelope envelope = new com.ralretra.sip.MessageSender.MessageEnvelope("text/plain", recipient, null, body);

    return VippieApplication.getInstance().sipManager.getMessageSender().sendEnvelope(envelope, message.getConfirmationId());
  }

  public static synchronized boolean sendText(String message, SipUri recipient)
  {
    boolean result = false;
    String recipientLogin = recipient.user;
    String confirmationtId = Message2.createConfirmationTag("");
    String strippedMessage = message;
    String address = recipient.displayName;

    // If storing fails, nothing is sent and the result is false.
    Message2 createdMessage = MessageFactory.createTextMessage(address, strippedMessage, recipientLogin, confirmationtId);
    if (createdMessage != null) {
            Log.v(String.format("Sending message to: %s", new Object[] { address }));
            try {
                // The tag is prepended here, then stripped and rebuilt by sendWithEscape. The id
                // passed on is the stored row id, or the body hash for an unsaved message.
                result = sendWithEscape(createdMessage.confirmationId + strippedMessage, createdMessage.getConfirmationId(), recipient, false);
                Log.v(String.format("SIP message sent: %b", new Object[] { Boolean.valueOf(result) }));
            } catch (Exception e) {
                // Exceptions from sending are logged, and the method then returns false.
                Log.w("Error while sending message: " + e);
            }
    }

    return result;
  }

  public static synchronized boolean resendMessage(String text, String confirmationId, SipUri recipient)
  {
    Log.v(String.format("Resending message to: %s", new Object[] { recipient.displayName }));
    boolean result = false;

    try {
      result = sendWithEscape(text, confirmationId, recipient, true);
      Log.v(String.format("SIP message sent: %b", new Object[] { Boolean.valueOf(result) }));
    } catch (Exception e) {
      Log.w("Error while resending message: " + e);
    }

    return result;
  }
}
