package com.ralretra.messages;

import android.content.Context;

import com.ralretra.contacts.Contact;
import com.ralretra.contacts.DisplayNameProvider;

import java.util.Vector;

/**
 * One conversation: the messages of one login (kind 0) or one group chat (kind 2, see
 * GroupChatThread), oldest first, as the repositories load them.
 */
public class MessageThread
{
    /** The message kind: 0 one-to-one, 2 group chat. */
    public int type;

    /** The address of the last message. */
    public String address;

    /** A Contact attached to the thread, or null to look it up by address. */
    public Object contact;

    protected final Vector<Message2> messages;

    public MessageThread(Vector<Message2> messages, int kind)
    {
        this.messages = messages != null ? messages : new Vector<Message2>();
        this.type = kind;
        Message2 last = getLastMessage();
        if (last != null) {
            address = last.address;
        }
    }

    public final Message2 getLastMessage()
    {
        return messages.isEmpty() ? null : messages.lastElement();
    }

    public String getDisplayName(Context context)
    {
        DisplayNameProvider names = new DisplayNameProvider();
        if (contact instanceof Contact) {
            return names.getDisplayName((Contact) contact, address);
        }
        return names.formatNumber(address);
    }

    /**
     * Logins starting with "int" are internal (off-net) peers, as in SipInternalCheck.
     */
    public final boolean isInternalType()
    {
        Message2 last = getLastMessage();
        return last != null && last.login != null && last.login.startsWith("int");
    }

    /**
     * Received messages (direction 0) that are not marked read yet.
     */
    public final int countUnread()
    {
        int count = 0;
        for (Message2 message : messages) {
            if (message.getDirection() == 0 && !message.isRead()) {
                count++;
            }
        }
        return count;
    }
}
