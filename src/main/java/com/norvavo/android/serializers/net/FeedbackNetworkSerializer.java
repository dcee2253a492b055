package com.norvavo.android.serializers.net;

import com.norvavo.android.messages.BaseMessage;
import com.norvavo.android.messages.FeedbackMessage;
import com.norvavo.android.model.FeedbackModel;
import com.norvavo.android.model.ImageAttachmentModel;

/**
 * A stored feedback as the message sent in a packet. Its attachments count only when the user
 * kept the screenshot included.
 */
public final class FeedbackNetworkSerializer {

    private FeedbackNetworkSerializer() { }

    public static BaseMessage toNetwork(FeedbackModel model) {
        FeedbackMessage message = new FeedbackMessage();
        message.setTimestamp(model.getTimestamp());
        message.setMessage(model.getFeedback());
        message.setRating(model.getRating());
        message.setLocalIssueId(model.getIssueId());
        if (model.isIncludeAttachment()) {
            for (ImageAttachmentModel attachment : model.getAttachments()) {
                message.addAttachment(attachment);
            }
        }
        return message;
    }
}
