package com.norvavo.android.serializers.net;

import com.norvavo.android.messages.BaseMessage;
import com.norvavo.android.messages.ProblemMessage;
import com.norvavo.android.model.BugModel;
import com.norvavo.android.model.ImageAttachmentModel;

/**
 * A stored problem report as the message sent in a packet; the title is the message text.
 */
public final class BugNetworkSerializer {

    private BugNetworkSerializer() { }

    public static BaseMessage toNetwork(BugModel model) {
        ProblemMessage message = new ProblemMessage();
        message.setTimestamp(model.getTimestamp());
        message.setMessage(model.getTitle());
        message.setActionPerformed(model.getActionsStr());
        message.setActualResult(model.getActualResult());
        message.setExpectedResult(model.getExpectedResult());
        message.setSeverity(model.getSeverity());
        message.setLocalIssueId(model.getIssueId());
        for (ImageAttachmentModel attachment : model.getAttachments()) {
            message.addAttachment(attachment);
        }
        return message;
    }
}
