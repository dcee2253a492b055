package com.ralretra.messages.items;

import com.ralretra.messages.Message2;

/**
 * This Class represents some functionality that is shared between all listviews for messages.
 * It wraps the messageEntry into another Object which is useful to attach further properties to messages.
 *
 */
public class MessageItem {
    public Message2 message;

    /**
     * The constructor does not set this, so it stays null until code in the package assigns it.
     */
    String text;

    public MessageItem(final Message2 _entry) {
        message = _entry;
    }
}
