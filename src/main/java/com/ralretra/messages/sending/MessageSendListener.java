package com.ralretra.messages.sending;

import com.ralretra.messages.outgoing.OutgoingMessage;

/**
 * Interface to handle sending an outgoing message.
 * 
 */
public interface MessageSendListener {

    /**
     * Handles the message and sends it, or its file, through a proper sender
     * 
     * @param message
     *            The {@link OutgoingMessage} instance
     * @param result
     *            Flag deciding how a text message is sent
     */
    void handle(OutgoingMessage message, boolean result);
}
