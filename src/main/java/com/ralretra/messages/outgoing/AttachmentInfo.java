package com.ralretra.messages.outgoing;

import com.ralretra.sip.SipUri;

/**
 * Represents attachment file information of an outgoing message.
 */
public final class AttachmentInfo extends OutgoingMessage {
    /** The caption for this attachment */
    public String caption;
    /** The name of the file */
    public String fileName;
    /** The media type of the file */
    public MediaType type;

    /**
     * takes the unique name of the file, and the receiving address and any other relevant information to create the message data
     * @param name unique filename
     * @param destAddress intended recipient information
     * @param _streamType the type of the stream to be sent
     */
    public AttachmentInfo(final String name, final SipUri destAddress, final int _streamType, final int messageId) {
        // The body is passed empty; the file name and media type carry the attachment.
        super("", destAddress, _streamType, messageId);
        fileName = name;
        // This switch reads the inherited streamType, so it has to run after super. A kind other
        // than image, video or audio leaves type null.
        switch (streamType) {
        case MessageKind.IMAGE:
            type = MediaType.JPG;
            break;
        case MessageKind.VIDEO:
            type = MediaType.MP4;
            break;
        case MessageKind.AUDIO:
            type = MediaType.MP4;
            break;
        }
    }

    public enum MediaType {
        JPG(".jpg"), MP4(".mp4"), AUDIO("audio/mpeg");

        private String extension;

        private MediaType(final String _extension) {
            extension = _extension;
        }

        @Override
        public String toString() {
            return extension;
        }

    };
}
