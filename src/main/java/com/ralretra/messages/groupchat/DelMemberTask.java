package com.ralretra.messages.groupchat;

import com.ralretra.commons.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Task class to remove a member.
 */
public final class DelMemberTask extends GroupChatProvider.GroupRequestTask {

	final JSONObject payload;
	final GroupChatProvider provider;

	/**
	 * Creates a instance of DelMemberTask.
	 * 
	 * @param parent  The provider whose callback receives the result.
	 * @param payload The payload of the request.
	 */
	public DelMemberTask(final GroupChatProvider parent, final JSONObject payload) {
		// GroupRequestTask is an inner class, so it needs an enclosing provider instance.
		parent.super();
		provider = parent;
		this.payload = payload;
	}

	/**
	 * The payload is serialized when the task runs, so changes made to it before then are sent.
	 */
	@Override
	final List<NameValuePair> buildParams() {
		final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("gm", "delMember"));
		nameValuePairs.add(new BasicNameValuePair("pm", payload.toString()));
		Log.d("GroupChatProvider values: " + nameValuePairs);
		return nameValuePairs;
	}

	@Override
	final void onResponse(final String response) {
		Log.d("GroupChatProvider delMember response: " + response);
		provider.callback.onMembersRemoved(response);
	}
}
