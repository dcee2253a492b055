/*
 * Sends an "addGroup" request whose "pm" parameter carries the caller's JSON payload. A non-empty
 * reply is parsed as JSON, and its "id" is passed to the provider's callback as the new group's
 * id. Empty replies reach the callback through GroupRequestTask's onEmptyResponse.
 */
package com.ralretra.messages.groupchat;

import com.ralretra.commons.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Task class to create a group.
 */
public final class CreateGroupTask extends GroupChatProvider.GroupRequestTask {

	final JSONObject payload;
	final GroupChatProvider provider;

	/**
	 * Creates a instance of CreateGroupTask.
	 * 
	 * @param parent  The provider whose callback receives the result.
	 * @param payload The payload of the request.
	 */
	public CreateGroupTask(final GroupChatProvider parent, final JSONObject payload) {
		// The qualified super call binds this inner-class instance to parent, so the inherited
		// onEmptyResponse reaches parent's callback.
		parent.super();
		provider = parent;
		this.payload = payload;
	}

	@Override
	final List<NameValuePair> buildParams() {
		final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("gm", "addGroup"));
		nameValuePairs.add(new BasicNameValuePair("pm", payload.toString()));
		Log.d("GroupChatProvider values: " + nameValuePairs);
		return nameValuePairs;
	}

	@Override
	final void onResponse(final String response) {
		Log.d("GroupChatProvider createGroup response: " + response);
		try {
			final JSONObject jsonObject = new JSONObject(response);
			// Going through toString and parseInt accepts a numeric or a string id; for example,
			// {"id":42} and {"id":"42"} both give 42.
			final String id = jsonObject.get("id").toString();
			final int groupId = Integer.parseInt(id);
			provider.callback.onGroupCreated(groupId);
		} catch (Exception e) {
			// Invalid JSON, a missing "id", or an id outside int range is only logged, and the
			// callback is not called.
			Log.d("GroupChatProvider createGroup Json error: ", e);
		}
	}
}
