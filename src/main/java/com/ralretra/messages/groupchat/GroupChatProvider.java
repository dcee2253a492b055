package com.ralretra.messages.groupchat;

import com.ralretra.commons.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry point to communicate with VIPPIE Group chat service
 */
public final class GroupChatProvider {

	/**
	 * Class GroupRequestTask. <br/>
	 * Parent class to use it for all http requests to VIPPIE GroupChat sever by it's subclasses. <br/>
	 * Parent AsyncTask.
	 */
	abstract class GroupRequestTask extends BaseRequestTask {
		/**
		 * Every request made through this provider reports an empty body to the shared callback.
		 */
		@Override
		final void onEmptyResponse() {
			callback.onEmptyResponse();
		}
	}

	/**
	 * Shared by all tasks started from this provider; subclasses call it from onPostExecute on the
	 * UI thread.
	 */
	GroupChatCallback callback;

	/**
	 * Instance GroupChatProvider initialized by the {@link GroupChatCallback}.
	 * 
	 * @param callback {@link GroupChatCallback}
	 */
	public GroupChatProvider(final GroupChatCallback callback) {
		this.callback = callback;
	}

	/**
	 * Join to Group Chat
	 * 
	 * @param groupId     ID of the group to join
	 * @param displayName Display name to use in the group
	 */
	public final void joinGroup(final long groupId, final String displayName) {
		JSONObject payload;
		payload = new JSONObject();
		// If building the payload throws, nothing is sent and the error is only logged.
		try {
			payload.put("id", groupId);
			payload.put("dn", displayName);

			// The payload is turned into text in buildParams, on the background thread, not here.
			new GroupRequestTask() {

				@Override
				final void onResponse(final String response) {
					Log.d("GroupChatProvider join group response: " + response);
					callback.onGroupJoined();
				}

				@Override
				final List<NameValuePair> buildParams() {
					final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
					nameValuePairs.add(new BasicNameValuePair("gm", "joinGroup"));
					nameValuePairs.add(new BasicNameValuePair("pm", payload.toString()));
					Log.d("GroupChatProvider values: " + nameValuePairs);
					return nameValuePairs;
				}

			}.execute();
		} catch (JSONException e) {
			Log.d("GroupChatProvider join group Json error: ", e);
		}
	}

	/**
	 * Leave from groupId joined with displayName
	 * 
	 * @param groupId     ID of the group to leave
	 * @param displayName Display name to use in the group
	 */
	public final void leaveGroup(final long groupId, final String displayName) {
		JSONObject payload;
		payload = new JSONObject();
		try {
			payload.put("id", groupId);
			payload.put("dn", displayName);

			new GroupRequestTask() {
				@Override
				final void onResponse(final String response) {
					Log.d("GroupChatProvider leaveGroup response: " + response);
					callback.onGroupLeft(response);
				}

				@Override
				final List<NameValuePair> buildParams() {
					final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
					nameValuePairs.add(new BasicNameValuePair("gm", "leaveGroup"));
					nameValuePairs.add(new BasicNameValuePair("pm", payload.toString()));
					Log.d("GroupChatProvider values: " + nameValuePairs);
					return nameValuePairs;
				}
			}.execute();
		} catch (JSONException e) {

			Log.d("GroupChatProvider leaveMember Json error: ", e);
		}
	}

	/**
	 * Get Group Chat Group group ID in JSON format
	 * 
	 * @param groupId ID of the group to read
	 */
	public final void getGroup(final long groupId) {
		JSONObject payload;
		try {
			payload = new JSONObject();
			payload.put("id", groupId);
			new GroupRequestTask() {
				@Override
				final void onResponse(final String response) {
					Log.d("GroupChatProvider getGroup response: " + response);
					// A body that is not a JSON object is tried as a plain integer instead.
					try {
						final ChatState group = new ChatState(new JSONObject(response));
						callback.onGroupLoaded(group);
					} catch (JSONException e) {
						// Try with ID

						final int resultID = parseGroupId(response);
						// Gets -1 when the body is not an integer either.
						callback.onIdParsed(resultID);
						Log.d("GroupChatProvider getGroup Json error: ", e);
					}
				}

				@Override
				final List<NameValuePair> buildParams() {
					final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
					nameValuePairs.add(new BasicNameValuePair("gm", "getGroup"));
					nameValuePairs.add(new BasicNameValuePair("pm", payload.toString()));
					Log.d("GroupChatProvider values: " + nameValuePairs);
					return nameValuePairs;
				}
			}.execute();
		} catch (JSONException e) {

			Log.d("GroupChatProvider getGroup Json error: ", e);
		}
	}

	/**
	 * Parse the API server response string to retrieve the group id of it belongs to.
	 * 
	 * @param groupId Id is string to parse
	 * @return -1 if no integer value
	 */
	static int parseGroupId(final String groupId) {
		// Parses a plain integer, e.g. "42" gives 42, "ok" gives -1. A body of "-1" cannot be told
		// apart from a failure.
		int result;
		try {
			result = Integer.valueOf(groupId);
		} catch (NumberFormatException e) {
			Log.d("Unable to parse GroupChat provider response...", e);
			result = -1;
		}
		return result;
	}

	/**
	 * Convert members list to JSONArray of {"l": login, "dn": display name} objects
	 * 
	 * @param list List<GroupMember> list
	 * @return JSONArray
	 * @throws JSONException if an error occurs
	 */
	public static JSONArray toJsonArray(final List<GroupMember> list) throws JSONException {
		final JSONArray jArray = new JSONArray();
		// A fresh object is made after each put because the array keeps the reference; reusing one
		// object would make every entry the last member. An empty list gives [].
		JSONObject payload = new JSONObject();
		for (GroupMember member : list) {
			payload.put("l", member.login);
			payload.put("dn", member.name);
			jArray.put(payload);
			payload = new JSONObject();
		}
		return jArray;
	}
}
