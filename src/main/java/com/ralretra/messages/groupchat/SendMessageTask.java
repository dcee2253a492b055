package com.ralretra.messages.groupchat;

import com.ralretra.commons.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Task class to send message to a group.
 */
public final class SendMessageTask extends GroupChatProvider.GroupRequestTask {

	final JSONObject payload;
	final GroupChatProvider provider;

	/**
	 * Creates a instance of SendMessageTask.
	 * 
	 * @param parent  The provider whose callback receives the result.
	 * @param payload The payload of the request.
	 */
	public SendMessageTask(final GroupChatProvider parent, final JSONObject payload) {
		// GroupRequestTask is an inner class, so it needs an enclosing provider instance.
		parent.super();
		provider = parent;
		this.payload = payload;
	}

	@Override
	final List<NameValuePair> buildParams() {
		final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("gm", "sendMessage"));
		nameValuePairs.add(new BasicNameValuePair("pm", payload.toString()));
		Log.d("GroupChatProvider values: " + nameValuePairs);
		return nameValuePairs;
	}

	@Override
	final void onResponse(final String response) {
		Log.d("GroupChatProvider sendGroupMessage response: " + response);
		// Any exception in this block, including one thrown by onMessageSent, leads to onIdParsed.
		try {
			final JSONObject jsonObject = new JSONObject(response);
			final GroupChatCallback callback = provider.callback;
			// The message id must be present; its value is not passed on
			jsonObject.get("mid").toString();
			callback.onMessageSent();
		} catch (Exception e) {
			// Try with ID

			final int resultID = GroupChatProvider.parseGroupId(response);
			provider.callback.onIdParsed(resultID);
			Log.d("GroupChatProvider sendGroupMessage Json error: ", e);
		}
	}
}
