package com.norvavo.android.model;

import com.norvavo.android.util.Protocol;

import java.util.ArrayList;
import java.util.List;

/**
 * A report that carries image or video attachments. Each added attachment is tagged with the
 * report's issue type.
 */
public abstract class AbstractAttachmentModel extends BaseModel {

    /**
     * Initialised here, before the subclass constructors call init().
     */
    protected List<ImageAttachmentModel> attachments = new ArrayList<>();

    protected abstract Protocol.MC.MessageType getAttachmentIssueType();

    /**
     * Returns the live list.
     */
    public List<ImageAttachmentModel> getAttachments() {
        return attachments;
    }

    public int getAttachmentsCount() {
        return attachments.size();
    }

    public void addAttachment(ImageAttachmentModel attachment) {
        attachment.setIssueType(getAttachmentIssueType());
        attachments.add(attachment);
    }

    public void removeAttachment(ImageAttachmentModel attachment) {
        attachments.remove(attachment);
    }

    /**
     * Replaces the attachment equal to the given one (same screenshot path); an unknown one is
     * added.
     */
    public void updateAttachment(ImageAttachmentModel attachment) {
        int index = attachments.indexOf(attachment);
        if (index >= 0) {
            attachment.setIssueType(getAttachmentIssueType());
            attachments.set(index, attachment);
        } else {
            addAttachment(attachment);
        }
    }

    public void clearAttachments() {
        attachments.clear();
    }
}
