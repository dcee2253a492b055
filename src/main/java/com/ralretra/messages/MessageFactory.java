/*
 * Builds new outgoing messages, marks them not sent and saves them through the application's
 * MessageStore before anything is sent. Each method returns the stored message, or null when
 * building or saving throws.
 */
package com.ralretra.messages;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.messages.attachment.AttachmentManager;
import com.ralretra.sip.GroupChatMessage;

import java.util.Calendar;

public final class MessageFactory
{
  public static Message2 createTextMessage(String address, String strippedBody, String login, String confirmationId)
  {
    Message2 message = null;
    try {
      MessageStore store = VippieApplication.getMessagesManager();

      // The stored body has its tildes doubled, while the raw copy keeps the text as typed. -1
      // means no attachment.
      message = TextMessage.createWithRaw(address, login, TildeEscaper.escape(strippedBody), Calendar.getInstance().getTime(), -1, confirmationId, strippedBody);
      message.setSent(false);
      store.saveMessage(message, true);
    } catch (Exception e) {
      Log.w(e);
      message = null;
    }
    return message;
  }

  public static Message2 createTypedMessage(String address, String strippedBody, String login, String confirmationId, int type)
  {
    // Group chat messages (type 2) are saved with shouldMark false; all other messages are saved
    // with true.
    boolean shouldMark = type != 2;
    Message2 message = null;
    try
    {
      MessageStore store = VippieApplication.getMessagesManager();

      AttachmentManager.Attachment att = AttachmentManager.Attachment.parseFirst(strippedBody);

      // Only types 0 and 2 build a message. For any other type, message stays null, setSent
      // throws, and null is returned.
      switch (type)
      {
      case 2:
        // address must hold a numeric chat id here; if Long.parseLong fails, null is returned.
        message = SipMessage.createSipWithSubject(GroupChatMessage.Type.MESSAGE, Long.parseLong(address), strippedBody, Calendar.getInstance().getTime(), att.type, confirmationId, strippedBody);

        break;
      case 0:
        message = TextMessage.createWithRaw(address, login, strippedBody, Calendar.getInstance().getTime(), att.type, confirmationId, strippedBody);
        break;
      }

      message.setSent(false);
      store.saveMessage(message, shouldMark);
    } catch (Exception e) {
      Log.w(e);
      message = null;
    }
    return message;
  }

  public static Message2 createGroupMessage(String chatId, String subject, GroupChatMessage.Type chatMsgType)
  {
    Message2 msg = null;
    try
    {
      MessageStore store = VippieApplication.getMessagesManager();
      // The subject serves as both body and raw body, with no attachment and an empty confirmation
      // id.
      msg = SipMessage.createSipWithSubject(chatMsgType, Long.parseLong(chatId), subject, Calendar.getInstance().getTime(), -1, "", subject);
      msg.setSent(false);
      store.saveMessage(msg, false);
    } catch (Exception e) {
      Log.w(e);
      msg = null;
    }
    return msg;
  }
}
