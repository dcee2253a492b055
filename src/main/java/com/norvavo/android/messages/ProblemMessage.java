/*
 * Problem report message in the ISSUE group: it holds the title (the inherited message), the steps
 * performed, actual and expected results, a severity and attachments. toDataJson emits a flat
 * message string rendered from a string resource template, plus a details object with each field.
 * issue_id is sent only when attachments exist, and requireSendNow asks for immediate sending.
 */
package com.norvavo.android.messages;

import com.norvavo.android.R;
import com.norvavo.android.inject.DaggerInjector;
import com.norvavo.android.model.ImageAttachmentModel;
import com.norvavo.android.protocol.JsonUtils;
import com.norvavo.android.protocol.model.Severity;
import com.norvavo.android.util.Protocol;
import com.norvavo.android.util.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class ProblemMessage extends Message {
	private String localIssueId;
	private String actionPerformed;
	private String actualResult;
	private String expectedResult;
	/**
	 * Starts at Severity's default; setSeverity replaces it, and both toDataJson and formatMessage
	 * call getValueStr on it, so it must not be set to null.
	 */
	private Severity severity = Severity.getDefault();
	private List<ImageAttachmentModel> attachments = new ArrayList<ImageAttachmentModel>();

	public ProblemMessage() {
		super(Protocol.MC.MessageType.PROBLEM);
		// Random id made once per message; setLocalIssueId can replace it.
		localIssueId = Strings.randomString();
	}

	@Override
	public Protocol.MC.MessageGroup getGroup() {
		return Protocol.MC.MessageGroup.ISSUE;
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

	@Override
	public JSONObject toDataJson() {
		JSONObject json = super.toDataJson();
		JsonUtils.safePut(json, "num_attachments", getAttachmentCount());
		if (getAttachmentCount() > 0) {
			JsonUtils.safePut(json, "issue_id", localIssueId);
		}

		// formatMessage reads the injected Context, so DaggerInjector must be set up before this
		// message is serialised.
		JsonUtils.safePut(json, "message", formatMessage());

		JSONObject detailsJson = new JSONObject();
		JsonUtils.safePut(detailsJson, "title", message);
		JsonUtils.safePut(detailsJson, "severity", severity.getValueStr());
		JsonUtils.safePut(detailsJson, "action", actionPerformed);
		JsonUtils.safePut(detailsJson, "description", actualResult);
		// actualResult is written under both description and actual_results.
		JsonUtils.safePut(detailsJson, "actual_results", actualResult);
		JsonUtils.safePut(detailsJson, "expected_results", expectedResult);
		JsonUtils.safePut(json, "details", detailsJson);
		return json;
	}

	public String getLocalIssueId() {
		return localIssueId;
	}

	public void setLocalIssueId(String localIssueId) {
		this.localIssueId = localIssueId;
	}

	@Override
	public boolean requireSendNow() {
		return true;
	}

	public void setActionPerformed(String actionPerformed) {
		this.actionPerformed = actionPerformed;
	}

	public String getActionPerformed() {
		return actionPerformed;
	}

	public void setActualResult(String actualResult) {
		this.actualResult = actualResult;
	}

	public String getActualResult() {
		return actualResult;
	}

	public String getExpectedResult() {
		return expectedResult;
	}

	public void setExpectedResult(String expectedResult) {
		this.expectedResult = expectedResult;
	}

	public void setSeverity(Severity severity) {
		this.severity = severity;
	}

	/**
	 * Package-private; fills the template's arguments in the order title, action performed,
	 * expected result, actual result, severity string.
	 */
	String formatMessage() {
		return DaggerInjector.get().getContext()
				.getString(
						R.string.applause_problem_backward_compatibility_template,
						message, actionPerformed, expectedResult, actualResult,
						severity.getValueStr());
	}

	public Severity getSeverity() {
		return this.severity;
	}

}
