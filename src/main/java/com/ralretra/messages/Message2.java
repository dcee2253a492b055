/*
 * Holds one chat message as public fields shared by the stores, the factory and the sender. It
 * adds helpers over the status bits and over the ~[ID:...] confirmation tag that is put in front
 * of sent bodies. createConfirmationTag builds the tag, extractConfirmationTag reads the id out of
 * it and stripConfirmationTag removes it, so MessageSender can rebuild a body with an existing or
 * fresh tag.
 */
package com.ralretra.messages;

import android.text.TextUtils;

import com.ralretra.commons.util.Log;

import java.util.Date;
import java.util.UUID;

/**
 * status is a bit set: 0x1 own (written on this device; getDirection() 1), 0x2 read (by the peer,
 * or locally for a received message), 0x4 sent, 0x8 delivered. A message of its own that is
 * neither sent nor in MessageStore.hasMessage any more has failed.
 */
public class Message2
{
  public long id;
  public int type;
  public String address;
  public String login;
  public String body;
  /**
   * Holds the rawBody constructor argument; GroupChatMessageStore saves it as raw_body.
   */
  public String header;
  public Date date;
  public int status;
  public int attachmentType;
  /**
   * Handled as a whole tag such as ~[ID:ab12cd]. MessageSender puts it before the body, and
   * GroupChatMessageStore extracts the id from it.
   */
  public String confirmationId;

  protected Message2(long id, int kind, String address, String login, String body, Date date, int status, int attachmentType, String confirmationId, String rawBody)
  {
    this.id = id;
    this.type = kind;
    this.address = address;
    this.login = login;
    this.body = body;
    this.header = rawBody;
    this.date = date;
    this.status = status;
    this.attachmentType = attachmentType;
    this.confirmationId = confirmationId;
  }

  public final boolean isRead()
  {
    return (status & 0x2) != 0;
  }

  public final void markRead() {
    status |= 2;
  }

  public final boolean isSent() {
    return (status & 0x4) != 0;
  }

  public final void setSent(boolean sent) {
    // -5 is the complement of 4, so only the sent bit 0x4 is cleared and the other bits stay.
    if (sent)
      status |= 4;
    else
      status &= -5;
  }

  public final void markDelivered()
  {
    status |= 8;
  }

  public boolean isPlainText() {
    // Plain text means no attachment (-1) and a body that does not begin with the ~[LOC J:'
    // prefix.
    return attachmentType == -1 && !body.startsWith("~[LOC J:'");
  }

  public final int getDirection() {
    return (status & 0x1) != 0 ? 1 : 0;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("Message [mId=").append(this.id).append(", mType=").append(this.type).append(", mAddress=").append(this.address).append(", mLogin=").append(this.login).append(", mBody=").append(this.body).append(", mDate=").append(this.date).append(", mStatus=").append(this.status).append(", mAttachmentType=").append(this.attachmentType).append(", mVippieConfirmationId=").append(this.confirmationId).append("]");
    return builder.toString();
  }

  public final String getConfirmationId() {
    // The row id is used once the message has one. An unsaved message falls back to its body's
    // hashCode, so two unsaved messages with the same body get the same id.
    if (this.id > 0L) {
      return String.valueOf(this.id);
    }

    Log.w("Confirmation id calculated from message body");
    return String.valueOf(this.body.hashCode());
  }

  public static String createConfirmationTag(String confirmationId)
  {
    // An empty id gets six random hex characters taken from positions 2 to 7 of a UUID. Any other
    // id is wrapped as given, so abc yields ~[ID:abc].
    return !"".equals(confirmationId) ? String.format(VIPPIE_CONFIRMATION_ID, new Object[] { confirmationId }) : String.format(VIPPIE_CONFIRMATION_ID, new Object[] { UUID.randomUUID().toString().substring(2, 8) });
  }

  public static String extractConfirmationTag(String body, String param) {
    String tag = "";
    if (!TextUtils.isEmpty(body)) {
      // Example: the body ~[ID:7f3a]hi with param ~[ID: gives 7f3a. An empty string comes back for
      // empty input, a missing marker or a missing closing ].
      int idPos = body.indexOf(param);
      if (idPos != -1) {
        int idEndPos = body.indexOf("]", idPos);
        if (idEndPos != -1) {
          tag = body.substring(idPos + param.length(), idEndPos);
        }
      }
    }
    return tag;
  }

  public static String stripConfirmationTag(String body) {
    // Everything up to and including the first ] after the marker is dropped, so ~[ID:7f3a]hi
    // becomes hi. Any text before the marker is dropped too.
    int idPos = body.indexOf("~[ID:");
    String strippedBody = body;

    if (idPos != -1) {
      // With no closing ] this is -1, so bodyStart is 0 and the body is returned whole.
      int idEndPos = body.indexOf("]", idPos);

      int bodyStart = idEndPos + 1;
      try {
        strippedBody = body.substring(bodyStart);
      }
      catch (Exception e) {
        strippedBody = "";
      }
    }
    return strippedBody;
  }

  public final boolean isOwn() {
    return getDirection() == 1;
  }

  protected static final String VIPPIE_CONFIRMATION_ID = "~[ID:%s]";
}
