package com.ralretra.messages.groupchat;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralretra.DatabaseHelper;
import com.ralretra.messages.groupchat.GroupMember.MemberStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Store/retrieve member of Group chat
 */
public final class GroupMemberTable {

	final SQLiteDatabase database = DatabaseHelper.getDatabase();

	/**
	 * Class constructor
	 */
	public GroupMemberTable() {
	}

	/**
	 * Inserts members
	 * 
	 * @param id   Group chat table id.
	 * @param list Members list to insert
	 */
	public final void insertMembers(final long id, final List<GroupMember> list) {
		// Each member is a separate insert; an empty list writes nothing. status must not be null.
		for (GroupMember member : list) {
			final ContentValues values = new ContentValues();
			values.put("chat_id", id);
			values.put("login", member.login);
			values.put("name", member.name);
			values.put("date", member.date);
			values.put("status", member.status.ordinal());
			values.put("admin", member.admin ? 1 : 0);
			database.insert("group_chat_members", null, values);
		}
	}

	/**
	 * A null status keeps the member's own status. Only a row matching both chat_id and login is
	 * changed; no row is added if none matches.
	 */
	private void updateMember(final long id, final GroupMember member, final MemberStatus status) {
		final ContentValues values = new ContentValues();
		values.put("chat_id", id);
		values.put("login", member.login);
		values.put("name", member.name);
		values.put("date", member.date);
		values.put("status", status != null ? status.ordinal() : member.status.ordinal());
		values.put("admin", member.admin ? 1 : 0);
		database.update("group_chat_members", values,
		  "chat_id = ? AND login = ?",
		  new String[] { String.valueOf(id), member.login });
	}

	/**
	 * Updates Group member
	 * 
	 * @param id   Group chat table id
	 * @param list Members list to update.
	 */
	final void updateMembers(final long id, final List<GroupMember> list) {
		for (final GroupMember member : list) {
			updateMember(id, member, null);
		}
	}

	/**
	 * Sets member's status
	 * 
	 * @param id     Group chat table id
	 * @param list   Members list
	 * @param status {@link MemberStatus}
	 */
	final void setMembersStatus(final long id, final List<GroupMember> list, final MemberStatus status) {
		for (final GroupMember member : list) {
			updateMember(id, member, status);
		}
	}

	/**
	 * Gets group members
	 * 
	 * @param id Group chat table id
	 * @return Members list
	 */
	public final List<GroupMember> getMembers(final String id) {
		return queryMembers(String.format("%s = ?", "chat_id"), new String[] { id });
	}

	/**
	 * Performs query members
	 * 
	 * @param condition     Condition clause  (e.g. "chat_id = ?")
	 * @param conditionArgs arguments for condition
	 * @return members List.
	 */
	public final List<GroupMember> queryMembers(final String condition, final String[] conditionArgs) {
		// Distinct query; column 0 (chat_id) is fetched but not read.
		final Cursor cursor =
		  database.query(true, "group_chat_members",
		    new String[] { "chat_id", "login", "name",
		        "date", "status", "admin" }, condition,
		    conditionArgs, null, null, null, null);

		final List<GroupMember> members = new ArrayList<GroupMember>(cursor.getCount());
		while (cursor.moveToNext()) {
			// Status is read back as an ordinal index and admin is true only for 1, mirroring how
			// insertMembers writes them.
			members.add(new GroupMember(cursor.getString(1), cursor.getString(2), cursor.getString(3), MemberStatus
			  .values()[cursor.getInt(4)], cursor.getInt(5) == 1));
		}
		cursor.close();
		return members;
	}
}
