package com.ralretra.messages;

import java.util.Date;

/**
 * Plain message type read and written by the database repositories.
 */
public final class TextMessage extends Message2
{
    /**
     * All values go unchanged to Message2; repositories use this to rebuild stored rows.
     */
    protected TextMessage(long id, int kind, String address, String login, String body, Date date, int status, int att_type, String deliveryConfId, String header)
    {
        super(id, kind, address, login, body, date, status, att_type, deliveryConfId, header);
    }
   
    /**
     * Creates new simple message (no confirmation id)
     *
     * @param address      address of the message
     * @param login        login of the message
     * @param body         message body
     * @param date         message date
     * @param att_type     attachment type of the message
     * @param header       raw network message header
     * @return the new message
     */
    public static Message2 createSimple(String address, String login, String body, Date date, int att_type, String header)
    {
        // The id of -1 is replaced by the row id when insertMessage stores it; kind 0, status 0
        // and an empty confirmation id are fixed.
        return new TextMessage(-1, 0, address, login, body, date, 0, att_type, "", header);
    }
    
    /**
     * Creates new message
     *
     * @param address      address of the message
     * @param login        login of the message
     * @param body         message body
     * @param date         message date
     * @param att_type     attachment type of the message
     * @param deliveryConfId     confirmation id of the message
     * @param header       raw network message header
     * @return the new message
     */
    public static Message2 createWithRaw(String address, String login, String body, Date date, int att_type, String deliveryConfId, String header)
    {
        // Same as createSimple but with status 1 and the given confirmation id.
        return new TextMessage(-1, 0, address, login, body, date, 1, att_type, deliveryConfId, header);
    }
    
}
