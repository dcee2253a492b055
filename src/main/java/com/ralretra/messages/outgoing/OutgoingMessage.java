package com.ralretra.messages.outgoing;

import android.content.Context;

import com.ralretra.sip.SipUri;

/**
 * A message on its way out: its text, recipient and kind, handed by the chat screens to
 * MessageSender2, which picks the sender for the message type (0 one-to-one, 2 group chat).
 */
public class OutgoingMessage {
    public final SipUri recipient;
    /** One of the MessageKind constants. */
    public final int streamType;
    public final Kind kind;
    /** 0 one-to-one, 2 group chat. */
    public final int messageType;
    /** The confirmation id of a message sent again, else null. */
    public final String messageId;
    /** The caption of an attachment. */
    public String name;
    public Context context;

    private final String text;

    public OutgoingMessage(final String text, final SipUri recipient, final int streamType, final int messageType) {
        this(text, recipient, streamType, messageType, null);
    }

    public OutgoingMessage(final String text, final SipUri recipient, final int streamType, final int messageType,
            final String messageId) {
        this.text = text;
        this.recipient = recipient;
        this.streamType = streamType;
        this.kind = Kind.of(streamType);
        this.messageType = messageType;
        this.messageId = messageId;
    }

    public String getText() {
        return text;
    }

    /**
     * Kinds as int constants; 0 means none.
     */
    public static final class MessageKind {
        public static final int TEXT = 1;
        public static final int IMAGE = 2;
        public static final int VIDEO = 3;
        public static final int AUDIO = 4;
        public static final int LOCATIONINFO = 5;

        private MessageKind() {
        }
    }

    public enum Kind {
        TEXT, IMAGE, VIDEO, AUDIO, LOCATION;

        static Kind of(final int streamType) {
            switch (streamType) {
            case MessageKind.IMAGE:
                return IMAGE;
            case MessageKind.VIDEO:
                return VIDEO;
            case MessageKind.AUDIO:
                return AUDIO;
            case MessageKind.LOCATIONINFO:
                return LOCATION;
            default:
                return TEXT;
            }
        }
    }
}
