/*
 * Sends each kind of outgoing message to a single recipient. Text and locations go through
 * MessageSender, and image, video and audio go through the inherited upload task path, with the
 * message type passed along for locations.
 */
package com.ralretra.messages.sending;

import com.ralretra.messages.MessageSender;
import com.ralretra.messages.outgoing.OutgoingMessage;

/**
 * Class to handle sending messages to a single recipient
 * 
 */
public final class MessageTypeSender extends BaseMessageSender implements MessageSendListener {

    /**
     * Constructor for MessageTypeSender
     * 
     * @param result
     *            The callback receiving the send result
     */
    public MessageTypeSender(final SendResultCallback result) {
        super(result);
    }

    @Override
    public void handle(OutgoingMessage message, boolean result) {
        switch (message.kind) {
            case TEXT:
                // When result is true, the text is resent under its existing messageId and the
                // returned boolean goes to the callback. Otherwise it is sent as new text and the
                // callback is not called.
                if (result) {
                    notifyResult(MessageSender.resendMessage(message.getText(), message.messageId, message.recipient));
                } else {
                    MessageSender.sendText(message.getText(), message.recipient);
                }
                break;

            case IMAGE:
                // The values 0, 1 and 2 select the image, video and audio tasks in sendAttachment.
                sendAttachment(message, 0);
                break;

            case VIDEO:
                sendAttachment(message, 1);
                break;

            case AUDIO:
                sendAttachment(message, 2);
                break;

            case LOCATION:
                MessageSender.sendLocation(message.getText(), message.recipient, message.messageType);
                break;
        }
    }
}
