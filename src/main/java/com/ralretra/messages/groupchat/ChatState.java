package com.ralretra.messages.groupchat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A group chat: subject, owner, creation date, state and members, as the group chat service's
 * getGroup reply gives it ({"id", "gs" subject, "o" owner login, "i" inviter, "ts" date, "gm"
 * members}) and as GroupTable stores it.
 */
public final class ChatState {

	public String id;
	public String subject;
	/** The name shown for the group: its subject. */
	public String name;
	public String owner;
	public String inviter;
	/** Creation time, "yyyy-MM-ddTHH:mm:ss" in UTC. */
	public String date;
	/** One of the GroupChatState constants; 0 keeps the stored state when saved. */
	public int status;
	public List<GroupMember> members;

	public ChatState(final JSONObject json) throws JSONException {
		id = json.optString("id", null);
		subject = json.optString("gs", null);
		name = subject;
		owner = json.optString("o", null);
		inviter = json.optString("i", null);
		date = json.optString("ts", null);
		members = new ArrayList<GroupMember>();
		final JSONArray list = json.optJSONArray("gm");
		if (list != null) {
			for (int i = 0; i < list.length(); i++) {
				members.add(new GroupMember(list.getJSONObject(i)));
			}
		}
	}

	public ChatState(final String subject, final String owner, final String date, final List<GroupMember> members,
			final int status) {
		this.subject = subject;
		this.name = subject;
		this.owner = owner;
		this.date = date;
		this.members = members;
		this.status = status;
	}

	public ChatState(final String id, final String subject, final List<GroupMember> members, final String owner,
			final int status) {
		this(subject, owner, null, members, status);
		this.id = id;
	}

	/**
	 * Group chat states, numbered from 1 without gaps; the store keeps state - 1.
	 */
	public static final class GroupChatState {
		public static final int UNKNOWN = 1;
		public static final int INVITED = 2;
		public static final int JOINING = 3;
		public static final int MEMBER = 4;
		public static final int NOT_MEMBER = 5;
		public static final int DECLINED = 6;
		public static final int FAILED = 7;
		public static final int DELETED = 8;
		public static final int JOINED = 9;
		public static final int CLOSED = 10;
		private static final int[] VALUES = { UNKNOWN, INVITED, JOINING, MEMBER, NOT_MEMBER, DECLINED, FAILED,
				DELETED, JOINED, CLOSED };

		public static int[] values() {
			return VALUES.clone();
		}

		private GroupChatState() {
		}
	}
}
