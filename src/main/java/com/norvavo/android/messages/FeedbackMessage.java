/*
 * Feedback message in the ISSUE group carrying a rating and image attachments. A random local
 * issue id is made at construction and is sent as issue_id only when attachments exist, and
 * requireSendNow asks for immediate sending.
 */
package com.norvavo.android.messages;

import com.norvavo.android.model.ImageAttachmentModel;
import com.norvavo.android.protocol.JsonUtils;
import com.norvavo.android.util.Protocol;
import com.norvavo.android.util.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class FeedbackMessage extends Message {

	private int rating = 0;
	private String localIssueId;
	/**
	 * Attachments are added one at a time; getAttachments gives a read-only view of this list.
	 */
	private List<ImageAttachmentModel> attachments = new ArrayList<ImageAttachmentModel>();

	public FeedbackMessage() {
		super(Protocol.MC.MessageType.FEEDBACK);
		localIssueId = Strings.randomString();
	}

	public void addAttachment(ImageAttachmentModel attachment) {
		attachments.add(attachment);
	}

	public int getAttachmentCount() {
		return attachments.size();
	}

	public List<ImageAttachmentModel> getAttachments() {
		return Collections.unmodifiableList(attachments);
	}

	public int getRating() {
		return rating;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

	public String getLocalIssueId() {
		return localIssueId;
	}
	
	@Override
	public Protocol.MC.MessageGroup getGroup() {
		return Protocol.MC.MessageGroup.ISSUE;
	}

	@Override
	public JSONObject toDataJson() {
		JSONObject json = super.toDataJson();
		JsonUtils.safePut(json, "num_attachments", getAttachmentCount());
		// With zero attachments issue_id is left out; with two, num_attachments is 2 and issue_id
		// is the local id.
		if (getAttachmentCount() > 0) {
			JsonUtils.safePut(json, "issue_id", localIssueId);
		}
		JsonUtils.safePut(json, "rating", getRating());
		return json;
	}

	@Override
	public boolean requireSendNow() {
		return true;
	}

	public void setLocalIssueId(String localIssueId) {
		this.localIssueId = localIssueId;
	}

}
