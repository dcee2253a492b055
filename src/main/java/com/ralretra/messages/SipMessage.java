package com.ralretra.messages;

import com.ralretra.sip.GroupChatMessage;

import java.util.Date;

/**
 * Extended chat message that keeps additional chat-related information.
 */
public final class SipMessage extends Message2
{
    /**
     * Chat message type; only MESSAGE counts as plain text.
     */
    public GroupChatMessage.Type type2;
    /**
     * Kept apart from id, which goes to Message2 as the stored row id.
     */
    public long sipId;
    
    public SipMessage(long id, long sipId, GroupChatMessage.Type type, String address, String login, String body, Date date, int status, int att_type, String deliveryConfId, String header)
    {
       // Kind is always 2 here, whereas the TextMessage factories use 0.
       super(id, 2, address, login, body, date, status, att_type, deliveryConfId, header);
       this.type2 = type;
       this.sipId = sipId;
    }
    
    @Override
    public final boolean isPlainText()
    {
      // Any other type, or a null type, is not plain text.
      return (type2 == GroupChatMessage.Type.MESSAGE);
    }

    /**
     * Creates new simple message (no confirmation id)
     *
     * @param type         chat message type
     * @param sipId        SIP id of the message
     * @param address      address of the message
     * @param login        login of the message
     * @param body         message body
     * @param date         message date
     * @param att_type     attachment type of the message
     * @param header       raw network message header
     * @return the new message
     */
    public static Message2 createSip(GroupChatMessage.Type type, long sipId, String address, String login, String body, Date date, int att_type, String header)
    {
        // The id of -1 is replaced once stored; status 0 and an empty confirmation id are fixed.
        return new SipMessage(-1, sipId, type, address, login, body, date, 0, att_type, "", header);
    }
    
    /**
     * Creates new message with empty address and login
     *
     * @param type         chat message type
     * @param sipId        SIP id of the message
     * @param subject      message body
     * @param date         message date
     * @param att_type     attachment type of the message
     * @param deliveryConfId     confirmation id of the message
     * @param header       raw network message header
     * @return the new message
     */
    public static Message2 createSipWithSubject(GroupChatMessage.Type type, long sipId, String subject, Date date, int att_type, String deliveryConfId, String header)
    {
        // Address and login are empty strings, not null; the subject becomes the body and status
        // is 1.
        return new SipMessage(-1, sipId, type, "", "", subject, date, 1, att_type, deliveryConfId, header);
    }    
    
}
